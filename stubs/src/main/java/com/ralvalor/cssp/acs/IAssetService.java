/*
 * Stand-in for the asset product's remote IAssetService (serviceCode "acs"), served by the
 * outside-services stand-in server (com.ralvalor.cssp.server.OutsideServices).
 */
package com.ralvalor.cssp.acs;

import com.ralvalor.platform.rpc.RemoteService;

@RemoteService(serviceCode = "acs")
public interface IAssetService {

    /** Whether the USB key with this SN and certificate algorithm (Cert.CaAlg) is a backup key. */
    boolean queryUsbkeyIsBC(String keySn, int caAlg);
}
