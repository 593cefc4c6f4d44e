/*
 * Exposes the REST endpoints for device private regions: reporting a region, uploading the restore
 * device's encrypted KEK and its recovered secret keys, reporting restore results, and querying
 * pending regions, restore records, keys still to restore and a backup device's regions. The two
 * upload endpoints share one pipeline. checkParams checks the request's shape, checkSecretKey
 * verifies signatures and entity state while filling an appId-to-cell-group-id map, lock acquires
 * those cell groups, the provider does the work, and a finally block releases the locks. Provider
 * results come back as integer codes (or ResultBean codes), which each endpoint maps to an
 * HttpError, and unlisted codes count as success.
 */
package com.ralvalor.safecenter.secret.controller.v2.region;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.region.IRegionProvider;
import com.ralvalor.safecenter.secret.provider.region.bean.RegionBean;
import com.ralvalor.safecenter.secret.provider.region.bean.RestoreResult;
import com.ralvalor.safecenter.secret.provider.restore.RestoreProvider;
import com.ralvalor.safecenter.secret.provider.restore.bean.EntityInfo;
import com.ralvalor.safecenter.secret.provider.restore.bean.SecretKey;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadSecretkeyInfo;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;
import com.ralvalor.safecenter.secret.struct.v2.CellGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncPubKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备密有域控制器
 */
@RestController
public class RegionController extends AbstractController {

    /**
     * Performs each region operation and reports its outcome as an integer code or ResultBean
     * code; the endpoints below interpret those codes.
     */
    @Resource
    private IRegionProvider regionProvider;//设备密有域业务类

    /**
     * Used in two places: checkSecretKey uses it to check entity existence and version, and lock
     * uses it to lock and unlock each app/cell-group pair.
     */
    @Resource
    private IEntityProvider entityProvider;

    /**
     * Used only by queryRegionSecretKey, to list the secret keys stored for the backup device.
     */
    @Resource
    private RestoreProvider restoreProvider;

    @Resource
    protected ITodoProvider toDoProvider;

    /**
     * 上报设备密有域信息
     * @param req 设备密有域信息
     * @param request Request
     * @param resp HttpServletResponse
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/report", method = RequestMethod.POST, consumes = "application/json")
    public void reportRegion(@RequestBody RegionBean req, HttpServletRequest request, HttpServletResponse resp) {
        logger.debug("收到上报设备私有域信息请求，[sn={}，Region={}]", getSn(request), req.toString());
        // Every one of name, appName, pkName, interfaceId and desc must be non-blank, as must the
        // sn from getSn(request); if any is blank the provider is never called.
        if (null == req || StringUtils.isBlank(getSn(request)) || StringUtils.isBlank(req.getName()) || StringUtils.isBlank(req
                .getAppName()) || StringUtils.isBlank(req.getPkName()) || StringUtils.isBlank(req.getInterfaceId()) ||
                StringUtils.isBlank(req.getDesc())) {
            renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
        } else {
            // Success writes nothing to the response body; only the log records the outcome.
            regionProvider.doReportRegion(req, getSN(request));
            logger.info("上报设备私有域信息成功，[sn={}，RegionBean={}]", getSn(request), req.toString());
        }
    }

    /**
     * 上传恢复设备加密kek
     *  @param chipSn 备份设备
     *  @param backNo 备份卡号
     *  @param req    参数
     *  @param request Http请求
     *  @param resp   Http响应
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/upload/{chipSn}/{backNo}/kek", method = RequestMethod.POST, consumes = "application/json")
    public void uploadDeviceEncKek(@PathVariable("chipSn") String chipSn,
                                   @PathVariable("backNo") String backNo,
                                   @RequestBody UploadRestoreKeyReq req,
                                   HttpServletRequest request, HttpServletResponse resp) throws JSONException {

        logger.debug("收到上传恢复设备加密KEK请求");

        // Shape checks run first so that checkSecretKey can walk the secret keys, entities and
        // wrap keys without meeting nulls.
        if (!checkParams(chipSn, getSn(request), backNo, req)) {
            renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }

        // Starts empty; checkSecretKey fills it with every cell group that passes verification,
        // grouped by appId, and these are the groups that get locked.
        Map<String, List<String>> appEntityIds = new HashMap<>();// key:appId,value:cellgroupIds
        HttpError httpError = checkSecretKey(req, appEntityIds);
        if (null != httpError) {
            renderError(resp, httpError);
            return;
        }

        // 加锁
        if (!lock(appEntityIds, true)) {
            // If any cell group cannot be locked, lock has already released those it took, so
            // nothing is held when this error is returned.
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            return;
        }

        // The finally block releases every pair in appEntityIds even if the provider throws, so
        // later uploads for the same cell groups are not blocked.
        try {
            int result = regionProvider.doUploadDeviceEncKek(chipSn, backNo, getSn(request), getCardId(request), req);
            // Codes 2 to 6 each map to a specific error. Any other value, such as 0, falls to
            // default and only logs success, leaving the response body empty.
            switch (result) {
                case 2:
                    logger.error("上传恢复设备加密KEK失败，原因：备份设备与备份卡未绑定, [bSn={},backNo={}]", chipSn, backNo);
                    renderError(resp, HttpError.BA_DEV_AND_BA_CARD_NOT_BIND);
                    break;
                case 3:
                    logger.error("上传恢复设备加密KEK失败，原因：恢复设备的kek不存在, [rSn={},kekId={}]", getSn(request), req.getEncKekId());
                    renderError(resp, HttpError.RESTORE_DEV_KEK_NOT_EXIST);
                    break;
                case 4:
                    logger.error("上传恢复设备加密KEK失败，原因：设备与kek不匹配, [rSn={},kekId={}]", getSn(request), req.getEncKekId());
                    renderError(resp, HttpError.DEV_KEK_NOT_RELATION);
                    break;
                case 5:
                    logger.error("上传恢复设备加密KEK失败，原因：无效的备份卡, [backNo={}]", backNo);
                    renderError(resp, HttpError.INVALID_BACKUP_CARD);
                    break;
                case 6:
                    logger.error("上传恢复设备加密KEK失败，原因：备份与恢复设备不能一样, [bSn={},rSn={}]", chipSn, getSn(request));
                    renderError(resp, HttpError.BA_DEV_AND_RES_DEV_NOT_SAME);
                    break;
                default:
                    logger.info("执行上传恢复设备加密KEK成功 [bSn={},rSn={},backNo={},kekId={}]", chipSn, getSn(request), backNo, req
                            .getEncKekId());
            }
        } finally {
            // 解锁
            lock(appEntityIds, false);
        }

    }

    /**
     * 上报恢复结果
     * @param req 恢复信息
     * @param request Http请求
     * @param resp Http响应
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/restore/result", method = RequestMethod.POST, consumes = "application/json")
    public void reportRestoreResult(@RequestBody List<RestoreResult> req, HttpServletRequest request,
                                    HttpServletResponse resp) {
        logger.debug("收到上报私有域恢复结果请求");
        // Rejects an empty list, a blank sn, incomplete items and two items that share a backNo.
        if (!checkRestoreResultParams(req, getSn(request))) {
            renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }
        // Codes 2 to 4 become errors. Any other code is treated as success and nothing is written.
        int result = regionProvider.doReportRestoreResult(req, getSn(request));
        switch (result) {
            case 2:
                logger.error("上报私有域恢复结果失败，原因：恢复设备与备份卡无对应关系");
                renderError(resp, HttpError.RES_DEV_AND_BA_CARD_NOT_RELATION);
                break;
            case 3:
                logger.error("上报私有域恢复结果失败，原因：备份、恢复设备无恢复关系");
                renderError(resp, HttpError.BA_RES_DEV_NOT_RESTORE_RELATION);
                break;
            case 4:
                logger.error("上报私有域恢复结果失败，原因：私有域不在恢复范围");
                renderError(resp, HttpError.REGION_NOT_IN_RESTORE_SCOPE);
                break;
            default:
                logger.debug("上报私有域恢复结果成功");
        }
    }

    /**
     * 获取待恢复密有域列表
     * @param backNo 备份卡号（换卡设备恢复，kek加密）
     * @param request Http请求
     * @param resp Http响应
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/{backNo}", method = RequestMethod.GET, consumes = "application/json")
    public Object getStayRestoreRegion(@PathVariable String backNo,
                                          HttpServletRequest request, HttpServletResponse resp) {
        logger.debug("收到获取待恢复私有域列表请求");
        // Only backNo and the device sn are required here; the provider looks up regions by this
        // device's sn together with the backup card number.
        if (StringUtils.isBlank(backNo) || StringUtils.isBlank(getSn(request))) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        ResultBean result = regionProvider.getStayRestoreRegion(getSn(request), backNo);
        // Only codes 2 and 3 return an error. Every other code falls through the switch, which has
        // no default, and result.getInfo() is returned as the response body.
        switch (result.getCode()) {
            case 2:
                logger.error("获取待恢复私有域列表执行失败，原因：未查询到待恢复私有域，[sn={},backNo={}]", getSn(request), backNo);
                return HttpError.NOT_QUERY_STAY_RESTORE_REGION.handle(resp);
            case 3:
                logger.error("获取待恢复私有域列表执行失败，原因：未查询到恢复设备kek加密的备份设备kek，[sn={},backNo={}]", getSn
                        (request), backNo);
                return HttpError.NOT_QUERY_RES_DEV_ENC_KEK.handle(resp);
        }
        logger.info("获取待恢复私有域列表执行成功，[sn={},backNo={}]", getSn(request), backNo);
        return result.getInfo();
    }

    /**
     * 查询设备恢复记录
     * @param request Http请求
     * @param resp Http响应
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/records", method = RequestMethod.GET, consumes = "application/json")
    public Object queryRestoreRecord(HttpServletRequest request, HttpServletResponse resp) throws JSONException {
        logger.debug("收到查询设备恢复记录请求  [sn={}]", getSn(request));
        // The sn is the only input, so a blank sn is the only rejection case.
        if(StringUtils.isBlank(getSn(request))){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        List<Map<String, Object>> result = regionProvider.queryRestorerecord(getSn(request));
        logger.debug("查询设备恢复记录请求执行完成");
        return result;
    }

    /**
     * 查询私有域设备待恢复密钥
     *  @param chipSn 备份设备sn
     *  @param backNo 备份卡号
     *  @param todo  0：未领取，1：已领取
     *  @param resp HttpServletResponse
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/restore/{chipSn}/{backNo}/secretKey", method = RequestMethod.GET, consumes = "application/json")
    public Object queryRegionSecretKey(@PathVariable("chipSn") String chipSn,
                                           @PathVariable("backNo") String backNo,
                                           @RequestParam int todo,
                                           HttpServletRequest req, HttpServletResponse resp) throws JSONException {
        logger.debug("收到查询私有域设备待恢复密钥请求");
        if (StringUtils.isBlank(chipSn) || StringUtils.isBlank(backNo) || StringUtils.isBlank(getSn(req)) || !(todo == 0 || todo == 1)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // Whether a restore already succeeded is keyed on the requesting device's sn and backNo,
        // not on chipSn, so the same restore device cannot fetch keys twice for one card.
        if(regionProvider.isRestoreSuccess(getSn(req),backNo)){
            logger.error("查询私有域设备待恢复密钥失败，原因：设备上次已恢复成功  [bSn={},rSn={},backNo={}]", chipSn, getSn(req), backNo);
            return HttpError.DEV_ALREADY_RESTORE_SUCCESS.handle(resp);
        } else {
            // Both keys start as empty arrays, so the client always receives both fields even when
            // one path fills neither.
            Map<String, Object> result = new HashMap<>();
            // 0：未领取，1：已领取
            result.put("todo", new Object[]{});
            result.put("secretKeys", new Object[]{});
            if (todo == 1) {
                List<TodoStruct> toDoList = toDoProvider.getRestoreMissionsByDevice(chipSn, null, null, null);
                if (null != toDoList && !toDoList.isEmpty()) {
                    result.put("todo", toDoList);
                    return result;
                }
            }
            List<SecretKey> secretKeys = restoreProvider.querySecretKeys(chipSn);
            // A null list from the provider leaves the empty array in place.
            if (null != secretKeys) {
                result.put("secretKeys", secretKeys);
            }
            logger.debug("查询私有域设备待恢复密钥请求执行完成");
            return result;
        }
    }

    /**
     * 上传私有域已恢复密钥
     * @param chipSn 备份设备sn
     * @param backNo 备份卡号（换卡恢复设备）
     * @param req 恢复密钥列表
     * @param request Http请求
     * @param resp Http响应
     */
    @AopLog
    @RequestMapping(value = "/api/v2/region/restore/{chipSn}/{backNo}/upload/secretKey", method = RequestMethod.POST, consumes = "application/json")
    public void uploadRegionSecretKey(@PathVariable("chipSn") String chipSn,
                                      @PathVariable("backNo") String backNo,
                                      @RequestBody UploadRestoreKeyReq req,
                                      HttpServletRequest request, HttpServletResponse resp) throws JSONException {
        logger.debug("收到上传私有域已恢复密钥请求");
        // Same validation and locking pipeline as uploadDeviceEncKek, with one extra
        // already-restored check added here.
        if (!checkParams(chipSn, getSn(request), backNo, req)) {
            renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }

        Map<String, List<String>> appEntityIds = new HashMap<>();// key:appId,value:cellgroupIds
        HttpError httpError = checkSecretKey(req, appEntityIds);
        if (null != httpError) {
            renderError(resp, httpError);
            return;
        }

        // This check sits after signature verification but before locking, so a device that
        // already restored with this card is turned away without taking any cell-group locks.
        if(regionProvider.isRestoreSuccess(getSn(request),backNo)){
                logger.error("上传私有域已恢复密钥失败，原因：设备上次已恢复成功  [bSn={},rSn={},backNo={}]", chipSn, getSn(request), backNo);
                renderError(resp, HttpError.DEV_ALREADY_RESTORE_SUCCESS);
                return;
        }

        // 加锁
        if (!lock(appEntityIds, true)) {
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            return;
        }
        try {
            int result = regionProvider.doUploadRegionSecretKey(chipSn, backNo, getSn(request), getCardId(request), req);
            // The codes mean different things than in uploadDeviceEncKek: here 2 means backup and
            // restore device are the same, and there is no code 5 or 6.
            switch (result) {
                case 2:
                    logger.error("上传私有域已恢复密钥失败，原因：备份与恢复设备不能一样, [bSn={},rSn={}]", chipSn, getSn(request));
                    renderError(resp, HttpError.BA_DEV_AND_RES_DEV_NOT_SAME);
                    break;
                case 3:
                    logger.error("上传私有域已恢复密钥失败，原因：恢复设备的kek不存在, [rSn={},kekId={}]", getSn(request), req.getEncKekId());
                    renderError(resp, HttpError.RESTORE_DEV_KEK_NOT_EXIST);
                    break;
                case 4:
                    logger.error("上传私有域已恢复密钥失败，原因：设备与kek不匹配, [rSn={},kekId={}]", getSn(request), req.getEncKekId());
                    renderError(resp, HttpError.DEV_KEK_NOT_RELATION);
                    break;
                default:
                    logger.info("执行上传私有域已恢复密钥成功 [bSn={},rSn={},backNo={},kekId={}]", chipSn, getSn(request), backNo, req
                            .getEncKekId());
            }
        } finally {
            // 解锁
            lock(appEntityIds, false);
        }
    }

    @RequestMapping(value = "/api/v2/region/{chipSn}/{backNo}/info", method = RequestMethod.GET, consumes = "application/json")
    public Object queryBackDevRegions(@PathVariable String chipSn, @PathVariable String backNo,
                                    HttpServletResponse resp) {
        logger.debug("收到获取备份设备私有域列表请求");
        if (StringUtils.isBlank(chipSn) || StringUtils.isBlank(backNo)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        ResultBean result = regionProvider.queryBackDevRegions(chipSn, backNo);
        // Codes 2 and 3 map to card errors. Any other code, with no default branch, returns
        // result.getInfo().
        switch (result.getCode()) {
            case 2:
                logger.error("获取备份设备私有域列表失败，原因：无效的备份卡 [chipSn={},backNo={}]", chipSn, backNo);
                return HttpError.INVALID_BACKUP_CARD.handle(resp);
            case 3:
                logger.error("获取备份设备私有域列表失败，原因：备份设备未绑定该备份卡 [chipSn={},backNo={}]", chipSn, backNo);
                return HttpError.NOT_BIND_BACKUP_CARD.handle(resp);
        }
        logger.debug("获取备份设备私有域列表请求执行成功");
        return result.getInfo();
    }


    /**
     * Each item needs non-empty regionIds plus a non-blank backNo and backSn. For example, two
     * items both carrying backNo "B1" fail at the second item, because one card may be restored
     * only once per report.
     */
    private boolean checkRestoreResultParams(List<RestoreResult> req, String sn) {

        if (null == req || req.isEmpty() || StringUtils.isBlank(sn))
            return false;
        List<String> backNoList = new ArrayList<>();
        for (RestoreResult item : req) {
            if (null == item || null == item.getRegionIds() || item.getRegionIds().isEmpty() || StringUtils
                    .isBlank(item.getBackNo()) || StringUtils.isBlank(item.getBackSn()))
                return false;
            if (backNoList.contains(item.getBackNo())) {// 同一备份卡不能多次恢复
                return false;
            } else {
                backNoList.add(item.getBackNo());
            }
        }
        return true;
    }

    /**
     * cg加锁
     *
     * @param lock        true,加锁，false，解锁
     */
    private boolean lock(Map<String, List<String>> appEntityIds, boolean lock) {

        // In lock mode each app/cell-group pair is locked in order and recorded in lockCgIds. At
        // the first refusal every recorded pair is unlocked and false is returned. For example,
        // with {app1:[c1,c2]}, if c2 is refused then c1 is released. Unlock mode releases every
        // pair in the map without checking any results.
        try {
            Map<String, List<String>> lockCgIds = new HashMap<>();
            for (Map.Entry<String, List<String>> item : appEntityIds.entrySet()) {
                for (String cgId : item.getValue()) {
                    if (lock) {
                        if (entityProvider.lock(item.getKey(), cgId)) {
                            // Only pairs actually locked are recorded, so the rollback below
                            // releases nothing the call did not take.
                            lockCgIds.computeIfAbsent(item.getKey(), k -> new ArrayList<>()).add(cgId);
                        } else {
                            // 回滚已加的锁
                            for (Map.Entry<String, List<String>> entry : lockCgIds.entrySet()) {
                                for (String lockedCgId : entry.getValue()) {
                                    entityProvider.unlock(entry.getKey(), lockedCgId);
                                }
                            }
                            return false;
                        }
                    } else {
                        // The unlock result is ignored, and callers in finally blocks also ignore
                        // this method's return value.
                        entityProvider.unlock(item.getKey(), cgId);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the entity provider becomes false. In lock mode the caller
            // reports that as ILLEGAL_SOURCE_DATA_OF_VERSION.
            return false;
        }
        return true;
    }

    /**
     * Returns the first failing HttpError, or null when every entity passes. For each entity it
     * verifies the cell group with verifyWithSN. Entities with in == 0 must also have a sync
     * public key that verifies with verifyWithSN and a sync private key that verifies against the
     * skPub it contains. The cell group must exist, its version must pass the check for in == 0
     * entities, and its wrap keys must match.
     */
    private HttpError checkSecretKey(UploadRestoreKeyReq req, Map<String, List<String>> appEntityIds) throws JSONException {
        for (UploadSecretkeyInfo info : req.getSecretKeys()) {
            // The list is created before any entity is checked, so the get at the end never
            // returns null. Repeated appIds across entries share one list.
            appEntityIds.putIfAbsent(info.getAppId(), new ArrayList<String>());
            for (EntityInfo entityInfo : info.getEntities()) {
                if (!verifyWithSN(entityInfo.getCellGroup())) {
                    return HttpError.VERIFY_WITH_CHIP_ERROR;
                }
                if (entityInfo.getIn() == 0) {// 内部
                    if (!verifyWithSN(entityInfo.getSyncPubKey())) {
                        return HttpError.VERIFY_WITH_CHIP_ERROR;
                    }
                    // The signed info of the sync public key is a JSON SyncPubKey; only its skPub
                    // field is used, to check the private-key data.
                    SyncPubKey skPubKey = JsonMapper.alwaysMapper().fromJson(entityInfo.getSyncPubKey().getInfo(),
                            SyncPubKey.class);
                    if (!verifyWithSyncPubKData(entityInfo.getSyncPriKey(), skPubKey.getSkPub())) {
                        return HttpError.VERIFY_WITH_SYNCPUB_ERROR;
                    }
                }
                // The cell group's signed info is parsed to obtain cgID, cgVer and wkVer for the
                // checks below.
                CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(entityInfo.getCellGroup()
                        .getInfo(), CellGroupStruct.class);
                if (!entityProvider.existEntity(info.getAppId(), cellGroupStruct.getCgID())) {
                    return HttpError.ENTITY_NOT_EXIST;
                }

                // The stored-version check applies only to in == 0 entities. cgVer is parsed as a
                // long before it is passed to the provider.
                if (entityInfo.getIn() == 0 && entityProvider.checkEntityVersionIllegal(info.getAppId(),
                        cellGroupStruct.getCgID(), Long.valueOf(cellGroupStruct.getCgVer()))) {
                    return HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION;
                }

                // 验证数据合法性
                for (KekWrapKey kekWrapKey : entityInfo.getKekWrapKey()) {
                    // Each wrap key must name the same cgID as its cell group, and its wkVer may
                    // not be newer. For example, a cell group with wkVer "3" accepts wrap keys at
                    // "3" or "2" and rejects "4".
                    if (!cellGroupStruct.getCgID().equals(kekWrapKey.getCgID()) || Long.parseLong(cellGroupStruct.getWkVer()) < Long.parseLong(kekWrapKey.getWkVer())) {
                        return HttpError.URL_PARAM_NOT_MATCH_SOURCE;
                    }
                }
                // A cgID is added only after all checks on its entity pass, so it is one of the
                // validated groups that get locked.
                appEntityIds.get(info.getAppId()).add(cellGroupStruct.getCgID());
            }
        }
        return null;
    }

    /**
     * Checks structure only. encKek, encKekId, chipSn, backNo and the device sn must be present,
     * and each secret-key entry needs an appId and a non-empty entity list. Signatures and
     * versions are left to checkSecretKey.
     */
    private boolean checkParams(String chipSn, String rSn, String backNo, UploadRestoreKeyReq req) {
        if (null == req || null == req.getSecretKeys() || StringUtils.isBlank(chipSn) || StringUtils.isBlank(rSn)
                || StringUtils.isBlank(backNo) || StringUtils.isBlank(req.getEncKek()) || StringUtils.isBlank
                (req.getEncKekId()))
            return false;
        // An empty secretKeys list is valid. checkSecretKey then adds nothing, and lock succeeds
        // without locking anything.
        if (req.getSecretKeys().isEmpty()) {
            return true;
        }

        for (UploadSecretkeyInfo item : req.getSecretKeys()) {
            if (null == item) {
                return false;
            }
            if (StringUtils.isBlank(item.getAppId()) || null == item.getEntities()
                    || item.getEntities().isEmpty()) {
                return false;
            }

            for (EntityInfo entity : item.getEntities()) {
                // Every entity needs a cell group and at least one wrap key, and in must be 0 or
                // 1.
                if (null == entity.getCellGroup() || null == entity.getKekWrapKey()
                        || entity.getKekWrapKey().isEmpty() || !(entity.getIn() == 0 || entity.getIn() == 1)) {
                    return false;
                }
                // Sync keys are required only for in == 0, matching the only branch of
                // checkSecretKey that reads them.
                if (entity.getIn() == 0 && (null == entity.getSyncPubKey() || null == entity.getSyncPriKey())) {
                    return false;
                }

                // A null wrap key is rejected here because checkSecretKey reads cgID and wkVer
                // from each one.
                for (KekWrapKey key : entity.getKekWrapKey()) {
                    if (null == key) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
