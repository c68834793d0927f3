package com.sybevan.kamigami2.utils.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * These callbacks deal with tracking information.
 */

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface Tracking
{

}
