/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.ralvalor.safecenter.secret;

/**
 * 数据不存在
 */
public class DataNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;
}
