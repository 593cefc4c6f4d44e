/*
 * Carries the request body that doUploadWrapPgk receives: a mission id and a list of WrapedPgKey,
 * registered with VerifyUtil when the class is initialised. Unlike the two update requests, no
 * field here is marked Ignore.
 */
package com.ralvalor.safecenter.secret.provider.todo.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;

/**
 * wrappgk请求参数
 */
@NotNull(notEmpty = true)
public class WrapPgkReq {
    private String mid;
    /**
     * Stored as given: the setter keeps the caller's list reference rather than a copy.
     */
    private List<WrapedPgKey> wrapedPgKey;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public List<WrapedPgKey> getWrapedPgKey() {
        return wrapedPgKey;
    }

    public void setWrapedPgKey(List<WrapedPgKey> wrapedPgKey) {
        this.wrapedPgKey = wrapedPgKey;
    }

    @Override
    public String toString() {
        return "WrapPgkReq{" +
                "mid='" + mid + '\'' +
                ", wrapedPgKey=" + wrapedPgKey +
                '}';
    }

    static {
        VerifyUtil.init(WrapPgkReq.class);
    }
}
