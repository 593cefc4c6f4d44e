/*
 * Request body holding a mid string and a list of KekWrapKey entries, which
 * ITodoProvider.doUploadWrapWrapKey takes together with an appId. Its state is plain getter/setter
 * fields, and a static block hands the class to VerifyUtil.init when the class is loaded.
 */
package com.ralvalor.safecenter.secret.provider.todo.bean.request;

import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;

import java.util.List;

@NotNull(notEmpty = true)
public class KekWrapKeyReq {
    private String mid;
    private List<KekWrapKey> kekWrapKey;

    public List<KekWrapKey> getKekWrapKey() {
        return kekWrapKey;
    }

    public void setKekWrapKey(List<KekWrapKey> kekWrapKey) {
        this.kekWrapKey = kekWrapKey;
    }

    @Override
    public String toString() {
        // Prints mid in single quotes and the list through the list's own toString.
        return "KekWrapKeyReq{" +
                "mid='" + mid + '\'' +
                ", kekWrapKey=" + kekWrapKey +
                '}';
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    static {
        // VerifyUtil.init runs once, when this class is initialized, before any instance of it can
        // be created.
        VerifyUtil.init(KekWrapKeyReq.class);
    }
}
