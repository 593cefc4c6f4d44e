package com.ralvalor.safecenter.secret.controller.v2.entity;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.ckms.opcode.OpCodeFactory;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.CreateDeviceAddRequestReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.CreateEntityReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.DestroyEntityReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.DeviceAddReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.DeviceForceAddReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.DeviceSyncWKReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.GetDeviceAddReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.QuitEntityReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.request.RemoveDeviceReq;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetEntityResp;
import com.ralvalor.safecenter.secret.provider.cellgroup.bean.response.GetSyncPairResp;
import com.ralvalor.safecenter.secret.provider.open.IOpenServiceProvider;
import com.ralvalor.safecenter.secret.provider.todo.ITodoProvider;
import com.ralvalor.safecenter.secret.provider.todo.bean.struct.TodoStruct;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.CellGroupStruct;
import com.ralvalor.safecenter.secret.struct.v2.DestroyInfo;
import com.ralvalor.safecenter.secret.struct.v2.QuitInfo;
import com.ralvalor.safecenter.secret.struct.v2.ReqAddCellGroup;
import com.ralvalor.safecenter.secret.struct.v2.ReqSyncWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncPubKey;
import com.ralvalor.safecenter.secret.struct.v2.SyncedWrapKey;
import com.ralvalor.safecenter.secret.struct.v2.WrapKey;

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
 * Every handler reads the caller's identity through the inherited getSN, getAppID and getChipID.
 * Handlers that return void report a failure with renderError and return. Handlers that return
 * Object return the result of HttpError.handle(response) as the body.
 */
@RestController
public class EntityController extends AbstractController {

	//原始Entity、WrapKey的版本。
	private static final String ORIGIN_VERSION = "0";
	
	/**
	 * All entity, device, request, version and lock state lives behind this provider. The
	 * controller keeps no per-request data in its own fields.
	 */
	@Resource
	protected IEntityProvider entityProvider;

	/**
	 * Used only by getEntity, to return pending tasks instead of the entity when the caller asks
	 * for them.
	 */
	@Resource
	protected ITodoProvider todoProvider;

	/**
	 * Used only for verifySign, which checks the opCode in createEntity, deviceAdd,
	 * deviceForceAdd, removeDevice, quitEntity, destroyEntity and deviceSyncWrapKey. The two
	 * request-creating endpoints and the read endpoints do not check an opCode.
	 */
	@Resource
	protected IOpenServiceProvider opCodeProvider;

	/**
	 * 根据SN列表和AppId获取Entity
	 * @param request
	 * @param snList
	 * @return
	 */
	@AopLog
	@RequestMapping(value = {"/api/v2/entities/id"}, consumes = "application/json", method = RequestMethod.POST)
	public Object getEntities(HttpServletRequest request,@RequestBody List<String> snList ){
		// The caller's appId goes to the provider along with the SN list, so the lookup is scoped
		// by both. No input validation or signature check happens on this read path.
		logger.info(format(request, null, null, "获取Entity列表"));
		return entityProvider.getEntitiesBySnAndAppId(snList, getAppID(request));
	}
	
	
	
	/**
	 * 	新建Entity
	 * @param request
	 * @param response
	 * @param req
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value = {"/api/v2/entities"}, consumes = "application/json", method = RequestMethod.POST)
	public void createEntity (
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody CreateEntityReq req) throws JSONException {
		// These values from the request are compared later against the signed SyncPubKey and
		// CellGroup contents, which ties the new entity to the calling card.
		String sn = getSN(request);//从密钥卡的请求头获取密钥卡的sn字段
		String appId = getAppID(request);//从密钥卡的请求头获取密钥卡的appId字段
		String chipId = getChipID(request);//从密钥卡的请求头获取密钥卡的ciD字段

		//校验必要字段并非空
		if(VerifyUtil.hasNull(req)){
			// Runs before any payload is dereferenced, since the steps below call getInfo on the
			// request's parts without further null checks.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}

		//SourceData>JSON
		SourceDataStruct cellGroup = req.getCellGroup();
		// The CellGroup info is parsed before its signature is verified because the opCode string
		// is built from its cgID. The opCode therefore binds the caller's sn to the specific
		// entity id being created.
		CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(cellGroup.getInfo(), CellGroupStruct.class);
//		 校验操作码
		if (!opCodeProvider.verifySign(getAppID(request), //
				OpCodeFactory.Coder().createEntity(sn, cellGroupStruct.getCgID()), //
				req.getOpCode())) {
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}

		//verify拿CellGroup和SyncPubK的进行验签，以SyncPubKey为中心进行验签
		//如果验证不通过就返回与密钥卡不匹配错误
		if(!verifyWithSN(req.getCellGroup())|| !verifyWithSN(req.getSyncPubKey())){
			// The CellGroup and the SyncPubKey must each carry a valid card signature. Failing
			// either one rejects the request with the same error.
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}

		//info对象解析
		SyncPubKey skPubKey = JsonMapper.alwaysMapper().fromJson(req.getSyncPubKey().getInfo(), SyncPubKey.class);

		//使用此公钥验证同步密钥
		if(!verifyWithSyncPubKData(req.getWrapKey(), skPubKey.getSkPub())||
			 !verifyWithSyncPubKData(req.getSyncPriKey(),skPubKey.getSkPub())){
			// The SyncPubKey was verified against the card, so its skPub serves as the anchor that
			// WrapKey and SyncPriKey must verify under. A failure on either one gives the same
			// error.
			renderError(response, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
			return;
		}

		//SN、ChipId、AppId不匹配的话
		if(!(sn.equals(skPubKey.getSn())&&
				chipId.equals(skPubKey.getCiD())&&
				appId.equals(skPubKey.getAppID())&&
				appId.equals(cellGroupStruct.getAppID())
				&&sn.equals(cellGroupStruct.getSn()))
			){

			// Reached when any of five equalities fails: the request's sn, chipId and appId must
			// equal the SyncPubKey's sn, CiD and AppID, and the request's appId and sn must also
			// equal the CellGroup's. Each compared pair is logged at debug level so a mismatch can
			// be traced.
			if(logger.isDebugEnabled()){
				logger.debug("sn[{}],skPubKey.getSn()[{}]",sn,skPubKey.getSn());
				logger.debug("chipId[{}],skPubKey.getCiD()[{}]",chipId,skPubKey.getCiD());
				logger.debug("appId[{}],skPubKey.getAppID()[{}]",appId,skPubKey.getAppID());
				logger.debug("appId[{}],cellGroupStruct.getAppID()[{}]",appId,cellGroupStruct.getAppID());
				logger.debug("sn[{}],cellGroupStruct.getSn()[{}]",sn,cellGroupStruct.getSn());
			}

			renderError(response, HttpError.SOURCE_DATA_ILLEGAL);
			return;
		}
		//校验版本号，如果不为0就返回版本不合法错误
		if(!ORIGIN_VERSION.equals(cellGroupStruct.getCgVer())||
				!ORIGIN_VERSION.equals(cellGroupStruct.getWkVer())){
			// A new entity must start at version "0" for both cgVer and wkVer. For example, a
			// CellGroup with cgVer "0" and wkVer "1" fails here. The comparison is on strings, so
			// "00" also fails.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
		// The duplicate check runs only after all signature and consistency checks. An existing
		// cgID for the same appId is refused before doCreateEntity is called.
		if(entityProvider.existEntity(getAppID(request), cellGroupStruct.getCgID())){
			renderError(response, HttpError.ENTITY_IS_EXIST);
			return;
		}
		//创建Entity
		entityProvider.doCreateEntity(
				req.getCellGroup(),
				req.getWrapKey(),
				req.getKekWrapKey(),
				req.getSyncPriKey(),
				req.getSyncPubKey()
		);
		// Logged only after doCreateEntity returns. On success this method writes nothing to the
		// response itself.
		logger.info(format(request, cellGroupStruct.getCgID(), null, "创建Entity"));

	}

	/**
	 * 	根据EntityIds批量获取设备
	 * @param request
	 * @return
	 */
	@AopLog
	@RequestMapping(value = {"/api/v2/entities/devices"}, consumes = "application/json", method = RequestMethod.POST)
	public Object getDevicies(HttpServletRequest request,@RequestBody List<String> entityIDs ){
		// Unlike the entity list above, this read neither logs nor validates input. It passes the
		// id list and the caller's appId straight to the provider.
		return entityProvider.getDevicesByEnityAndAppId(entityIDs, getAppID(request));
	}
	
	/**
	 * 	创建入群请求
	 * @param request
	 * @param response
	 * @param req
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value = {"/api/v2/entities/{entityID}/deviceAddRequest"}, consumes = "application/json", method = RequestMethod.POST)
	public Object createDeviceAddRequest(	HttpServletRequest request,
	                                  HttpServletResponse response,
			@PathVariable("entityID")String entityID,
	                                  @RequestBody CreateDeviceAddRequestReq req) throws JSONException {
		
		// These values from the request are compared later against the signed SyncPubKey and
		// ReqAddCellGroup fields.
		String sn = getSN(request);//从密钥卡的请求头获取密钥卡的sn字段
		String appId = getAppID(request);//从密钥卡的请求头获取密钥卡的appId字段
		String chipId = getChipID(request);//从密钥卡的请求头获取密钥卡的ciD字段
		// 必要字段非空的校验
		if(VerifyUtil.hasNull(req)){
			// Error paths here return the HttpError.handle result as the body, unlike the void
			// handlers, which call renderError.
			return HttpError.MISSING_REQUIRED_PARAMETERS.handle(response);
		}
		// The target entity must exist, and the calling card must not already belong to it. Both
		// checks run before any signature work.
		if(!entityProvider.existEntity(getAppID(request), entityID)){
			return HttpError.ENTITY_NOT_EXIST.handle(response);
		}
		if(entityProvider.existDevice(getAppID(request), getSN(request), entityID)){
			return HttpError.DEVICE_ALREADY_BINDING_ENTITY.handle(response);
		}
		// verify(ReqAddCellGroup, SyncPubK) - SyncPubKey
		if(!verifyWithSN(req.getReqAddCellGroup())|| !verifyWithSN(req.getSyncPubKey())){
			// The ReqAddCellGroup and the SyncPubKey must each verify against the card.
			return HttpError.VERIFY_WITH_CHIP_ERROR.handle(response);
		}
		//info对象解析
		SyncPubKey skPubKey = JsonMapper.alwaysMapper().fromJson(req.getSyncPubKey().getInfo(), SyncPubKey.class);
		//syncPriKey对象解析
		SourceDataStruct syncPriKey = req.getSyncPriKey();
		// 使用SyncPubK.skPub验证SyncPriK
		// SyncPriKey为传入的同步加密密钥的私钥（ECC私钥）。
		if(!verifyWithSyncPubKData(syncPriKey, skPubKey.getSkPub())){
			// Only the SyncPriKey is checked against skPub here, because a join request carries no
			// WrapKey.
			return HttpError.VERIFY_WITH_SYNCPUB_ERROR.handle(response);
		}
		// Parsed only after its signature passed, and then compared field by field with the
		// request and the SyncPubKey.
		ReqAddCellGroup reqAddCellGroup = JsonMapper.alwaysMapper().fromJson(req.getReqAddCellGroup().getInfo(), ReqAddCellGroup.class);
		// 检查条件: 请求头中的SN、芯片标识CiD、AppID与SyncPubKey及ReqAddCellGroup中
		// 对应的参数相匹配，满足一致性要求。
		// 如果不通过则返回源数据不合法错误。
		if(!(sn.equals(skPubKey.getSn())&&
				chipId.equals(skPubKey.getCiD())&&
				appId.equals(skPubKey.getAppID())&&
				appId.equals(reqAddCellGroup.getAppID())&&
				sn.equals(reqAddCellGroup.getSn()))){
			// Requires sn, chipId and appId to match the SyncPubKey, and appId and sn to match the
			// ReqAddCellGroup. The chip id is not compared with the ReqAddCellGroup.
			return HttpError.SOURCE_DATA_ILLEGAL.handle(response);
		}
		// delete request
		entityProvider.deleteDeviceAddRequestBySnAndEntity(getSN(request), getAppID(request), entityID);
		// save
		long index = entityProvider.doCreateDeviceAddRequest(req.getSyncPubKey(), req.getSyncPriKey(), req.getReqAddCellGroup());
		// Before saving, the card's earlier add request for this appId and entity is deleted, so a
		// repeated call does not leave the earlier request alongside the new one.
		logger.info(format(request, entityID, null, "要求加入Entity,请求标识【" + index + "】"));
		// The index is the whole response body. Another member card passes it to
		// getDeviceAddRequest to read the request, and then to deviceAdd as req.getIndex() to
		// approve it.
		return index;
	}
	
	/**
	 * 	获取请求入群信息,Note：入群请求后不进行有效期控制，不在此处校验，客户端进行有效性校验
	 * @param request
	 * @param response
	 * @param request_index
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value="/api/v2/entities/deviceAddRequest/{request_index}" ,consumes="application/json",method={RequestMethod.GET})
	public Object getDeviceAddRequest(
			HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable("request_index")String request_index) throws JSONException{
		// The response map holds two keys, "reqAddCellGroup" and "syncPubKey". Each value is a
		// signed payload parsed back from its stored JSON.
		Map<String, SourceDataStruct> result = new HashMap<String, SourceDataStruct>();
		GetDeviceAddReq bean = entityProvider.getRequestBeanByIndex(request_index);
		// An unknown index and an index stored under another appId produce the same error, so a
		// caller cannot tell which case applied. As the method comment says, no expiry is checked
		// here.
		if(bean == null || !getAppID(request).equals(bean.getAppId())){
			return HttpError.ADD_REQINDEX_NOT_EXIST.handle(response);
		} else {
			// Only the request and public-key payloads are returned. The stored strings are parsed
			// into SourceDataStruct so the client receives the original signed structures, not raw
			// text.
			result.put("reqAddCellGroup", JsonMapper.alwaysMapper().fromJson(bean.getReqData(), SourceDataStruct.class));
			result.put("syncPubKey", JsonMapper.alwaysMapper().fromJson(bean.getPubData(), SourceDataStruct.class));
			return result;
		}
		
	}
	
	/**
	 * 	获取Entity
	 * @param request
	 * @param response
	 * @param entityID
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value="/api/v2/entities/{entityID}/_search" ,consumes="application/json",method={RequestMethod.GET})
	public Object getEntity(
			HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable("entityID")String entityID,
			@RequestParam int todo) throws JSONException{

		if(!entityProvider.existEntity(getAppID(request), entityID)){
			return HttpError.ENTITY_NOT_EXIST.handle(response);
		}

		if(todo == 1){
			List<TodoStruct> todos = todoProvider.getMissionsByGetEntity(getSN(request), getAppID(request), entityID, true);
			// 存在待办
			if(todos.size()>0 ){
				GetEntityResp resp = new GetEntityResp();
				resp.setTodo(todos);
				return resp;
			}
		}

		logger.info(format(request, entityID, null, "获取Entity"));
		// The caller's sn goes along with the appId and entity id, so the provider can shape the
		// result for the requesting card.
		return entityProvider.getEntityInfos(getAppID(request), entityID, getSN(request));

	}
	
	/**
	 * 	新增设备
	 * @param request
	 * @param response
	 * @param req
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/deviceAdd"}, consumes="application/json",method={RequestMethod.PUT})
	public  void deviceAdd(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody DeviceAddReq req) throws JSONException{
		// Approves a pending add request identified by req.getIndex(). The caller here is an
		// existing member, not the card that asked to join.
		String appID = getAppID(request);
//		必要字段非空校验
		if (VerifyUtil.hasNull(req)) {
			// Checked before the CellGroup is dereferenced below.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}
//		verify(CellGroup, getAppID()) - <CellGroupStruct>
//		如果不通过则返回错误 与密钥卡不匹配。
		if(!verifyWithSN(req.getCellGroup())){
			// Only the CellGroup is verified against the card here. The synced wrap keys enter the
			// check below only through their versions.
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}
//		Json(CellGroup) = Entity结构
		CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(req.getCellGroup().getInfo(), CellGroupStruct.class);
//		请求标识已使用或不存在
		if(entityProvider.checkRequestByIndex(req.getIndex(), appID, req.getOpId()) || 
				!req.getOpId().equals(cellGroupStruct.getCgID()) ||
				!entityProvider.existDevice(appID, getSN(request), req.getOpId())){
			// The request is refused in three cases: checkRequestByIndex reports true, opId does
			// not equal the signed CellGroup's cgID, or the calling card is not already a member
			// of that entity.
			renderError(response, HttpError.DEVICE_OPERATE_ILLEGAL);
			return;
		}
		//验证SyncWrapKey版本的一致
		if(entityProvider.checkWrapKeyVersionIllegal(appID, cellGroupStruct.getCgID(),
				getMaxWrapKeyVersion(req.getSyncedWrapKey()))){
			// The highest wkVer among the submitted synced wrap keys is checked against the
			// entity's stored state. For example, versions "1", "3" and "2" are checked as 3.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
		//验证新密钥卡入群后或者群成员退群后，集合版本加1
		if(entityProvider.checkEntityVersionIllegal(appID, cellGroupStruct.getCgID(),
				Long.valueOf(cellGroupStruct.getCgVer()))){
			// cgVer is parsed with Long.valueOf, so a non-numeric value throws
			// NumberFormatException here instead of producing an error response.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
		//验证WrapKey的版本一致性
		if(entityProvider.checkEntityWrapkeyVersionIllegal(appID, cellGroupStruct.getCgID(),
				Long.valueOf(cellGroupStruct.getWkVer()))){
			// A third version check, this time on the CellGroup's own wkVer, passed as a long.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
		// 校验操作码
		String sn = entityProvider.getSnByIndex(req.getIndex());
		// The opCode binds three values: the approving card's sn from the request, the entity id,
		// and the requesting card's sn, which is read from the stored add request by its index.
		if (!opCodeProvider.verifySign(getAppID(request), //
				OpCodeFactory.Coder().addDevice(getSN(request), req.getOpId(), sn), //
				req.getOpCode())) {
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}
		//如果加锁成功
		if(entityProvider.lock(getAppID(request),cellGroupStruct.getCgID())){
			// The lock is taken only after every check above has passed. The finally block
			// releases it even if doAddDevice throws.
			try{
				entityProvider.doAddDevice(req.getCellGroup(), req.getSyncedWrapKey(), req.getIndex(), getSN(request));
			} finally {
				entityProvider.unlock(getAppID(request),cellGroupStruct.getCgID());
			}
			// Logged only when the add went through under the lock.
			logger.info(format(request, req.getOpId(), null, "通过请求标识【"+req.getIndex()+"】新增设备"));
		}else{
			// If the lock is refused, the same version error is returned as for the checks above,
			// and nothing is written.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
	}

	/**
	 * Returns the largest wkVer in the list, each parsed with Long.valueOf. An empty list yields
	 * 0, and because max starts at 0 a negative version never wins. For example, "2", "5" and "4"
	 * give 5. A non-numeric wkVer throws NumberFormatException, and a null list fails in the loop.
	 */
	private long getMaxWrapKeyVersion(List<SyncedWrapKey> syncedWrapKey) {
		long max = 0L;
		for(SyncedWrapKey wrapKey : syncedWrapKey){
			long ver = Long.valueOf(wrapKey.getWkVer());
			if(ver > max){
				max = ver;
			}
		}
		return max;
	}

	/**
	 * 设备强制加入群
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/{entityID}/deviceForceAdd"}, consumes="application/json",method={RequestMethod.PUT})
	public void deviceForceAdd(	HttpServletRequest request,HttpServletResponse response,
			@PathVariable("entityID")String entityID,
			@RequestBody DeviceForceAddReq req) throws JSONException{
//		必要字段非空校验
		if (VerifyUtil.hasNull(req)) {
			// Lets a card join an entity in a single call, without the request-and-approve steps,
			// provided it holds a valid opCode for that entity.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}
		// Read after the null check, unlike the handlers that read it first. The value is the same
		// either way.
		String appID = getAppID(request);
//		verify(CellGroup, getAppID()) - <CellGroupStruct>
//		如果不通过则返回错误 与密钥卡不匹配。
		if(!verifyWithSN(req.getCellGroup())|| !verifyWithSN(req.getSyncPubKey())){
			// Both the CellGroup and the SyncPubKey must verify against the calling card.
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}

		//info对象解析
		SyncPubKey skPubKey = JsonMapper.alwaysMapper().fromJson(req.getSyncPubKey().getInfo(), SyncPubKey.class);

		//使用验证同步加密密钥的密钥
		if(!verifyWithSyncPubKData(req.getWrapKey(), skPubKey.getSkPub())||
				 !verifyWithSyncPubKData(req.getSyncPriKey(), skPubKey.getSkPub())){
			// As in createEntity, the already verified skPub must verify both WrapKey and
			// SyncPriKey.
			renderError(response, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
			return;
		}
//		校验操作码
		if(!opCodeProvider.verifySign(getAppID(request), //
				OpCodeFactory.Coder().forceAddDevice(getSN(request), entityID), //
				req.getOpCode())){
			// The opCode here is built only from the caller's sn and the path entityID. It does
			// not depend on any stored request index.
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}
//		Entity不存在
		if(!entityProvider.existEntity(getAppID(request), entityID)){
			// Unlike createDeviceAddRequest, the existence and membership checks here run only
			// after the signature and opCode checks.
			renderError(response, HttpError.ENTITY_NOT_EXIST);
			return;
		}
//		密钥卡已存在集合
		if(entityProvider.existDevice(getAppID(request), getSN(request), entityID)){
			// A card that is already a member cannot force-add itself again.
			renderError(response, HttpError.DEVICE_ALREADY_BINDING_ENTITY);
			return;
		}
		// Both payloads are parsed only now, after their signatures passed.
		CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(req.getCellGroup().getInfo(), CellGroupStruct.class);
		WrapKey wrapKey = JsonMapper.alwaysMapper().fromJson(req.getWrapKey().getInfo(), WrapKey.class);
		// 集合标识、WrapKey版本或密钥卡标识不一致
		if(!(entityID.equals(req.getKekWrapKey().getCgID()) && 
				wrapKey.getWkVer().equals(req.getKekWrapKey().getWkVer()) &&
				wrapKey.getWkVer().equals(cellGroupStruct.getWkVer()) && 
				cellGroupStruct.getCgID().equals(entityID) &&
				skPubKey.getCiD().equals(getChipID(request)) && 
				skPubKey.getSn().equals(getSN(request)))){
			// The check requires several things. The KekWrapKey's cgID and the CellGroup's cgID
			// must both equal the path entityID. The WrapKey's wkVer must equal both the
			// KekWrapKey's and the CellGroup's wkVer. The SyncPubKey's CiD and sn must equal the
			// caller's chip id and sn.
			renderError(response, HttpError.SOURCE_DATA_ILLEGAL);
			return;
		}
		//如果加锁成功
		if(entityProvider.lock(getAppID(request),cellGroupStruct.getCgID())){
			// Both version checks run inside the lock. An early return from the try block still
			// runs the finally block, so the lock is released on every path.
			try{
				//验证WrapKey的版本一致性
				if(entityProvider.checkWrapKeyVersionIllegalByUpdate(appID, cellGroupStruct.getCgID(), 
						wrapKey.getWkVer())){
					// The ByUpdate form takes the wkVer string from the submitted WrapKey. The
					// plain form used by deviceAdd takes a computed long maximum instead.
					renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
					return;
				}
				//验证新密钥卡入群后或者群成员退群后，集合CellGroup版本加1
				if(entityProvider.checkEntityVersionIllegal(appID, cellGroupStruct.getCgID(), 
						Long.valueOf(cellGroupStruct.getCgVer()))){
					// The submitted cgVer is parsed and checked against the entity's stored
					// version. A non-numeric value throws NumberFormatException.
					renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
					return;
				}
				//保存
				entityProvider.doDeviceForceAdd(req.getCellGroup(),req.getKekWrapKey() ,req.getWrapKey(),
						req.getSyncPubKey(), req.getSyncPriKey(),req.getSyncedWrapKey());
				// Logged only after doDeviceForceAdd returns, while the lock is still held.
				logger.info(format(request, entityID, null, "强制登录关联Entity"));
			} finally {
				// Released on success, on either version error, and if the provider throws.
				entityProvider.unlock(getAppID(request),cellGroupStruct.getCgID());
			}
		}else{
			// A refused lock is reported as a version error, and nothing is changed.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
	}

	/**
	 * 	移除设备
	 * @param request
	 * @param response
	 * @param req
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/removeDevice"}, consumes="application/json",method={RequestMethod.PUT})
	public void removeDevice(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody RemoveDeviceReq req) throws JSONException{
		// Here sn is the card asking for the removal. The devices to remove come from
		// req.getDevices().
		String appID = getAppID(request);
		String sn = getSN(request);
		
//		必要字段非空校验
		if (VerifyUtil.hasNull(req)) {
			// Runs before the CellGroup, WrapKey and device list are dereferenced.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}
//		verify(CellGroup, getAppID()) - <CellGroupStruct>
//		如果不通过则返回错误 与密钥卡不匹配。
		if(!verifyWithSN(req.getCellGroup())){
			// Only the CellGroup is checked against the card at this point.
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}
//		使用同步公钥验证WrapKey
//		如果不通过则返回同步公钥验证错误。
		if(!verifyWithSyncPubK(req.getWrapKey(), appID, sn)){
			// This three-argument form takes appID and sn, not a key from the request, because no
			// SyncPubKey is submitted with a removal.
			renderError(response, HttpError.VERIFY_WITH_SYNCPUB_ERROR);
			return;
		}
//			Json(CellGroup) = Entity结构
		CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(req.getCellGroup().getInfo(), CellGroupStruct.class);
//		Json(WrapKey) = WrapKey 结构
		WrapKey wrapKey = JsonMapper.alwaysMapper().fromJson(req.getWrapKey().getInfo(), WrapKey.class);
		
		// The same list is turned into an array for the opCode, checked for membership, and passed
		// to deleteDevice.
		List<String> devices = req.getDevices();
		// 校验操作码
		if (!opCodeProvider.verifySign(getAppID(request), //
				OpCodeFactory.Coder().removeDevice(sn, cellGroupStruct.getCgID(), //
						devices.toArray(new String[devices.size()])), //
				req.getOpCode())) {
			// The opCode is built from the caller's sn, the cgID and every listed device sn, in
			// list order.
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}
//		校验要移除的Entity和密钥集合ID是否相同
//		如果不通过则返回错误 操作核实解密数据失败。
		if(!cellGroupStruct.getCgID().equals(req.getOpId())){
			// The signed CellGroup must describe the entity named by opId.
			renderError(response, HttpError.SOURCE_DATA_ILLEGAL);
			return;
		}

		if(!entityProvider.existEntity(appID, req.getOpId())){
			// Checked within the caller's appId.
			renderError(response, HttpError.ENTITY_NOT_EXIST);
			return;
		}
//			如果提交请求的密钥卡未加入移除密钥集合,返回错误 移除设备时集合中未找到相关数据。
		if(!entityProvider.existDevice(appID, sn, req.getOpId())){
			// Only a card that is a member may remove others from the entity.
			renderError(response, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
			return;
		}


//		如果移除最后一台密钥卡，返回错误。
		if(entityProvider.checkIsLastDevice(appID, req.getOpId())){
			// Refused whenever checkIsLastDevice reports true for the entity. This check comes
			// before any listed device is examined.
			renderError(response, HttpError.ENTITY_OPERATE_ILLEGAL);
			return;
		}
//		检查需要移除的设备，是否在集合中
//		如果不通过则返回错误 移除设备时集合中未找到相关数据。
		for (String dev : req.getDevices()) {
			// The first listed device that is not a member stops the request. Nothing has been
			// changed yet, and a device listed twice passes this check each time.
			if(!entityProvider.existDevice(appID, dev, req.getOpId())){
				renderError(response, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
				return;
			}
		}
		//如果加锁成功
		if(entityProvider.lock(getAppID(request),cellGroupStruct.getCgID())){
			try{
				//验证新密钥卡入群后或者群成员退群后，集合CellGroup版本加1
				if(entityProvider.checkEntityVersionIllegal(appID, cellGroupStruct.getCgID(), 
						Long.valueOf(cellGroupStruct.getCgVer()))){
					// Inside the lock, the submitted cgVer must pass the entity version check, and
					// a non-numeric value throws.
					renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
					return;
				}
				//验证WrapKey的版本一致性
				if(entityProvider.checkWrapKeyVersionIllegalByUpdate(appID, cellGroupStruct.getCgID(), 
						wrapKey.getWkVer())){
					// Uses the wkVer from the submitted WrapKey payload, which was verified
					// earlier against the sync key.
					renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
					return;
				}

				//将需要移除的密钥信息去除，并将通知信息保存至业务层
				entityProvider.deleteDevice(req.getDevices(),req.getCellGroup(),req.getKekWrapKey(),
						req.getWrapKey(),req.getSyncedWrapKey());
				// The device list is logged with the entity id only after deleteDevice returns.
				logger.info(format(request, req.getOpId(), null, "从Entity中移除设备【"+req.getDevices()+"】"));
			} finally {
				// Released whether the versions fail, deletion succeeds, or the provider throws.
				entityProvider.unlock(getAppID(request),cellGroupStruct.getCgID());
			}
		}else{
			// A refused lock returns a version error, and no device is removed.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
	}
	
	/**
	 * 	从Entity中主动退出，只要非最后一个设备就可以退出
	 * @param request
	 * @param response
	 * @param req
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/quit"}, consumes="application/json",method={RequestMethod.PUT})
	public void quitEntity(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody QuitEntityReq req) throws JSONException{
		// Here sn identifies the card that is leaving. The parsed QuitInfo must name the same
		// card.
		String appID = getAppID(request);
		String sn = getSN(request);
//		必要字段非空校验
		if(VerifyUtil.hasNull(req.getQuitInfo())){
			// Only the QuitInfo payload is null-checked here. The parsed QuitInfo fields are
			// checked separately below.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}
//		（QuitRequest.QuitInfo）verify(getAppID()) - quitInfo
//		如果不通过则返回错误 与密钥卡不匹配。
		if(!verifyWithSN(req.getQuitInfo())){
			// QuitInfo and CellGroup each need a valid card signature, and they are checked one
			// after the other with the same error.
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}
		// verify(CellGroup, getAppID()) - <CellGroupStruct>
//		如果不通过则返回错误 与密钥卡不匹配。
		if(!verifyWithSN(req.getCellGroup())){
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}
//		校验操作码
		if (!opCodeProvider.verifySign(getAppID(request), //
				OpCodeFactory.Coder().quitEntity(sn, req.getOpId()), //
				req.getOpCode())) {
			// The opCode binds the caller's sn to the opId entity.
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}
//			Json(CellGroup) = Entity结构
		CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(req.getCellGroup().getInfo(), CellGroupStruct.class);
//			Json(QuitInfo) = QuitInfo struct
		QuitInfo quitInfo = JsonMapper.alwaysMapper().fromJson(req.getQuitInfo().getInfo(), QuitInfo.class);
		// Null fields: 	<CellGroupID, Type ,IDInfo.ID> for quit entity
		if(VerifyUtil.hasNull(quitInfo)){
			// The parsed struct gets its own null check because its fields are compared with
			// equals right after.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}
//			该签名数据的持有人标识、AppID、CellGroupID与集合操作相关源数据中，标注的集合不一致，
//			返回错误 操作核实解密数据失败。
		if(!(cellGroupStruct.getCgID().equals(req.getOpId())&& 
				quitInfo.getCgID().equals(req.getOpId()) && 
				quitInfo.getAppID().equals(appID) && 
				quitInfo.getType().equals(Constants.TYPE_QUIT_CELLGROUP) &&
				quitInfo.getId().equals(sn))){
			// The CellGroup and the QuitInfo must both name opId. QuitInfo's appID must equal the
			// caller's appId, its type must be Constants.TYPE_QUIT_CELLGROUP, and its id must
			// equal the caller's sn, so a card can only quit on its own behalf.
			renderError(response, HttpError.SOURCE_DATA_ILLEGAL);
			return;
		}
		if(!entityProvider.existEntity(appID, req.getOpId())){
			// Checked within the caller's appId.
			renderError(response, HttpError.ENTITY_NOT_EXIST);
			return;
		}
//			如果提交请求的密钥卡不在集合中，则会返回错误 移除设备时集合中未找到相关数据。
		if(!entityProvider.existDevice(appID, sn, req.getOpId())){
			// A card that is not a member has nothing to quit from.
			renderError(response, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
			return;
		}
//		如果该移除操作会导致最后一台密钥卡被移除，则返回错误 该移除操作不合法。
		if(entityProvider.checkIsLastDevice(appID, req.getOpId())){
			// The same last-device rule as removeDevice: a quit is refused when checkIsLastDevice
			// reports true, so an entity is never emptied this way.
			renderError(response, HttpError.ENTITY_OPERATE_ILLEGAL);
			return;
		}
		//如果加锁成功
		if(entityProvider.lock(getAppID(request),cellGroupStruct.getCgID())){
			// Version checks and doQuit run under the lock. Early returns still release it through
			// the finally block.
			try{
				//验证新密钥卡入群后或者群成员退群后，集合CellGroup版本加1
				if(entityProvider.checkEntityVersionIllegal(appID, cellGroupStruct.getCgID(), 
						Long.valueOf(cellGroupStruct.getCgVer()))){
					// cgVer is parsed as a long and checked against the stored entity version.
					renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
					return;
				}
				//验证WrapKey的版本一致性
				if(entityProvider.checkWrapKeyVersionIllegalByUpdate(appID, cellGroupStruct.getCgID(), 
						cellGroupStruct.getWkVer())){
					// The wkVer comes from the CellGroup here, because a quit carries no WrapKey
					// payload.
					renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
					return;
				}
				//将需要移除的密钥信息去除，并将通知信息保存至业务层
				entityProvider.doQuit(req.getCellGroup(),req.getQuitInfo());
				// Logged only after doQuit returns.
				logger.info(format(request, req.getOpId(), null, "从Entity中主动退出"));
			} finally {
				// Released on every path out of the try block.
				entityProvider.unlock(getAppID(request),cellGroupStruct.getCgID());
			}
		}else{
			// A refused lock returns a version error, and the card stays in the entity.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
	}
	
	/**
	 * 	销毁Entity
	 * @param request
	 * @param response
	 * @param req
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/destroy"}, consumes="application/json",method={RequestMethod.PUT})
	public void destroyEntity(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody DestroyEntityReq req) throws JSONException{
//		必要字段非空校验
		if(VerifyUtil.hasNull(req.getDestroyInfo())){
			// Only the DestroyInfo payload is required here.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}
//		（DestroyInfo）verify(getAppID()) 
//		如果不通过则返回错误 与密钥卡不匹配。
		if(!verifyWithSN(req.getDestroyInfo())){
			// The DestroyInfo must verify against the calling card.
			renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
			return;
		}
//	校验操作码
		if(!opCodeProvider.verifySign(getAppID(request),
				OpCodeFactory.Coder().destroyEntity(getSN(request), req.getOpId()),
				req.getOpCode())){
			// The opCode binds the caller's sn to opId. It is checked before DestroyInfo is
			// parsed.
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}
		// Read after the opCode check and used for the checks and the provider call below.
		String appID = getAppID(request);
		String sn = getSN(request);
//		Json(DestroyInfo) = DestroyInfo结构
		DestroyInfo destroyInfo = JsonMapper.alwaysMapper().fromJson(req.getDestroyInfo().getInfo(), DestroyInfo.class);
//			检查条件: 该签名数据的标识、AppID、类型与集合操作相关源数据不一致，
//			返回错误 操作核实解密数据失败。
		if(!(destroyInfo.getId().equals(req.getOpId())&& 
				destroyInfo.getAppID().equals(appID)&&
				destroyInfo.getType().equals("C"))){
			// DestroyInfo's id must equal opId, its appID must equal the caller's appId, and its
			// type must be the literal "C".
			renderError(response, HttpError.SOURCE_DATA_ILLEGAL);
			return;
		}
		if(!entityProvider.existEntity(appID, req.getOpId())){
			// Checked within the caller's appId.
			renderError(response, HttpError.ENTITY_NOT_EXIST);
			return;
		}
//			如果提交请求的密钥卡不在集合中，则会返回错误 移除设备时集合中未找到相关数据。
		if(!entityProvider.existDevice(appID, sn, req.getOpId())){
			// Only a member card may destroy the entity.
			renderError(response, HttpError.OPERATE_DEVICE_NOT_IN_ENTITY);
			return;
		}
//			如果Entity中还包含其他设备成员，则返回错误 集群销毁失败，请删除集群所有成员再进行操作。
		if(!entityProvider.checkIsLastDevice(appID, req.getOpId())){
			// This is the reverse of remove and quit: destroying is allowed only when
			// checkIsLastDevice reports true, meaning the caller is the remaining device.
			renderError(response, HttpError.ENTITY_CAN_NOT_DESTROY);
			return;
		}
		// Runs without entityProvider.lock, unlike the handlers that change membership.
		entityProvider.doDestroy(req.getDestroyInfo(),appID,req.getOpId(),sn);
		logger.info(format(request, req.getOpId(), null, "销毁Entity"));
	}
	
	
	/**
	 * 	获取Entity同步公私钥对
	 * @param request
	 * @param response
	 * @param entityId
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value="/api/v2/entities/{entityID}/syncPair" ,consumes="application/json",method={RequestMethod.GET})
	public Object getSyncPair(HttpServletRequest request,HttpServletResponse response,@PathVariable("entityID")String entityId) throws JSONException{
		// The caller's sn goes along with appId and entity id. A null result from the provider is
		// turned into SYNC_PAIR_NOT_EXIST.
		GetSyncPairResp resp = entityProvider.getSyncPairByEntityAndAppId(getAppID(request), entityId, getSN(request));
		if (resp != null) {
			logger.info(format(request, entityId, null, "获取Entity公私钥对"));
			return resp;
		} else {
			return HttpError.SYNC_PAIR_NOT_EXIST.handle(response);
		}
	}
	
	/**
	 * 	批量获取EntityInfo
	 * @param request
	 * @param response
	 * @param entityIds
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value="/api/v2/entities/getAll" ,consumes="application/json",method={RequestMethod.POST})
	public Object getEntities(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody List<String> entityIds) throws JSONException {
		// This overload shares its name with the SN-based lookup but is mapped to a different
		// path. Only a null list gives ENTITY_NOT_EXIST, and an empty list is returned as it is.
		List<SourceDataStruct> entities = entityProvider.getEntitiesByEntityIdAndAppId(entityIds, getAppID(request));
		if (entities != null) {
			// The id list's toString() stands in for the entity id in the log line.
			logger.info(format(request, entityIds.toString(), null, "获取Entity公私钥对"));
			return entities;
		} else {
			return HttpError.ENTITY_NOT_EXIST.handle(response);
		}

	}
	/**
	 * 	创建同步WrapKey的请求
	 * @param request
	 * @param response
	 * @param entityID
	 * @param req
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/{entityID}/syncWrapKeyRequest"}, consumes="application/json",method={RequestMethod.POST})
	public Object createDeviceSyncKeyRequest(	HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable("entityID") String entityID,
			@RequestBody SourceDataStruct req) throws JSONException {

		// These values from the request must match the fields signed inside the ReqSyncWrapKey
		// body.
		String sn = getSN(request);//从密钥卡的请求头获取密钥卡的sn字段
		String appId = getAppID(request);//从密钥卡的请求头获取密钥卡的appId字段
		String chipId = getChipID(request);//从密钥卡的请求头获取密钥卡的ciD字段
		// 必要字段非空的校验
		if(VerifyUtil.hasNull(req)){
			// The body itself is the signed payload, so the null check runs on it directly.
			return HttpError.MISSING_REQUIRED_PARAMETERS.handle(response);
		}
		
		// verify(SyncPubKey - req) - ReqSyncWrapKey
		if(!verifyWithSyncPubK(req, appId, sn)){
			// Verified with the three-argument form, which takes the caller's appId and sn,
			// because the body carries no separate public key.
			return HttpError.VERIFY_WITH_SYNCPUB_ERROR.handle(response);
		}
		//源数据中信息与请求头中信息不匹配。
		ReqSyncWrapKey reqSyncWrapKey = JsonMapper.alwaysMapper().fromJson(req.getInfo(), ReqSyncWrapKey.class);
		// The check requires four matches: sn, appId and chip id against the request, and cgID
		// against the path entityID.
		if(!(sn.equals(reqSyncWrapKey.getSn())&&
				appId.equals(reqSyncWrapKey.getAppID())&&
				entityID.equals(reqSyncWrapKey.getCgID()) &&
				chipId .equals(reqSyncWrapKey.getCiD()))){
			return HttpError.HEAD_PARAM_NOT_MATCH_SOURCE.handle(response);
		}
		// 如果Entity不存在，则返回错误
		if(!entityProvider.existEntity(appId, entityID)){
			// Checked only after the signature and identity match have passed.
			return HttpError.ENTITY_NOT_EXIST.handle(response);
		}
		//	如果提交同步请求密钥卡，非强制入群，则不能发起同步，返回还未成功进行设备强制加入集合的密钥卡无法进行WrapKey同步。
		if(!entityProvider.existForceAddDevice(appId, sn, entityID)){
			// Only a card recorded as joined through a forced add may open a sync request.
			return HttpError.DEVICE_NOT_FORCE_ADD.handle(response);
		}
		//如果提交同步SyncPubKey不一致，则返回设备操作不合法错误。
		if(!entityProvider.verifySyncPub(reqSyncWrapKey)){
			// The provider checks the sync public key named in the parsed request. A mismatch is
			// reported as an illegal device operation.
			return HttpError.DEVICE_OPERATE_ILLEGAL.handle(response);
		}
		// delete request
		entityProvider.deleteDeviceSyncWkRequestBySnAndEntity(sn, appId, entityID);
		// The card's previous sync request for this entity was deleted just before, so saving
		// creates a new index instead of keeping two.
		long index = entityProvider.doCreateDeviceSyncWkRequest(req);
		logger.info(format(request, entityID, null, "同步Entity Wrapkey,请求标识【" + index + "】"));
		// The index is the response body. A member passes it to getDeviceSyncKeyRequest to read
		// the request, and to deviceSyncWrapKey to complete it.
		return index;
		
	}
	
	/**
	 * 	获取同步WrapKey请求,Note：请求后不进行有效期控制，不在此处校验，客户端进行有效性校验
	 * @param request
	 * @param response
	 * @param request_index
	 * @return
	 * @throws JSONException
	 */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/syncWrapKeyRequest/{request_index}"}, consumes="application/json",method={RequestMethod.GET})
	public Object getDeviceSyncKeyRequest(
			HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable("request_index") String request_index
			) throws JSONException{
		// The stored request is a JSON string holding the signed SourceDataStruct.
		String requestInfo = entityProvider.getSyncWkRequestByIndex(request_index);
		
		// StringUtils.isBlank treats null, empty and whitespace-only strings alike, so each of
		// these means an unknown index.
		if(StringUtils.isBlank(requestInfo)){
			return HttpError.SYNC_REQINDEX_NOT_EXIST.handle(response);
		}
		// A null parse result is carried into the null check below instead of being dereferenced.
		SourceDataStruct data = JsonMapper.alwaysMapper().fromJson(requestInfo, SourceDataStruct.class);
		ReqSyncWrapKey reqSyncWrapKey = data == null ? null
				: JsonMapper.alwaysMapper().fromJson(data.getInfo(), ReqSyncWrapKey.class);
		// A missing request and a request from another appId produce the same error, so an index
		// from another app is never revealed.
		if(reqSyncWrapKey == null || !getAppID(request).equals(reqSyncWrapKey.getAppID())){
			return HttpError.SYNC_REQINDEX_NOT_EXIST.handle(response);
		}
		// Returns the stored signed payload unchanged, not the parsed struct, so the client can
		// verify it itself.
		return data;
	}

	/**
	 * 同步WrapKey
	 * @param request
	 * @param response
	 * @param req
	 * @throws JSONException
     */
	@AopLog
	@RequestMapping(value={"/api/v2/entities/syncWrapKey"}, consumes="application/json",method={RequestMethod.PUT})
	public  void deviceSyncWrapKey(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestBody DeviceSyncWKReq req) throws JSONException{
		// Completes a sync request identified by req.getIndex(). The caller is a member card
		// serving the request.
		String appID = getAppID(request);
//		必要字段非空校验
		if (VerifyUtil.hasNull(req)) {
			// Runs before any part of the request is used.
			renderError(response, HttpError.MISSING_REQUIRED_PARAMETERS);
			return;
		}

//		verify(CellGroup, getAppID()) - <CellGroupStruct>
//		如果不通过则返回错误 与密钥卡不匹配。

		if(req.getCellGroup() != null){
			// The CellGroup is optional here. When present it must verify against the card and
			// pass the cgVer check. When absent, both checks are skipped.
			if(!verifyWithSN(req.getCellGroup())){
				renderError(response, HttpError.VERIFY_WITH_CHIP_ERROR);
				return;
			}
			// Parsed only after its signature passed.
			CellGroupStruct cellGroupStruct = JsonMapper.alwaysMapper().fromJson(req.getCellGroup().getInfo(), CellGroupStruct.class);
			//验证新密钥卡入群后或者群成员退群后，集合CellGroup版本加1
			if(entityProvider.checkEntityVersionIllegal(appID, cellGroupStruct.getCgID(), 
					Long.valueOf(cellGroupStruct.getCgVer()))){
				// A non-numeric cgVer throws NumberFormatException instead of returning an error.
				renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
				return;
			}
		}
		
		// Refused when checkSyncWkRequestByIndex reports true for the index, appId and opId. The
		// second condition requires the serving card to be a member of opId.
		if(entityProvider.checkSyncWkRequestByIndex(req.getIndex(), appID, req.getOpId()) || 
				//判断当前设备是否在集合中
				 !entityProvider.existDevice(appID, getSN(request), req.getOpId())
				){
			renderError(response, HttpError.DEVICE_OPERATE_ILLEGAL);
			return;
		}
		//验证WrapKey版本
		if (entityProvider.checkWrapKeyVersionIllegal(appID, req.getOpId(), getMaxWrapKeyVersion(req.getSyncedWrapKey()))) {
			// As in deviceAdd, the highest submitted wkVer is checked. For example, versions "3"
			// and "4" are checked as 4.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
		// The requesting card's sn comes from the stored sync request and becomes the third value
		// in the opCode.
		String sn = entityProvider.getSnBySyncIndex(req.getIndex());
		//如果加锁失败
		if(!entityProvider.lock(getAppID(request),req.getOpId())){
			// A refused lock is reported as a version error before the opCode is checked.
			renderError(response, HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION);
			return;
		}
		// 校验操作码
		if (!opCodeProvider.verifySign(getAppID(request), //
				OpCodeFactory.Coder().syncSecPower(getSN(request), req.getOpId(), sn), //
				req.getOpCode())) {
			// 已加锁，返回前释放
			entityProvider.unlock(getAppID(request),req.getOpId());
			// Only reached after the unlock above.
			renderError(response, HttpError.ILLEGAL_OP_CODE);
			return;
		}
		// The finally block releases the lock even if doSyncWrapKey throws.
		try {
			entityProvider.doSyncWrapKey(req, appID, getSN(request), sn);
		} finally {
			entityProvider.unlock(getAppID(request),req.getOpId());
		}
		// Logged after the unlock, and only when doSyncWrapKey returned normally.
		logger.info(format(request, req.getOpId(), null, "通过同步WrapKey请求标识【"+req.getIndex()+"】同步WrapKey"));

	}
}
