/*
 * Stand-in for the account product's certificate bean: a device SN and its PEM certificate.
 */
package com.ralvalor.cssp.ums.model;

public class Cert {

    private String sn;
    private String cert;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
