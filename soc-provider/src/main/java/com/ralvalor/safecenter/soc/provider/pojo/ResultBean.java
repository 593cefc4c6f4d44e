/*
 * Holds a service outcome as an integer result code plus a map of extra details. Until the setters
 * run, the fields are 0 and null.
 */
package com.ralvalor.safecenter.soc.provider.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务处理结果：结果码及附加信息
 */
public class ResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int result;

    private Map<String, Object> info;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }
}
