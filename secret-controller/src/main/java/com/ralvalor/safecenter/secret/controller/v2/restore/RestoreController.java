/*
 * Serves the HTTP endpoints that restore secret keys from a backup device onto a recovery device.
 * The recovery device is the one named by getSn(req), and the backup device is the chipSn in the
 * path. A client checks the backup card code and then reads the keys waiting for restore, or its
 * restore missions. It then uploads the restored keys, which are checked one entity at a time.
 * Each touched entity is locked while RestoreProvider stores them. Two read-only endpoints list
 * the caller's restore records and the backup device's app suits.
 */
package com.ralvalor.safecenter.secret.controller.v2.restore;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.provider.backup.BackupProvider;
import com.ralvalor.safecenter.secret.provider.backup.bean.ResultBean;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.kek.IKekProvider;
import com.ralvalor.safecenter.secret.provider.restore.RestoreProvider;
import com.ralvalor.safecenter.secret.provider.restore.bean.EntityInfo;
import com.ralvalor.safecenter.secret.provider.restore.bean.GetRestoreRecordResp;
import com.ralvalor.safecenter.secret.provider.restore.bean.SecretKey;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadRestoreKeyReq;
import com.ralvalor.safecenter.secret.provider.restore.bean.UploadSecretkeyInfo;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.CellGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.Kek;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncPubKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds no per-request state; every endpoint reads the device serial from the request and
 * delegates storage and lookups to the injected providers.
 */
@RestController
public class RestoreController extends AbstractController {

    @Autowired
    private RestoreProvider restoreProvider;

    @Resource
    protected ITodoProvider toDoProvider;

    @Resource
    private BackupProvider backupProvider;
    
    @Resource
    private IKekProvider kekProvider;

    @Resource
    private IEntityProvider entityProvider;

    /**
     * 备份卡校验码校验
     */
    @AopLog
    @RequestMapping(value = "/api/v2/restore/check/{bSn}/{rCode}",
            consumes = "application/json",
            method = RequestMethod.GET)
    public Object checkBackupCardCode(@PathVariable(value = "bSn") String bSn,
                                      @PathVariable(value = "rCode") String rCode,
                                      HttpServletRequest req,
                                      HttpServletResponse resp) throws JSONException {
        logger.debug("收到验证备份卡校验码请求");
        // A missing caller serial and a blank path value get different errors:
        // MISSING_REQUIRED_PARAMETERS for the serial, ILLEGAL_REQUEST_PARAMETER for either path
        // value.
        String chipSn = getSn(req);
        if (StringUtils.isBlank(chipSn)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        if (StringUtils.isBlank(bSn) || StringUtils.isBlank(rCode)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        ResultBean result = restoreProvider.checkBackupCardCode(chipSn, bSn, rCode);
        // Only codes 2, 3, 5, 6 and 8 are turned into errors; any other code, for example 1 or 4,
        // takes the default branch and the provider's info is returned as the success body.
        switch (result.getCode()){
            case 2 :
                logger.debug("验证备份卡校验码结果：备份卡不存在");
                return HttpError.BACKUP_CARD_NOT_EXIST.handle(resp);
            case 3 :
                logger.debug("验证备份卡校验码结果：无效的备份卡");
                return HttpError.INVALID_BACKUP_CARD.handle(resp);
            case 5 :
                logger.debug("验证备份卡校验码结果：校验码不一致");
                return HttpError.CHECK_CODE_DISACCORD.handle(resp);
            case 6 :
                logger.debug("验证备份卡校验码结果：备份卡未使用");
                return HttpError.BACKUP_CARD_NOT_USE.handle(resp);
            case 8 :
                logger.debug("验证备份卡校验码结果：备份设备与恢复设备不能一样");
                return HttpError.BA_DEV_AND_RES_DEV_NOT_SAME.handle(resp);
            default:
                logger.debug("验证备份卡校验码请求执行完成");
                return result.getInfo();
        }
    }

    /**
     *
     * 查询设备待恢复密钥
     * @param todo  是否获取待办 0:否  1:是
     */
    @AopLog
    @RequestMapping(value = "/api/v2/restore/{chipSn}/secretKey",
            consumes = "application/json",
            method = RequestMethod.GET)
    public Object querySecretKey(@PathVariable String chipSn,
                                  @RequestParam int todo,
                                  HttpServletRequest req,
                                  HttpServletResponse resp) throws JSONException {
        logger.debug("收到查询设备待恢复秘钥请求");
        if (StringUtils.isBlank(chipSn)
                || (todo != 0 && todo != 1) ){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }

        // Both keys start as empty arrays, so the response always carries both fields even when
        // nothing is found.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("todo", new Object[0]);
        result.put("secretKeys", new Object[0]);

        if (todo == 1) {
            // 需要查出设备待办
            List<TodoStruct> toDoList = toDoProvider.getRestoreMissionsByDevice(chipSn, null, null, null);
            if (null != toDoList && !toDoList.isEmpty()) {
                result.put("todo", toDoList);
                return result;
            }
        }
        
        // 查询设备秘钥具体信息
        List<SecretKey> secretKeys = restoreProvider.querySecretKeys(chipSn);
        // A null list from the provider leaves the empty array in place.
        if (null != secretKeys) {
            result.put("secretKeys", secretKeys);
        }
        logger.debug("查询设备待恢复秘钥请求执行完成");
        return result;
    }

    /**
     * 上传已恢复密钥
     */
    @AopLog
    @RequestMapping(value = "/api/v2/restore/{chipSn}/upload/secretKey",
            consumes = "application/json",
            method = RequestMethod.POST)
    public void uploadSecretKey(@PathVariable String chipSn,
                                                           @RequestBody UploadRestoreKeyReq reqInfo,
                                                           HttpServletRequest req,
                                                           HttpServletResponse resp) throws JSONException {
        logger.debug("收到上传已恢复密钥请求");
        // The header serial is the recovery device and the path chipSn is the backup device; equal
        // values mean a device is restoring from itself.
        if (getSn(req).equals(chipSn)) {
            // 参数sn与header里的相同
            logger.error("上传恢复密钥失败，备份设备不能与恢复设备相同", chipSn);
            this.renderError(resp, HttpError.BA_DEV_AND_RES_DEV_NOT_SAME);
            return ;
        }

        //验证是否已成功绑定备份卡，否则没有备份设备相关kek公钥
        if(!checkDeviceBindBCard(chipSn)){
            logger.error("上传恢复密钥失败，备份设备SN【{}】未绑定备份卡", chipSn);
            this.renderError(resp, HttpError.NOT_BIND_BACKUP_CARD);
            return;
        }
        //获取恢复设备的kek公钥
        SourceDataStruct kekSource = kekProvider.getKekBySn(getSn(req));
        if(kekSource == null){
            logger.error("上传恢复密钥失败，恢复设备SN【{}】kek不存在", getSn(req));
            this.renderError(resp, HttpError.RES_DEV_KEK_NOT_EXIST);
            return ;
        }
        Kek kek =  JsonMapper.alwaysMapper().fromJson(kekSource.getInfo(),Kek.class);
        // The request's encKekId must equal the recovery device's stored kekID, or the upload is
        // rejected as a KEK mismatch.
        if(!kek.getKekID().equals(reqInfo.getEncKekId())){
            logger.error("上传恢复密钥失败，恢复设备SN【{}】与kekID【{}】不匹配", getSn(req),kek.getKekID());
            this.renderError(resp, HttpError.DEV_KEK_NOT_MATCH);
            return;
        }
        //校验入参
        Map<String, List<String>> appEntityIds = new HashMap<>();
        for (UploadSecretkeyInfo info : reqInfo.getSecretKeys()) {
            // putIfAbsent lets several request entries for the same appId add to one list.
            appEntityIds.putIfAbsent(info.getAppId(), new ArrayList<>());
            for (EntityInfo entityInfo : info.getEntities()) {
                if (!verifyWithSN(entityInfo.getCellGroup())) {
                    this.renderError(resp, HttpError.VERIFY_WITH_CHIP_ERROR);
                    return ;
                }

                // Only entries with in==0 get the sync public key check, the private-key check
                // against skPub and, further down, the version rollback check. Entries with any
                // other in value skip all three.
                if (entityInfo.getIn() == 0) {
                    if (!verifyWithSN(entityInfo.getSyncPubKey())) {
                        this.renderError(resp, HttpError.VERIFY_WITH_CHIP_ERROR);
                        return ;
                    }
                    SyncPubKey skPubKey = JsonMapper.alwaysMapper().fromJson(entityInfo.getSyncPubKey().getInfo(), SyncPubKey.class);
                    if (!verifyWithSyncPubKData(entityInfo.getSyncPriKey(), skPubKey.getSkPub())) {
                        this.renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
                        return ;
                    }
                }

                // The cell group is parsed only after its own verifyWithSN check passed, and its
                // cgID is used for the existence, version and lock steps.
                CellGroupStruct cellGroupStruct =  JsonMapper.alwaysMapper().fromJson(entityInfo.getCellGroup().getInfo(), CellGroupStruct.class);
                // 检查实体是否存在
                if (!entityProvider.existEntity(info.getAppId(), cellGroupStruct.getCgID())) {
                    this.renderError(resp, HttpError.ENTITY_NOT_EXIST);
                    return ;
                }
                // A version that checkEntityVersionIllegal flags for this app and cgID is reported
                // as a rollback of source data.
                if (  entityInfo.getIn() == 0
                        && entityProvider.checkEntityVersionIllegal(info.getAppId(), cellGroupStruct.getCgID(), Long.valueOf(cellGroupStruct.getCgVer()))) {
                    // 回滚
                    this.renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
                    return ;
                }

                // Every wrapped key must name the same cgID and must not be newer than the cell
                // group. With cell group wkVer "3", a wrap key with wkVer "4" is rejected, and "3"
                // or "2" passes. The versions are compared as longs, not strings.
                for (KekWrapKey kekwrap : entityInfo.getKekWrapKey()) {
                    if( !cellGroupStruct.getCgID().equals(kekwrap.getCgID()) ||
                            (Long.parseLong(cellGroupStruct.getWkVer()) < Long.parseLong(kekwrap.getWkVer()))) {
                        this.renderError(resp, HttpError.URL_PARAM_NOT_MATCH_SOURCE);
                        return ;
                    }
                }
                appEntityIds.get(info.getAppId()).add(cellGroupStruct.getCgID());
            }
        }

        // 进锁
        Set<String> appIds = appEntityIds.keySet();
        // locked records only the pairs acquired so far, so a failed lock releases exactly those
        // before returning. The lock failure is reported as ILLEGAL_SOURCE_DATA_OF_VERSION.
        List<String[]> locked = new ArrayList<>();
        for (String appId : appIds) {
            for (String cgID : appEntityIds.get(appId)) {
                if (!entityProvider.lock(appId, cgID)) {
                    for (String[] item : locked) {
                        entityProvider.unlock(item[0], item[1]);
                    }
                    this.renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
                    return ;
                }
                locked.add(new String[] {appId, cgID});
            }
        }

        try {
            // The provider gets the backup device, the recovery device from the header and the
            // card id from the request.
            restoreProvider.doUploadRestoreSecretKey(chipSn, getSn(req), getCardId(req),reqInfo );
        } finally {
            // 出锁
            for (String appId : appIds) {
                for (String cgID : appEntityIds.get(appId)) {
                    entityProvider.unlock(appId, cgID);
                }
            }
        }
        // On success no body is written; errors above are sent through renderError.
        logger.debug("上传已恢复密钥请求执行完成");
    }

    /**
     * 查询设备恢复记录
     */
    @AopLog
    @RequestMapping(value = "/api/v2/restore/records",
            consumes = "application/json",
            method = RequestMethod.GET)
    public Object queryRestoreRecord(HttpServletRequest req, HttpServletResponse resp) throws JSONException {
        logger.debug("收到查询设备恢复记录请求");
        // Records are looked up for the caller's own serial, with no blank check before the
        // provider call.
        String sn = getSn(req);
        List<GetRestoreRecordResp> result = restoreProvider.getRestoreRecords(sn);
        logger.debug("查询设备恢复记录请求执行完成");
        return result;
    }

    /**
     * 查询备份设备应用套件
     */
    @AopLog
    @RequestMapping(value = "/api/v2/restore/{chipSn}/suits",
            consumes = "application/json",
            method = RequestMethod.GET)
    public Object queryAppSuits(@PathVariable String chipSn, HttpServletResponse resp) throws JSONException {
        logger.debug("收到查询备份设备应用套件请求");
        if(StringUtils.isBlank(chipSn)){
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        // The map returned by the provider is sent as it stands, keyed by String with Integer
        // values.
        Map<String, Integer> result = restoreProvider.queryAppSuits(chipSn);
        logger.debug("查询备份设备应用套件请求执行完成");
        return result;
    }


    /**
     * A device counts as bound when the backup provider finds a non-blank serial for its chipSn;
     * null or blank means unbound.
     */
    private boolean checkDeviceBindBCard(String chipSn) {
        return StringUtils.isNotBlank(backupProvider.querySnByChipSn(chipSn));
    }

}
