/*
 * Parameter marker annotation with no elements, kept at run time so reflection can detect its
 * presence.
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
public @interface URLPARAMETER {

}
