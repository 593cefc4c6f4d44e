/*
 * Stand-in for the asset product's remote ICertService (serviceCode "acs"), served by the
 * outside-services stand-in server (com.ralvalor.cssp.server.OutsideServices).
 */
package com.ralvalor.cssp.acs;

import com.ralvalor.cssp.acs.bean.cert.Cert;
import com.ralvalor.platform.rpc.RemoteService;

import java.util.List;

@RemoteService(serviceCode = "acs")
public interface ICertService {

    /** The certificates of the given SNs for one algorithm (1 RSA, 2 SM2). */
    List<Cert> queryCertBySnList(List<String> sns, int type);
}
