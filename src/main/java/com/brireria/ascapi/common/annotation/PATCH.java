/*
 * Method annotation kept at run time with the same four required elements as GET, POST and PUT:
 * path, domain, responseType, isSSL.
 */
package com.brireria.ascapi.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PATCH annotation
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PATCH {
        String path();
        String domain() ;
        String responseType();
        boolean  isSSL();
}
