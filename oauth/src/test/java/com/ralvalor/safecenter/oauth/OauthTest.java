/*
 * Boots the whole service in this JVM and drives it end to end against local MariaDB and Redis.
 * start loads oauth.sql, upserts two app rows sharing SECRET, clears stale Redis keys, waits for
 * ports 8081 and 7001, runs Starter.main, then points an RPC client at 7001 for an IAuthService
 * proxy. REST tests go through call, which sends headers and an optional JSON body and asserts the
 * HTTP status before parsing the reply; sign and body build what a device sends. All tests share
 * one server and Redis db 1, so clean runs both before and after the class.
 */
package com.ralvalor.safecenter.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.oauth.service.IAuthService;
import com.ralvalor.safecenter.oauth.service.pojo.AppInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.Scanner;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Drives oauth as Starter starts it: REST on 8081, RPC IAuthService on 7001, MariaDB oauth, Redis db 1. */
public class OauthTest {

    private static final String APP = "oauth-test-app", APP2 = "oauth-test-app2", SECRET = "test-secret";
    private static final String BASE = "http://127.0.0.1:8081/open/api/v1/ticket/";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Jedis REDIS = new Jedis("127.0.0.1", 6379);
    private static IAuthService auth;

    @BeforeClass
    public static void start() throws Exception {
        String schema;
        try (Scanner in = new Scanner(OauthTest.class.getResourceAsStream("/oauth.sql"), "UTF-8")) {
            // The \A delimiter matches only at input start, so next returns the whole script as
            // one token.
            schema = in.useDelimiter("\\A").next();
        }
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             Statement st = c.createStatement()) {
            // Each statement runs separately; the blank piece after a trailing semicolon is
            // skipped by the check below.
            for (String sql : schema.split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
            // REPLACE overwrites a row that clashes on a key, so rerunning the class does not fail
            // on duplicates.
            PreparedStatement ps = c.prepareStatement("REPLACE INTO t_open_app_info VALUES (?, ?, ?, ?, ?, 1, 2, 1700000000000)");
            for (String app : new String[] {APP, APP2}) {
                ps.setString(1, app);
                ps.setString(2, "name-" + app);
                ps.setString(3, SECRET);
                ps.setString(4, "com.test.app");
                ps.setString(5, "pkg-sign");
                ps.executeUpdate();
            }
        }
        // Selected before clean so that deletions hit db 1, the database the service uses.
        REDIS.select(1);
        // The pattern *oauth-test-app* also matches APP2 and the -unknown ids, so one sweep clears
        // every key the tests create.
        clean();
        // waitFree gives up silently after 120 one-second tries; a port still busy on 7001 then
        // reaches the BindException path in ApplicationInit, which exits the JVM.
        waitFree(8081);
        waitFree(7001);
        // Returns once both servers are started, leaving them running in this JVM for every test.
        Starter.main(new String[0]);
        Service service = new Service();
        service.setAddr("127.0.0.1");
        service.setPort(7001);
        service.setTimeoutMillis(5000);
        ServicePool.addService("openAuth", service);
        auth = DefaultServiceRefer.getServiceRefer(IAuthService.class);
    }

    @AfterClass
    public static void clean() {
        for (String key : REDIS.keys("*" + APP + "*")) {
            REDIS.del(key);
        }
    }

    @Test
    public void getChallengeStoresItInRedis() throws Exception {
        Map<String, Object> r = call("GET", "getChallenge", 200, null, "appID", APP);
        // The challenge is stored as a plain string under challenge:<appID>:<index>, e.g.
        // challenge:oauth-test-app:<index>.
        String key = "challenge:" + APP + ":" + r.get("index");
        assertEquals(r.get("challengeStr"), REDIS.get(key));
        assertEquals(60, r.get("period"));
        // Redis reports -1 for a key without expiry and -2 for a missing one, so a positive TTL
        // proves an expiry was set.
        assertTrue(REDIS.ttl(key) > 0);
        // An empty appID is answered with 400 and the lowercase code 0x9002, not 0X9001.
        assertEquals("0x9002", call("GET", "getChallenge", 400, null, "appID", "").get("code"));
    }

    @Test
    public void verifyChallengeIssuesTicketOnce() throws Exception {
        Map<String, Object> c = call("GET", "getChallenge", 200, null, "appID", APP);
        // The device proves it holds SECRET by signing the challenge string it was given.
        String body = body(c, sign(SECRET, (String) c.get("challengeStr")));
        Map<String, Object> r = call("POST", "verifyChallenge", 200, body, "appID", APP, "chipID", "chip1", "SN", "sn1");
        assertEquals(0, r.get("code"));
        assertEquals(1800, r.get("period"));
        String ticket = (String) r.get("ticket");
        // The ticket string is itself the Redis key of a hash whose cardId field holds the chipID
        // header.
        assertEquals("chip1", REDIS.hget(ticket, "cardId"));
        assertTrue(REDIS.ttl(ticket) > 0);
        // the challenge is used up
        assertEquals(-2, call("POST", "verifyChallenge", 200, body, "appID", APP, "chipID", "chip1", "SN", "sn1").get("code"));
    }

    @Test
    public void verifyChallengeRejects() throws Exception {
        Map<String, Object> c = call("GET", "getChallenge", 200, null, "appID", APP);
        // a wrong signature (service code 3) was answered with HTTP 500
        String wrong = body(c, sign("other", (String) c.get("challengeStr")));
        // A signature made with the wrong key comes back as HTTP 200 with code -1.
        assertEquals(-1, call("POST", "verifyChallenge", 200, wrong, "appID", APP, "chipID", "c", "SN", "s").get("code"));
        // An unknown appID still receives a challenge with status 200; it is only rejected at
        // verification.
        Map<String, Object> u = call("GET", "getChallenge", 200, null, "appID", APP + "-unknown");
        String unknown = body(u, sign(SECRET, (String) u.get("challengeStr")));
        assertEquals(-1, call("POST", "verifyChallenge", 200, unknown, "appID", APP + "-unknown", "chipID", "c", "SN", "s").get("code"));
        // An SN header holding only a space is rejected with 400; the error body is parsed but not
        // checked.
        call("POST", "verifyChallenge", 400, wrong, "appID", APP, "chipID", "c", "SN", " ");
    }

    @Test
    public void checkPackage() throws Exception {
        String match = "{\"pkgName\":\"com.test.app\",\"sign\":\"pkg-sign\"}";
        // Code 0 for matching pkgName and sign, -1 for a wrong sign, -2 for an unknown app.
        assertEquals(0, call("POST", "checkPackage", 200, match, "appID", APP).get("code"));
        assertEquals(-1, call("POST", "checkPackage", 200, match.replace("pkg-sign", "x"), "appID", APP).get("code"));
        assertEquals(-2, call("POST", "checkPackage", 200, match, "appID", APP + "-unknown").get("code"));
    }

    @Test
    public void refreshAndDestroyTicket() throws Exception {
        Map<String, Object> c = call("GET", "getChallenge", 200, null, "appID", APP);
        String ticket = (String) call("POST", "verifyChallenge", 200, body(c, sign(SECRET, (String) c.get("challengeStr"))),
                "appID", APP, "chipID", "chip2", "SN", "sn2").get("ticket");
        // Shortening the TTL to 5 seconds makes the refresh visible as a TTL above 5 afterwards.
        REDIS.expire(ticket, 5);
        assertEquals(0, call("GET", "refeshTicket", 200, null, "ticket", ticket).get("code"));
        assertTrue(REDIS.ttl(ticket) > 5);
        assertEquals(0, call("DELETE", "destroyTicket", 200, null, "ticket", ticket).get("code"));
        assertFalse(REDIS.exists(ticket));
        // After destroy the ticket key is gone, so both refresh and destroy answer -1.
        assertEquals(-1, call("GET", "refeshTicket", 200, null, "ticket", ticket).get("code"));
        assertEquals(-1, call("DELETE", "destroyTicket", 200, null, "ticket", ticket).get("code"));
    }

    @Test
    public void rpcVerifySign() {
        // The RPC check accepts a signature only when it covers the same source string.
        assertTrue(auth.verifySign(APP, "op-source", sign(SECRET, "op-source")));
        assertFalse(auth.verifySign(APP, "op-source", sign(SECRET, "other-source")));
    }

    @Test
    public void rpcGetAppInfoBatch() {
        // Removing the cache hashes forces the first batch call to read the database and write
        // APP's hash back to Redis.
        REDIS.del("OPEN_APP_ID_" + APP, "OPEN_APP_ID_" + APP2);
        auth.getAppInfoBatch(APP);
        assertEquals(SECRET, REDIS.hget("OPEN_APP_ID_" + APP, "secretKey"));
        // APP now from Redis, APP2 from the database, the unknown one left out
        REDIS.hset("OPEN_APP_ID_" + APP, "name", "cached");
        Map<String, AppInfo> apps = auth.getAppInfoBatch(APP, APP2, APP + "-unknown");
        // Two entries, because the unknown id is left out rather than mapped to null.
        assertEquals(2, apps.size());
        // The name cached, not name-oauth-test-app, proves APP was served from the Redis hash.
        assertEquals("cached", apps.get(APP).getName());
        AppInfo app2 = apps.get(APP2);
        assertEquals("pkg-sign", app2.getPkgSign());
        assertEquals(2, app2.getSuit());
        assertEquals(1700000000000L, app2.getTime());
        // With no ids the call returns null, not an empty map.
        assertNull(auth.getAppInfoBatch());
    }

    /** Base64(HMAC-SM3(secret, SM3(source))), as a device signs. */
    private static String sign(String secret, String source) {
        // The source is hashed with SM3 first and the 32-byte hash is then MACed, unlike
        // Func.hmac_sm3, which MACs its data directly.
        SM3Digest sm3 = new SM3Digest();
        byte[] data = source.getBytes(StandardCharsets.UTF_8), hash = new byte[32], mac = new byte[32];
        sm3.update(data, 0, data.length);
        sm3.doFinal(hash, 0);
        HMac hmac = new HMac(new SM3Digest());
        hmac.init(new KeyParameter(secret.getBytes(StandardCharsets.UTF_8)));
        hmac.update(hash, 0, hash.length);
        hmac.doFinal(mac, 0);
        // 32 MAC bytes encode to 44 Base64 characters, ending in one padding '='.
        return Base64.getEncoder().encodeToString(mac);
    }

    private static String body(Map<String, Object> challenge, String signature) {
        // Built by concatenation; Base64 output has no quotes or backslashes, so no JSON escaping
        // is needed.
        return "{\"index\":\"" + challenge.get("index") + "\",\"signature\":\"" + signature + "\"}";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String method, String path, int status, String body, String... headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
        conn.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            conn.setRequestProperty("Content-Type", "application/json");
            // Output is enabled only when a body is given, so GET and DELETE calls send none.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; the status is asserted before any body is read.
        assertEquals(status, conn.getResponseCode());
        // For statuses of 400 and above, getInputStream throws IOException, so the error stream
        // holds the reply.
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            // Jackson maps small JSON integers to Integer, which is why assertions such as
            // assertEquals(60, r.get("period")) compare equal.
            return MAPPER.readValue(in, Map.class);
        }
    }

    private static void waitFree(int port) throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            // A successful bind that is closed at once shows the port is free.
            try (ServerSocket socket = new ServerSocket(port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(1000);
            }
        }
    }
}
