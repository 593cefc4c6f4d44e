/*
 * Pairs an int result code with an untyped payload; info is Object, so readers must cast it
 * themselves.
 */
package com.ralvalor.safecenter.oauth.service.pojo;

/**
 * 业务结果：code 结果码，info 附带数据
 */
public class Result {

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
