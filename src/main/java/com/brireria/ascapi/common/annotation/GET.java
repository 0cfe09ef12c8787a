/*
 * Method annotation kept at run time giving a request's path, its domain (mr, wr, ir or sg), the
 * response type and whether SSL is used.
 */
package com.brireria.ascapi.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GET annotation
 * @domain 输入域名 如 (mr / wr /ir /sg)
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    String path();
    String domain() ;
    String responseType();
    boolean  isSSL();
}
