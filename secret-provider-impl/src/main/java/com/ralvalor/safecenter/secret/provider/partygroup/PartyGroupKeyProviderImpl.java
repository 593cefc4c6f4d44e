/*
 * Serves party-group keys (PGK) and their wrapped forms for an entity's device, joining several
 * DAOs. The main method resolves the entity's cell group and the device for the given serial, then
 * picks one of three modes from the requested version: the latest wrapped key, every wrapped
 * version that has a matching PGK, or one specific version. A device may receive a wrapped key
 * only when the wrap-key version falls inside its start/end range. A separate path reads already
 * unwrapped keys from the synced-PGK DAO, mapping the "new" sentinel version to the party group's
 * current PGK version.
 */
package com.ralvalor.safecenter.secret.provider.partygroup;

import com.ralvalor.safecenter.secret.DataNotFoundException;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.dao.DeviceDao;
import com.ralvalor.safecenter.secret.dao.EntityDao;
import com.ralvalor.safecenter.secret.dao.PartyGroupDao;
import com.ralvalor.safecenter.secret.dao.SyncedPgkDao;
import com.ralvalor.safecenter.secret.dao.TPgkDao;
import com.ralvalor.safecenter.secret.dao.WrapPgkDao;
import com.ralvalor.safecenter.secret.model.TCellGroup;
import com.ralvalor.safecenter.secret.model.TDevice;
import com.ralvalor.safecenter.secret.model.TPartyGroup;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.SyncPGKComplex;
import com.ralvalor.safecenter.secret.provider.partygroup.bean.response.WrapedPartyGroupKeyBean;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.WrapedPgKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Component;

@Component
public class PartyGroupKeyProviderImpl extends AbstractProvider implements IPartyGroupKeyProvider {

    @Resource
    private TPgkDao pgkDao;

    @Resource
    private WrapPgkDao wrapPgkDao;

    @Resource
    private EntityDao entityDao;

    @Resource
    private DeviceDao deviceDao;

    @Resource
    private PartyGroupDao partyGroupDao;

    @Resource
    private SyncedPgkDao syncedPgkDao;

    @Override
    public Map<Long, WrapedPgKey> getWrapedPGKData(String partyGroupID, Long cellGroupID) {
        return wrapPgkDao.getWrapedPGKData(partyGroupID, cellGroupID);
    }

    @Override
    public Map<Long, String> getPGKDatas(String partyGroupID) {
        return pgkDao.getPGKDatas(partyGroupID);
    }

    @Override
    public String getLatestPGKData(String partyGroupID) throws DataNotFoundException {
        // The DAO signals "no row" with EmptyResultDataAccessException, which is logged and turned
        // into this layer's DataNotFoundException.
        try {
            return pgkDao.getLatestPGKData(partyGroupID);
        } catch (EmptyResultDataAccessException e) {
            logger.error("未找到共享圈【{}】最新版本的PartyGroupKey元数据", partyGroupID);
            throw new DataNotFoundException();
        }
    }

    @Override
    public List<WrapedPartyGroupKeyBean> getWrapedPgKeyDatas(String partyGroupID, String entityID, Long partyGroupKeyVersion, String appID, String sn) throws DataNotFoundException {
        List<WrapedPartyGroupKeyBean> result = new ArrayList<>();
        // The cell group's id is the key that wrapped PGKs are stored under; a missing entity/app
        // pair yields an empty list, not an exception.
        TCellGroup cg = entityDao.getByEntityIDAppId(entityID, appID);
        if (cg == null) {
            logger.error("未找到entity【{}】 appID【{}】", entityID, appID);
            return result;
        }
        long cellGroupID = cg.getId();

        // The device row supplies the start and end range used by accessAble; a device not found
        // gives an empty list.
        TDevice device = deviceDao.findByEntityIdAndSN(entityID, sn, appID);
        if (device == null) {
            logger.error("未找到entity【{}】 appID【{}】,【{}】", entityID, appID, sn);
            return result;
        }
        // The version is unboxed here, so a null version throws; the two sentinel constants select
        // the latest-version and all-versions modes.
        if (partyGroupKeyVersion.longValue() == Constants.TYPE_NEW_WRAPPGKEY_VERSION.longValue()) {
            /**
             * 新版本接口,获取当前最新版本.
             */
            WrapedPgKey wrapPgk;
            try {
                // No wrapped key for this cell group gives an empty list rather than
                // DataNotFoundException.
                wrapPgk = wrapPgkDao.getLatestWrapedPGKData(partyGroupID, cellGroupID);
            } catch (EmptyResultDataAccessException e) {
                logger.error("未找到使用同步圈【{}】封装密钥保护的共享圈【{}】最新版本的PartyGroupKey元数据", entityID, partyGroupID);
                return result;
            }
            // The PGK is fetched before the access check, so a missing latest PGK throws even when
            // the device would be refused.
            String pgk = getLatestPGKData(partyGroupID);
            // Out-of-range devices get an empty list, with no error.
            if (accessAble(wrapPgk, device)) {
                result.add(new WrapedPartyGroupKeyBean(SourceDataStruct.fromJsonStr(pgk), wrapPgk));
            }
        } else if (partyGroupKeyVersion.longValue() == Constants.TYPE_ALL_WRAPPGKEY_VERSION.longValue()) {
            /**
             * 新版本接口, 获取实体现在能访问到的全部版本
             */
            Map<Long, WrapedPgKey> wrapPgkData = wrapPgkDao.getWrapedPGKData(partyGroupID, cellGroupID);
            // Both maps are keyed by PGK version, which lets each wrapped version be paired with
            // its PGK.
            Map<Long, String> pgkData = getPGKDatas(partyGroupID);
            /**
             * 验证当前版本的共享密钥是否存在
             */
            Iterator<Entry<Long, WrapedPgKey>> iter = wrapPgkData.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Long, WrapedPgKey> entry = iter.next();
                // A wrapped version with no PGK entry is logged and skipped, so the result holds
                // only complete pairs that pass the range check.
                if (!pgkData.containsKey(entry.getKey())) {
                    logger.error("Not Found wrapedPgkData v{} by entity{} partygroup{}", entry.getKey(), entityID, partyGroupID);
                    continue;
                }
                if (accessAble(entry.getValue(), device)) {
                    result.add(new WrapedPartyGroupKeyBean(SourceDataStruct.fromJsonStr(pgkData.get(entry.getKey())), entry.getValue()));
                }
            }

        } else {
            /**
             * 获取指定版本
             */
            WrapedPgKey wrapPgk;
            try {
                // Access is checked before the PGK lookup, so a refused device never triggers the
                // DataNotFoundException below.
                wrapPgk = wrapPgkDao.getWrapedPGKData(partyGroupID, cellGroupID, partyGroupKeyVersion);
                if (!accessAble(wrapPgk, device)) {
                    return result;
                }
            } catch (EmptyResultDataAccessException e) {
                logger.error("未找到使用同步圈【{}】封装密钥保护的共享圈【{}】的指定版本【{}】的PartyGroupKey元数据", entityID, partyGroupID, partyGroupKeyVersion);
                return result;
            }
            String pgk;
            try {
                // Here a missing PGK is an error, while a missing wrapped key above only yields an
                // empty list.
                pgk = pgkDao.getPGKDataByVersion(partyGroupID, partyGroupKeyVersion);
            } catch (EmptyResultDataAccessException e) {
                logger.error("未找到共享圈【{}】指定版本【{}】版本的PartyGroupKey元数据", partyGroupID, partyGroupKeyVersion);
                throw new DataNotFoundException();
            }
            result.add(new WrapedPartyGroupKeyBean(SourceDataStruct.fromJsonStr(pgk), wrapPgk));
        }
        return result;
    }


    /**
     * Decides whether a device's wrap-key range covers this wrapped key's wrap-key version.
     */
    private boolean accessAble(WrapedPgKey wrapPgk, TDevice device) {
        // An end of -1 means no upper bound. With start 3 and end -1, version 5 passes; with start
        // 3 and end 4, version 5 fails.
        if (Long.valueOf(wrapPgk.getWkVer()) >= device.getStart() && device.getEnd() == -1) {
            return true;
        }else if(Long.valueOf(wrapPgk.getWkVer()) >= device.getStart() && Long.valueOf(wrapPgk.getWkVer()) <= device.getEnd()){
            return true;
        }
        return false;
    }


    @Override
    public List<SyncPGKComplex> getUnwrapedPGK(String appID, String sn, String entityID, String partyGroupID, Long partyGroupKeyVersion) {
        List<SyncPGKComplex> syncedPgKeyList = new ArrayList<>();
        TCellGroup tcg = entityDao.getByEntityIDAppId(entityID, appID);
        if (tcg == null) {
            return syncedPgKeyList;
        }
        // Objects.equals tolerates a null version, which then falls through to the plain lookup
        // below.
        if (Objects.equals(partyGroupKeyVersion, Constants.TYPE_NEW_WRAPPGKEY_VERSION)) {
            TPartyGroup partyGroup = partyGroupDao.queryByPartyGroupId(partyGroupID);
            if (partyGroup == null) return syncedPgKeyList;
            // The "new" sentinel is replaced by the party group's stored PGK version; an unknown
            // party group yields an empty list.
            syncedPgKeyList = syncedPgkDao.getUnwrapedPGK(appID, sn, tcg.getId(), partyGroupID, partyGroup.getPgkVersion());
        } else {
            // Any other version, including null, is passed to the DAO as given.
            syncedPgKeyList = syncedPgkDao.getUnwrapedPGK(appID, sn, tcg.getId(), partyGroupID, partyGroupKeyVersion);
        }
        return syncedPgKeyList;
    }

    @Override
    public Long getLastedPgkVersion(String partyGroupID) {
        // Only the map's keys are used; the method returns whichever key the key set yields first.
        Map<Long, Long> pgkVerion = partyGroupDao.getLaestVerAndPgkVer(partyGroupID);
        Long[] versions = new Long[pgkVerion.keySet().size()];
        pgkVerion.keySet().toArray(versions);
        // An empty map gives a zero-length array, so this index throws
        // ArrayIndexOutOfBoundsException.
        return versions[0];
    }

}
