/*
 * Builds and reads signed tokens of three dot-separated segments: an encoded header, an encoded
 * payload, and a signature over the first two. Each segment is Base64-encoded and then URL-encoded
 * by Base64UrlUtil, and the signature comes from HmacSHA256Util keyed with the caller's secret.
 * getPayloadInfo splits a token, recomputes the signature through verifySign, and parses the
 * payload JSON only if the signatures match, so both sides must use the same secret.
 */
package com.ralvalor.safecenter.uas.token;

import com.ralvalor.platform.common.lite.kit.json.JsonMapper;
import com.ralvalor.safecenter.uas.token.bean.PayloadInfo;
import com.ralvalor.safecenter.uas.token.util.Base64UrlUtil;
import com.ralvalor.safecenter.uas.token.util.HmacSHA256Util;

import java.security.MessageDigest;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IdTokenUtil {

    /**
     * Used whenever the header map is null or empty; its exact text is what gets encoded and
     * signed.
     */
    private final static String DEFAULT_HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";

    /**
     * @param secret  秘钥
     * @param payload 要载的荷信息对象
     * @return 生成的IDToken
     * @Description 生成IDToken
     */
    public static String generator(String secret, PayloadInfo payload)
            throws Exception {
        // Passing null makes the other overload fall back to DEFAULT_HEADER.
        return generator(secret, null, payload);
    }

    /**
     * @param secret  秘钥
     * @param header  扩展的头信息
     * @param payload 要载的荷信息对象
     * @return 生成的IDToken
     * @Description 生成IDToken
     */
    public static String generator(String secret,
                                   Map<String, Object> header, PayloadInfo payload) throws Exception {
        String headerStr = (null != header && !header.isEmpty()) ? JsonMapper
                .alwaysMapper().toJson(header) : DEFAULT_HEADER;
        StringBuilder builder = new StringBuilder();
        builder.append(Base64UrlUtil.getBase64UrlEncode(headerStr))
                .append(".");
        builder.append(Base64UrlUtil.getBase64UrlEncode(JsonMapper
                .alwaysMapper().toJson(payload)));
        // The signed string is the encoded header and payload joined by a dot, which
        // getPayloadInfo rebuilds from the first two segments.
        String sign = Base64UrlUtil.getBase64UrlEncode(HmacSHA256Util.encrypt(
                secret, builder.toString()));
        builder.append(".").append(sign);
        return builder.toString();
    }

    /**
     * 获取IDToken的荷载信息
     */
    public static PayloadInfo getPayloadInfo(String idToken, String secret)
            throws Exception {
        PayloadInfo result = null;
        String[] item = null;
        // StringUtils.split drops empty pieces, so "a..b" gives two items and fails the length
        // check; blank input also yields null.
        if (!StringUtils.isBlank(idToken)
                && (item = StringUtils.split(idToken, ".")).length == 3
                && !StringUtils.isBlank(secret)) {
            String source = item[0] + "." + item[1];
            // 验证签名
            if (!verifySign(secret, source, item[2])) {
                // On a signature mismatch, null is returned without decoding the payload.
                return result;
            }
            // 获取荷载信息
            result = JsonMapper.alwaysMapper().fromJson(
                    Base64UrlUtil.decodeByBase64Url(item[1]),
                    PayloadInfo.class);
        }
        return result;
    }

    /**
     * @param secret 秘钥
     * @param source 源数据
     * @param sign   签名后的数据
     * @return true|false
     * @Description 验证签名
     */
    private static boolean verifySign(String secret, String source, String sign) throws Exception {
        String signData = Base64UrlUtil.getBase64UrlEncode(HmacSHA256Util
                .encrypt(secret, source));
        if (null == sign) {
            return false;
        }
        // MessageDigest.isEqual compares the full byte arrays rather than stopping at the first
        // mismatch.
        return MessageDigest.isEqual(signData.getBytes("UTF-8"),
                sign.getBytes("UTF-8"));
    }

}
