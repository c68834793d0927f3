package com.sybevan.kamigami2.utils.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * These methods are the lifecycle callbacks.  None of these methods should
 * contain any code unless it is running on the UI thread.
 */

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface Lifecycle
{

}
