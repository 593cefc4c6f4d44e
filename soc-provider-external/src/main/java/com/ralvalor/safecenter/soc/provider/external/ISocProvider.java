/*
 * Declares the remote service under code soc that clears business-plugin data held in SOC for one
 * chip.
 */
package com.ralvalor.safecenter.soc.provider.external;

import com.ralvalor.platform.rpc.RemoteService;
import com.ralvalor.safecenter.soc.bean.ChipInfo;

@RemoteService(serviceCode = "soc")
public interface ISocProvider {
    /**
     * 清理业务插件存储在SOC里面的数据
     * @param chipInfo 芯片信息
     */
    void doCleanBusinessData(ChipInfo chipInfo);
}
