/*
 * Stores and looks up KEK records keyed by a device serial number through the KEK DAO, and checks
 * the device DAO before any read. Each record's data column holds the JSON of a SourceDataStruct,
 * which getKekBySn parses back and saveKek writes from the struct's string form.
 */
package com.ralvalor.safecenter.secret.provider.kek;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.dao.DeviceDao;
import com.ralvalor.safecenter.secret.dao.kekKeyDao;
import com.ralvalor.safecenter.secret.model.TKek;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;
import com.ralvalor.safecenter.secret.struct.v2.Kek;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class KekProviderImpl extends AbstractProvider implements IKekProvider {

    @Resource
    private kekKeyDao kekKeyDao;

    @Resource
    private DeviceDao deviceDao;

    @Override
    public SourceDataStruct getKekBySn(String sn) throws JSONException {
        // When the device DAO reports true for this serial, the KEK table is not queried and
        // callers get null, the same as when no row exists.
        if (deviceDao.checkDeviceStatus(sn)) {
            return null;
        }
        TKek tkek = kekKeyDao.queryBySN(sn);
        if (tkek == null) {
            return null;
        }

        // The stored data is parsed as JSON into a SourceDataStruct, so a malformed row surfaces
        // as a JSONException.
        return JsonMapper.alwaysMapper().fromJson(tkek.getData(), SourceDataStruct.class);
    }

    @Override
    public boolean existKek(String sn) {
        TKek tkek = kekKeyDao.queryBySN(sn);
        // A row whose id is null, empty or whitespace counts as absent, not only a missing row.
        if (tkek == null || StringUtils.isBlank(tkek.getId())) {
            return false;
        }

        return true;
    }

    @Override
    public void saveKek(SourceDataStruct kek) throws JSONException {
        // The record's id, cid and serial columns come from the JSON in the struct's info field,
        // while the whole struct's toString() is stored as the data that getKekBySn later parses.
        Kek kekInfo = JsonMapper.alwaysMapper().fromJson(kek.getInfo(), Kek.class);
        kekKeyDao.insert(new TKek(kekInfo.getKekID(), kekInfo.getCiD(), kekInfo.getSn(), kek.toString()));
    }
}
