/*
 * Immutable device task record: all four fields are set by the constructor and only read
 * afterward; data is an Object, so consumers cast it by type.
 */
package com.ralvalor.safecenter.secret.provider.todo.bean.struct;

/**
 * 设备待办任务：mid任务ID，type任务类型（TodoType），data任务数据
 */
public class TodoStruct {

    private long mid;
    private int type;
    private String appID;
    private Object data;

    public TodoStruct(long mid, int type, String appID, Object data) {
        this.mid = mid;
        this.type = type;
        this.appID = appID;
        this.data = data;
    }

    public long getMid() {
        return mid;
    }

    public int getType() {
        return type;
    }

    public String getAppID() {
        return appID;
    }

    public Object getData() {
        return data;
    }
}
