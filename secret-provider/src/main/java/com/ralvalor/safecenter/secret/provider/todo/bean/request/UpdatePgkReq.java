package com.ralvalor.safecenter.secret.provider.todo.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;

/**
 * 上传分组刷新待办参数bean
 */
@NotNull(notEmpty = true)
public class UpdatePgkReq {
    private String mid;
    private SourceDataStruct partyGroupKey;
    private WrapedPgKey wrapedPgKey;
    /**
     * Only this field is marked Ignore, so the verify annotations do not treat it like the three
     * fields above.
     */
    @Ignore
    private List<SyncedPgKey> syncedPgKey;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public SourceDataStruct getPartyGroupKey() {
        return partyGroupKey;
    }

    public void setPartyGroupKey(SourceDataStruct partyGroupKey) {
        this.partyGroupKey = partyGroupKey;
    }

    public WrapedPgKey getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgKey(WrapedPgKey wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    public List<SyncedPgKey> getSyncedPgKey() {
        return syncedPgKey;
    }

    public void setSyncedPgKey(List<SyncedPgKey> syncedPgKey) {
        this.syncedPgKey = syncedPgKey;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and nested structures print through their own
        // toString.
        return "UpdatePgkReq{" +
                "mid='" + mid + '\'' +
                ", partyGroupKey=" + partyGroupKey +
                ", wrapedPgKey=" + wrapedPgKey +
                ", syncedPgKey=" + syncedPgKey +
                '}';
    }

    static {
        VerifyUtil.init(UpdatePgkReq.class);
    }
}
