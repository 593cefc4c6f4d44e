/*
 * Stand-in for the open platform's remote IOpenAppInfoService (serviceCode "open"), served by the
 * outside-services stand-in server (com.ralvalor.cssp.server.OutsideServices).
 */
package com.ralvalor.cssp.open.system.service;

import com.ralvalor.cssp.open.system.entity.OpenApp;
import com.ralvalor.platform.rpc.RemoteService;

import java.util.Map;

@RemoteService(serviceCode = "open")
public interface IOpenAppInfoService {

    /** The apps with the given ids, by app id; unknown ids are left out. */
    Map<String, OpenApp> queryAppInfo(String... appIds);
}
