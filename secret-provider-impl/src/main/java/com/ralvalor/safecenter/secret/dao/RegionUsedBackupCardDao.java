/*
 * Records that a backup number was used for a serial, stamped with the current time, and checks
 * whether that serial and backup number pair is already recorded.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TRegionUsedBackupCard;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class RegionUsedBackupCardDao extends BaseDao {

    public void saveBackupCard(String sn, String backNo) {
        TRegionUsedBackupCard bean = new TRegionUsedBackupCard();
        bean.setSn(sn);
        bean.setBackNo(backNo);
        bean.setTime(System.currentTimeMillis());
        insert(bean);
    }

    /**
     * True when at least one row matches both values.
     */
    public boolean isBackupCardExist(String sn, String backNo) {
        return daoTemplate.count(TRegionUsedBackupCard.class,
                Cnd.where("c_back_no", "=", backNo).and("c_sn", "=", sn)) > 0;
    }
}
