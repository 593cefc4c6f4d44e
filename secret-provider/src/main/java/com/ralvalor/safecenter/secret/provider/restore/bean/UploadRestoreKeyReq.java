/*
 * The request body for uploading restore keys: an encrypted KEK, its ID, and per-application
 * secret key lists, each holding EntityInfo items. The IRegionProvider upload methods take it
 * together with the chip number, backup number and backup serial.
 */
package com.ralvalor.safecenter.secret.provider.restore.bean;

import java.util.List;

/**
 * secret.provider 提供的子健恢复Result主要json需要
 */
public class UploadRestoreKeyReq {
    private String encKek;
    private String encKekId;
    private List<UploadSecretkeyInfo> secretKeys;

    public String getEncKek(){
        return encKek;
    }
    public void setEncKek(String encKek){
        this.encKek = encKek;
    }
    public String getEncKekId(){
        return encKekId;
    }
    public void setEncKekId(String encKekId){
        this.encKekId = encKekId;
    }
    public List<UploadSecretkeyInfo> getSecretKeys() {
        return secretKeys;
    }

    /**
     * The setter stores the given list reference as is, so a null list and an empty list are both
     * kept as given.
     */
    public void setSecretKeys(List<UploadSecretkeyInfo> secretKeys) {
        this.secretKeys = secretKeys;
    }

    @Override
    public String toString() {
        return "UploadRestoreKeyReq{" +
                "encKek="+encKek+
                ", encKekId='" + encKekId+
                ", secretKeys='" + secretKeys +
                '}';
    }
}
