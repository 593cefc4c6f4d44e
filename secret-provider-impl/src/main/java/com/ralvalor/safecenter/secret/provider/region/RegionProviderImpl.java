/*
 * Manages regions (groups of devices) and the restore of keys from a backup card's device onto
 * another device. Devices report their regions with doReportRegion. A restore begins with
 * doUploadDeviceEncKek: it checks the backup card and the target device, stores the encrypted KEK,
 * saves a restore record with the backup device's region IDs, copies keys and invalidates the
 * card. The target then reads its pending regions with getStayRestoreRegion and reports outcomes
 * with doReportRestoreResult, which updates record status and links the device to those regions.
 * The query methods read the same tables, and doUploadRegionSecretKey is a second upload path that
 * logs card use separately.
 */
package com.ralvalor.safecenter.secret.provider.region;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.dao.BackupCardDao;
import com.ralvalor.safecenter.secret.dao.RegionDao;
import com.ralvalor.safecenter.secret.dao.RegionDeviceDao;
import com.ralvalor.safecenter.secret.dao.RegionKekDao;
import com.ralvalor.safecenter.secret.dao.RegionRestoreRecordDao;
import com.ralvalor.safecenter.secret.dao.RegionUsedBackupCardDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;
import com.ralvalor.safecenter.secret.model.TBackupCard;
import com.ralvalor.safecenter.secret.model.TKek;
import com.ralvalor.safecenter.secret.model.TRegion;
import com.ralvalor.safecenter.secret.model.TRegionKek;
import com.ralvalor.safecenter.secret.model.TRegionRestoreRecord;
import com.ralvalor.safecenter.secret.provider.backup.BaseProvider;
import com.ralvalor.safecenter.secret.provider.backup.bean.BackupCardStatus;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.region.bean.RegionBean;
import com.ralvalor.safecenter.secret.provider.region.bean.RestoreResult;
import com.ralvalor.safecenter.secret.provider.restore.RestoreProvider;
import com.ralvalor.safecenter.secret.provider.restore.bean.EntityInfo;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadSecretkeyInfo;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.Kek;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Public methods report outcomes as int or ResultBean codes: 1 means success and every other value
 * names one failed check, numbered separately per method.
 */
@Service
@SuppressWarnings("unchecked")
public class RegionProviderImpl extends BaseProvider implements IRegionProvider {

    @Resource
    private RegionDao regionDao;
    @Resource
    private RegionDeviceDao regionDeviceDao;
    @Resource
    private RegionKekDao regionKekDao;
    @Resource
    private RegionRestoreRecordDao regionRestoreRecordDao;
    @Resource
    private RegionUsedBackupCardDao regionUsedBackupCardDao;
    @Resource
    private BackupCardDao backupCardDao;
    @Resource
    private kekKeyDao kekKeyDao;
    @Resource
    private RestoreProvider restoreProvider;
    /**
     * 域信息上报
     *
     * @param region
     * @param sn
     */
    @Override
    public void doReportRegion(RegionBean region, String sn) {
        // Regions are matched by pkName alone, so a later report with the same pkName but other
        // field values keeps the stored region unchanged.
        TRegion regionInfo = regionDao.getRegion(region.getPkName());
        if (null == regionInfo) {
            // 如果域信息不存在则将域信息入库
            regionInfo = regionDao.saveRegion(region);
        }

        // Uses the ID of either the found or the newly saved region, so repeated reports from one
        // device create the device link only once.
        if (!regionDeviceDao.isRegionDeviceExist(sn, regionInfo.getId())) {
            // 如果域和域下设备不存在则建立关联关系
            regionDeviceDao.saveRegionDevice(sn, regionInfo.getId());
        }
    }

    /**
     * 上传设备加密kek和恢复后的密钥
     *
     * @param bSn
     * @param backNo
     * @param rSn
     * @param rChipNo
     * @param req
     * @return
     */
    @Override
    public int doUploadDeviceEncKek(String bSn, String backNo, String rSn, String rChipNo, UploadRestoreKeyReq req) throws JSONException {
        // 如果恢复域为域方恢复，上传来的rSn是备份加密卡的bSn，所以如果二者相等则为域方恢复
        if (bSn.equals(rSn)) {
            // Returns 6 before any lookup, so nothing is stored when the backup device would
            // restore itself.
            return 6;
        }
        // 获取备份卡使用情况
        TBackupCard backupCard = backupCardDao.getBackupCard(backNo);
        // Only a card in USED state passes; because a successful upload sets it to INVALID, a
        // second upload with the same card returns 5.
        if (null == backupCard || backupCard.getStatus() != BackupCardStatus.USED.value) {
            // 如果备份卡状态不是已使用则不能上传
            return 5;
        }

        // The card must belong to the uploading backup device; a card issued to another chip
        // returns 2.
        if (!backupCard.getChipSn().equals(bSn)) {
            // 如果上传的备份卡和物理外层的计算不一致
            return 2;
        }

        // 查询被恢复设备的kek信息
        TKek kekInfo = kekKeyDao.queryBySN(rSn);
        if (null == kekInfo) {
            // 如果待恢复的设备不存在
            return 3;
        }

        // 上传的kek信息和库中存储的是否一致
        if (!kekInfo.getId().equals(req.getEncKekId())) {
            // The uploaded encKekId must equal the ID of the KEK stored for the target device,
            // otherwise 4.
            return 4;
        }

        // Saved before the restore record so that both rows carry the same timestamp from
        // regionKek.getTime().
        TRegionKek regionKek = regionKekDao.saveRegionKek(rSn, backNo, bSn, req.getEncKek());

        // 刷卡记录入库
        saveRestoreRecord(backNo, rChipNo, rSn, bSn, regionKek.getTime());

        // 存储上传的密钥
        saveSecretKeys(bSn, rSn, req);

        // 更新备份加密卡使用状态
        backupCard.setStatus(BackupCardStatus.INVALID.value);
        // Invalidating the card comes after the KEK, record and keys are stored, so an exception
        // in those steps leaves the card USED.
        backupCardDao.update(backupCard);
        // 通知其他服务备份加密卡已失效
        sendUpdateBackupCardStatusMsg(backNo, BackupCardStatus.INVALID);

        return 1;
    }

    /**
     * 域恢复结果上报
     *
     * @param req
     * @param sn
     * @return
     */
    @Override
    public int doReportRestoreResult(List<RestoreResult> req, String sn) {
        // 成功条目集合 <备份加密卡序列号, <域id>>
        Map<String, List<Long>> successRegionIds = new HashMap<String, List<Long>>();
        // A set, so a region that appears in several results is linked to the device only once.
        Set<Long> sertSuccessRegionIds = new HashSet<Long>();

        // 成功条目数
        int count = 0;
        // Any failed check returns at once, and because every write happens after the loop, an
        // early return also drops the updates of entries already checked.
        for (RestoreResult res : req) {
            // <备份加密卡芯片序列号, <备份域ID, 域恢复状态>>
            Map<String, Map<Long, Integer>> regionIds = regionRestoreRecordDao.queryRecordRegionIds(res.getBackNo(), sn);
            if (regionIds.isEmpty()) {
                // 此备份卡在此下混域没有成功，在上传域全部失败
                return 2;
            }

            // Returns 3 when the reported backup chip has no records for this card and device.
            if (!regionIds.containsKey(res.getBackSn())) {
                // 不存在此备份加密卡下混域成功
                return 3;
            }

            Map<Long, Integer> regionIdStatus = regionIds.get(res.getBackSn());
            // Every reported region ID must exist in the records; an empty reported list passes
            // this check and adds nothing.
            if (regionIdStatus.isEmpty() || !regionIdStatus.keySet().containsAll(res.getRegionIds())) {
                // 上传上来的域ID在备份加密卡刷入域中不存在
                return 4;
            }

            List<Long> regionIdList = new ArrayList<Long>();
            for (Long regionId : res.getRegionIds()) {
                // Only regions still at status 1 are counted; others are skipped without error.
                // Example: reported [10, 11] with statuses {10:1, 11:2} gives regionIdList [10]
                // and adds 1 to count.
                int status = regionIdStatus.get(regionId);
                if (status == 1) {
                    // 状态只能是处理中
                    regionIdList.add(regionId);
                }
            }
            if (!regionIdList.isEmpty()) {
                // Grouped by backNo, so two results with the same backNo add to one list.
                successRegionIds.computeIfAbsent(res.getBackNo(), k -> new ArrayList<Long>()).addAll(regionIdList);
                count += regionIdList.size();
            }

            // 上传的加密设备，此设备可能是不属于此域的设备，此处会在域设备表中建立域和设备的关联
            List<Long> resDevRegionIds = regionDeviceDao.queryRegionIdBySn(sn);
            List<Long> tmpList = new ArrayList<Long>(regionIdList);
            tmpList.removeAll(resDevRegionIds);
            sertSuccessRegionIds.addAll(tmpList);
        }

        if (!successRegionIds.isEmpty()) {
            // count is the total over all results, not per card.
            regionRestoreRecordDao.updateRecordStatusBatch(successRegionIds, sn ,count);
        }

        if(!sertSuccessRegionIds.isEmpty()) {
            regionDeviceDao.saveRegionDeviceBatch(sn, sertSuccessRegionIds);
        }

        // Returns 1 even when no reported region was at status 1 and nothing was written.
        return 1;
    }

    /**
     * 查询待恢复的域数据
     *
     * @param sn
     * @param backNo
     * @return
     */
    @Override
    public ResultBean getStayRestoreRegion(String sn, String backNo) {
            ResultBean result = new ResultBean();
            result.setCode(1);
        // Needs a KEK stored for this device and card by doUploadDeviceEncKek; otherwise code 3.
        TRegionKek regionKek = regionKekDao.getRegionKek(sn, backNo);
        if (null == regionKek) {
            result.setCode(3);
            return result;
        }

        // Code 2 when the card has no pending regions for this device.
        List<Long> regionIds = regionRestoreRecordDao.queryStaryRestoreRegionIds(backNo, sn);

        if (null == regionIds || regionIds.isEmpty()) {
            result.setCode(2);
            return result;
        }

        List<TRegion> regions = regionDao.queryRegions(regionIds);
        // info holds encKek, this device's encKekId and the region list.
        result.setInfo(buildRegionData(regions, sn, regionKek.getKek()));

            return result;
    }

    /**
     * 查询设备相关备份卡刷入的域信息
     *
     * @param sn
     * @return
     */
    @Override
    public List<Map<String,Object>> queryRestorerecord(String sn) throws JSONException {
        List<Map<String,Object>> result = new ArrayList<Map<String, Object>>();

        // data[0] maps backNo to its restore records and data[1] is the set of region IDs they
        // reference; both are cast without checks.
        Object[] data = regionRestoreRecordDao.queryRestoreRecord(sn);
        Map<String, List<TRegionRestoreRecord>> records = (Map<String, List<TRegionRestoreRecord>>) data[0];
        Set<Long> regionIds = (Set<Long>) data[1];

        // With no records the later KEK and region queries are skipped and an empty list is
        // returned.
        if (records.isEmpty()) {
            return result;
        }
        // <备份序列号, kek信息>
        Map<String, TRegionKek> regionKeks = regionKekDao.queryRegionKek(sn, records.keySet());
        // <域ID, 域信息>
        Map<Long, TRegion> regions = regionDao.queryRegions(regionIds);
        // 此混域的设备kek信息
        TKek kek = kekKeyDao.queryBySN(sn);
        // 有多个混域信息，但是备份加密卡相关信息保存一份就可以了
        List<String> tmpBackNoList = new ArrayList<String>();
        // Holders reused across iterations; each item still gets its own new map and region list.
        List<RegionBean> regionList = null;
        Map<String, Object> item = null;
        TRegionKek regionKek = null;
        RegionBean region = null;
        TRegion regionInfo = null;
        TKek tmpKek = null;
        Kek kekInfo = null;
        SourceDataStruct kekSource = null;
        // One result item per backNo, holding its encrypted KEK, card details and regions.
        for (Map.Entry<String, List<TRegionRestoreRecord>> record : records.entrySet()) {
            item = new HashMap<String, Object>();
            item.put("backNo", record.getKey());

            regionKek = regionKeks.get(record.getKey());
            item.put("encKek", regionKek.getKek());
            item.put("encKekId", kek.getId());
            item.put("time",regionKek.getTime());

            // 设备包含域
            item.put("regions", regionList = new ArrayList<RegionBean>());
            for (TRegionRestoreRecord restoreRecord : record.getValue()) {
                // Card fields and the backup device's KEK lookup run for the first record of each
                // backNo only; later records of that card add just their region.
                if (!tmpBackNoList.contains(record.getKey())) {
                    item.put("restoreChipNo", restoreRecord.getRestoreChipNo());
                    item.put("backChipNo", restoreRecord.getBackChipNo());
                    item.put("backSn", restoreRecord.getBackSn());
                    // 备份加密卡kek信息
                    tmpKek = kekKeyDao.queryBySN(restoreRecord.getBackSn());
                    item.put("backKekId", tmpKek.getId());
                    // 转换备份加密卡信息的kek部分
                    kekSource = JsonMapper.alwaysMapper().fromJson(tmpKek.getData(), SourceDataStruct.class);
                    // 备份加密卡信息数据
                    kekInfo = JsonMapper.alwaysMapper().fromJson(kekSource.getInfo(), Kek.class);
                    item.put("backKekAlg", kekInfo.getEncAlg());

                    tmpBackNoList.add(record.getKey());
                }
                // 域信息
                regionInfo = regions.get(restoreRecord.getRegionId());
                // Records whose region ID is not found among the loaded regions are left out of
                // the list.
                if (null != regionInfo) {
                    region = new RegionBean();
                    region.setId(regionInfo.getId());
                    region.setName(regionInfo.getName());
                    region.setAppName(regionInfo.getAppName());
                    region.setPkName(regionInfo.getPkName());
                    region.setInterfaceId(regionInfo.getInterfaceId());
                    region.setDesc(regionInfo.getDesc());
                    // Status and time come from the restore record, not from the region.
                    region.setStatus(restoreRecord.getStatus());
                    region.setTime(restoreRecord.getTime());
                    regionList.add(region);
                }
            }
            result.add(item);
        }
        return result;
    }

    /**
     * 查詢备份卡是否使用过
     *
     * @param sn
     * @param backNo
     * @return
     */
    @Override
    public boolean isRestoreSuccess(String sn, String backNo) {
        // True only for cards saved by doUploadRegionSecretKey; doUploadDeviceEncKek does not
        // write this table.
        return regionUsedBackupCardDao.isBackupCardExist(sn, backNo);
    }

    /**
     * 上传域密钥信息
     *
     * @param bSn
     * @param backNo
     * @param rSn
     * @param rChipNo
     * @param req
     * @return
     */
    @Override
    public int doUploadRegionSecretKey(String bSn, String backNo, String rSn, String rChipNo, UploadRestoreKeyReq req) throws JSONException {
        // 如果恢复域为域方恢复，上传来的rSn是备份加密卡的bSn，所以如果二者相等则为域方恢复
        if (bSn.equals(rSn)) {
            // Returns 2 for a self-restore here, where doUploadDeviceEncKek returns 6.
            return 2;
        }

        // 查询被恢复设备的kek信息
        TKek kekInfo = kekKeyDao.queryBySN(rSn);
        if (null == kekInfo) {
            // 如果待恢复的设备不存在
            return 3;
        }
        // 上传的kek信息和库中存储的是否一致
        if (!kekInfo.getId().equals(req.getEncKekId())) {
            return 4;
        }

        // 保存密钥信息
        saveSecretKeys(bSn, rSn, req);
        //保存域备份加密卡成功的记录
        regionUsedBackupCardDao.saveBackupCard(rSn, backNo);
        // This path neither checks nor invalidates the backup card.
        return 1;
    }

    /**
     * 查询备份加密卡对应的可恢复域设备
     *
     * @param chipSn
     * @param backNo
     * @return
     */
    @Override
    public ResultBean queryBackDevRegions(String chipSn, String backNo) {
        ResultBean result = new ResultBean();
        result.setCode(1);
        TBackupCard backupCard = backupCardDao.getBackupCard(backNo);
        // Same card checks as doUploadDeviceEncKek, but they return codes 2 and 3.
        if (null == backupCard || backupCard.getStatus() != BackupCardStatus.USED.value) {
            // 如果备份卡不存在或状态不是已使用则不能上传
            result.setCode(2);
            return result;
        }

        if (!backupCard.getChipSn().equals(chipSn)) {
            // 如果上传的备份卡和物理外层的计算不一致
            result.setCode(3);
            return result;
        }

        List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
        // info is attached before the lookups, so with no regions the result still has code 1 and
        // an empty list.
        result.setInfo(info);
        // 查询可恢复的域信息
        List<Long> regionIds = regionDeviceDao.queryRegionIdBySn(chipSn);

        if (null == regionIds || regionIds.isEmpty()) {
            return result;
        }

        List<TRegion> regions = regionDao.queryRegions(regionIds);

        if (null == regions || regions.isEmpty()) {
            return result;
        }

        constructRegionInfo(regions, info);
        return result;
    }

    /**
     * Looks up the device's KEK ID through kekKeyDao and puts it beside the passed encrypted KEK.
     */
    private Map<String, Object> buildRegionData(List<TRegion> regions, String sn, String encKek) {
        List<Map<String, Object>> regionList = new ArrayList<Map<String, Object>>();
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("encKek", encKek);
        info.put("encKekId", kekKeyDao.queryBySN(sn).getId());
        info.put("regions", regionList);

        constructRegionInfo(regions, regionList);

        return info;
    }

    /**
     * Appends one map per region, with six region fields, to the caller's list.
     */
    private void constructRegionInfo(List<TRegion> regions, List<Map<String, Object>> result) {
        Map<String, Object> data = null;
        for (TRegion region : regions) {
            data = new HashMap<String, Object>();
            data.put("id", region.getId());
            data.put("name", region.getName());
            data.put("appName", region.getAppName());
            data.put("pkName", region.getPkName());
            data.put("interfaceId", region.getInterfaceId());
            data.put("desc", region.getDesc());

            result.add(data);
        }
    }

    /**
     * The record takes the regions of the backup device bSn at the time of upload, so the restore
     * covers every region that device belongs to then.
     */
    private void saveRestoreRecord(String backNo, String rChipNo, String rSn, String bSn, long time) {
        List<Long> regionIds = regionDeviceDao.queryRegionIdBySn(bSn);
        TRegionRestoreRecord record = new TRegionRestoreRecord();

        record.setBackNo(backNo);
        // Chip numbers are stored lowercase whatever case the caller sends.
        record.setRestoreChipNo(rChipNo.toLowerCase());
        record.setRestoreSn(rSn);
        // The backup chip number comes from the KEK stored for bSn, not from the request.
        record.setBackChipNo(kekKeyDao.queryBySN(bSn).getChipID().toLowerCase());
        record.setBackSn(bSn);
        record.setTime(time);

        regionRestoreRecordDao.saveRestoreRecord(record, regionIds);
    }

    /**
     * A null or empty secretKeys list skips the entity saves, but copyTodos2RestoreDevice still
     * runs with the uploaded KEK.
     */
    private void saveSecretKeys(String bSn, String rSn, UploadRestoreKeyReq req) throws JSONException {
        List<UploadSecretkeyInfo> secretKeys = req.getSecretKeys();
        if (null != secretKeys && !secretKeys.isEmpty()) {
            for (UploadSecretkeyInfo info : secretKeys) {
                for (EntityInfo entityInfo : info.getEntities()) {
                    saveEntityInfo(entityInfo, rSn, bSn);
                }
            }
        }
        // 将上传的源设备次密钥信息拷贝至被恢复设备
        copyTodos2RestoreDevice(bSn, rSn, req.getEncKekId(), req.getEncKek());
    }
}
