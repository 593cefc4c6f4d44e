/*
 * Stand-in for the log SDK's AopLog: marks a handler whose calls the SDK's aspect logs. No aspect
 * is here, so it only marks.
 */
package com.ralvalor.log.analysis.aop.annoation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AopLog {
}
