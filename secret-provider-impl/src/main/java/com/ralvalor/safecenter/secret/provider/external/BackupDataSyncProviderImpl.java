/*
 * Saves a batch of backup-card and KEK records in stages: parameter validation of the whole batch,
 * conflict checks within the batch, then conflict checks against the database, followed by two
 * batch inserts. Items that fail a conflict check are reported in the returned map as chip number
 * to reason. Saved items do not appear in the map, so an empty map means every item was stored.
 */
package com.ralvalor.safecenter.secret.provider.external;

import com.ralvalor.safecenter.secret.bean.BackupData;
import com.ralvalor.safecenter.secret.dao.BackupCardDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 描述：生产备份数据保存服务
 *
 */
@Service
public class BackupDataSyncProviderImpl implements IBackupDataSyncProvider {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private BackupCardDao backupCardDao;

    @Resource
    private kekKeyDao kekKeyDao;

    @Override
    public Map<String, String> doSyncBackupData(List<BackupData> datas) {
        logger.info("开始保存生产备份数据");
        // One invalid item rejects the whole request with IllegalArgumentException before anything
        // is checked or saved.
        if (!checkParams(datas)) {
            logger.error("请求参数非法，原因：请求参数为空");
            throw new IllegalArgumentException("请求参数为空");
        }
        Map<String, String> result = new HashMap<>();
        // 用于待保存数据的校验
        List<String> localBKeySnList = new ArrayList<>();
        List<String> localKekIdList = new ArrayList<>();
        Set<String> localSnList = new HashSet<>();
        // 存放所有待保存的数据
        Map<String, BackupData> normalDatas = new HashMap<>();

        // 不包含重复，不包含待存SN+KekId已在数据库中存在
        for (BackupData item : datas) {
            // 重复校验
            if (localBKeySnList.contains(item.getbKeySn())) {
                result.put(item.getChipNo(), "备份卡重复");
                continue;
            }

            // 备份设备与备份key不能相同
            if (item.getSn().equalsIgnoreCase(item.getbKeySn())) {
                result.put(item.getChipNo(), "备份设备与备份KEY不能相同");
                continue;
            }

            // KekId重复校验
            if (localKekIdList.contains(item.getKekId())) {
                result.put(item.getChipNo(), "kekId重复");
                continue;
            }

            // 校验KekId中是否包含备份芯片SN
            if ((item.getKekId().toLowerCase().indexOf(item.getSn().toLowerCase()) == -1)) {
                result.put(item.getChipNo(), "备份芯片SN与KekId不匹配");
                continue;
            }
            localBKeySnList.add(item.getbKeySn());
            localKekIdList.add(item.getKekId());
            localSnList.add(item.getSn());
            normalDatas.put(item.getbKeySn(), item);
        }
        // Nothing passed the in-batch checks, so the database is not queried.
        if (localBKeySnList.isEmpty()) {
            return result;
        }
        List<String> repeatBKeySnList = backupCardDao.queryExistBackupKey(localBKeySnList);
        List<String> repeatSnList = kekKeyDao.queryExistSn(new ArrayList<>(localSnList));
        // The loop iterates over a copy because entries are removed from normalDatas inside it.
        // Removing while iterating its values view would throw ConcurrentModificationException.
        List<BackupData> tempDatas = new ArrayList<>(normalDatas.values());
        for (BackupData item : tempDatas) {
            // Item values are lowercased before matching, and an existing backup key is reported
            // ahead of an existing KEK for the same item.
            if (repeatBKeySnList.contains(item.getbKeySn().toLowerCase())) {
                normalDatas.remove(item.getbKeySn());
                result.put(item.getChipNo(), "备份卡重复");
            } else if (repeatSnList.contains(item.getSn().toLowerCase())) {
                normalDatas.remove(item.getbKeySn());
                result.put(item.getChipNo(), "备份设备KEK已存在");
            }
        }
        if (normalDatas.isEmpty()) {
            return result;
        }
        tempDatas = new ArrayList<>(normalDatas.values());
        // Backup cards are written before KEKs, both from the same filtered list.
        backupCardDao.saveBackupCardBatch(tempDatas);
        kekKeyDao.saveKekBatch(tempDatas);
        if (logger.isDebugEnabled()) {
            logger.debug("生产备份原始数据为：{}", datas);
        }
        logger.info("保存生产备份数据完成");
        return result;
    }

    /**
     * Returns false for a null or empty list, or for any item that is null, has a blank chip
     * number, SN, backup-key SN or kekId, or has a null KEK or backup KEK.
     */
    private boolean checkParams(List<BackupData> datas) {
        if (null == datas || datas.isEmpty()) {
            return false;
        }
        for (BackupData item : datas) {
            if (null == item
                    || StringUtils.isBlank(item.getChipNo())
                    || StringUtils.isBlank(item.getSn())
                    || StringUtils.isBlank(item.getbKeySn())
                    || StringUtils.isBlank(item.getKekId())
                    || null == item.getKek()
                    || null == item.getbKek()) {
                return false;
            }
        }
        return true;
    }
}
