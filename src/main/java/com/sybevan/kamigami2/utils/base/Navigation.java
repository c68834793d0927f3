package com.sybevan.kamigami2.utils.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * These methods are used for navigation between activities or fragments.
 */

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface Navigation
{

}
