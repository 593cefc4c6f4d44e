/*
 * Saves quit information text as a new row whose id comes from incrementing a Redis counter under
 * Constants.QUIT_INFO_DATA_KEY, so ids depend on that counter rather than the database.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.model.TQuitInfoData;
import com.ralvalor.safecenter.secret.struct.Constants;

import org.springframework.stereotype.Repository;

/**
 * 描述：业务模块 - 退出信息数据
 */
@Repository
public class TQuitInfoDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TQuitInfoData> {


    public void save(String data) {
        TQuitInfoData quitInfoData = new TQuitInfoData();
        quitInfoData.setId(RedisUtil.incr(Constants.QUIT_INFO_DATA_KEY));
        quitInfoData.setData(data);
        insert(quitInfoData);
    }

}
