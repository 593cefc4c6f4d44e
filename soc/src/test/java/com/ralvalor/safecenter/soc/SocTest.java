/*
 * Integration test that runs soc in this JVM through Starter.main and checks its REST and RPC
 * behaviour against a local MariaDB, Redis and RabbitMQ, plus two helper servers launched as child
 * processes. start loads the schema, clears earlier test data, empties the two queues, writes the
 * backup-card data for the outside-services server, launches the helpers and soc, and registers an
 * RPC client for soc; stop kills the helpers and clears again. Tests share one running server and
 * the static db, REDIS and mq handles, so each uses its own chip and mobile suffixes and can run
 * in any order. Every HTTP step goes through call, which asserts the status, and SMS codes are
 * read back from the gateway with smsCode.
 */
package com.ralvalor.safecenter.soc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.soc.bean.ChipInfo;
import com.ralvalor.safecenter.soc.provider.external.ISocProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Drives soc as Starter starts it (REST on 8083, RPC ISocProvider on 7003, MariaDB soc, Redis db 3,
 * RabbitMQ), with the outside-services stand-in (7010) and the SMS gateway stand-in (7011) as processes.
 */
public class SocTest {

    /**
     * All test chips start with "soctest-" and all mobiles with "14700000", which clean deletes by
     * prefix; a three-digit suffix makes an 11-digit mobile the default regex accepts, e.g. MOBILE
     * + "301" = "14700000301".
     */
    private static final String CHIP = "soctest-", MOBILE = "14700000";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Jedis REDIS = new Jedis("127.0.0.1", 6379);
    private static final List<Process> PROCESSES = new ArrayList<>();
    private static Connection db;
    private static Channel mq;

    @BeforeClass
    public static void start() throws Exception {
        String schema;
        // The \A delimiter makes next() return the whole file as one token.
        try (Scanner in = new Scanner(SocTest.class.getResourceAsStream("/soc.sql"), "UTF-8")) {
            schema = in.useDelimiter("\\A").next();
        }
        // No default database is chosen, so every statement here names the soc schema.
        db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
        try (Statement st = db.createStatement()) {
            // Splitting on ';' assumes the schema uses semicolons only to end statements; the
            // blank piece after the last one is skipped.
            for (String sql : schema.split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
        REDIS.select(3);
        // Cleans before the run too, removing data left by a run that never reached stop.
        clean();
        ConnectionFactory factory = new ConnectionFactory();
        // The factory defaults reach a broker on localhost; queues are declared durable,
        // non-exclusive and not auto-deleted, which must agree with any existing queue of the same
        // name, then purged so basicGet in chipRequestJobs sees only this run's message.
        mq = factory.newConnection().createChannel();
        for (String topic : new String[] {"chipUnlock", "resetPassword"}) {
            mq.queueDeclare(topic, true, false, false, null);
            mq.queuePurge(topic);
        }
        File data = new File("target/soc-outside-services.json");
        // Two backup cards: soctest-b2 carries status 2, which backupCardInspection expects to be
        // refused as already used.
        MAPPER.writeValue(data, MAPPER.readTree("{\"backupCards\": ["
                + "{\"bakCardSn\": \"soctest-b1\", \"verifyCode\": \"v1\", \"recoveryCode\": \"r1\", \"bakCardStatus\": 1},"
                + "{\"bakCardSn\": \"soctest-b2\", \"verifyCode\": \"v2\", \"recoveryCode\": \"r2\", \"bakCardStatus\": 2}]}"));
        startProcess("com.ralvalor.cssp.server.OutsideServices", 7010, data.getPath());
        startProcess("com.ralvalor.cssp.server.SmsGateway", 7011);
        // Both soc ports must be free first, so the test cannot talk to a soc left running
        // elsewhere.
        waitPort(8083, false);
        waitPort(7003, false);
        // Returns once Jetty and the RPC provider are up, leaving them running on their own
        // threads for all tests.
        Starter.main(new String[0]);
        Service service = new Service();
        service.setAddr("127.0.0.1");
        service.setPort(7003);
        service.setTimeoutMillis(10000);
        // The "soc" client lets DefaultServiceRefer reach ISocProvider on 7003 in
        // rpcCleanBusinessData.
        ServicePool.addService("soc", service);
    }

    @AfterClass
    public static void stop() throws Exception {
        for (Process process : PROCESSES) {
            // Only the helper processes are stopped; soc itself lives until the JVM exits.
            process.destroy();
        }
        clean();
    }

    private static void clean() throws Exception {
        // Any Redis key containing the chip prefix is deleted, e.g. "sms:unlock:soctest-limit" and
        // "authDev:soctest-device".
        for (String key : REDIS.keys("*" + CHIP + "*")) {
            REDIS.del(key);
        }
        // Link tables are cleared before t_chip and t_mobile because their subqueries find the
        // chip ids through t_chip rows that must still exist.
        String[] sqls = {"DELETE FROM soc.t_chip_mail WHERE n_chip_id IN (SELECT n_id FROM soc.t_chip WHERE c_chip_no LIKE ?)",
            "DELETE FROM soc.t_mail WHERE c_mail LIKE ?", "DELETE FROM soc.t_chip_mobile WHERE n_chip_id IN (SELECT n_id FROM soc.t_chip WHERE c_chip_no LIKE ?)",
            "DELETE FROM soc.t_chip WHERE c_chip_no LIKE ?", "DELETE FROM soc.t_mobile WHERE c_mobile LIKE ?",
            "DELETE FROM soc.t_unlock_request WHERE c_chip_no LIKE ?", "DELETE FROM soc.t_backup_card_auth_device WHERE c_chip_no LIKE ?",
            "DELETE FROM soc.t_quality_inspection_record WHERE c_chip_no LIKE ?"};
        for (String sql : sqls) {
            try (PreparedStatement ps = db.prepareStatement(sql)) {
                // Only the statements naming c_mobile take the mobile prefix; mails are chip +
                // "@x", so the t_mail delete also uses "soctest-%".
                ps.setString(1, (sql.contains("c_mobile") ? MOBILE : CHIP) + "%");
                ps.executeUpdate();
            }
        }
    }

    @Test
    public void unlockJobs() throws Exception {
        // Unlock requests are type 1 on queue chipUnlock; 0x5240 is NOT_QUERY_DYNAMIC_UNLOCK_CODE.
        chipRequestJobs("/v1/chip/unlock", 1, "chipUnlock", 0x5240);
    }

    @Test
    public void resetPinJobs() throws Exception {
        // Password resets are type 2 on resetPassword, with 0x51c0 NOT_QUERY_DYNAMIC_AUTH_CODE;
        // both kinds share t_unlock_request, told apart by n_type.
        chipRequestJobs("/v1/password/reset", 2, "resetPassword", 0x51c0);
    }

    /** send code, submit, read, resubmit and the dynamic code, for unlock (type 1) or PIN reset (type 2). */
    private void chipRequestJobs(String base, int type, String topic, int noCode) throws Exception {
        String chip = CHIP + "req" + type, mobile = MOBILE + "10" + type, dc = "Dyn" + type;
        // Before any binding the send is refused with 0x5005 CHIP_NOT_BIND_MOBILE.
        assertEquals(0x5005, call("POST", base + "/send/code", chip, null, 400).get("code").asInt());
        bind(chip, mobile);
        call("POST", base + "/send/code", chip, null, 200);
        // A wrong SMS code is refused with 0x5003 INVALID_CODE before the correct one is accepted.
        assertEquals(0x5003, call("POST", base + "/request", chip, request(dc, "x"), 400).get("code").asInt());
        JsonNode info = call("POST", base + "/request", chip, request(dc, smsCode(mobile)), 200);
        assertEquals(mobile, info.get("mobile").asText());
        assertEquals(24, info.get("showTimeConf").asInt());
        // basicGet with auto-ack takes the one queued message; its content field is itself a JSON
        // string holding the lower-case chip.
        GetResponse message = mq.basicGet(topic, true);
        assertEquals("{\"chipNo\":\"" + chip + "\"}", MAPPER.readTree(message.getBody()).get("content").asText());
        // the same dynamic code again
        call("POST", base + "/send/code", chip, null, 200);
        // The duplicate answer is checked by status only, since its code differs by type: 0x5200
        // for unlock, 0x5180 for reset, both 409.
        assertEquals(409, call("POST", base + "/request", chip, request(dc, smsCode(mobile)), 409).get("status").asInt());
        // sub type (1 mobile) as stored
        info = call("GET", base + "/request/" + dc, chip, null, 200);
        assertEquals(1, info.get("type").asInt());
        // field converts the stored value to a JSON node so it compares with the number in the
        // answer.
        assertEquals(info.get("subTime"), field("n_sub_time", chip, type));
        call("GET", base + "/request/other", chip, null, 404);
        call("POST", base + "/request/again", chip, request("other", null), 404);
        // Three resubmits answer result 0; the fourth answers result 1 with times 3.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, call("POST", base + "/request/again", chip, request(dc, null), 200).get("result").asInt());
        }
        JsonNode over = call("POST", base + "/request/again", chip, request(dc, null), 200);
        assertEquals(1, over.get("result").asInt());
        assertEquals(3, over.get("info").get("times").asInt());
        assertEquals(noCode, call("GET", base + "/" + dc + "/cam", chip, null, 404).get("code").asInt());
        // Gives the request its two codes and status 1 straight in the table.
        try (PreparedStatement ps = db.prepareStatement("UPDATE soc.t_unlock_request SET c_dynamic_unlock_code = ?,"
                + " c_camouflage_unlock_code = ?, n_status = 1 WHERE c_chip_no = ? AND n_type = ?")) {
            ps.setString(1, "unlock-code");
            ps.setString(2, "cam");
            ps.setString(3, chip);
            ps.setInt(4, type);
            ps.executeUpdate();
        }
        // The dynamic code matches whatever its case, but the camouflage segment does not: "CAM"
        // answers 404.
        assertEquals("unlock-code", call("GET", base + "/" + dc.toUpperCase() + "/cam", chip, null, 200).get("code").asText());
        call("GET", base + "/" + dc + "/CAM", chip, null, 404);
    }

    @Test
    public void sendCodeOverGatewayLimit() throws Exception {
        String chip = CHIP + "limit", mobile = MOBILE + "200";
        bind(chip, mobile);
        // With the code sent during bind, ten SMS reach the mobile before this eleventh send is
        // refused with 0x5000.
        for (int i = 1; i < 10; i++) {
            call("POST", "/v1/chip/unlock/send/code", chip, null, 200);
        }
        assertEquals(0x5000, call("POST", "/v1/chip/unlock/send/code", chip, null, 409).get("code").asInt());
        // the code of a refused send is not kept
        assertFalse(REDIS.exists("sms:unlock:" + chip));
    }

    @Test
    public void identifyAndLegacyBinding() throws Exception {
        String chip = CHIP + "legacy", m1 = MOBILE + "301", m2 = MOBILE + "302";
        call("GET", "/v1/identify", chip, null, 404);
        // Dropping the leading 1 leaves "4700000301", which fails checkMobile and gives code 5,
        // ILLEGAL_REQUEST_PARAMETER.
        assertEquals(5, call("POST", "/v1/mobile/send/code", chip, mobile(m1.substring(1), null), 400).get("code").asInt());
        call("POST", "/v1/mobile/send/code", chip, mobile(m1, null), 200);
        assertEquals(0x5003, call("PUT", "/v1/mobile/bind", chip, mobile(m1, "x"), 400).get("code").asInt());
        // The code sent to m1 cannot bind m2: 0x5002 MOBILE_NOT_ACCORDANCE.
        assertEquals(0x5002, call("PUT", "/v1/mobile/bind", chip, mobile(m2, smsCode(m1)), 400).get("code").asInt());
        call("PUT", "/v1/mobile/bind", chip, mobile(m1, smsCode(m1)), 200);
        assertEquals(m1, call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
        // A bound chip cannot start another legacy binding (0x5120); changes go through modify,
        // which rejects an unknown chip (0x5141) and the mobile already bound (0x5140).
        assertEquals(0x5120, call("POST", "/v1/mobile/send/code", chip, mobile(m2, null), 400).get("code").asInt());
        assertEquals(0x5141, call("POST", "/v1/mobile/modify/send/code", CHIP + "none", mobile(m2, null), 400).get("code").asInt());
        assertEquals(0x5140, call("POST", "/v1/mobile/modify/send/code", chip, mobile(m1, null), 400).get("code").asInt());
        call("POST", "/v1/mobile/modify/send/code", chip, mobile(m2, null), 200);
        call("PUT", "/v1/mobile/modify", chip, mobile(m2, smsCode(m2)), 200);
        assertEquals(m2, call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
        // After a change or unbind, the freed mobile's t_mobile row is gone, not only its link.
        assertFalse(exists("SELECT 1 FROM soc.t_mobile WHERE c_mobile = ?", m1));
        call("PUT", "/v1/mobile/unbind", chip, mobile(m2, null), 200);
        call("GET", "/v1/identify", chip, null, 404);
        assertFalse(exists("SELECT 1 FROM soc.t_mobile WHERE c_mobile = ?", m2));
    }

    @Test
    public void forceBindAndModifyTakeTheMobile() throws Exception {
        String a = CHIP + "forcea", b = CHIP + "forceb", c = CHIP + "forcec", m1 = MOBILE + "401", m2 = MOBILE + "402";
        bind(a, m1);
        bind(c, m2);
        call("POST", "/v1/mobile/send/code", b, mobile(m1, null), 200);
        // The forced bind moves m1 from chip a to b, so a no longer identifies.
        call("PUT", "/v1/mobile/bind/force", b, mobile(m1, smsCode(m1)), 200);
        call("GET", "/v1/identify", a, null, 404);
        assertEquals(m1, call("GET", "/v1/identify", b, null, 200).get("mobile").asText());
        call("POST", "/v1/mobile/modify/send/code", b, mobile(m2, null), 200);
        assertEquals(0x5003, call("PUT", "/v1/mobile/modify/force", b, mobile(m2, "x"), 400).get("code").asInt());
        // The forced change likewise takes m2 from chip c.
        call("PUT", "/v1/mobile/modify/force", b, mobile(m2, smsCode(m2)), 200);
        call("GET", "/v1/identify", c, null, 404);
        assertEquals(m2, call("GET", "/v1/identify", b, null, 200).get("mobile").asText());
    }

    @Test
    public void multiBindingAndChipCountLimit() throws Exception {
        String chip = CHIP + "multi", m1 = MOBILE + "501", m2 = MOBILE + "502";
        // Multi endpoints answer 200 with result 0 on success and result 1 with an info object
        // when refused.
        assertEquals(0, call("POST", "/v1/mobile/multi/send/code", chip, mobile(m1, null), 200).get("result").asInt());
        assertEquals(0, call("PUT", "/v1/mobile/multi/bind", chip, mobile(m1, smsCode(m1)), 200).get("result").asInt());
        assertEquals(0, call("POST", "/v1/mobile/multi/modify/send/code", chip, mobile(m2, null), 200).get("result").asInt());
        assertEquals(0x5003, call("PUT", "/v1/mobile/multi/modify", chip, mobile(m2, "x"), 400).get("code").asInt());
        assertEquals(0, call("PUT", "/v1/mobile/multi/modify", chip, mobile(m2, smsCode(m2)), 200).get("result").asInt());
        assertEquals(m2, call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
        // m2 on 3 chips (the limit): a fourth chip is refused
        bind(CHIP + "multi2", m2);
        bind(CHIP + "multi3", m2);
        String fourth = CHIP + "multi4";
        JsonNode over = call("POST", "/v1/mobile/multi/send/code", fourth, mobile(m2, null), 200);
        assertEquals(1, over.get("result").asInt());
        assertEquals(3, over.get("info").get("count").asInt());
        call("POST", "/v1/mobile/send/code", fourth, mobile(m2, null), 200);
        // The legacy bind refuses with 0x5007 and status 409, while multi bind reports result 1.
        assertEquals(0x5007, call("PUT", "/v1/mobile/bind", fourth, mobile(m2, smsCode(m2)), 409).get("code").asInt());
        assertEquals(1, call("PUT", "/v1/mobile/multi/bind", fourth, mobile(m2, smsCode(m2)), 200).get("result").asInt());
        bind(fourth, m1);
        assertEquals(1, call("POST", "/v1/mobile/multi/modify/send/code", fourth, mobile(m2, null), 200).get("result").asInt());
        // With a wrong code "x" the answer is still 409, not INVALID_CODE, so the count check
        // comes before the code check.
        assertEquals(409, call("PUT", "/v1/mobile/modify", fourth, mobile(m2, "x"), 409).get("status").asInt());
        assertEquals(1, call("PUT", "/v1/mobile/multi/modify", fourth, mobile(m2, "x"), 200).get("result").asInt());
    }

    @Test
    public void bindShowsOverCachedMail() throws Exception {
        // a chip with a mail only: identify caches it, and a bound mobile must show after it
        String chip = CHIP + "mail";
        // Rows use fixed id 9000001 and positional VALUES, so they follow the tables' column
        // order; clean removes them through the chip and mail prefixes.
        try (PreparedStatement chipRow = db.prepareStatement("INSERT INTO soc.t_chip VALUES (9000001, ?, 'SN', 0)");
             PreparedStatement mailRow = db.prepareStatement("INSERT INTO soc.t_mail VALUES (9000001, ?, 0)");
             Statement st = db.createStatement()) {
            chipRow.setString(1, chip);
            chipRow.executeUpdate();
            mailRow.setString(1, chip + "@x");
            mailRow.executeUpdate();
            st.executeUpdate("INSERT INTO soc.t_chip_mail VALUES (9000001, 9000001, 9000001, 0)");
        }
        // Before binding, identify answers an empty mobile next to the mail.
        assertEquals("{\"mobile\":\"\",\"mail\":\"" + chip + "@x\"}", call("GET", "/v1/identify", chip, null, 200).toString());
        bind(chip, MOBILE + "801");
        assertEquals(MOBILE + "801", call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
    }

    @Test
    public void forceModifyToTheBoundMobile() throws Exception {
        // a change code for m2 kept while the chip binds m2 another way, then used for a forced change
        String chip = CHIP + "same", m1 = MOBILE + "811", m2 = MOBILE + "812";
        bind(chip, m1);
        call("POST", "/v1/mobile/modify/send/code", chip, mobile(m2, null), 200);
        String code = smsCode(m2);
        call("PUT", "/v1/mobile/unbind", chip, mobile(m1, null), 200);
        bind(chip, m2);
        call("PUT", "/v1/mobile/modify/force", chip, mobile(m2, code), 200);
        assertEquals(m2, call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
    }

    @Test
    public void unbindForUnknownChip() throws Exception {
        // a chip without a t_chip row made unbind fail with a NullPointerException (500)
        bind(CHIP + "unbind", MOBILE + "601");
        // Unbinding a mobile for a chip with no row answers 200 and leaves the other chip's
        // binding of the same mobile in place.
        call("PUT", "/v1/mobile/unbind", CHIP + "unknown", mobile(MOBILE + "601", null), 200);
        assertEquals(MOBILE + "601", call("GET", "/v1/identify", CHIP + "unbind", null, 200).get("mobile").asText());
    }

    @Test
    public void backupCardInspection() throws Exception {
        String device = CHIP + "device", check = "/v1/backupCard/check/";
        // An unknown device gets 0x5006 DEVICE_NOT_AUTHORIZATION with 401, on both check
        // endpoints.
        assertEquals(0x5006, call("GET", check + "device", device, null, 401).get("code").asInt());
        call("POST", check + "soctest-b1", device, "{\"bCode\":\"v1\"}", 401);
        try (PreparedStatement ps = db.prepareStatement("INSERT INTO soc.t_backup_card_auth_device (c_chip_no, c_firm,"
                + " n_status, c_operate_id, n_time) VALUES (?, 'firm1', 1, 1, 0)")) {
            ps.setString(1, device);
            ps.executeUpdate();
        }
        call("GET", check + "device", device, null, 200);
        // A successful device check caches the device's firm in the Redis hash authDev:<chip>.
        assertEquals("firm1", REDIS.hget("authDev:" + device, "firm"));
        // Sending both bCode and rCode is rejected with 400; either one alone succeeds.
        call("POST", check + "soctest-b1", device, "{\"bCode\":\"v1\",\"rCode\":\"r1\"}", 400);
        call("POST", check + "soctest-b1", device, "{\"bCode\":\"v1\"}", 200);
        call("POST", check + "soctest-b1", device, "{\"rCode\":\"r1\"}", 200);
        assertEquals(0x5260, call("POST", check + "soctest-b9", device, "{\"bCode\":\"v1\"}", 404).get("code").asInt());
        assertEquals(0x5261, call("POST", check + "soctest-b1", device, "{\"bCode\":\"v2\"}", 400).get("code").asInt());
        assertEquals(0x5262, call("POST", check + "soctest-b1", device, "{\"rCode\":\"r2\"}", 400).get("code").asInt());
        // soctest-b2 has status 2 in the outside-services data and gives 0x5263
        // BACKUP_CARD_ALREADY_USE.
        assertEquals(0x5263, call("POST", check + "soctest-b2", device, "{\"bCode\":\"v2\"}", 400).get("code").asInt());
        StringBuilder records = new StringBuilder();
        try (PreparedStatement ps = db.prepareStatement("SELECT n_result, n_area, c_firm FROM soc.t_quality_inspection_record"
                + " WHERE c_chip_no = ? ORDER BY n_id")) {
            ps.setString(1, device);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Each record is written as result, area and firm with no separators, then a
                // space, e.g. "02firm1" is result 0, area 2, firm firm1.
                records.append(rs.getInt(1)).append(rs.getInt(2)).append(rs.getString(3)).append(' ');
            }
        }
        assertEquals("11 01firm1 02firm1 21firm1 31firm1 42firm1 51firm1 ", records.toString());
    }

    @Test
    public void rpcCleanBusinessData() throws Exception {
        String chip = CHIP + "clean";
        bind(chip, MOBILE + "701");
        assertEquals(MOBILE + "701", call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
        ISocProvider soc = DefaultServiceRefer.getServiceRefer(ISocProvider.class);
        ChipInfo info = new ChipInfo();
        // The chip number goes over RPC in upper case, yet the rows stored for the lower-case chip
        // are removed.
        info.setChipNo(chip.toUpperCase());
        soc.doCleanBusinessData(info);
        assertFalse(exists("SELECT 1 FROM soc.t_chip WHERE c_chip_no = ?", chip));
        assertFalse(exists("SELECT 1 FROM soc.t_chip_mobile cm JOIN soc.t_mobile m ON m.n_id = cm.n_mobile_id WHERE m.c_mobile = ?",
                MOBILE + "701"));
        // identify answers 404 right away, and the chip can bind a new mobile afterwards.
        call("GET", "/v1/identify", chip, null, 404);
        bind(chip, MOBILE + "702");
        assertEquals(MOBILE + "702", call("GET", "/v1/identify", chip, null, 200).get("mobile").asText());
        info.setChipNo(" ");
        try {
            soc.doCleanBusinessData(info);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("IllegalArgumentException"));
        }
    }

    /** Binds the mobile to the chip through the legacy flow. */
    private static void bind(String chip, String mobile) throws Exception {
        call("POST", "/v1/mobile/send/code", chip, mobile(mobile, null), 200);
        call("PUT", "/v1/mobile/bind", chip, mobile(mobile, smsCode(mobile)), 200);
    }

    /** The code of the last message the SMS gateway stand-in got for the mobile. */
    private static String smsCode(String mobile) throws Exception {
        // The gateway returns a JSON array of the messages sent to the mobile; the last one's
        // first parameter is the code, so at least one message must exist.
        JsonNode messages = MAPPER.readTree(new URL("http://127.0.0.1:7011/sms/messages?mobile=" + mobile));
        return messages.get(messages.size() - 1).get("params").get(0).asText();
    }

    private static String mobile(String mobile, String smsCode) {
        // Builds the body by concatenation without escaping, so values must hold no quotes; a null
        // smsCode leaves the field out, e.g. {"mobile":"14700000301"}.
        return "{\"mobile\":\"" + mobile + "\"" + (smsCode == null ? "" : ",\"smsCode\":\"" + smsCode + "\"") + "}";
    }

    private static String request(String dynamicCode, String smsCode) {
        return "{\"dynamicCode\":\"" + dynamicCode + "\"" + (smsCode == null ? "" : ",\"smsCode\":\"" + smsCode + "\"") + "}";
    }

    private static boolean exists(String sql, String value) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            ps.setString(1, value);
            // True when the query yields at least one row.
            return ps.executeQuery().next();
        }
    }

    private static JsonNode field(String column, String chip, int type) throws Exception {
        // column is pasted into the SQL, so only fixed column names are passed; the row is assumed
        // to exist.
        try (PreparedStatement ps = db.prepareStatement("SELECT " + column + " FROM soc.t_unlock_request WHERE c_chip_no = ? AND n_type = ?")) {
            ps.setString(1, chip);
            ps.setInt(2, type);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return MAPPER.valueToTree(rs.getObject(1));
        }
    }

    /** One request with the headers cardId and sn; the answer's JSON (empty body: an empty object). */
    private static JsonNode call(String method, String path, String chip, String body, int status) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8083" + path).openConnection();
        conn.setRequestMethod(method);
        // The chip goes upper-case in cardId while the checks here use lower case, matching
        // getChipID's lower-casing.
        conn.setRequestProperty("cardId", chip.toUpperCase());
        conn.setRequestProperty("sn", "SN-" + chip);
        conn.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The failure message names the method and path of the call.
        assertEquals(method + " " + path, status, conn.getResponseCode());
        // Statuses of 400 and up carry their body on the error stream; an empty body is read as
        // {}.
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            String answer = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            return MAPPER.readTree(answer.trim().isEmpty() ? "{}" : answer);
        }
    }

    /** Starts a stand-in server from the stubs module's start command, once its port is free, and waits until it listens. */
    private static void startProcess(String main, int port, String... args) throws Exception {
        waitPort(port, false);
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        // The classpath is relative to the soc module directory and uses ':' separators; output
        // goes to target/<port>.log.
        command.add("../stubs/target/classes:../stubs/target/lib/*");
        command.add(main);
        for (String arg : args) {
            command.add(arg);
        }
        PROCESSES.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + port + ".log")).start());
        waitPort(port, true);
    }

    private static void waitPort(int port, boolean open) throws InterruptedException {
        // Polls every 500 ms for up to 600 rounds, about five minutes; open false waits until the
        // port refuses connections.
        for (int i = 0; i < 600; i++) {
            boolean listening;
            try (Socket socket = new Socket("127.0.0.1", port)) {
                listening = true;
            } catch (Exception e) {
                listening = false;
            }
            if (listening == open) {
                return;
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("port " + port + (open ? " not opened" : " not freed"));
    }
}
