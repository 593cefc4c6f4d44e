package com.ralvalor.safecenter.secret.controller.v2.todo;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.core.util.LogUtil;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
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

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TodoController extends AbstractController {
    private final static int RETURN_TODO = 1;

    /**
     * Main mission service: existence and ownership checks, the per-type upload processing,
     * completion and mission listing all go through it.
     */
    @Resource
    protected ITodoProvider provider;
    @Resource
    private IPartyGroupProvider partyGroupProvider;
    @Resource
    private IPartyGroupKeyProvider partyGroupKeyProvider;
    @Resource
    private IEntityProvider entityProvider;

    /**
     * 获取待办事项
     *
     * @param req
     * @return 待办事项
     * @throws JSONException
     */
    @AopLog
    @RequestMapping(value = "/api/v2/schedules",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.GET)
    public Object getTodo(HttpServletRequest req,
                               @RequestParam String appID) throws JSONException {
        // Both filters are optional raw request parameters and pass through as null when absent.
        String entityId = req.getParameter("entityId");
        String type = req.getParameter("type");

        logger.info(format(req, entityId, null, "获取待办事项"));

        // Missions are selected by the device serial from getSN together with the query-parameter
        // appID and the two optional filters.
        return provider.getMissionsByDevice(getSN(req),appID,entityId,type);
    }

    /**
     * 处理上传更新WrapKey
     *
     * @param req         req
     * @param updateWrapkeyReq
     * @return CommonResponseBean
     * @throws JSONException
     */
    @AopLog
    @RequestMapping(value = "/api/v2/schedule/updateWrapKey",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object updateWrapkey(HttpServletRequest req,
                             @RequestParam String appID,
                                @RequestParam int todo,
                             @RequestBody List<UpdateWrapkeyReq> updateWrapkeyReq) throws JSONException {

        // The serial is used for ownership checks; the app id from getAppID scopes the entity
        // lookups and processing, while the appID query parameter is only used to list missions at
        // the end.
        String sn = getSN(req);
        String headAppID = getAppID(req);

        // An empty or missing body is rejected before any item is looked at.
        if (VerifyUtil.isEmpty(updateWrapkeyReq)) {
            return new CommonResponseBean(-2, "Illegeal_mission", null);
        }

        // Items are handled one at a time, so an early return on a later item does not undo items
        // already uploaded in this request.
        for (UpdateWrapkeyReq reqBean : updateWrapkeyReq) {

            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            if (!provider.existMission(reqBean.getMid())) {//todo 已完成状态与不存在同返回1
                return new CommonResponseBean(1, "mission_already_done", null);
            }

            // The mission must be an UPDATE_WRAPKEY mission owned by this device serial; any other
            // type or owner gives -2.
            if (!provider.checkMission(reqBean.getMid(),TodoType.UPDATE_WRAPKEY,sn)) {
                logger.error("上传更新Wrapkey处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",reqBean.getMid(),TodoType.UPDATE_WRAPKEY,sn);
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            //检查是否有该实体存在
            WrapKey wrapKey = JsonMapper.alwaysMapper().fromJson(reqBean.getWrapKey().getInfo(), WrapKey.class);
            // The entity id comes from the JSON carried inside the uploaded wrap key, not from a
            // separate request field.
            String cgID = wrapKey.getCgID();

            if (!entityProvider.existEntity(headAppID, cgID)) {
                logger.error("上传更新Wrapkey处理结果 代办事项【mid】:{} 涉及的Entity不存在",reqBean.getMid());
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            // The version is parsed before the lock is taken, so a non-numeric wkVer throws before
            // any lock exists to release.
            long wrapKeyVer = Long.parseLong(wrapKey.getWkVer());
            //锁住WrapKey
            if (!entityProvider.lock(headAppID, cgID)) {
                // Another request holds the entity lock, so the client gets -1 and can retry this
                // mission later.
                return new CommonResponseBean(-1, "mission_doing", null);
            }
            // Every path out of the try, including the early returns and exceptions, releases the
            // entity lock in the finally block.
            try {

                // With a last recorded version of 5: an upload of version 5 that already exists
                // returns 1, version 6 returns -2 at the next check, and a version 4 that does not
                // exist yet goes on to processing.
                if (entityProvider.checkWrapKeyVersionExist(headAppID, cgID, wrapKeyVer)) {
                    return new CommonResponseBean(1, "mission_already_done", null);
                }

                if (entityProvider.getLastWrapVersion(headAppID, cgID) < wrapKeyVer) {
                    return new CommonResponseBean(-2, "Illegeal_mission", null);
                }

                //处理上传更新WrapKey代办事项mission
                provider.doUploadUpdateWrapKey(headAppID, reqBean);

            } finally {
                entityProvider.unlock(headAppID, cgID);
            }

            logger.info(LogUtil.formatLog(getAppID(req), getSN(req), null, null, "更新WrapKey待办事项【" + reqBean.getMid() + "】"));

        }
        // Reached only when every item passed all checks and was processed.
        CommonResponseBean resp =  new CommonResponseBean(0, "success", null);
        if(todo == RETURN_TODO){
            resp.setTodos(provider.getMissionsByDevice(getSN(req),appID,null,null));
        }
        return resp;
    }


    /**
     * 处理上传更新PGK
     *
     * @param req
     * @param updatePgkReqs
     * @return CommonResponseBean
     * @throws JSONException
     */
    @AopLog
    @RequestMapping(value = "/api/v2/schedule/updatePGK",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object updatePGK(HttpServletRequest req,
                                  @RequestParam String appID,
                                  @RequestParam int todo,
                                  @RequestBody List<UpdatePgkReq> updatePgkReqs) throws JSONException {

        // Same serial and app id split as in updateWrapkey.
        String sn = getSN(req);
        String headAppID = getAppID(req);
        if (VerifyUtil.isEmpty(updatePgkReqs)) {
            return new CommonResponseBean(-2, "Illegeal_mission", null);
        }

        for (UpdatePgkReq reqBean : updatePgkReqs) {

            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }
            //todo 已完成状态与不存在同返回1
            if (!provider.existMission(reqBean.getMid())) {
                return new CommonResponseBean(1, "mission_already_done", null);
            }

            // Only UPDATE_PGK missions owned by this device are accepted.
            if (!provider.checkMission(reqBean.getMid(),TodoType.UPDATE_PGK,sn)) {
                logger.error("上传更新PGK处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",reqBean.getMid(),TodoType.UPDATE_PGK,sn);
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            // The party group id and the new version are read from the JSON embedded in the
            // uploaded party group key.
            PartyGroupKey partyGroupKey = JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroupKey().getInfo(), PartyGroupKey.class);
            if (!partyGroupProvider.existPartyGroup(partyGroupKey.getPgID())) {
                logger.error("上传更新PGK处理结果 代办事项【mid】:{} 涉及的partyGroup不存在",reqBean.getMid());
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            // The entity id is taken from the wrapped key part of the request, while the group id
            // above comes from the party group key part.
            if (!entityProvider.existEntity(headAppID,reqBean.getWrapedPgKey().getCgID())) {
                logger.error("上传更新PGK处理结果 代办事项【mid】:{} 涉及的Entity不存在",reqBean.getMid());
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            //锁partyGroup
            if (!partyGroupProvider.lock(partyGroupKey.getPgID())) {
                // The lock is per party group, so concurrent PGK updates for the same group give
                // -1 to all but one request.
                return new CommonResponseBean(-1, "mission_doing", null);
            }
            try {

                // The comparison is done on strings: a latest version of 3 and a pgkVer of "3"
                // returns 1, while "4" goes on to processing.
                if (String.valueOf(partyGroupKeyProvider.getLastedPgkVersion(partyGroupKey.getPgID())).equals(partyGroupKey.getPgkVer())) {
                    return new CommonResponseBean(1, "mission_already_done", null);
                }

                //处理上传更新PGK代办事项
                provider.doUploadUpdatePgk(headAppID, reqBean);

            } finally {
                // The group lock is released even when the already-done return or processing exits
                // the try.
                partyGroupProvider.unlock(partyGroupKey.getPgID());
            }
            logger.info(LogUtil.formatLog(getAppID(req), getSN(req), null, null, "更新PGK待办事项【" + reqBean.getMid() + "】"));
        }
        CommonResponseBean resp = new CommonResponseBean(0, "success", null);
        if(todo == RETURN_TODO){
            resp.setTodos(provider.getMissionsByDevice(getSN(req),appID,null,null));
        }
        return resp;
    }



    /**
     * 处理上传归档PGK
     *
     * @param req
     * @param wrapPgkReqs
     * @return
     * @throws JSONException
     */
    @AopLog
    @RequestMapping(value = "/api/v2/schedule/wrapPGK",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object wrapPGK(HttpServletRequest req,
                          @RequestParam String appID,
                          @RequestParam int todo,
                          @RequestBody List<WrapPgkReq> wrapPgkReqs) throws JSONException {
        String sn = getSN(req);
        String headAppID = getAppID(req);
        // Same empty-body rejection as the update handlers.
        if (VerifyUtil.isEmpty(wrapPgkReqs)) {
            return new CommonResponseBean(-2, "Illegeal_mission", null);
        }

        for (WrapPgkReq reqBean : wrapPgkReqs) {

            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }
            // Unlike the update handlers, a mission that does not exist here gets -2 instead of
            // being reported as done.
            if (!provider.existMission(reqBean.getMid())) {
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            // Either wrap type is accepted; the item is rejected only when the mission matches
            // neither type for this device.
            if (!provider.checkMission(reqBean.getMid(),TodoType.WRAP_PGK,sn)
                && !provider.checkMission(reqBean.getMid(),TodoType.RESTORE_WRAP_PGK,sn)) {
                logger.error("上传归档PGK处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",reqBean.getMid(),"5或7",sn);
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            //检查pgid,cgid是否一致，检查partyGroup包不包含这个cg
            String pgID = reqBean.getWrapedPgKey().get(0).getPgID();
            // The first wrapped key is the reference, so the list must hold at least one element
            // or get(0) throws.
            String cgID = reqBean.getWrapedPgKey().get(0).getCgID();

            // Every wrapped key in one item must name the same party group and entity as the
            // first; one mismatch rejects the request.
            for (WrapedPgKey wrapedPgKey : reqBean.getWrapedPgKey()) {
                if (!pgID.equals(wrapedPgKey.getPgID()) || !cgID.equals(wrapedPgKey.getCgID())) {
                    logger.error("上传归档PGK处理结果 代办事项【mid】:{}，参数不合法",reqBean.getMid());
                    return new CommonResponseBean(-2, "Illegeal_mission", null);
                }
            }

            // The entity must be a member of the party group, checked against the group's current
            // entity id list.
            List<String> entityIds = partyGroupProvider.queryEntityIDsByPartyGroupID(pgID);

            if (!entityIds.contains(cgID)) {
                logger.error("上传归档PGK处理结果 代办事项【mid】:{} 涉及的partyGroup和EntityID不匹配",reqBean.getMid());
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            // The lock is keyed by group, entity and PGK version of the first element, so wraps of
            // different versions or entities do not block each other.
            WrapedPgKey wrapPgk = reqBean.getWrapedPgKey().get(0);
            //锁定包pgk的version
            if (!partyGroupProvider.lockWrapPgkVersion(wrapPgk.getPgID(), wrapPgk.getCgID(), wrapPgk.getPgkVer())) {
                return new CommonResponseBean(-1, "mission_doing", null);
            }
            try {
                //处理上传归档pgk代办事项
                provider.doUploadWrapPgk(headAppID, reqBean);
            } finally {
                // Released with the same three values used to lock it.
                partyGroupProvider.unLockWrapPgkVersion(wrapPgk.getPgID(), wrapPgk.getCgID(), wrapPgk.getPgkVer());
            }
            logger.info(LogUtil.formatLog(getAppID(req), getSN(req), null, null, "上传归档PGK待办事项【" + reqBean.getMid() + "】"));
        }
        // Same success response as the other upload handlers.
        CommonResponseBean resp = new CommonResponseBean(0, "success", null);
        if(todo == RETURN_TODO){
            resp.setTodos(provider.getMissionsByDevice(getSN(req),appID,null,null));
        }
        return resp;
    }


    /**
     * 处理上传归档WrapKey
     *
     * @param req
     * @param kekWrapKeyReqs
     * @return CommonResponseBean
     * @throws JSONException
     */
    @AopLog
    @RequestMapping(value = "/api/v2/schedule/wrapKey",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object kekWrapKey(HttpServletRequest req,
                             @RequestParam String appID,
                             @RequestParam int todo,
                             @RequestBody List<KekWrapKeyReq> kekWrapKeyReqs) throws JSONException {
        String sn = getSN(req);
        String headAppID = getAppID(req);
        if (VerifyUtil.isEmpty(kekWrapKeyReqs)) {
            return new CommonResponseBean(-2, "Illegeal_mission", null);
        }

        for (KekWrapKeyReq reqBean : kekWrapKeyReqs) {

            if (VerifyUtil.hasNull(reqBean)) {
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            if (!provider.existMission(reqBean.getMid())) {
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            // Either wrap-key mission type is accepted when it belongs to this device.
            if (!provider.checkMission(reqBean.getMid(),TodoType.WRAP_WRAPKEY,sn)
                    && !provider.checkMission(reqBean.getMid(),TodoType.RESTORE_WRAP_WRAPKEY,sn)) {
                logger.error("上传归档WrapKey处理结果 代办事项【mid】:{}，代办事项【type】:{}与设备【SN】:{}不匹配",reqBean.getMid(),"4或6",sn );
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            //检查cgid是否一致
            String cgID = reqBean.getKekWrapKey().get(0).getCgID();
            // As in wrapPGK, the first element fixes the entity id, so the list must not be empty,
            // and each later element must match it.
            for (KekWrapKey keyWrapKey : reqBean.getKekWrapKey()) {
                if (!cgID.equals(keyWrapKey.getCgID())) {
                    logger.error("上传归档WrapKey处理结果 代办事项【mid】:{}，参数不合法",reqBean.getMid());
                    return new CommonResponseBean(-2, "Illegeal_mission", null);
                }
            }

            // The shared entity must exist under the request's app id before the wrapped keys are
            // processed.
            if(!entityProvider.existEntity(headAppID, cgID)){
                logger.error("上传更新WrapKey处理结果 代办事项【mid】:{} 涉及的Entity不存在",reqBean.getMid());
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }

            //处理上传归档WrapKey代办事项
            provider.doUploadWrapWrapKey(headAppID, reqBean);

            // Logged per item after processing, so the log shows exactly which missions in a batch
            // went through before any early return.
            logger.info(LogUtil.formatLog(getAppID(req), getSN(req), null, null, "上传归档WrapKey待办事项【" + reqBean.getMid() + "】"));
        }
        CommonResponseBean resp = new CommonResponseBean(0, "success", null);
        if(todo == RETURN_TODO){
            resp.setTodos(provider.getMissionsByDevice(getSN(req),appID,null,null));
        }
        return resp;
    }

    /**
     * Marks the given missions as complete for the calling device. Ownership of all ids is checked
     * first, so one foreign id rejects the whole list before anything is completed.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/schedule/notice",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object notice(HttpServletRequest req,
                         @RequestBody List<String> mids,
                         @RequestParam int todo,
                         @RequestParam String appID) throws JSONException {

        // 已完成（不存在）的待办跳过，存在的待办须属于当前设备
        for (String mid : mids) {
            // Ids with no existing mission are let through; an existing one must belong to this
            // device serial, with no type check here.
            if (provider.existMission(mid) && !provider.checkMission(mid, getSN(req))) {
                logger.error("通知待办事项 代办事项【mid】:{}与设备【SN】:{}不匹配", mid, getSN(req));
                return new CommonResponseBean(-2, "Illegeal_mission", null);
            }
        }
        // Receives the full list, including ids whose missions no longer exist.
        provider.doCompleteMissions(mids);

        // Logs the whole id list after completion.
        logger.info(format(req, null, null, "通知待办事项【" + mids + "】处理"));

        CommonResponseBean resp = new CommonResponseBean(0, "success", null);
        if(todo == RETURN_TODO){
            resp.setTodos(provider.getMissionsByDevice(getSN(req),appID,null,null));
        }
        return resp;
    }


}
