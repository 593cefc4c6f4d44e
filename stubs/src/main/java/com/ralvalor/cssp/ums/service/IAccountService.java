/*
 * Stand-in for the account product's remote IAccountService (serviceCode "ums"), served by the
 * outside-services stand-in server (com.ralvalor.cssp.server.OutsideServices).
 */
package com.ralvalor.cssp.ums.service;

import com.ralvalor.cssp.ums.model.Cert;
import com.ralvalor.platform.rpc.RemoteService;

import java.util.List;

@RemoteService(serviceCode = "ums")
public interface IAccountService {

    /** The certificates (current and past) of the given SNs for one algorithm (1 RSA, 2 SM2). */
    List<Cert> queryHisCertBySnList(List<String> sns, int certType);
}
