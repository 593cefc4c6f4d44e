/*
 * A generic envelope for stored records: a version, the payload sD, the algorithm sAlg, a key ID
 * sKeyID and extra info, all kept as strings. fromJsonStr parses an instance from JSON and turns
 * any JSONException into an unchecked DataCorruptionException. toString serializes the instance
 * and caches the result. The class-level @NotNull(notEmpty = true) marker and the static
 * VerifyUtil.init call tie the class into the project's field verification.
 */
package com.ralvalor.safecenter.secret.struct;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.common.lite.kit.json.JSONException;
import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.secret.DataCorruptionException;
import com.ralvalor.safecenter.secret.core.verify.VerifyUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;

/**
 * 数据存放的通用对象
 *
 */
@NotNull(notEmpty = true)
public class SourceDataStruct {
    /**
     * 版本号
     */
    private String ver;
    /**
     * 数据的基本结构
     */
    private String sD;
    /**
     * 加密方式
     */
    private String sAlg;
    /**
     * keyId
     */
    private String sKeyID;
    /**
     * 附加信息
     */
    private String info;

    /**
     * toString方法缓存序列化后的对象，避免多次进行序列化开销
     */
    @Ignore
    private String jsonStr;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getsD() {
        return sD;
    }

    public void setsD(String sD) {
        this.sD = sD;
    }

    public String getsAlg() {
        return sAlg;
    }

    public void setsAlg(String sAlg) {
        this.sAlg = sAlg;
    }

    public String getsKeyID() {
        return sKeyID;
    }

    public void setsKeyID(String sKeyID) {
        this.sKeyID = sKeyID;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Serializes only while jsonStr is blank, so the first successful result is reused by
        // every later call, even after setters run. If serialization fails, jsonStr keeps its old
        // value, which is null on a fresh instance.
        if (StrKit.isBlank(jsonStr)) {
            try {
                jsonStr = JsonMapper.alwaysMapper().toJson(this);
            } catch (JSONException ignored) {

            }
        }

        return jsonStr;
    }


    public static SourceDataStruct fromJsonStr(final String jsonStr) {
        try {
            return JsonMapper.alwaysMapper().fromJson(jsonStr, SourceDataStruct.class);
        } catch (JSONException e) {

            // The message includes the whole input text, so the payload that failed to parse
            // appears in the exception.
            throw new DataCorruptionException(String.format("转换%s为SourceDataStruct失败", jsonStr), e);
        }
    }


    static {
        // Runs once, when the class is first initialized, and registers it with VerifyUtil.
        VerifyUtil.init(SourceDataStruct.class);
    }
}
