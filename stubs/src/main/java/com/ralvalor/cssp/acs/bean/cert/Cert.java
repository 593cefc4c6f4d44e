/*
 * Stand-in for the asset product's certificate bean: the PEM certificate, and the algorithm codes.
 */
package com.ralvalor.cssp.acs.bean.cert;

public class Cert {

    private String cert;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public enum CaAlg {
        RSA(1), SM2(2);

        public final int value;

        CaAlg(int value) {
            this.value = value;
        }
    }
}
