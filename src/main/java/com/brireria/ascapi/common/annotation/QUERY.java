/*
 * Parameter annotation kept at run time whose single required element is named value, so it can be
 * written as @QUERY("x").
 */
package com.brireria.ascapi.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface QUERY {
    String  value();
}
