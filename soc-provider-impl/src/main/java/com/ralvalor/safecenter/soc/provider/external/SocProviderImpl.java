/*
 * Deletes a chip's stored data. It rejects a null chip or a blank chip number, then looks the chip
 * up by its lower-cased number. If the chip exists, it deletes the chip row, the chip's relation
 * rows by the chip's id, and the cached user info for that lower-cased number.
 */
package com.ralvalor.safecenter.soc.provider.external;

import com.ralvalor.safecenter.soc.bean.ChipInfo;
import com.ralvalor.safecenter.soc.dao.ChipDao;
import com.ralvalor.safecenter.soc.model.TChip;
import com.ralvalor.safecenter.soc.util.SocRedisUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SocProviderImpl implements ISocProvider {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private ChipDao chipDao;

    @Override
    public void doCleanBusinessData(ChipInfo chip) {
        if (null == chip || (StringUtils.isBlank(chip.getChipNo()))) {
            logger.error("请求参数非法，原因：请求参数为空 {}", chip);
            throw new IllegalArgumentException("请求参数为空");
        }

        TChip tChip = chipDao.findByChipId(chip.getChipNo().toLowerCase());
        // A chip number with no matching record is not an error: the method returns without
        // deleting anything.
        if (null != tChip) {
            // 1.清除chip记录及其mobile、mail关联关系
            chipDao.delete(TChip.class, tChip.getId());
            chipDao.deleteChipRelation(tChip.getId());
            SocRedisUtil.delUserInfoCache(chip.getChipNo().toLowerCase());
        }
    }

}
