/*
 * Pairs an int result code with an untyped info payload; they start as 0 and null, and callers
 * must cast info themselves.
 */
package com.ralvalor.safecenter.secret.provider.backup.bean;

/**
 * 处理结果：code为结果码，info为附带数据
 */
public class ResultBean {

    private int code;
    private Object info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

}
