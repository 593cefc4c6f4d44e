/*
 * Serves the /api/v2/partyGroups REST endpoints that create a party group, add or remove member
 * entities, let an entity quit or destroy a group, and read or roll the group keys. Each handler
 * reads the app ID and sn from the request through AbstractController helpers. It then checks the
 * body, checks signatures with verifyWithSyncPubK or verifyWithSN, and checks an op code signature
 * through opCodeProvider. It confirms device, entity and membership facts through the providers
 * before handing the write to partyGroupProvider. Every mutating handler except create holds
 * partyGroupProvider.lock on the group ID and releases it in a finally block; a failed lock is
 * reported as ILLEGAL_SOURCE_DATA_OF_VERSION. Void handlers write errors with renderError, and
 * handlers returning Object return HttpError.handle(resp).
 */
package com.ralvalor.safecenter.secret.controller.v2.partygroup;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.ckms.opcode.OpCodeFactory;
import com.ralvalor.safecenter.secret.DataNotFoundException;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.open.IOpenServiceProvider;
import com.ralvalor.safecenter.secret.provider.partygroup.IPartyGroupKeyProvider;
import com.ralvalor.safecenter.secret.provider.partygroup.IPartyGroupProvider;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.DestroyPartyGroupBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.EntityAddBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.EntityQuitBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.EntityRemoveBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.Groupinfo;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.PartyGroupCreateBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.QuitAllGroupsBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.request.UpdatePGKBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.PEntityBean;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.SyncPGKComplex;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.WrapedPartyGroupKeyBean;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IllegalVersionException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.IsExsitException;
import com.ralvalor.safecenter.secret.provider.partygroup.exception.PartyGroupException;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.DestroyInfo;
import com.ralvalor.safecenter.secret.struct.v2.EntityInfo;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupKey;
import com.ralvalor.safecenter.secret.struct.v2.PartyGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.QuitInfo;
import com.ralvalor.safecenter.secret.struct.v2.SyncedPgKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
 * PartyGroup相关接口
 */
@RestController
public class PartyGroupController extends AbstractController {

    /**
     * Group store: existence, member lists, group data, the per-group lock and unlock, and the
     * create, add, remove, quit, destroy and key-update writes.
     */
    @Resource
    private IPartyGroupProvider partyGroupProvider;
    /**
     * Entity store: entity existence, whether the sn belongs to an entity, entity ID to numeric ID
     * lookups, and stored cell group data.
     */
    @Resource
    private IEntityProvider entityProvider;
    /**
     * Key store: wrapped and synced group keys for an entity at a given version, plus the latest
     * key version of a group.
     */
    @Resource
    private IPartyGroupKeyProvider partyGroupKeyProvider;
    @Resource
    protected ITodoProvider todoProvider;

    /**
     * Checks that a client-supplied op code is a valid signature, for the app, of the op code
     * built here by OpCodeFactory.Coder().
     */
    @Resource
    protected IOpenServiceProvider opCodeProvider;



    /**
     * Creates a group. The checks run in this order: body fields present, both signed payloads
     * verified, operator entity exists, header app listed in the struct, every listed member
     * known, op code signature valid. Only after all of them pass does partyGroupProvider.create
     * persist anything; no group lock is taken because the group does not exist yet.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups", consumes = "application/json",
            method = RequestMethod.POST)
    public void create(HttpServletRequest request,
                       HttpServletResponse resp,
                       @RequestBody PartyGroupCreateBean reqBean) throws JSONException {
        // VerifyUtil.hasNull rejects the bean before any header lookup or signature work, so later
        // getters on reqBean can be dereferenced.
        if (VerifyUtil.hasNull(reqBean)) {
            renderError(resp, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }

        String appID = getAppID(request);
        String sn = getSN(request);

        // Both the group struct and its key must verify against the sync public key for this app
        // and sn, and this happens before the JSON info is parsed.
        if (!verifyWithSyncPubK(reqBean.getPartyGroup(), appID, sn)) {

            renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
            return;
        }
        if (!verifyWithSyncPubK(reqBean.getPartyGroupKey(), appID, sn)) {
            renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
            return;
        }
        // The operator opId must be an existing entity of the requesting app; otherwise nothing is
        // parsed further.
        if(!entityProvider.existEntity(appID, reqBean.getOpId())){
            logger.error("待添加的entity不存在,创建PartyGroup失败");
            renderError(resp, HttpError.ENTITY_NOT_EXIST);
            return;
        }
        // 将json串解析成结构体
        PartyGroupStruct partyGroupStruct =
                JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroup().getInfo(),
                        PartyGroupStruct.class);
        // getCgIDs is keyed by app ID, and only the members listed under the header app are
        // checked and passed on; a struct without that key does not belong to this caller's app.
        if (!partyGroupStruct.getCgIDs().containsKey(appID)) {
            renderError(resp, HttpError.HEAD_PARAM_NOT_MATCH_SOURCE);
            return;
        }
        // Member IDs are collected in the struct's list order and reused both for the lookup and
        // for the op code array.
        List<String> ids = new ArrayList<>();
        for (EntityInfo bean : partyGroupStruct.getCgIDs().get(appID)) {
            ids.add(bean.getCgID());
        }
        // Maps each known member ID to its numeric ID. Because unknown IDs have no entry, a size
        // mismatch means some listed member is missing: ids [a, b, c] with a two-entry map fails
        // with ENTITY_NOT_EXIST.
        Map<String, Long> entityIDs = entityProvider.querycgIDsByEntityIds(appID, ids);

        if (ids.size() != entityIDs.size()) {
            logger.error("待添加的entity不存在,创建PartyGroup失败");
            renderError(resp, HttpError.ENTITY_NOT_EXIST);
            return;
        }

        // The op code is rebuilt here from sn, the struct's pgID, the operator and the member IDs,
        // so the client signature must cover exactly those values; a struct edited after signing
        // fails.
        if (!opCodeProvider.verifySign(getAppID(request), OpCodeFactory
                .Coder().createGroup(sn,
                        partyGroupStruct.getPgID(),
                        reqBean.getOpId(),
                        ids.toArray(new String[ids.size()])),
                reqBean.getOpCode())) {
            // Rejected before any write, so a bad op code leaves no partial group behind.
            renderError(resp, HttpError.ILLEGAL_OP_CODE);
            return;
        }
        // The provider receives the signed group, the signed key, the synced keys, the wrapped key
        // and the resolved numeric IDs; each checked exception maps to its own HTTP error.
        try {
            partyGroupProvider.create(reqBean.getPartyGroup(), reqBean.getPartyGroupKey(),
                    reqBean.getSyncedPgKey(), reqBean.getWrapedPgKey(), entityIDs);
        } catch (PartyGroupException e) {
            logger.error("创建PartyGroup失败", e);
            renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
        } catch (IllegalVersionException e) {
            logger.error("创建PartyGroup失败", e);
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
        } catch (IsExsitException e) {
            logger.error("待创建的partyGroup已存在", e);
            renderError(resp, HttpError.PARTYGROUP_IS_EXIST);
        }
        // The audit entry names the operator and the group ID taken from the wrapped key rather
        // than from the parsed struct.
        logger.info(format(request, reqBean.getOpId(), reqBean.getWrapedPgKey().getPgID(), "创建Group"));
    }

    /**
     * Returns one group's data for a member entity: the group struct, the cell group info of every
     * entity listed in the body, and all versions of the caller's wrapped and synced keys. Group
     * existence is checked first, then the entity's membership, then that the sn belongs to that
     * entity, and only then is data read.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/_search",
            consumes = "application/json",
            method = RequestMethod.POST)
    public Object getPartyGroup(HttpServletRequest request,
                                HttpServletResponse resp,
                                @PathVariable("partyGroupID") String partyGroupID,
                                @RequestParam(required = true) String entityID,
                                @RequestBody List<String> entityIDs) {
        // An empty or missing body list is rejected before any lookup.
        if (VerifyUtil.isEmpty(entityIDs)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }

        String appID = getAppID(request);
        String sn = getSN(request);

        // Checking existence before membership makes an unknown group report PARTYGROUP_NOT_EXIST
        // instead of a membership error.
        if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
            return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
        }

        // Filled step by step and returned only when every step succeeds; any error return
        // discards it.
        Map<String, Object> respResult = new HashMap<String, Object>();

        // entity是否存在这个partyGroup中
        if (!partyGroupProvider.isExsitCellGroupPartyGroup(entityID, partyGroupID)) {
            logger.error("entity【{}】不存在于PartyGroup【[]】中",
                    entityID, partyGroupID);
            return HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP.handle(resp);
        }

        // 判断设备是否属于这个entity
        if (!entityProvider.existDevice(appID, sn, entityID)) {
            // Reached when the sn is not a device of entityID in this app, so a device cannot read
            // on behalf of another entity.
            logger.error("entity【{}】不存在设备【[]】", entityID, sn);
            return HttpError.DEVICE_OPERATE_ILLEGAL.handle(resp);
        }

        // 获取Group结构体元数据
        String pgData = partyGroupProvider.getPartyGroupData(partyGroupID);
        // 判断结构体是否存在
        if (StrKit.isBlank(pgData)) {
            // Existence passed but no stored data was found; this is reported with the same error
            // as a missing group.
            logger.error("【{}】对应的PartyGroup结构体元数据不存在", partyGroupID);
            return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
        }
        // convertToStruct comes from AbstractController and turns the stored string into the
        // response struct.
        respResult.put("partyGroup", convertToStruct(pgData));


        // 获取传入entityID列表对应的最新的同步公钥
        List<SourceDataStruct> cellGroupInfos = getCellGroupInfos(appID, entityIDs);
        // 判断列表entity的是否存在
        if (entityIDs.size() != cellGroupInfos.size()) {
            // getCellGroupInfos returns one struct per stored record, so fewer results than
            // requested IDs means some requested entity has no data.
            logger.error("提供的Entity标识【{}】与查找到的结构体不匹配", entityIDs);
            return HttpError.ENTITY_NOT_EXIST.handle(resp);
        }
        respResult.put("cellGroupInfos", cellGroupInfos);
        // Both key lookups use Constants.TYPE_ALL_WRAPPGKEY_VERSION as the version argument, and a
        // DataNotFoundException from either one turns the whole response into
        // PARTYGROUP_NOT_EXIST.
        try{
        respResult.put("wrapedPgKeys", partyGroupKeyProvider.getWrapedPgKeyDatas(
                partyGroupID, entityID, Constants.TYPE_ALL_WRAPPGKEY_VERSION, appID, sn));

        respResult.put("syncPgKeys", partyGroupKeyProvider.getUnwrapedPGK(
                appID, sn, entityID, partyGroupID, Constants.TYPE_ALL_WRAPPGKEY_VERSION));


    } catch (DataNotFoundException e) {
            return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
        }
        logger.info(format(request, entityID, partyGroupID,
                "获取Group"));
        // The response keys are partyGroup, cellGroupInfos, wrapedPgKeys and syncPgKeys.
        return respResult;

    }
    /**
     * Fetches the stored data for the given entity IDs and converts each string with
     * convertToStruct. The result size follows what the provider returns, not the input size,
     * which is why callers compare the two sizes themselves.
     */
    private List<SourceDataStruct> getCellGroupInfos(String appID, List<String> entityIDs) {
        List<SourceDataStruct> cellGroupInfos = new ArrayList<>();
        String [] ids = new String[entityIDs.size()];
        for (String cellGroupData : entityProvider.getCellGroupDatasByEntityIDs(appID, entityIDs.toArray(ids))) {
            cellGroupInfos.add(convertToStruct(cellGroupData));
        }
        return cellGroupInfos;
    }
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/_searchAll", method = RequestMethod.POST)
    public Object getPartyGroup(HttpServletRequest request,
                                HttpServletResponse resp,
                                @PathVariable("partyGroupID") String partyGroupID,
                                @RequestParam String result,
                                @RequestParam int todo,
                                @RequestBody String opId) {
        // A blank body means no operator, so nothing can be checked.
        if (StringUtils.isBlank(opId)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        // Same order as the other overload: the group must exist, opId must be a member, and the
        // sn must belong to opId.
        if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
            return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
        }
        // entity是否存在这个partyGroup中
        if (!partyGroupProvider.isExsitCellGroupPartyGroup(opId, partyGroupID)) {
            logger.error("entity【{}】不存在于PartyGroup【[]】中",
                    opId, partyGroupID);
            return HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP.handle(resp);
        }

        // 判断请求的设备是否存在
        if (!entityProvider.existDevice(getAppID(request), getSN(request), opId)) {
            // This overload reports a device that is not in opId as ENTITY_NOT_EXIST, where the
            // other overload uses DEVICE_OPERATE_ILLEGAL.
            return HttpError.ENTITY_NOT_EXIST.handle(resp);
        }
        // 没有任务才会获取其他信息
        Map<String, Object> respResult = new HashMap<String, Object>();
        // 是否需要查询待办
        if (todo == 1) {
            List<TodoStruct> todos = todoProvider.getMissionsByGetEntity(getSN(request), getAppID(request), opId, false);
            if (todos.size() > 0) {
                respResult.put("todo", todos);
                //目的是为了无法获取其他信息
                return respResult;
            }
        }
        String appID = getAppID(request);

        // A substring test, so result "partyGroup,allPublicKey" selects both sections, and any
        // value that merely contains partyGroup also selects this one.
        if (result.contains("partyGroup")) {
            // 获取Group结构体元数据
            respResult.put("partyGroup", convertToStruct(partyGroupProvider.getPartyGroupData(partyGroupID)));
            // 获取Group对应的最新版本的PGK
            try {
                // Adds the group's latest key. If none exists, the whole call fails with
                // PARTYGROUP_NOT_EXIST and the partyGroup entry just added is dropped.
                respResult.put("partyGroupKey", convertToStruct(
                        partyGroupKeyProvider.getLatestPGKData(partyGroupID)));
            } catch (DataNotFoundException e) {
                return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
            }
        }
        // Looks up every member of the group, not a caller-chosen list, and returns their cell
        // group info without comparing counts.
        if (result.contains("allPublicKey")) {
            // 查询Group中所有的entityID
            List<String> cellGroupIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID);
            // 获取entityID列表对应的最新的同步公钥
            respResult.put("cellGroupInfos", getCellGroupInfos(appID, cellGroupIDs));
        }

        logger.info(format(request, opId, partyGroupID, "获取Group及所有同步公钥"));
        return respResult;
    }
    /**
     * Adds entities to an existing group. Stateless checks come first: body present, group exists,
     * signed struct verified, URL ID equal to the struct's pgID, header app present in cgIDs, op
     * code valid. Then the group lock is taken, and under it the operator's device and membership
     * and the new entities' existence are checked before partyGroupProvider.addEntity runs.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/entityAdd",
            method = RequestMethod.PUT)
    public void addEntity(HttpServletRequest request, HttpServletResponse resp,
                          @PathVariable("partyGroupID") String partyGroupID,
                          @RequestBody EntityAddBean reqBean) throws JSONException {
        String appID = getAppID(request);
        String sn = getSN(request);
        // The app ID and sn are read before this check here, unlike in create, but neither is used
        // until the bean is known to be complete.
        if (VerifyUtil.hasNull(reqBean)) {
            renderError(resp, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }

        // Group是否存在
        if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
            renderError(resp, HttpError.PARTYGROUP_NOT_EXIST);
            return;
        }

        // 用同步公钥校验Group结构体
        if (!verifyWithSyncPubK(reqBean.getPartyGroup(), appID, sn)) {
            renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
            return;
        }
        // The URL group ID must equal the one in the struct.
        if (!Objects.equals(partyGroupID, JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroup().getInfo(),
                PartyGroupStruct.class).getPgID())) {
            // Reached when the path ID and the pgID inside the signed struct differ, so a struct
            // signed for one group cannot be applied to another.
            renderError(resp, HttpError.URL_PARAM_NOT_MATCH_SOURCE);
            return;
        }
        // Here the new members come from the bean's own cgIDs map, keyed by app ID, not from the
        // parsed struct.
        if (!reqBean.getCgIDs().containsKey(appID)) {
            renderError(resp, HttpError.HEAD_PARAM_NOT_MATCH_SOURCE);
            return;
        }
        // The IDs under the header app are the entities to add; the same list feeds the op code,
        // the existence lookup and the provider call.
        List<String> ids = reqBean.getCgIDs().get(appID);
        if (!opCodeProvider.verifySign(getAppID(request), OpCodeFactory
                .Coder().addEntity(sn, partyGroupID, reqBean.getOpId(),
                        ids.toArray(new String[ids.size()])),
                reqBean.getOpCode())) {
            renderError(resp, HttpError.ILLEGAL_OP_CODE);
            return;
        }
        // The lock is taken only after every check that needs no stored state, so rejected
        // requests never hold it; the try that follows releases it on every path.
        if (!partyGroupProvider.lock(partyGroupID)) {
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            return;
        }
        try {
            // 判断请求的设备是否存在
            if (!entityProvider.existDevice(appID, sn, reqBean.getOpId())) {
                // The sn must belong to the operator entity in this app.
                logger.error("芯片【{}】在应用【{}】中不属于任何entity", sn, appID);
                renderError(resp, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
                return;
            }
            //判断所属entity是否属于这个Group
            if (!partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID).contains(reqBean.getOpId())) {
                // Reached when the operator is not itself a member, so only members can add
                // others.
                logger.error("芯片【{}】在应用【{}】中所属的Entity{}不是PartyGroup【{}】的成员",
                        sn, appID, reqBean.getOpId(), partyGroupID);
                renderError(resp, HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP);
                return;
            }
            //校验
            Map<String, Long> entityIDs = entityProvider.querycgIDsByEntityIds(appID, ids);
            // Same count test as in create: a new ID with no numeric ID shrinks the map and fails
            // the request.
            if (reqBean.getCgIDs().get(appID).size() != entityIDs.size()) {
                logger.error("待添加的entity不存在,新增entity失败");
                renderError(resp, HttpError.ENTITY_NOT_EXIST);
                return;
            }
            try {
                // The provider receives the signed struct, the new IDs, the synced keys, their
                // numeric IDs and the sn; an entity that is already a member surfaces as
                // IsExsitException.
                partyGroupProvider.addEntity(partyGroupID, reqBean.getPartyGroup(),
                        reqBean.getCgIDs().get(appID), reqBean.getSyncedPgKey(), entityIDs, sn);
            } catch (PartyGroupException e) {
                logger.error("向PartyGroup添加Entity失败", e);
                renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
            } catch (IllegalVersionException e) {
                logger.error("partyGroup的版本号不匹配，向PartyGroup添加Entity失败", e);
                renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            } catch (IsExsitException e) {
                logger.error("Entity已在partyGroup内，向PartyGroup添加Entity失败", e);
                renderError(resp, HttpError.ENTITY_IS_ALREADY_IN_PARTYGROUP);
            }
            // 添加日志
            logger.info(format(request, reqBean.getOpId(), partyGroupID,
                    "向Group中新增Entity【" + reqBean.getCgIDs() + "】"));
        } finally {
            // Runs for every return inside the try and for any unchecked exception, so the group
            // is never left locked by this request.
            partyGroupProvider.unlock(partyGroupID);
        }
    }

    /**
     * Removes entities from a group. The struct is parsed first so its IDs can be matched against
     * the URL and the wrapped key, then the header app and op code are checked, and the lock is
     * taken. Under the lock it checks group existence, the operator's device, both signatures, the
     * operator's membership, the struct's app, and that every target is a current member, before
     * the provider writes.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/entityRemove",
            method = RequestMethod.PUT)
    public void removeEntity(HttpServletRequest request,
                             HttpServletResponse resp,
                             @PathVariable("partyGroupID") String partyGroupID,
                             @RequestBody EntityRemoveBean reqBean) throws JSONException {
        String appID = getAppID(request);
        String sn = getSN(request);
        // Must run before the parse below, which dereferences reqBean.getPartyGroup().
        if (VerifyUtil.hasNull(reqBean)) {
            renderError(resp, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }

        // 将json串解析成结构体
        PartyGroupStruct partyGroupStruct =
                JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroup().getInfo(),
                        PartyGroupStruct.class);

        // Three ties must hold: the path ID equals the wrapped key's pgID and the struct's pgID,
        // and the wrapped key is addressed to the operator opId. A null ID in the parsed data
        // fails the check, since Objects.equals matches null only with null.
        if (!Objects.equals(partyGroupID, reqBean.getWrapedPgKey().getPgID())
                || !Objects.equals(partyGroupID, partyGroupStruct.getPgID())
                || !Objects.equals(reqBean.getOpId(), reqBean.getWrapedPgKey().getCgID())) {
            renderError(resp, HttpError.URL_PARAM_NOT_MATCH_SOURCE);
            return;
        }
        if (!reqBean.getCgIDs().containsKey(appID)) {
            renderError(resp, HttpError.HEAD_PARAM_NOT_MATCH_SOURCE);
            return;
        }
        // IDs under the header app are the entities to remove; they feed both the op code and the
        // membership loop below.
        List<String> ids = reqBean.getCgIDs().get(appID);
        if (!opCodeProvider.verifySign(getAppID(request), OpCodeFactory
                .Coder().removeEntity(sn, partyGroupID, reqBean.getOpId(),
                        ids.toArray(new String[ids.size()])),
                reqBean.getOpCode())) {
            renderError(resp, HttpError.ILLEGAL_OP_CODE);
            return;
        }
        // From here on every return is inside the try, so the finally block releases the lock.
        if (!partyGroupProvider.lock(partyGroupID)) {
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            return;
        }
        try {
            // 判断Group是否存在
            if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
                renderError(resp, HttpError.PARTYGROUP_NOT_EXIST);
                return;
            }
            // 判断请求的设备是否存在
            if (!entityProvider.existDevice(appID, sn, reqBean.getOpId())) {
                logger.error("芯片【{}】在应用【{}】中不属于任何entity", sn, appID);
                renderError(resp, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
                return;
            }

            // Unlike addEntity, both signature checks happen while the lock is held, after the
            // device check.
            if (!verifyWithSyncPubK(reqBean.getPartyGroup(), appID, sn)) {
                renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
                return;
            }


            if (!verifyWithSyncPubK(reqBean.getPartyGroupKey(), appID, sn)) {
                renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
                return;
            }
            //判断所属entity是否属于这个Group
            List<String> cgIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID);
            // A null member list is treated like non-membership instead of failing with an
            // exception.
            if (cgIDs == null || !cgIDs.contains(reqBean.getOpId())) {
                logger.error("芯片【{}】在应用【{}】中所属的Entity{}不是PartyGroup【{}】的成员",
                        sn, appID, reqBean.getOpId(), partyGroupID);
                renderError(resp, HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP);
                return;
            }

            // The signed struct must declare the header app, so a struct from another app cannot
            // drive the removal.
            if (!Objects.equals(partyGroupStruct.getAppID(), appID)) {
                renderError(resp, HttpError.HEAD_PARAM_NOT_MATCH_SOURCE);
                return;
            }

            // Every target must currently be a member, and the first one that is not aborts the
            // request. For example, members [a, b, c] and targets [b, d] fail on d with
            // ENTITY_OPERATE_ILLEGAL before anything is written.
            for (String idStr : reqBean.getCgIDs().get(appID)) {
                if (!cgIDs.contains(idStr)) {
                    logger.error("PartyGroup移除Entity失败, 待删除EntityID【{}】在partyGroup中不存在，"
                                    + "partyGroup EntityIDs【{}】",
                            idStr, cgIDs);
                    renderError(resp, HttpError.ENTITY_OPERATE_ILLEGAL);
                    return;
                }
            }
            try {
                // The provider receives the new struct, the new key, the synced keys, the wrapped
                // key, the sn and the removed IDs.
                partyGroupProvider.removeEntity(partyGroupID, reqBean.getPartyGroup(),
                        reqBean.getPartyGroupKey(), reqBean.getSyncedPgKey(),
                        reqBean.getWrapedPgKey(), sn, reqBean.getCgIDs().get(appID));
            } catch (PartyGroupException e) {
                logger.error("PartyGroupCel移除lGroup失败", e);
                renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
            } catch (IllegalVersionException e) {
                logger.error("partyGroup的版本不合法，移除Group失败", e);
                renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            }
            // 添加日志
            logger.info(format(request, reqBean.getOpId(), partyGroupID,
                    "从Group中移除Entity【" + reqBean.getCgIDs() + "】"));
        } finally {
            // Always paired with the successful lock above.
            partyGroupProvider.unlock(partyGroupID);
        }
    }

    /**
     * Returns the group's member map (app ID to entity beans) only when one of the entities that
     * the sn belongs to in this app is a member; otherwise it reports
     * OPERATE_ENTITY_NOT_IN_PARTYGROUP.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/entities",
            method = RequestMethod.GET)
    public Object getEntyties(HttpServletRequest request,
                              HttpServletResponse resp,
                              @PathVariable("partyGroupID") String partyGroupID) {
        if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
            return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
        }
        String chipID = getChipID(request);
        String appID = getAppID(request);
        String sn = getSN(request);

        //查询包括当前芯片和应用在内的Entity信息
        List<String> snList = new ArrayList<>();
        // A single-element list, since the provider lookup takes many sns and this handler checks
        // only the caller's.
        snList.add(sn);
        //snEntityIds:  key: sn; value: List<String> entityIds
        Map<String, List<String>> snEntityIds = entityProvider.getEntitiesBySnAndAppId(snList, appID);
        // An sn that is absent from the returned map belongs to no entity in this app; the log
        // names the chip ID rather than the sn.
        if (!snEntityIds.containsKey(sn)) {
            logger.error("芯片【{}】在应用【{}】中不属于任何entity", chipID, appID);
            return HttpError.OPERATE_DEVICE_NOT_IN_ENTITY.handle(resp);
        }
        //查询Group中的Entity信息
        Map<String, List<PEntityBean>> result =
                partyGroupProvider.queryEntitiesByPartyGroupID(partyGroupID);
        //判断当前设备所属的entity是否在partyGroup中
        List<PEntityBean> entities = result.get(appID);

        // Only members listed under the caller's app are compared, and a null or empty list for
        // that app falls through to the membership error.
        if (entities != null && !entities.isEmpty()) {
            for (PEntityBean bean : entities) {
                //snEntityIds ，key:sn value:entityIds
                if (snEntityIds.get(sn).contains(bean.getEntityID())) {
                    // The first member that the sn belongs to ends the search, and the full map is
                    // returned, entries for other apps included.
                    logger.info(format(request, bean.getEntityID(), partyGroupID, "获取Group中所有的Entity"));
                    return result;
                }
            }
        }
        // Reached when no member of the caller's app is among the sn's entities.
        return HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP.handle(resp);
    }
    /**
     * Maps each requested entity ID to the IDs of the groups it belongs to in the header app; a
     * null or empty result is reported as ENTITY_NOT_IN_ANY_PARTYGROUP.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/_search",
            method = RequestMethod.POST)
    public Object getPartyGroup(HttpServletRequest request,
                                HttpServletResponse resp,
                                @RequestBody List<String> entityIDs) {
        // An empty body is rejected before the query.
        if (VerifyUtil.isEmpty(entityIDs)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        String appID = getAppID(request);

        Map<String, List<String>> result
                = partyGroupProvider.queryPartyGroupIDsByEntityIDs(appID, entityIDs);
        if (result == null || result.isEmpty()) {
            return HttpError.ENTITY_NOT_IN_ANY_PARTYGROUP.handle(resp);
        }
        // No single group is involved, so the group argument of the log line is null.
        logger.info(format(request, entityIDs.toString(), null, "获取Entity所属的所有Group"));
        return result;
    }




    /**
     * Lets the operator entity leave a group. The op code is checked before the lock; under the
     * lock it checks group existence, the quit type, header and struct agreement, the device,
     * membership and both signatures. If the operator is the only member the group is destroyed,
     * otherwise doQuit stores the signed quit info and the new struct.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/entities/drop",
        consumes = {"application/json"},
        method = RequestMethod.PUT)
    public void entityQuit(HttpServletRequest request, HttpServletResponse resp,
                    @PathVariable("partyGroupID") String partyGroupID,
                    @RequestBody EntityQuitBean reqBean) throws JSONException {
        if (VerifyUtil.hasNull(reqBean)) {
            renderError(resp, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }
        String appID = getAppID(request);
        String sn = getSN(request);
        //验证OPCode

        if (!opCodeProvider.verifySign(getAppID(request), OpCodeFactory
                .Coder().quitGroup(sn, partyGroupID, reqBean.getOpId()), reqBean.getOpCode())) {
            renderError(resp, HttpError.ILLEGAL_OP_CODE);
            return;
        }
        // A busy group is reported as a version conflict, the same as in the other mutating
        // handlers.
        if (!partyGroupProvider.lock(partyGroupID)) {
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            return;
        }
        try {
            // 判断partyGroup是否存在
            if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
                renderError(resp, HttpError.PARTYGROUP_NOT_EXIST);
                return;
            }
            // Both payloads are parsed only after the lock is held and the group is known to
            // exist.
            QuitInfo quitInfo =
                    JsonMapper.alwaysMapper().fromJson(reqBean.getQuitInfo().getInfo(),
                            QuitInfo.class);


            PartyGroupStruct partyGroup = JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroup().getInfo(),
                    PartyGroupStruct.class);

            // The constant is on the left of equals, so a null type fails the check instead of
            // throwing.
            if (!Constants.TYPE_QUIT_PARTYGROUP.equals(quitInfo.getType())) {
                logger.error("传入的主动从PartyGroup退出类型非法，必须是【2】，不能是【{}】",
                        quitInfo.getType());
                renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
                return;
            }
            // Five ties must hold: both payloads name the header app, both name the path group,
            // and the quit info's cgID is the operator.
            if (!Objects.equals(quitInfo.getAppID(), appID)
                    || !Objects.equals(partyGroup.getAppID(),appID)
                    || !Objects.equals(quitInfo.getId(), partyGroupID)
                    || !Objects.equals(partyGroup.getPgID(),partyGroupID)
                    || !reqBean.getOpId().equals(quitInfo.getCgID())) {
                logger.error("entity主动退出partyGroup失败 head中参数与结构体参数不匹配", sn, appID);
                renderError(resp, HttpError.URL_PARAM_NOT_MATCH_SOURCE);
                return;
            }

            //判断请求的设备是否存在
            if (!entityProvider.existDevice(appID, sn, reqBean.getOpId())) {
                logger.error("芯片【{}】在应用【{}】中不属于任何entity", sn, appID);
                renderError(resp, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
                return;
            }

//            判断cellGroup是不是在partyGroup中
            List<String> cgIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID);
            // A null member list is treated as non-membership.
            if (cgIDs == null || !cgIDs.contains(reqBean.getOpId())) {
                logger.error("芯片【{}】在应用【{}】中所属的Entity{}不是PartyGroup【{}】的成员",
                        sn, appID, reqBean.getOpId(), partyGroupID);
                renderError(resp, HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP);
                return;
            }

//            公钥校验
            if (!verifyWithSyncPubK(reqBean.getPartyGroup(), appID, sn)
                    || !verifyWithSN(reqBean.getQuitInfo())) {
                renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
                return;
            }
            // 主动退出
            try {
                // Example: members [e1] with e1 quitting destroys the group, with null as the
                // destroy record; members [e1, e2] call doQuit with the parsed and the signed
                // forms of both payloads.
                if (cgIDs.size() == 1) {
                    partyGroupProvider.doDestroy(quitInfo.getId(), null);
                } else {
                    partyGroupProvider.doQuit(quitInfo, reqBean.getQuitInfo(),
                            partyGroup, reqBean.getPartyGroup());
                }
            } catch (IllegalVersionException e) {
                logger.error("entity主动退出PartyGroup失败", e);
                renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
                return;
            }

            logger.info(format(request, reqBean.getOpId(), partyGroupID,
                    "Entity主动从Group中退出"));
        } finally {
            // Releases the lock on every path through the try, including the early returns above.
            partyGroupProvider.unlock(partyGroupID);
        }
    }

    /**
     * Destroys a group named inside the signed DestroyInfo body rather than in the URL. Parsing,
     * the op code, existence, type, app and chip signature are all checked before the lock; device
     * and membership are checked under it, and then doDestroy runs.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/partyGroup/destroy",
            method = RequestMethod.PUT)
    public void partyGroupDestory(HttpServletRequest request,
                               HttpServletResponse resp,
                               @RequestBody DestroyPartyGroupBean reqBean) throws JSONException {
        if (VerifyUtil.hasNull(reqBean)) {
            renderError(resp, HttpError.MISSING_REQUIRED_PARAMETERS);
            return;
        }

        // The info is parsed before the op code check because the op code is built from the group
        // ID inside it.
        String appID = getAppID(request);
        String sn = getSN(request);

        // 解析DestroyInfo结构体
        DestroyInfo info = JsonMapper.alwaysMapper().fromJson(reqBean.getDestroyInfo().getInfo(),
                DestroyInfo.class);

        // The op code covers the sn, the group ID from the body and the operator, so the signed
        // body and the op code must name the same group.
        if (!opCodeProvider.verifySign(getAppID(request), OpCodeFactory
                .Coder().destroyGroup(sn, info.getId(), reqBean.getOpId()), reqBean.getOpCode())) {
            renderError(resp, HttpError.ILLEGAL_OP_CODE);
            return;
        }

        // 判断partyGroup是否存在
        if (!partyGroupProvider.existPartyGroup(info.getId())) {
            renderError(resp, HttpError.PARTYGROUP_NOT_EXIST);
            return;
        }

        // 校验销毁类型
        if (!"P".equalsIgnoreCase(info.getType())) {
            // Reached for any type other than P or p, including null, since equalsIgnoreCase is
            // called on the literal.
            logger.error("销毁PartyGroup类型非法，必须是【P】，不能是【{}】", info.getType());
            renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
            return;
        }
        // The destroy info must name the header app.
        if (!Objects.equals(info.getAppID(), appID)) {
            logger.error("销毁PartyGroup失败 head中参数与结构体参数不匹配", sn, appID);
            renderError(resp, HttpError.URL_PARAM_NOT_MATCH_SOURCE);
            return;
        }
        //芯片签名校验
        if (!verifyWithSN(reqBean.getDestroyInfo())) {
            // The destroy info must carry a valid chip signature, reported with
            // VERIFY_WITH_CHIP_ERROR rather than the sync-key error.
            renderError(resp, HttpError.VERIFY_WITH_CHIP_ERROR);
            return;
        }

        // The lock key is the group ID from the body, and the same ID is passed to unlock in the
        // finally block.
        if (!partyGroupProvider.lock(info.getId())) {
            renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
            return;
        }
        try {
//            判断请求的设备是否存在
            if (!entityProvider.existDevice(appID, sn, reqBean.getOpId())) {
                logger.error("芯片【{}】在应用【{}】中不属于任何entity", sn, appID);
                renderError(resp, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
                return;
            }
//            判断cellGroup是不是在partyGroup中
            List<String> cgIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(info.getId());
            // Only a current member may destroy the group; a null member list counts as
            // non-membership.
            if (cgIDs == null || !cgIDs.contains(reqBean.getOpId())) {
                logger.error("芯片【{}】在应用【{}】中所属的Entity{}不是PartyGroup【{}】的成员",
                        sn, appID, reqBean.getOpId(), info.getId());
                renderError(resp, HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP);
                return;
            }

            // 销毁
            partyGroupProvider.doDestroy(info.getId(), reqBean.getDestroyInfo().toString());

            // Unlike entityQuit's sole-member path, doDestroy receives the bean's toString() as
            // its second argument instead of null.
            logger.info(format(request, reqBean.getOpId(), info.getId(), "销毁Group"));
        } finally {
            // Releases the lock taken for info.getId().
            partyGroupProvider.unlock(info.getId());
        }
    }

    /**
     * Returns the caller's wrapped and synced keys for one version. When both come back empty, the
     * all-versions request fails with PGKEY_IS_NOT_EXIS, while a specific-version request gets the
     * group's latest version in pgkVer so the client can ask again.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/partyGroupKeys",
            method = RequestMethod.GET)
    public Object queryPGK(HttpServletRequest request, HttpServletResponse resp,
                    @PathVariable("partyGroupID") String partyGroupID,
                    @RequestParam String entityID,
                    @RequestParam Long pgkVersion) {
        String appID = getAppID(request);
        String sn = getSN(request);


        //判断设备是否存在
        if (!entityProvider.existDevice(appID, sn, entityID)) {
            // Checks that the sn belongs to entityID before checking that entityID is in the
            // group.
            return HttpError.ENTITY_NOT_EXIST.handle(resp);
        }
        //判断Entity是否在指定Group中
        if (!partyGroupProvider.isExsitCellGroupPartyGroup(entityID, partyGroupID)) {
            return HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP.handle(resp);
        }

        // Insertion order is kept, so pgkVer, when added, comes before the key lists.
        Map<String, Object> respResult = new LinkedHashMap<>();

        try {
            List<WrapedPartyGroupKeyBean> list = partyGroupKeyProvider.getWrapedPgKeyDatas(
                    partyGroupID, entityID, pgkVersion, appID, sn);
            List<SyncPGKComplex> syncPgKeys = partyGroupKeyProvider.getUnwrapedPGK(
                    appID, sn, entityID, partyGroupID, pgkVersion);
            // Null and empty count the same. Example: pgkVersion 4 with no keys and latest version
            // 6 returns pgkVer "6" along with the empty or null lists.
            if ((list == null || list.isEmpty()) && (syncPgKeys == null || syncPgKeys.isEmpty())) {
                // Only the all-versions request treats a total absence of keys as an error.
                if (Objects.equals(pgkVersion, Constants.TYPE_ALL_WRAPPGKEY_VERSION)) {
                    return HttpError.PGKEY_IS_NOT_EXIS.handle(resp);
                } else {
                    // 返回最新版本号
                    respResult.put("pgkVer", partyGroupKeyProvider
                            .getLastedPgkVersion(partyGroupID) + "");
                }
            }
            // Both lists are put even when a pgkVer fallback was added.
            respResult.put("wrapedPgKeys", list);
            respResult.put("syncPgKeys", syncPgKeys);
        } catch (DataNotFoundException e) {
            // A DataNotFoundException from either lookup is reported as a missing key, and nothing
            // partial is returned.
            return HttpError.PGKEY_IS_NOT_EXIS.handle(resp);
        }
        logger.info(format(request, entityID, partyGroupID,
                "获取Group下的Pgk，版本【" + pgkVersion + "】"));
        return respResult;
    }

    /**
     * Applies a list of key updates to one group, one bean at a time. For each bean it locks,
     * parses, checks that the key's pgID and appID match, checks existence, signature, the
     * operator's device, the target entities and membership, then calls doUpdatePGK and unlocks.
     * The first failure stops the loop, and beans already applied before it stay applied; an empty
     * list writes nothing.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/updatePGK",
            method = RequestMethod.PUT)
    public void updatePGK(HttpServletRequest request, HttpServletResponse resp,
                          @PathVariable("partyGroupID") String partyGroupID,
                          @RequestBody List<UpdatePGKBean> reqBeans) throws JSONException {
        String appID = getAppID(request);
        String sn = getSN(request);

        for (UpdatePGKBean reqBean : reqBeans) {
            // Checked per bean before that bean's lock is taken.
            if (VerifyUtil.hasNull(reqBean)) {
                renderError(resp, HttpError.MISSING_REQUIRED_PARAMETERS);
                return;
            }
            // Each bean takes the lock for itself and releases it before the next bean tries
            // again.
            if (!partyGroupProvider.lock(partyGroupID)) {
                renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
                return;
            }
            PartyGroupKey partyGroupKey =
                    JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroupKey().getInfo(),
                            PartyGroupKey.class);
            // 判断url中的partyGroupID与结构体中的partyGroupID是否一致
            if (!Objects.equals(partyGroupID, partyGroupKey.getPgID())
                    || !Objects.equals(appID, partyGroupKey.getAppID())) {
                // Needed because the try/finally starts only after this check, so this early
                // return would otherwise leave the group locked.
                partyGroupProvider.unlock(partyGroupID);
                logger.error("更新pgk失败，请求参数与结构体参数不匹配");
                renderError(resp, HttpError.URL_PARAM_NOT_MATCH_SOURCE);
                return;
            }
            // 判断Group是否存在
            try {
                if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
                    renderError(resp, HttpError.PARTYGROUP_NOT_EXIST);
                    return;
                }
                if (!verifyWithSyncPubK(reqBean.getPartyGroupKey(), appID, sn)) {
                    renderError(resp, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
                    return;
                }
                // getOrDefault turns an sn absent from the map into an empty list, so it fails the
                // contains test instead of throwing.
                Map<String, List<String>> snEntityIds
                        = entityProvider.getEntitiesBySnAndAppId(
                        Collections.singletonList(sn), appID);
                if (!snEntityIds.getOrDefault(sn, Collections.emptyList()).contains(reqBean.getOpId())) {
                    logger.error("更新pgk失败，设备{}不在entity{}内", sn, reqBean.getOpId());
                    renderError(resp, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
                    return;
                }

                // IDs of the entities that receive synced keys. Each one is tested with
                // containsKey rather than by comparing counts, so a repeated ID passes as long as
                // it resolves; ids [a, a] against {a: 7} succeeds.
                List<String> ids = new ArrayList<>();
                for (SyncedPgKey pgKey : reqBean.getSyncedPgKey()) {
                    ids.add(pgKey.getCgID());
                }
                Map<String, Long> entityIDs = entityProvider.querycgIDsByEntityIds(appID, ids);
                for (String eid : ids) {
                    if (!entityIDs.containsKey(eid)) {
                        logger.error("更新pgk失败,新增entity失败");
                        renderError(resp, HttpError.ENTITY_NOT_EXIST);
                        return;
                    }
                }
                //判断entity是否在partyGroup内
                List<String> pEntityIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID);
                // The operator must be a member before its key update is stored.
                if (!pEntityIDs.contains(reqBean.getOpId())) {
                    logger.error("更新pgk失败，entity{}不在partyGroup{}内", reqBean.getOpId(), partyGroupID);
                    renderError(resp, HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP);
                    return;
                }


                try {
                    // The provider receives the app, the whole bean, the resolved numeric IDs and
                    // the sn.
                    partyGroupProvider.doUpdatePGK(appID, reqBean, entityIDs, sn);
                } catch (PartyGroupException e) {
                    logger.error("更新pgk失败", e);
                    renderError(resp, HttpError.ILLEGAL_REQUEST_PARAMETER);
                    return;
                } catch (IllegalVersionException e) {
                    logger.error("partyGroup的版本号不匹配，更新pgk失败", e);
                    renderError(resp, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
                    return;
                }
                logger.info(format(request, reqBean.getOpId(), partyGroupID, "更新PGK"));
            } finally {
                // Runs after every bean that entered the try, successful or not.
                partyGroupProvider.unlock(partyGroupID);
            }
        }
    }


    /**
     * Lists the structs of every group that entityID belongs to, once the sn is known to belong to
     * entityID in this app. Groups with no stored data are skipped, and an entity in no group gets
     * an empty list rather than an error.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{entityID}/getAll",
            method = RequestMethod.GET)
    public Object getAllGroups(HttpServletRequest request, HttpServletResponse resp,
                               @PathVariable("entityID") String entityID)
            throws JSONException {
        String appID = getAppID(request);
        String sn = getSN(request);
        // entity所在应用是否匹配设备
        if (!entityProvider.existDevice(appID, sn, entityID)) {
            return HttpError.OPERATE_DEVICE_NOT_IN_ENTITY.handle(resp);
        }
        /*Group结构体集合*/
        ArrayList<SourceDataStruct> result = new ArrayList<>();
        // A one-element query, so only entityID's entry of the map matters.
        Map<String, List<String>> groupsMap =
                partyGroupProvider.queryPartyGroupIDsByEntityIDs(
                        appID, Collections.singletonList(entityID));
        // Null when the entity is in no group, which the check below turns into an empty result.
        List<String> groupIds = groupsMap.get(entityID);
        if (groupIds != null && groupIds.size() != 0) {
            for (String gid : groupIds) {
                String groupData = partyGroupProvider.getPartyGroupData(gid);
                // isNotEmpty skips both null and empty strings. Each string is parsed straight
                // into SourceDataStruct rather than through convertToStruct.
                if (StringUtils.isNotEmpty(groupData)) {
                    result.add(JsonMapper.alwaysMapper().fromJson(groupData, SourceDataStruct.class));
                }
            }
        }
        return result;
    }

    /**
     * Makes the operator quit several groups after verifying one destroyEntity op code for the sn
     * and opId. Each group is handled on its own under its own lock. Lock, existence, device,
     * membership, signature and version failures only mark the batch as failed and move on; a bad
     * quit type or an ID mismatch returns an error at once, leaving earlier quits in place and
     * later groups untouched.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/entities/quit",
            method = RequestMethod.PUT)
    public Object quitGroups(HttpServletRequest request,
                               HttpServletResponse resp,
                               @RequestBody QuitAllGroupsBean reqBean) throws JSONException {
        if (VerifyUtil.hasNull(reqBean)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        String appID = getAppID(request);
        String sn = getSN(request);
        //验证OPCode
        if (!opCodeProvider.verifySign(getAppID(request), OpCodeFactory
                .Coder().destroyEntity(sn, reqBean.getOpId()), reqBean.getOpCode())) {
            return HttpError.ILLEGAL_OP_CODE.handle(resp);
        }
        // Becomes false on the first skipped group and stays false; it decides the final code.
        boolean done = true;
        for (Groupinfo info : reqBean.getGroups()) {
            QuitInfo quitInfo = JsonMapper.alwaysMapper().fromJson(info.getQuitInfo().getInfo(),
                    QuitInfo.class);
            PartyGroupStruct partyGroup = JsonMapper.alwaysMapper().fromJson(
                    info.getPartyGroup().getInfo(),
                    PartyGroupStruct.class);

            // The group ID comes from each entry's struct, since this endpoint has no path ID; it
            // is the key for both lock and unlock.
            String partyGroupID = partyGroup.getPgID();

            // A busy group is skipped without waiting; the other groups are still processed.
            if (!partyGroupProvider.lock(partyGroupID)) {
                logger.error("指定Group【{}】修改并发冲突", partyGroupID);
                done = false;
                continue;
            }
            // A continue inside this try still runs the finally block, so each group is unlocked
            // before the next one is locked.
            try {
                // 判断partyGroup是否存在
                if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
                    logger.error("不存在指定Group【{}】", partyGroupID);
                    done = false;
                    continue;
                }
                // Unlike the skip cases, this returns for the whole batch; the finally block still
                // releases the current group.
                if (!Constants.TYPE_QUIT_PARTYGROUP.equals(quitInfo.getType())) {
                    logger.error("传入的主动从PartyGroup退出类型非法，必须是【2】，不能是【{}】",
                            quitInfo.getType());
                    return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
                }
                // Same five ties as in entityQuit, checked per group against the header app and
                // the struct's own pgID.
                if (!Objects.equals(quitInfo.getAppID(), appID)
                    || !Objects.equals(partyGroup.getAppID(), appID)
                    || !Objects.equals(quitInfo.getId(), partyGroupID)
                    || !Objects.equals(partyGroup.getPgID(), partyGroupID)
                    || !reqBean.getOpId().equals(quitInfo.getCgID())) {
                    logger.error("entity主动退出partyGroup失败 head中参数与结构体参数不匹配", sn, appID);
                    return HttpError.URL_PARAM_NOT_MATCH_SOURCE.handle(resp);
                }
                //判断请求的设备是否存在
                if (!entityProvider.existDevice(appID, sn, reqBean.getOpId())) {
                    logger.error("芯片【{}】在应用【{}】中不属于任何entity", sn, appID);
                    done = false;
                    continue;
                }
//            判断cellGroup是不是在partyGroup中
                List<String> cgIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID);
                if (cgIDs == null || !cgIDs.contains(reqBean.getOpId())) {
                    logger.error("芯片【{}】在应用【{}】中所属的Entity【{}】不是PartyGroup【{}】的成员",
                            sn, appID, reqBean.getOpId(), partyGroupID);
                    done = false;
                    continue;
                }
                // Each entry needs its own valid struct signature and quit info signature; a
                // failure skips only that group.
                if (!verifyWithSyncPubK(info.getPartyGroup(), appID, sn)) {
                    done = false;
                    continue;

                }
                if (!verifyWithSN(info.getQuitInfo())) {
                    done = false;
                    continue;
                }
                // 主动退出
                try {
                    // Same rule as entityQuit: a sole member destroys the group, otherwise doQuit
                    // records the departure.
                    if (cgIDs.size() == 1) {
                        partyGroupProvider.doDestroy(quitInfo.getId(), null);
                    } else {
                        partyGroupProvider.doQuit(quitInfo, info.getQuitInfo(),
                                partyGroup, info.getPartyGroup());
                    }
                } catch (IllegalVersionException e) {
                    // Only the message is logged, and the batch carries on with the next group.
                    logger.error("修改Group【{}】的版本号不匹配:{}", partyGroupID, e.getMessage());
                    done = false;
                    continue;
                }
                logger.info(format(request, reqBean.getOpId(), partyGroupID,
                        "Entity主动从Group中退出"));
            } finally {
                partyGroupProvider.unlock(partyGroupID);
            }

        }
        // code 0 means every group was quit or destroyed; code 1 means at least one was skipped.
        // Example: three groups where the second is busy gives code 1, while the quits for the
        // first and third still apply.
        Map<String, Object> result = new HashMap<>();
        if (done) {
            result.put("code", 0);
        } else {
            result.put("code", 1);
            result.put("msg", "Quit Error");
        }
        return result;
    }

    /**
     * Like updatePGK but returns a result map. For each bean, if the key's pgkVer already equals
     * the group's latest version, it returns flag 1 with the caller's existing wrapped and synced
     * key at that version and stops. Otherwise it runs the same checks and doUpdatePGK. flag 0
     * means every bean was applied.
     */
    @AopLog
    @RequestMapping(value = "/api/v2/partyGroups/{partyGroupID}/updatePGKNew",
            method = RequestMethod.PUT)
    public Object updatePGKNew(HttpServletRequest request, HttpServletResponse resp,
                             @PathVariable("partyGroupID") String partyGroupID,
                             @RequestBody List<UpdatePGKBean> reqBeans) throws JSONException {
        Map<String, Object> respResult = new LinkedHashMap<>();
        String appID = getAppID(request);
        String sn = getSN(request);
        // Unlike updatePGK, an empty or missing list is reported as an error instead of being a
        // no-op.
        if (VerifyUtil.isEmpty(reqBeans)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        for (UpdatePGKBean reqBean : reqBeans) {

            if (VerifyUtil.hasNull(reqBean)) {
                return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
            }
            // Taken per bean; a busy group ends the whole request.
            if (!partyGroupProvider.lock(partyGroupID)) {

                return HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION.handle(resp);
            }
            PartyGroupKey partyGroupKey =
                    JsonMapper.alwaysMapper().fromJson(reqBean.getPartyGroupKey().getInfo(),
                            PartyGroupKey.class);
            // 判断url中的partyGroupID与结构体中的partyGroupID是否一致
            if (!Objects.equals(partyGroupID, partyGroupKey.getPgID())
                    || !Objects.equals(appID, partyGroupKey.getAppID())) {
                // The lock must be released here because the try/finally is not entered yet. This
                // handler reports the mismatch as ILLEGAL_SOURCE_DATA_OF_VERSION, where updatePGK
                // uses URL_PARAM_NOT_MATCH_SOURCE.
                partyGroupProvider.unlock(partyGroupID);
                logger.error("更新pgk失败，请求参数与结构体参数不匹配");
                return HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION.handle(resp);
            }
            // 判断Group是否存在
            try {
                if (!partyGroupProvider.existPartyGroup(partyGroupID)) {
                    return HttpError.PARTYGROUP_NOT_EXIST.handle(resp);
                }
                if (!verifyWithSyncPubK(reqBean.getPartyGroupKey(), appID, sn)) {
                    return HttpError.VERIFY_WITH_SYNCPUB_ERROR.handle(resp);
                }
                Map<String, List<String>> snEntityIds
                        = entityProvider.getEntitiesBySnAndAppId(
                        Collections.singletonList(sn), appID);
                // Same device-to-operator check as updatePGK; an absent sn becomes an empty list
                // and fails.
                if (!snEntityIds.getOrDefault(sn, Collections.emptyList()).contains(reqBean.getOpId())) {
                    logger.error("更新pgk失败，设备{}不在entity{}内", sn, reqBean.getOpId());
                    return HttpError.OPERATE_DEVICE_NOT_IN_ENTITY.handle(resp);
                }
                // 请求版本已是最新版本时直接返回该版本的密钥
                long pgkver = partyGroupKeyProvider.getLastedPgkVersion(partyGroupID);
                // Compares as decimal strings: latest 3 matches pgkVer "3" but not "03", and a
                // null pgkVer never matches.
                if (String.valueOf(pgkver).equals(partyGroupKey.getPgkVer())){
                    // flag 1 tells the client that no update was made and that any key returned is
                    // the current one.
                    respResult.put("flag", 1);
                    // A missing wrapped key is ignored, so the response just lacks wrapedPgKey.
                    try {
                        List<WrapedPartyGroupKeyBean> list = partyGroupKeyProvider.getWrapedPgKeyDatas(
                                partyGroupID, reqBean.getOpId() , pgkver , appID, sn);
                        if(list!=null && !list.isEmpty()){
                            // Only the first entry of the list is returned.
                            respResult.put("wrapedPgKey", list.get(0));
                        }
                    }catch(DataNotFoundException e){

                    }


                    List<SyncPGKComplex> syncPgKeys = partyGroupKeyProvider.getUnwrapedPGK(
                            appID, sn, reqBean.getOpId(), partyGroupID, pgkver);

                    if( syncPgKeys!=null && !syncPgKeys.isEmpty()){
                        // Likewise only the first synced key is returned, and only if one exists.
                        respResult.put("syncPgKey", syncPgKeys.get(0));
                    }
                    // Returns from inside the try, so the lock is released, and any beans after
                    // this one are not processed.
                    return respResult;

                }

                List<String> ids = new ArrayList<>();
                for (SyncedPgKey pgKey : reqBean.getSyncedPgKey()) {
                    ids.add(pgKey.getCgID());
                }
                // Every synced key target must resolve to a numeric ID; the first one that does
                // not fails the request.
                Map<String, Long> entityIDs = entityProvider.querycgIDsByEntityIds(appID, ids);
                for (String eid : ids) {
                    if (!entityIDs.containsKey(eid)) {
                        logger.error("更新pgk失败,新增entity失败");
                        return HttpError.ENTITY_NOT_EXIST.handle(resp);
                    }
                }
                //判断entity是否在partyGroup内
                List<String> pEntityIDs = partyGroupProvider.queryEntityIDsByPartyGroupID(partyGroupID);
                if (!pEntityIDs.contains(reqBean.getOpId())) {
                    logger.error("更新pgk失败，entity{}不在partyGroup{}内", reqBean.getOpId(), partyGroupID);
                    return HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP.handle(resp);
                }
                try {
                    // Same write as updatePGK; either exception returns at once, after earlier
                    // beans were already applied.
                    partyGroupProvider.doUpdatePGK(appID, reqBean, entityIDs, sn);
                } catch (PartyGroupException e) {
                    logger.error("更新pgk失败", e);
                    return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
                } catch (IllegalVersionException e) {
                    logger.error("partyGroup的版本号不匹配，更新pgk失败", e);
                    return HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION.handle(resp);
                }
                logger.info(format(request, reqBean.getOpId(), partyGroupID, "更新PGK"));
            } finally {
                // Runs on every return inside the try, including the flag 1 short cut.
                partyGroupProvider.unlock(partyGroupID);
            }
        }
        // Reached only when every bean went through doUpdatePGK without the short cut.
        respResult.put("flag", 0);
        return respResult;
    }


}
