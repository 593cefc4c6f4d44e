package com.ralvalor.safecenter.secret.controller.v2.todo;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.CommonSetting;
import com.ralvalor.safecenter.secret.core.util.LogUtil;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.backup.BackupProvider;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetSyncPairResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetWrapKeysResp;
import com.ralvalor.safecenter.secret.provider.partygroup.IPartyGroupKeyProvider;
import com.ralvalor.safecenter.secret.provider.partygroup.IPartyGroupProvider;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.KekWrapKeyReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.UpdatePgkReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.UpdateWrapkeyReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.request.WrapPgkReq;
import com.ralvalor.safecenter.secret.provider.todo.bean.response.CommonResponseBean;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoType;
import com.ralvalor.safecenter.secret.struct.v2.KekWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.List;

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
 * Items are processed one at a time, and the first failing item returns at once, so items earlier
 * in the same list have already been handed to the provider by then.
 */
@RestController
public class TodoRestoreController extends AbstractController {

    /**
     * Mission store used by every handler: it checks existence and ownership, applies uploads,
     * completes missions and lists restore missions.
     */
    @Resource
    protected ITodoProvider provider;

    /**
     * Source of party group existence, membership and locking, used by the PGK handlers.
     */
    @Resource
    private IPartyGroupProvider partyGroupProvider;
    /**
     * Read only to get the latest PGK version when deciding whether an uploaded PGK is already
     * current.
     */
    @Resource
    private IPartyGroupKeyProvider partyGroupKeyProvider;
    /**
     * Entity existence checks, per-entity locks, wrap-key version lookups and the sync pair / wrap
     * key reads all go through this provider.
     */
    @Resource
    private IEntityProvider entityProvider;

    /**
     * Consulted only by checkDeviceBindBCard to see whether a chip serial has a backup card
     * recorded.
     */
    @Resource
    private BackupProvider backupProvider;

    private static final int RETURN_TODO = 1;

    /**
     * Sentinel wrapKeyVersion meaning "latest", resolved through getLastExistWrapKeyVersion in
     * getWrapKeysRestore.
     */
    private static final int GET_LAST_VERSION = -2;

    /**
     * 上传WrapKey
     *
     * @param request
     *            请求
     * @param chipSn
     *            芯片ID
     * @param todo
     *            该请求处理完成后，是否获取该用户下的所有代办
     * @param reqJson
     *            请求参数
     * @return ResponseBean
     */
    @AopLog
    /* 恢复单位设备上传WrapKey */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/schedule/updateWrapKey", consumes = "application/json", method = RequestMethod.POST)
    public Object updateWrapkeyRestore(HttpServletRequest request,
                                       HttpServletResponse response,
                                       @PathVariable("chipSn") String chipSn,
                                       @RequestParam int todo,
                                       @RequestBody List<UpdateWrapkeyReq> reqJson)
            throws JSONException {
        // 请求设备不能与目标设备相同
        String requestSn = getSn(request);
        // The path device is the one being acted on, so a device may not submit results for
        // itself; this check runs before any body validation.
        if (requestSn.equals(chipSn)) {
            logger.error("更新备份设备WrapKey待办事项处理结果失败，备份设备不能与恢复设备相同", chipSn);
            return HttpError.BA_DEV_AND_RES_DEV_NOT_SAME.handle(response);
        }

        // The binding check is skipped entirely when BACKUP_TRIGGER is false.
        if (CommonSetting.BACKUP_TRIGGER && !checkDeviceBindBCard(chipSn)) {
            logger.error("设备 【{}】未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(response);
        }

        // Holds the appID of the last item whose wrap key was parsed; if every item is skipped as
        // already finished, it stays empty when passed to the mission listing.
        String appID = "";
        CommonResponseBean resp;

        // A null or empty body is rejected before any mission is touched.
        if (VerifyUtil.isEmpty(reqJson)) {
            return new CommonResponseBean(
                    -2, "Illegeal_mission",
                    null);
        }

        for (UpdateWrapkeyReq reqBean : reqJson) {

            // Any item with a null field fails the whole request at that point.
            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // A missing mission is skipped rather than rejected, so resubmitting a list where some
            // items were already finished still succeeds.
            if (!provider.existMission(reqBean.getMid())) { // 验证代办事项是否存在，即是否已被其他设备处理完成，当前设备再处理时跳过
                continue;
            }
            // 验证代办事项是否和当前设备匹配
            if (!provider.checkMission(reqBean.getMid(),
                    TodoType.UPDATE_WRAPKEY, chipSn)) {
                // Mission exists but belongs to another device or is not an UPDATE_WRAPKEY
                // mission.
                logger.error(
                        "上传更新Wrapkey处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",
                        reqBean.getMid(), TodoType.UPDATE_WRAPKEY,
                        chipSn);
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }
            // The wrap key travels as a JSON string in the info field; appID, cgID and version are
            // read from that parsed object, not from the request bean.
            WrapKey wrapKey = JsonMapper.alwaysMapper().fromJson(
                    reqBean.getWrapKey().getInfo(), WrapKey.class);
            appID = wrapKey.getAppID();
            String cgID = wrapKey.getCgID();
            // The entity is looked up by the appID and cgID embedded in the wrap key itself.
            if (!entityProvider.existEntity(appID, cgID)) {
                logger.error(
                        "上传更新Wrapkey处理结果 代办事项【mid】:{} 涉及的Entity不存在",
                        reqBean.getMid());
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }
            // wkVer is a string; a non-numeric value throws NumberFormatException out of this
            // method, because it is parsed outside any try block.
            long wrapKeyVer = Long.parseLong(wrapKey.getWkVer());
            // A failed lock means another request holds this entity, so the caller gets -1 and may
            // retry; nothing is unlocked because nothing was locked.
            if (!entityProvider.lock(appID, cgID)) {
                return new CommonResponseBean(-1,
                        "mission_doing", null);
            }
            // The finally block runs on continue and on the early return as well, so the entity
            // lock is always released once it has been taken.
            try {
                // 验证wrapkey是否存在
                if (entityProvider.checkWrapKeyVersionExist(appID, cgID, wrapKeyVer)) {
                    continue;
                }

                long lastVer = entityProvider.getLastWrapVersion(appID, cgID);
                // Only versions at or below the latest are accepted: with latest 3, an upload of 5
                // returns -2, while an unstored version 2 goes on to the provider.
                if (lastVer < wrapKeyVer) {  // 上传的wrapKey版本高于最新的wrapKey版本
                    return new CommonResponseBean(-2, "Illegeal_mission", null);
                }

                provider.doUploadUpdateWrapKey(appID, reqBean);
            } finally {
                entityProvider.unlock(appID, cgID);
            }
            // Logged only for items that were actually applied; skipped items leave no log line.
            logger.info(LogUtil.formatLog(getAppID(request), getSn(request),
                    null, null, "更新备份设备WrapKey待办事项【" + reqBean.getMid() + "】"));
        }

        resp = new CommonResponseBean(0,
                "success", null);
        // The listing is scoped to chipSn and the last parsed appID.
        if (todo == RETURN_TODO) {
            resp.setTodos(provider.getRestoreMissionsByDevice(chipSn, appID, null, null));
        }
        return resp;
    }

    /**
     * 更新恢复设备PGK
     *
     * @param request
     *            请求
     * @param chipSn
     *            芯片ID
     * @param todo
     *            该请求处理完成后，是否获取该用户下的所有代办
     * @param reqJson
     *            请求参数
     * @return ResponseBean
     */
    @AopLog
    /* 恢复单位设备更新PGK */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/schedule/updatePGK", consumes = "application/json", method = RequestMethod.POST)
    public Object updatePGKRestore(HttpServletRequest request,
                                   HttpServletResponse response,
                                   @PathVariable("chipSn") String chipSn,
                                   @RequestParam int todo,
                                   @RequestBody List<UpdatePgkReq> reqJson)
            throws JSONException {

        // 请求设备不能与目标设备相同
        String requestSn = getSn(request);
        if (requestSn.equals(chipSn)) {
            logger.error("备份设备更新PGK待办事项处理结果失败，备份设备不能与恢复设备相同", chipSn);
            return HttpError.BA_DEV_AND_RES_DEV_NOT_SAME.handle(response);
        }

        if (CommonSetting.BACKUP_TRIGGER && !checkDeviceBindBCard(chipSn)) {
            logger.error("设备 【{}】未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(response);
        }

        // Same role as appID in the wrap-key handler, here taken from the party group key's JSON.
        String headAppID = "";
        CommonResponseBean resp;
        if (VerifyUtil.isEmpty(reqJson)) {
            return new CommonResponseBean(
                    -2, "Illegeal_mission",
                    null);
        }

        for (UpdatePgkReq reqBean : reqJson) {

            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // As with wrap keys, a mission that is already gone is skipped without error.
            if (!provider.existMission(reqBean.getMid())) { // 验证代办事项是否存在，即是否已被其他设备处理完成，当前设备再处理时跳过
                continue;
            }

            // 验证代办事项是否和当前设备匹配
            if (!provider.checkMission(reqBean.getMid(),
                    TodoType.UPDATE_PGK, chipSn)) {
                logger.error(
                        "上传备份设备更新PGK处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",
                        reqBean.getMid(), TodoType.UPDATE_PGK,
                        chipSn);
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }
            // The PGK is carried as JSON in the info field, and the party group ID, appID and
            // version are all read from it.
            PartyGroupKey partyGroupKey = JsonMapper.alwaysMapper().fromJson(
                    reqBean.getPartyGroupKey().getInfo(), PartyGroupKey.class);
            headAppID = partyGroupKey.getAppID();
            if (!partyGroupProvider.existPartyGroup(partyGroupKey.getPgID())) {
                logger.error(
                        "上传备份设备更新PGK处理结果 代办事项【mid】:{} 涉及的partyGroup不存在",
                        reqBean.getMid());
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // The entity is checked with the cgID of the wrapped PGK combined with the appID from
            // the PGK JSON.
            if (!entityProvider.existEntity(headAppID, reqBean.getWrapedPgKey().getCgID())) {
                logger.error(
                        "上传备份设备更新PGK处理结果 代办事项【mid】:{} 涉及的Entity不存在",
                        reqBean.getMid());
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // The lock is per party group, so concurrent PGK uploads for the same group get -1
            // instead of interleaving.
            if (!partyGroupProvider.lock(partyGroupKey.getPgID())) {
                return new CommonResponseBean(-1,
                        "mission_doing", null);
            }
            try {

                // The latest stored version is turned into a string and compared with pgkVer as
                // text; on a match the item is skipped. Unlike the wrap-key path, no ordering
                // check is made here.
                if (String.valueOf(
                        partyGroupKeyProvider.getLastedPgkVersion(partyGroupKey.getPgID())
                ).equals(partyGroupKey.getPgkVer())) {
                    continue;
                }

                provider.doUploadUpdatePgk(headAppID, reqBean);
            } finally {
                // Released on every exit from the try block, the continue included.
                partyGroupProvider.unlock(partyGroupKey.getPgID());
            }
            logger.info(LogUtil.formatLog(getAppID(request), getSn(request),
                    null, null, "更新备份设备PGK待办事项【" + reqBean.getMid() + "】"));
        }
        // Reached only if every item was applied or skipped without an early return.
        resp = new CommonResponseBean(0,
                "success", null);

        if (todo == RETURN_TODO) {
            resp.setTodos(
                    provider.getRestoreMissionsByDevice(chipSn, headAppID, null, null)
            );
        }

        return resp;
    }

    /**
     * 恢复单元上传已归档PGK
     *
     * @param request
     *            请求
     * @param chipSn
     *            芯片序列号
     * @param appID
     *            appID
     * @param todo
     *            该请求处理完成后，是否获取该用户下的所有代办
     * @param reqBean
     *            请求参数
     * @return ResponseBean
     */
    @AopLog
    /* 恢复单位设备上传归档PGK */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/{appID}/schedule/wrapPGK", consumes = "application/json", method = RequestMethod.POST)
    public Object wrapPGKRestore(HttpServletRequest request,
                                 HttpServletResponse response,
                                 @PathVariable String chipSn, @PathVariable String appID,
                                 @RequestParam int todo, @RequestBody List<WrapPgkReq> reqBean)
            throws JSONException {

        // 请求设备不能与目标设备相同
        String requestSn = getSn(request);
        // The appID for this endpoint comes from the path, not from the uploaded keys.
        if (requestSn.equals(chipSn)) {
            logger.error("备份设备上传归档PGK待办事项处理结果失败，备份设备不能与恢复设备相同", chipSn);
            return HttpError.BA_DEV_AND_RES_DEV_NOT_SAME.handle(response);
        }

        if (CommonSetting.BACKUP_TRIGGER && !checkDeviceBindBCard(chipSn)) {
            logger.error("设备 【{}】未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(response);
        }

        CommonResponseBean resp;
        if (VerifyUtil.isEmpty(reqBean)) {
            return new CommonResponseBean(
                    -2, "Illegeal_mission",
                    null
            );
        }

        for (WrapPgkReq reqParam : reqBean) {

            if (VerifyUtil.hasNull(reqParam)) {
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null
                );
            }

            // Unlike the update endpoints, a missing mission here fails the request with -2
            // instead of being skipped.
            if (!provider.existMission(reqParam.getMid())) { // 验证代办事项是否存在，即是否已被其他设备处理完成
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // 验证代办事项是否和当前设备匹配
            if (!provider.checkMission(reqParam.getMid(),
                    TodoType.WRAP_PGK, chipSn)) {
                logger.error(
                        "上传备份设备归档PGK处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",
                        reqParam.getMid(), TodoType.WRAP_PGK,
                        chipSn);
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // The first wrapped key supplies the reference party group and entity IDs that every
            // other key in the item must share.
            String pgID = reqParam.getWrapedPgKey().get(0).getPgID();
            String cgID = reqParam.getWrapedPgKey().get(0).getCgID();

            // Mixed pgID or cgID values within one mission reject the request; for example, keys
            // for groups A and A pass, while A and B fail.
            for (WrapedPgKey wrapedPgKey : reqParam.getWrapedPgKey()) {
                if (!pgID.equals(wrapedPgKey.getPgID())||!cgID.equals(wrapedPgKey.getCgID())) {
                    // PGID或CGID不一致
                    logger.error(
                            "上传备份设备归档PGK处理结果 代办事项【mid】:{}，参数不合法", reqParam.getMid());
                    return new CommonResponseBean(-2, "Illegeal_mission", null);
                }
            }

            // 验证cgID是否是pgID的有效成员
            List<String> entityIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(pgID);
            // The entity must currently be a member of the party group, according to the
            // provider's member list.
            if (!entityIDs.contains(cgID)) {
                logger.error(
                        "上传备份设备归档PGK处理结果 代办事项【mid】:{} 涉及的partyGroup和EntityID不匹配", reqParam.getMid());
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            WrapedPgKey wrapPgk = reqParam.getWrapedPgKey().get(0);
            // The lock is keyed by party group, entity and PGK version taken from the first key,
            // so two uploads of the same version for the same pair cannot run together.
            if (!partyGroupProvider.lockWrapPgkVersion(wrapPgk.getPgID(), wrapPgk.getCgID(), wrapPgk.getPgkVer())) {
                return new CommonResponseBean(-1,
                        "mission_doing", null);
            }
            try {

                // The provider receives the path appID and the whole request item, including every
                // wrapped key.
                provider.doUploadWrapPgk(appID, reqParam);
            } finally {
                partyGroupProvider.unLockWrapPgkVersion(wrapPgk.getPgID(), wrapPgk.getCgID(), wrapPgk.getPgkVer());
            }
            logger.info(LogUtil.formatLog(getAppID(request), getSn(request),
                    null, null, "上传备份设备归档PGK待办事项【" + reqParam.getMid() + "】"));
        }

        resp = new CommonResponseBean(0,
                "success", null);
        // The listing uses the path appID, so it does not depend on which items were processed.
        if (todo == RETURN_TODO) {
            resp.setTodos(
                    provider.getRestoreMissionsByDevice(chipSn, appID, null, null)
            );
        }
        return resp;
    }

    /**
     * 恢复单位设备更新KEKWrapKey
     *
     * @param request
     *            请求
     * @param chipSn
     *            芯片序列号
     * @param appID
     *            appID
     * @param todo
     *            该请求处理完成后，是否获取该用户下的所有代办
     * @param req
     *            请求参数
     * @return ResponseBean
     */
    @AopLog
    /* 恢复单位设备上传归档WrapKey */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/{appID}/schedule/wrapKey", consumes = "application/json", method = RequestMethod.POST)
    public Object kekWrapKeyRestore(HttpServletRequest request,
                                    HttpServletResponse response,
                                    @PathVariable("chipSn") String chipSn,
                                    @PathVariable String appID,
                                    @RequestParam int todo,
                                    @RequestBody List<KekWrapKeyReq> req)
            throws JSONException {

        // 请求设备不能与目标设备相同
        String requestSn = getSn(request);
        if (requestSn.equals(chipSn)) {
            logger.error("上传备份设备归档WrapKey待办事项处理结果失败，备份设备不能与恢复设备相同", chipSn);
            return HttpError.BA_DEV_AND_RES_DEV_NOT_SAME.handle(response);
        }

        if (CommonSetting.BACKUP_TRIGGER && !checkDeviceBindBCard(chipSn)) {
            logger.error("设备 【{}】未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(response);
        }

        CommonResponseBean resp;
        if (VerifyUtil.isEmpty(req)) {
            return new CommonResponseBean(
                    -2, "Illegeal_mission",
                    null
            );
        }

        for (KekWrapKeyReq reqBean : req) {

            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null
                );
            }

            // As in the PGK archive endpoint, an absent mission is an error here, not a skip.
            if (!provider.existMission(reqBean.getMid())) { // 验证代办事项是否存在，即是否已被其他设备处理完成
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null
                );
            }

            // 验证代办事项是否和当前设备匹配
            if (!provider.checkMission(reqBean.getMid(),
                    TodoType.WRAP_WRAPKEY, chipSn)) {
                logger.error(
                        "上传归档WrapKey处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",
                        reqBean.getMid(), TodoType.WRAP_WRAPKEY,
                        chipSn);
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // The first KEK-wrapped key sets the entity every other key in the item must match.
            String cgID = reqBean.getKekWrapKey().get(0).getCgID();

            for (KekWrapKey keyWrapKey : reqBean.getKekWrapKey()) {
                if (!cgID.equals(keyWrapKey.getCgID())) {
                    logger.error(
                            "上传备份设备归档WrapKey处理结果 代办事项【mid】:{}，参数不合法", reqBean.getMid());
                    return new CommonResponseBean(-2, "Illegeal_mission", null);
                }
            }

            // Existence is checked against the path appID with the shared cgID.
            if (!entityProvider.existEntity(appID, cgID)) {
                logger.error(
                        "上传备份设备归档WrapKey处理结果 代办事项【mid】:{} 涉及的Entity不存在", reqBean.getMid());
                return new CommonResponseBean(
                        -2, "Illegeal_mission",
                        null);
            }

            // No lock is taken on this path; the upload goes straight to the provider after
            // validation.
            provider.doUploadWrapWrapKey(appID, reqBean);

            logger.info(LogUtil.formatLog(getAppID(request), getSn(request),
                    null, null, "上传备份设备归档WrapKey待办事项【" + reqBean.getMid() + "】"));
        }
        resp = new CommonResponseBean(0,
                "success", null);
        if (todo == RETURN_TODO) {
            resp.setTodos(
                    provider.getRestoreMissionsByDevice(chipSn, appID, null, null)
            );
        }
        return resp;
    }

    /**
     * 恢复单位设备通知备份设备待办处理
     *
     * @param request
     *            请求
     * @param mids
     *            通知列表
     * @param chipSN
     *            备份设备芯片序列号
     * @param appID
     *            恢复单位appID
     * @param todo
     *            该请求处理完成后，是否获取该用户下的所有代办
     * @return ResponseBean
     */
    @AopLog
    /* 恢复单位设备通知备份设备待办 */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/{appID}/schedule/notice", consumes = "application/json", method = RequestMethod.POST)
    public Object noticeRestore(HttpServletRequest request,
                                HttpServletResponse response,
                                @RequestBody List<String> mids, @PathVariable("chipSn") String chipSN,
                                @PathVariable("appID") String appID, @RequestParam int todo)
            throws JSONException {
        // This endpoint has no backup card check; only the same-device rule and mission ownership
        // are enforced.
        CommonResponseBean resp;
        // 请求设备不能与目标设备相同
        String requestSn = getSn(request);
        if (requestSn.equals(chipSN)) {
            logger.error("通知备份设备待办处理失败，备份设备不能与恢复设备相同", chipSN);
            return HttpError.BA_DEV_AND_RES_DEV_NOT_SAME.handle(response);
        }
        // 已完成（不存在）的待办跳过，存在的待办须属于备份设备
        for (String mid : mids) {
            // Missions already gone are allowed through; an existing mission must belong to
            // chipSN, and its type is not checked.
            if (provider.existMission(mid) && !provider.checkMission(mid, chipSN)) {
                logger.error("通知备份设备待办事项 代办事项【mid】:{}与设备【SN】:{}不匹配", mid, chipSN);
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }
        }
        // Runs only after the whole list has passed validation, and receives every mid, including
        // ones that no longer exist.
        provider.doCompleteMissions(mids);
        logger.info(format(request,
                null, null, "通知备份设备待办事项【" + mids + "】处理"));
        resp = new CommonResponseBean(
                0, "success", null
        );
        if (todo == RETURN_TODO) {
            resp.setTodos(
                    provider.getRestoreMissionsByDevice(chipSN, appID, null, null)
            );
        }
        return resp;
    }

    /**
     * 恢复单元获取备份单元SyncPair信息
     */
    @AopLog
    /* 获取备份设备Entity公私钥对 */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/{entityID}/{appID}/syncPair", consumes = "application/json", method = RequestMethod.GET)
    public Object getSyncPairRestore(HttpServletRequest request,
                                     HttpServletResponse response,
                                     @PathVariable("chipSn") String chipSn,
                                     @PathVariable("entityID") String entityId,
                                     @PathVariable("appID") String appID) throws JSONException {
        // This read endpoint does not apply the same-device rule; only the backup card binding is
        // enforced, and only when the trigger is on.
        if (CommonSetting.BACKUP_TRIGGER && !checkDeviceBindBCard(chipSn)) {
            logger.error("设备 【{}】未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(response);
        }
        // The provider is queried with appID first, then entityId and chipSn; a null result is
        // reported as a missing sync pair.
        GetSyncPairResp resp = entityProvider.getSyncPairByEntityAndAppId(appID, entityId, chipSn);
        if (resp == null) {
            return HttpError.SYNC_PAIR_NOT_EXIST.handle(response);
        }

        logger.info(format(request, entityId, null,
                "获取备份设备Entity公私钥对"));
        return resp;
    }

    /**
     * 恢复单元获取备份单元WrapKeys信息
     *
     * @param request
     *            请求
     * @param response
     *            响应
     * @param chipSn
     *            芯片ID
     * @param entityId
     *            EntityID
     * @param appID
     *            appID
     * @return ResponseBean
     */
    @AopLog
    /* 获取备份设备Entity下的WrapKey */
    @RequestMapping(value = "/api/v2/restore/{chipSn}/{entityID}/{appID}/wrapKeys", consumes = "application/json", method = RequestMethod.GET)
    public Object getWrapKeysRestore(HttpServletRequest request,
                                     HttpServletResponse response,
                                     @PathVariable("chipSn") String chipSn,
                                     @PathVariable("entityID") String entityId,
                                     @PathVariable("appID") String appID) throws JSONException {
        // Same binding gate as the sync pair read.
        if (CommonSetting.BACKUP_TRIGGER && !checkDeviceBindBCard(chipSn)) {
            logger.error("设备 【{}】未绑定备份卡", chipSn);
            return HttpError.NOT_BIND_BACKUP_CARD.handle(response);
        }
        // wrapKeyVersion is read from the raw request rather than bound as a parameter, so its
        // absence becomes ILLEGAL_REQUEST_PARAMETER instead of a binding error.
        String wrapKeyVersion = request.getParameter("wrapKeyVersion");
        if (StringUtils.isEmpty(wrapKeyVersion)) {
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }
        long ver;
        try {
            /**
             * wrapKeyVersion == -2 获取最新版本的WrapKey
             */
            ver = Long.valueOf(wrapKeyVersion);
            // For -2 the latest existing version replaces it; if none exists, the value stays -2
            // and is passed on to getWrapKeys unchanged. For example, with versions 1 to 4 stored,
            // -2 becomes 4.
            if (ver == GET_LAST_VERSION) {
                Long last = entityProvider.getLastExistWrapKeyVersion(entityId, appID);
                ver = null == last ? ver : last;
            }
        } catch (NumberFormatException ex) {
            logger.error("wrapKeyVersion 不合法 【{}】", wrapKeyVersion);
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(response);
        }

        // Argument order differs from the version lookup above: chip serial, appID, entity ID,
        // then the version.
        GetWrapKeysResp resp = entityProvider.getWrapKeys(chipSn,appID,entityId,ver);

        if (resp == null) {
            return HttpError.WRAPKEY_IS_NOT_EXIST.handle(response);
        }
        // The log shows the requested string, so a "latest" request is logged as -2 and not as the
        // version it resolved to.
        logger.info(format(
                request, entityId, null, "获取备份设备Entity下的WrapKey，版本【" + wrapKeyVersion + "】"));
        return resp;
    }

    /**
     * A device counts as bound when the backup lookup returns a non-blank serial; null, empty or
     * whitespace-only results all mean not bound.
     */
    private boolean checkDeviceBindBCard(String chipSn) {
        return StringUtils.isNotBlank(backupProvider.querySnByChipSn(chipSn));
    }
}
