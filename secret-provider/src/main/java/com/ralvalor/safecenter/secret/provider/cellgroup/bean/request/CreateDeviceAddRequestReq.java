/*
 * Holds a device's request to join a password group: the target group plus the device's temporary
 * sync public and private keys, each a SourceDataStruct read and written through plain getters and
 * setters. The class carries @NotNull(notEmpty = true) and hands itself to VerifyUtil.init from a
 * static block.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

/**
 * 设备加入申请请求
 */
@NotNull(notEmpty = true)
public class CreateDeviceAddRequestReq {

    static {
        // A static initializer runs once, when the class is first initialized, so this call always
        // happens before any instance is created.
        VerifyUtil.init(CreateDeviceAddRequestReq.class);
    }

    /**
     * 新设备加入的密码组
     */
    private SourceDataStruct reqAddCellGroup;
    /***
     * 设备临时同步公钥
     */
    private SourceDataStruct syncPubKey;
    /***
     * 设备临时同步私钥
     */
    private SourceDataStruct syncPriKey;


    public SourceDataStruct getReqAddCellGroup() {
        return reqAddCellGroup;
    }

    public void setReqAddCellGroup(SourceDataStruct reqAddCellGroup) {
        this.reqAddCellGroup = reqAddCellGroup;
    }

    public SourceDataStruct getSyncPubKey() {
        return syncPubKey;
    }

    public void setSyncPubKey(SourceDataStruct syncPubKey) {
        this.syncPubKey = syncPubKey;
    }

    public SourceDataStruct getSyncPriKey() {
        return syncPriKey;
    }

    public void setSyncPriKey(SourceDataStruct syncPriKey) {
        this.syncPriKey = syncPriKey;
    }

    @Override
    public String toString() {
        return "CreateDeviceAddRequestReq{" +
                "reqAddCellGroup=" + reqAddCellGroup +
                ", syncPubKey=" + syncPubKey +
                ", syncPriKey=" + syncPriKey +
                '}';
    }
}
