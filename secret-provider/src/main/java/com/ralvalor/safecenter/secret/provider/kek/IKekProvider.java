package com.ralvalor.safecenter.secret.provider.kek;

import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

public interface IKekProvider {

    /**
     * 只需要从security中获取对应的cell即可
     *
     * @return kek
     */
    SourceDataStruct getKekBySn(String sn) throws JSONException;

    /**
     * This takes the same sn that getKekBySn uses.
     */
    boolean existKek(String sn);

    /**
     * 将kek添加到security
     *
     * @param kek kek
     */
    void saveKek(SourceDataStruct kek) throws JSONException;

}
