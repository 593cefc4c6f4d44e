/*
 * Data access for backup-card inspection: it looks up a currently authorised inspection device by
 * card number and stores inspection records through the daoTemplate inherited from BaseDao.
 */
package com.ralvalor.safecenter.soc.dao;

import com.ralvalor.safecenter.soc.model.TBackupCardAuthDevice;
import com.ralvalor.safecenter.soc.model.TQualityInspectionRecord;
import com.ralvalor.safecenter.soc.provider.backup.bean.DeviceStatusEnum;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class BackupDao extends BaseDao {
    /**
     * 根据卡号查询已授权的检测设备
     */
    public TBackupCardAuthDevice getAuthDevice(String cardNo) {
        // Matches chipNo and the ALREADY_AUTH status together, so a row for the same card in any
        // other status is ignored and the fetch yields null.
        return daoTemplate.fetch(TBackupCardAuthDevice.class, Cnd.where("chipNo", "=", cardNo).and("status", "=", DeviceStatusEnum.ALREADY_AUTH.value));
    }
    /**
     * 保存检测记录
     */
    public void saveCheckBackupCardRecord(TQualityInspectionRecord info) {
        insert(info);
    }

}
