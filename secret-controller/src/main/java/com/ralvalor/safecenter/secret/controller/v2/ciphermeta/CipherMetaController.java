/*
 * Stores and returns cipher metadata records. An upload must pass a signature check against the
 * app's sync public key, and the appID in its JSON info must equal the request's. The chip must
 * belong to at least one Entity in that app, and one of those Entities must be a member of the
 * PartyGroup named by pgID; only then is the record saved and its new index returned. Retrieval
 * fetches the stored string by numeric ID and converts it back into a struct.
 */
package com.ralvalor.safecenter.secret.controller.v2.ciphermeta;

import com.ralvalor.log.analysis.aop.annoation.AopLog;
import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.controller.AbstractController;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.provider.cellgroup.IEntityProvider;
import com.ralvalor.safecenter.secret.provider.ciphermeta.ICipherMetaProvider;
import com.ralvalor.safecenter.secret.provider.partygroup.IPartyGroupProvider;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CipherMetaController extends AbstractController {

    @Resource
    private ICipherMetaProvider provider;

    @Resource
    private IEntityProvider entityProvider;

    @Resource
    private IPartyGroupProvider partyGroupProvider;

    @AopLog
    @RequestMapping(value = "/api/v2/cipherMetas", consumes = MediaType.APPLICATION_JSON_VALUE,
            method = RequestMethod.POST)
    public Object uploadCipherMeta(HttpServletRequest request,
                                   HttpServletResponse resp,
                                   @RequestBody(required = true) SourceDataStruct sourceData) throws JSONException {
        if (VerifyUtil.hasNull(sourceData)) {
            return HttpError.MISSING_REQUIRED_PARAMETERS.handle(resp);
        }
        // The app ID and chip serial come from the request through base-class helpers and feed
        // both the signature check and the membership lookups below.
        String appID = getAppID(request);
        String sn = getSN(request);

        if (!verifyWithSyncPubK(sourceData, appID, sn)) {
            return HttpError.VERIFY_WITH_SYNCPUB_ERROR.handle(resp);
        }

        Map<String, Object> map = JsonMapper.alwaysMapper().fromJson(
                sourceData.getInfo(), HashMap.class);

        String pgID = (String) map.get("pgID");
        String currAppID = (String) map.get("appID");
        // An absent appID in the metadata also fails this test, since equals returns false for
        // null, and is reported as ILLEGAL_REQUEST_PARAMETER.
        if (!appID.equals(currAppID)) {
            logger.error("请求参数中 应用ID【{}】 与元数据中应用ID【{}】不一致", appID, currAppID);
            return HttpError.ILLEGAL_REQUEST_PARAMETER.handle(resp);
        }
        List<String> cgids = this.entityProvider.queryEntityIDs(currAppID, sn);
        if (null == cgids || cgids.isEmpty()) {
            logger.error("芯片【{}】在应用【{}】中不属于任何Entity", sn, appID);
            return HttpError.OPERATE_DEVICE_NOT_IN_ENTITY.handle(resp);
        }

        List<String> pcgIDs = this.partyGroupProvider.queryEntityIDsByPartyGroupID(pgID);

        // Example: the chip's Entities are [E1, E2] and the PartyGroup's members are [E2, E3]. E1
        // is skipped and E2 matches, so the record is saved once and its index returned. A null or
        // empty member list skips the loop entirely.
        if (null != pcgIDs && !pcgIDs.isEmpty()) {
            for (String entityID : cgids) {
                if (pcgIDs.contains(entityID)) {
                    // The whole struct's toString() is stored, not just info, and the early return
                    // means at most one save per request.
                    long index = this.provider.saveCipherMeta(sourceData.toString());
                    logger.info(format(request, entityID, pgID, "上传密文元数据【" + index + "】"));
                    return index;
                }
            }
        }
        logger.error("芯片【{}】在应用【{}】中所属的Entity不是PartyGroup【{}】的成员", sn, appID, pgID);
        return HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP.handle(resp);
    }

    @AopLog
    @RequestMapping(value = "/api/v2/cipherMetas/{id}", method = RequestMethod.GET)
    public Object getCipherMeta(HttpServletRequest request,
                                HttpServletResponse resp,
                                @PathVariable("id") Long cipherMetaID) {
        String cipherMetaData = this.provider.get(cipherMetaID);
        // Null, empty or whitespace-only stored data is reported as META_NOT_EXIST.
        if (StrKit.isBlank(cipherMetaData)) {
            return HttpError.META_NOT_EXIST.handle(resp);
        }
        // No Entity or PartyGroup is resolved on this path, so both are logged as null.
        logger.info(format(request, null, null, "获取密文元数据【" + cipherMetaID + "】"));
        return convertToStruct(cipherMetaData);
    }

}
