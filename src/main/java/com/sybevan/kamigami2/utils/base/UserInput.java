package com.sybevan.kamigami2.utils.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * These methods occur in direct response to user input.  Note: This list should include
 * voice and accelerometer input and any implicit information passed on the value of the
 * button (e.g., calibrate left button event).
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface UserInput
{

}
