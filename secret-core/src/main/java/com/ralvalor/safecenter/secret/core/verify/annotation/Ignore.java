package com.ralvalor.safecenter.secret.core.verify.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * valid模块的属性注解,避免属性为null进行校验
 * 如果此注解修饰的是一个对象来说，则忽略此对象属性的校验
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
