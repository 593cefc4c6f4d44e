/*
 * Holds the fields of a request that names a cell group and a list of device ids, along with an
 * operation id and code, a wrap key, a KEK wrap key and a list of synced wrap keys. The static
 * block passes the class to VerifyUtil.init once, when the class is first initialized, so this
 * happens before any instance is built. Each getter and setter reads or stores the field reference
 * directly, with no copying or checks.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

@NotNull(notEmpty = true)
public class RemoveDeviceReq {

    private String               opId;

    private SourceDataStruct         cellGroup;

    /**
     * Device ids as plain strings; the list is kept by reference, so later changes to the caller's
     * list show up here.
     */
    private List<String>         devices;

    /**
     * 环境密钥，所有SDK分发密钥均要使用此环境密钥进行加密
     */
    private SourceDataStruct         wrapKey;

    /**
     * 用以存储自定义的密钥(同步密钥不动)
     */
    private KekWrapKey kekWrapKey;

    /**
     * 新密钥同步到其他终端列表
     */
    @Ignore
    private List<SyncedWrapKey> syncedWrapKey;

    // 任务密钥
    private String opCode;

    static {
        // Java runs a static initializer once per class load, before the first constructor or
        // static member use.
        VerifyUtil.init(RemoveDeviceReq.class);
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
    }

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    public SourceDataStruct getWrapKey() {
        return wrapKey;
    }

    public void setWrapKey(SourceDataStruct wrapKey) {
        this.wrapKey = wrapKey;
    }

    public KekWrapKey getKekWrapKey() {
        return kekWrapKey;
    }

    public void setKekWrapKey(KekWrapKey kekWrapKey) {
        this.kekWrapKey = kekWrapKey;
    }

    public List<SyncedWrapKey> getSyncedWrapKey() {
        return syncedWrapKey;
    }

    public void setSyncedWrapKey(List<SyncedWrapKey> syncedWrapKey) {
        this.syncedWrapKey = syncedWrapKey;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        // Fields that were never set print as "null"; only opId and opCode are wrapped in quotes.
        return "RemoveDeviceReq{" +
                "opId='" + opId + '\'' +
                ", cellGroup=" + cellGroup +
                ", devices=" + devices +
                ", wrapKey=" + wrapKey +
                ", kekWrapKey=" + kekWrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
