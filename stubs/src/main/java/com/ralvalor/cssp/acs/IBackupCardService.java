/*
 * Stand-in for the asset product's remote IBackupCardService (serviceCode "acs"), served by the
 * outside-services stand-in server (com.ralvalor.cssp.server.OutsideServices).
 */
package com.ralvalor.cssp.acs;

import com.ralvalor.cssp.acs.bean.asset.BackupCard;
import com.ralvalor.platform.rpc.RemoteService;

import java.util.List;

@RemoteService(serviceCode = "acs")
public interface IBackupCardService {

    /** The backup cards with the given SNs; unknown SNs are left out. */
    List<BackupCard> queryBakCards(String[] sns);
}
