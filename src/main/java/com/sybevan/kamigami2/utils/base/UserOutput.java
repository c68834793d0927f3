package com.sybevan.kamigami2.utils.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the value represents some output meant for reading by a human.
 * This output will not be read by the Kamigami code, so must not have state-transition paths
 * that rely on this.
 */

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface UserOutput {
}
