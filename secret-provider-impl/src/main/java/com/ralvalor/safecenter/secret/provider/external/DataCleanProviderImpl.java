/*
 * Marks a device as cancelled when a clean-up request names its SM2 signing serial, leaving
 * unknown serials untouched.
 */
package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.safecenter.secret.bean.ChipInfo;
import com.ralvalor.safecenter.secret.dao.DeviceDao;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 描述：业务数据清除服务
 *
 */
@Service
public class DataCleanProviderImpl implements IDataCleanProvider {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private DeviceDao deviceDao;

    @Override
    public void doCleanBusinessData(ChipInfo info) {
        // A null info or a blank SM2 signing serial fails with IllegalArgumentException.
        if (null == info || StringUtils.isBlank(info.getSm2SignSn())) {
            logger.error("请求参数非法，原因：请求参数为空 {}", info);
            throw new IllegalArgumentException("请求参数为空");
        }
        // The serial is lowercased for both the existence check and the update. If no device
        // matches, the call returns without logging.
        if (deviceDao.checkDeviceExist(info.getSm2SignSn().toLowerCase())) {
            // 将设备状态置为注销
            deviceDao.updateDeviceStatus(info.getSm2SignSn().toLowerCase(), 2);
            logger.info("清除业务数据==>设备{}存在业务数据，已注销成功 {}", info.getSm2SignSn(), info);
        }
    }
}
