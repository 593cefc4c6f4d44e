package com.ralvalor.safecenter.uas.token.util;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;

public class Base64UrlUtil {
    private static final String CHARACTER_ENCODING = "UTF-8";

    /**
     * @param data 要编码的数据
     * @return Base64处理后的数据
     * @Description 进行Base64编码
     */
    public static final String getBase64(String data) throws Exception {
        // Base64 output is ASCII, so the platform charset used by new String does not change it.
        return new String(getBase64(data.getBytes(CHARACTER_ENCODING)));
    }

    /**
     * @param data 要编码的数据
     * @return Base64处理后的数据
     * @Description 进行Base64编码
     */
    public static final byte[] getBase64(byte[] data) {
        return Base64.encodeBase64(data);
    }

    /**
     * @param data 要编码的数据
     * @return Base64Url处理后的数据
     * @Description 进行Base64编码
     */
    public static final String getBase64UrlEncode(String data) throws Exception {
        // This is standard Base64 followed by percent-encoding, not the base64url alphabet: "a"
        // becomes "YQ==", then "YQ%3D%3D". '+' and '/' become %2B and %2F.
        return URLEncoder.encode((getBase64(data)), CHARACTER_ENCODING);
    }

    /**
     * @param data 要编码的数据
     * @return Base64Url处理后的数据
     * @Description 进行Base64编码
     */
    public static final String getBase64UrlEncode(byte[] data) throws Exception {
        return URLEncoder.encode(new String(getBase64(data)), CHARACTER_ENCODING);
    }

    /**
     * @param data 要解码的数据
     * @return Base64解码后的数据
     * @Description 进行Base64解码
     */
    public static final byte[] decode(byte[] data) {
        // Commons Codec skips characters outside the Base64 alphabet instead of failing.
        return Base64.decodeBase64(data);
    }

    /**
     * @param data 要解码的数据
     * @return Base64解码后的数据
     * @Description 进行Base64解码
     */
    public static final String decode(String data) {
        return new String(Base64.decodeBase64(data), Charset.forName(CHARACTER_ENCODING));
    }

    /**
     * @param data 要解码的数据
     * @return Base64Url解码后的数据
     * @Description 进行Base64解码
     */
    public static final String decodeByBase64Url(String data) throws Exception {
        // URLDecoder must run first because it restores %2B to '+'. A bare '+' in the input would
        // turn into a space.
        return decode(URLDecoder.decode(data, CHARACTER_ENCODING));
    }

    /**
     * @param data 要解码的数据
     * @return Base64Url解码后的数据
     * @Description 进行Base64解码
     */
    public static final byte[] decodeByBase64Url(byte[] data) throws Exception {
        return decode(URLDecoder.decode(new String(data), CHARACTER_ENCODING).getBytes());
    }
}
