package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.safecenter.secret.bean.ChipInfo;

/**
 * 通知ckms清理数据
 */
@RemoteService(serviceCode="ckms")
public interface IDataCleanProvider {

    /**
    * @Description:通知ckms清理数据
    * @param chipInfo       芯片信息
     */
    void doCleanBusinessData(ChipInfo chipInfo);
    
}
