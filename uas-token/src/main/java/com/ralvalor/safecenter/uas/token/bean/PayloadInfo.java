/*
 * Plain get/set holder for the claims of an ID token's payload: issuer, subject, audience, expiry
 * and issue time. IdTokenUtilTest builds one, signs it with IdTokenUtil.generator and expects
 * getPayloadInfo to give the same fields back. Strings not set stay null; exp and iat stay 0.
 */
package com.ralvalor.safecenter.uas.token.bean;

/**
 * IDToken的荷载信息
 */
public class PayloadInfo {

    // 签发者
    private String iss;
    // 用户标识
    private String sub;
    // 接收方
    private String aud;
    // 过期时间
    private long exp;
    // 签发时间
    private long iat;

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public long getIat() {
        return iat;
    }

    public void setIat(long iat) {
        this.iat = iat;
    }
}
