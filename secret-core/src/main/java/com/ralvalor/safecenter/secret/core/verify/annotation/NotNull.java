/*
 * Marks a class or field as required for runtime reflection checks; setting notEmpty also rejects
 * blank strings and empty collections, maps and arrays.
 */
package com.ralvalor.safecenter.secret.core.verify.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * valid模块的属性注解,避免属性为null
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.FIELD})
public @interface NotNull {

    boolean notEmpty() default false;
}
