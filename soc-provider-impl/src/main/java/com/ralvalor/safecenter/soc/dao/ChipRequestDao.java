/*
 * Stores and finds unlock or reset requests for a chip as TUnlockRequest rows, looked up by chip
 * number, dynamic code and request type together. A new request gets its id from a Redis counter
 * and starts with status 0 and a processing time of 0. Later changes go through an update that
 * skips null fields.
 */
package com.ralvalor.safecenter.soc.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.soc.model.TUnlockRequest;
import com.ralvalor.safecenter.soc.provider.chip.bean.RequestType;
import com.ralvalor.safecenter.soc.provider.chip.bean.SubType;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class ChipRequestDao extends BaseDao {
    /**
     * 查找请求
     */
    public TUnlockRequest getChipRequest(String chipId, String dynamicCode, RequestType type) {
        // All three values must match; the enum is compared by its numeric value, and no match
        // yields null.
        return daoTemplate.fetch(TUnlockRequest.class, Cnd.where("chipNo", "=", chipId).and("dynamicICode", "=", dynamicCode).and("type", "=", type.value));
    }
    /**
     * 保存解锁/复位请求
     */
    public void saveUnlockOrResetRequest(String chipId, String dynamicCode, RequestType type, SubType subType, long nowTime) {
        TUnlockRequest bean = new TUnlockRequest();
        // Incrementing the shared Redis counter soc_urid gives each saved request the next number
        // as its id.
        bean.setId(RedisUtil.incr("soc_urid"));
        bean.setChipNo(chipId);
        bean.setDynamicICode(dynamicCode);
        bean.setType(type.value);
        bean.setStatus(0);
        bean.setSubType(Integer.valueOf(subType.value));
        bean.setSubTime(nowTime);
        bean.setProcessTime(0L);
        insert(bean);
    }
    /**
     * 更新解锁/复位请求
     */
    public void updateUnlockOrResetRequest(TUnlockRequest request) {
        // Only non-null fields are written, so this method cannot clear a field to null.
        updateIgnoreNull(request);
    }
}
