package com.ralvalor.safecenter.secret.provider.todo.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;

import java.util.List;

@NotNull(notEmpty = true)
public class UpdateWrapkeyReq {
    private String mid;
    private SourceDataStruct wrapKey;
    private KekWrapKey kekWrapKey;
    /**
     * Marked Ignore, unlike the three fields above, so the verify annotations treat this list
     * apart from them.
     */
    @Ignore
    private List<SyncedWrapKey> syncedWrapKey;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    @Override
    public String toString() {
        return "UpdateWrapkeyReq{" +
                "mid='" + mid + '\'' +
                ", wrapKey=" + wrapKey +
                ", kekWrapKey=" + kekWrapKey +
                ", syncedWrapKey=" + syncedWrapKey +
                '}';
    }

    static {
        // Runs once per class loader, the first time the class is initialised, for example on the
        // first new UpdateWrapkeyReq().
        VerifyUtil.init(UpdateWrapkeyReq.class);
    }
}
