/*
 * Carries what is needed to create a password group: the device's signed group data, the group
 * wrap key WK0, the device-generated wrap key ciphertext as a KekWrapKey, the creator's sync
 * public and private keys, and an operation code. Every field is a plain property with a getter
 * and setter that do no checks of their own, so the setters accept null as readily as any other
 * value.
 */
package com.ralvalor.safecenter.secret.provider.cellgroup.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;

/**
 * Class-level marker from the verify annotation package; VerifyUtil.init in the static block below
 * runs once, at class initialization, with this class.
 */
@NotNull(notEmpty = true)
public class CreateEntityReq {

    static {
        VerifyUtil.init(CreateEntityReq.class);
    }

    /**
     * 设备签名密码组
     */
    private SourceDataStruct cellGroup;

    /**
     * 密码组wrapkey（WK0）
     */
    private SourceDataStruct wrapKey;

    /**
     * 设备生成的wrapKey密文
     */
    private KekWrapKey kekWrapKey;

    /**
     * 创建者公钥
     */
    private SourceDataStruct syncPubKey;

    /**
     * 创建者私钥
     */
    private SourceDataStruct syncPriKey;

    /**
     * 操作码
     */
    private String opCode;

    public SourceDataStruct getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(SourceDataStruct cellGroup) {
        this.cellGroup = cellGroup;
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

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        // Lists all six fields in declaration order, with only opCode, the one String field,
        // wrapped in quotes.
        return "CreateEntityReq{" +
                "cellGroup=" + cellGroup +
                ", wrapKey=" + wrapKey +
                ", kekWrapKey=" + kekWrapKey +
                ", syncPubKey=" + syncPubKey +
                ", syncPriKey=" + syncPriKey +
                ", opCode='" + opCode + '\'' +
                '}';
    }
}
