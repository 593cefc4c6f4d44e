/*
 * Sends a templated SMS by posting a JSON object of mobile number, template ID and parameters to a
 * gateway URL read from system.properties. It then maps the reply's status text onto ResultStatus.
 * Any failure, whether connecting, writing, reading or parsing, is logged with the mobile number
 * and returned as FAIL, so callers never receive an exception.
 */
package com.ralvalor.safecenter.soc.core.sms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信发送：按模板向短信网关（system.properties 的 sms.url）提交，网关应答发送结果
 */
public class SmsUtil {

    private static final Logger logger = LoggerFactory.getLogger(SmsUtil.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ResultStatus send(String mobile, String templateId, String[] params) {
        Map<String, Object> message = new HashMap<>();
        message.put("mobile", mobile);
        message.put("templateId", templateId);
        message.put("params", params);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(PropKit.use("system.properties").get("sms.url")).openConnection();
            // Five-second connect and read limits stop a stalled gateway from blocking the caller
            // indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                MAPPER.writeValue(out, message);
            }
            try (InputStream in = conn.getInputStream()) {
                // A missing status field reads as an empty string, and valueOf rejects it. Any
                // text that names no constant ends in the catch block as FAIL.
                return ResultStatus.valueOf(MAPPER.readTree(in).path("status").asText());
            }
        } catch (Exception e) {
            logger.error("发送短信失败 mobile:{}", mobile, e);
            return ResultStatus.FAIL;
        }
    }
}
