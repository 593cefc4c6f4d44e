package com.ralvalor.safecenter.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.CommonSetting;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

import org.springframework.mock.web.MockHttpServletResponse;

import redis.clients.jedis.Jedis;

/**
 * Shared start and helpers of the ckms tests. start() starts everything once per test JVM (surefire
 * runs all test classes of this module in one JVM): loads oauth.sql and ckms.sql, starts oauth and
 * the outside-services stand-in as processes with their README commands (stopped at JVM exit) and
 * ckms in this JVM through Starter.main. The stand-in's apps (APP, APP2 and any served) also go into
 * oauth's t_open_app_info. A test class registers its devices (device(sn): certificates) and other
 * stand-in data (serve) before it calls start(), which restarts the stand-in when its data changed.
 * Each test class puts its own prefix (text found nowhere else) in every id it makes (SNs at most 16
 * characters, entity and group ids, ...) and calls clean(prefix) before and after its tests.
 * Helpers: call / Device.call (HTTP with the headers), Device.sign and signed (SourceDataStruct),
 * keyPair / pub (sync keys), opCode, verify (signature and op-code checks on or off), ok / error / row.
 */
public final class CkmsSupport {

    /** Apps known to oauth and the stand-in (suit 1 and 2); the secret of each is its id + "-secret". */
    public static final String APP = "ckapp-1", APP2 = "ckapp-2";
    /** sAlg values. */
    public static final String RSA = "1", SM2 = "2";
    public static final ObjectMapper JSON = new ObjectMapper();
    public static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /** MariaDB as root, default database ckms. */
    public static Connection db;

    private static final Map<String, List<Object>> data = new HashMap<>();
    private static final List<String> certSns = new ArrayList<>();
    private static boolean started, changed;
    private static Process oauth, outside;

    static {
        for (String app : new String[] {APP, APP2}) {
            serve("apps", map("appId", app, "name", app, "secretKey", app + "-secret", "pkgName", "pkg." + app,
                    "pkgSign", "sign-" + app, "suit", app.equals(APP) ? 1 : 2, "type", 1, "time", 0));
        }
    }

    /** A device with SM2 and RSA key pairs whose certificates the stand-in serves under its SN. */
    public static final class Device {
        public final String sn, chipID;
        public final KeyPair sm2 = keyPair(SM2), rsa = keyPair(RSA);

        private Device(String sn) {
            this.sn = sn;
            this.chipID = "chip-" + sn;
        }

        /** info signed with the certificate key of sAlg; sKeyID is the SN. */
        public SourceDataStruct sign(String info, String sAlg) {
            return signed(info, sAlg, sn, (SM2.equals(sAlg) ? sm2 : rsa).getPrivate());
        }

        /** A call to ckms from this device, for APP. */
        public Answer call(String method, String path, Object body) throws Exception {
            return CkmsSupport.call(method, path, APP, chipID, sn, body);
        }
    }

    /** An answer of ckms: HTTP status and body text. */
    public static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public JsonNode json() throws Exception {
            return JSON.readTree(body);
        }

        /** The HttpError code of an error answer. */
        public int code() throws Exception {
            return json().path("code").asInt();
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    public static synchronized Device device(String sn) {
        Device device = new Device(sn);
        for (KeyPair pair : new KeyPair[] {device.sm2, device.rsa}) {
            try {
                X500Name name = new X500Name("CN=" + sn);
                byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), new Date(),
                        new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder(pair == device.sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(BC)
                                .build(pair.getPrivate())).getEncoded();
                serve("certs", map("sn", sn, "alg", pair == device.sm2 ? 2 : 1, "cert",
                        "-----BEGIN CERTIFICATE-----\n" + Base64.toBase64String(der) + "\n-----END CERTIFICATE-----"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        certSns.add(sn);
        return device;
    }

    /**
     * Adds an item to a list of the stand-in's data file (certs, backupCards, assets, apps; README
     * "Stand-ins"); an app's secretKey is its id + "-secret", as opCode takes it.
     */
    public static synchronized void serve(String list, Map<String, Object> item) {
        data.computeIfAbsent(list, k -> new ArrayList<>()).add(item);
        changed = true;
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            // another run holds the ports until it ends
            waitPort(8082, false);
            waitPort(7002, false);
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
                 Statement st = c.createStatement()) {
                String oauthSql = new String(Files.readAllBytes(Paths.get("../oauth/src/main/resources/oauth.sql")),
                        StandardCharsets.UTF_8);
                try (Scanner in = new Scanner(CkmsSupport.class.getResourceAsStream("/ckms.sql"), "UTF-8")) {
                    for (String sql : (oauthSql + in.useDelimiter("\\A").next()).split(";")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                }
            }
            db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/ckms", "root", "");
            oauth = startProcess("oauth", "com.ralvalor.safecenter.oauth.Starter", 7001);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                oauth.destroy();
                outside.destroy();
            }));
        }
        if (changed) {
            if (outside != null) {
                outside.destroy();
                outside.waitFor();
            }
            for (Object item : data.get("apps")) {
                Map<?, ?> app = (Map<?, ?>) item;
                update(db, "REPLACE INTO oauth.t_open_app_info (c_app_id, c_name, c_secretkey, c_package_name, c_package_sign,"
                        + " n_type, n_suit, n_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", app.get("appId"), app.get("name"),
                        app.get("secretKey"), app.get("pkgName"), app.get("pkgSign"), app.get("type"), app.get("suit"), app.get("time"));
            }
            File file = new File("target/ckms-outside-services.json");
            JSON.writeValue(file, data);
            outside = startProcess("stubs", "com.ralvalor.cssp.server.OutsideServices", 7010, file.getPath());
            changed = false;
        }
        if (!started) {
            Starter.main(new String[0]);
            started = true;
        }
        try (Jedis redis = redis()) {
            // certificates ckms cached from an earlier run
            for (String sn : certSns) {
                redis.hdel("Certs", sn + "_1", sn + "_2");
            }
        }
    }

    /**
     * Deletes the ckms rows that have prefix in a text column (and the wrap keys of such entities),
     * and the Redis keys (db 2) and cached certificates that name it.
     */
    public static void clean(String prefix) throws Exception {
        String like = "%" + prefix + "%";
        update(db, "DELETE FROM t_wrapkey WHERE n_cellgroup_id IN (SELECT n_id FROM t_cellgroup WHERE c_entity_id LIKE ?)", like);
        List<String> deletes = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT table_name, column_name"
                + " FROM information_schema.columns WHERE table_schema = 'ckms' AND data_type IN ('varchar', 'text')")) {
            while (rs.next()) {
                deletes.add("DELETE FROM " + rs.getString(1) + " WHERE " + rs.getString(2) + " LIKE ?");
            }
        }
        for (String sql : deletes) {
            update(db, sql, like);
        }
        try (Jedis redis = redis()) {
            for (String key : redis.keys("*" + prefix + "*")) {
                redis.del(key);
            }
            for (String field : redis.hkeys("Certs")) {
                if (field.contains(prefix)) {
                    redis.hdel("Certs", field);
                }
            }
        }
    }

    /** One request to ckms (8082) with the headers appID, chipID, SN (each unless null), more (name, value, ...) and body as JSON (a String as it is). */
    public static Answer call(String method, String path, String appID, String chipID, String sn, Object body, String... more) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        String[] headers = org.apache.commons.lang3.ArrayUtils.addAll(new String[] {"appID", appID, "chipID", chipID, "SN", sn}, more);
        for (int i = 0; i < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write((body instanceof String ? (String) body : JSON.writeValueAsString(body)).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) {
            return new Answer(status, "");
        }
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return new Answer(status, s.useDelimiter("\\A").hasNext() ? s.next().trim() : "");
        }
    }

    /** A SourceDataStruct over info signed with key: SM3withSM2 for SM2, else SHA1withRSA (as SignUtils checks). */
    public static SourceDataStruct signed(String info, String sAlg, String sKeyID, PrivateKey key) {
        SourceDataStruct struct = new SourceDataStruct();
        try {
            Signature signature = Signature.getInstance(SM2.equals(sAlg) ? "SM3withSM2" : "SHA1withRSA", BC);
            signature.initSign(key);
            signature.update(info.getBytes());
            struct.setsD(Base64.toBase64String(signature.sign()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        struct.setVer("1");
        struct.setsAlg(sAlg);
        struct.setsKeyID(sKeyID);
        struct.setInfo(info);
        return struct;
    }

    // ---- an entity's structs as its device makes them (sync keys are SM2, kept per device and entity) ----

    private static final Map<String, KeyPair> syncKeys = new HashMap<>();

    /** The id of d's sync key of entity e. */
    public static String skID(Device d, String e) {
        return d.sn + "_" + e;
    }

    public static KeyPair syncKey(Device d, String e) {
        return syncKeys.computeIfAbsent(skID(d, e), k -> keyPair(SM2));
    }

    /** info signed with d's sync key of e. */
    public static SourceDataStruct bySync(String info, Device d, String e) {
        return signed(info, SM2, skID(d, e), syncKey(d, e).getPrivate());
    }

    public static SourceDataStruct cellGroup(String e, Device d, String sAlg, int cgVer, int wkVer) throws Exception {
        return d.sign(json("appID", APP, "cgID", e, "sn", d.sn, "cgVer", "" + cgVer, "wkVer", "" + wkVer, "creatorCID", d.chipID), sAlg);
    }

    public static SourceDataStruct cellGroup(String e, Device d, int cgVer, int wkVer) throws Exception {
        return cellGroup(e, d, SM2, cgVer, wkVer);
    }

    public static SourceDataStruct syncPub(Device d, String e) throws Exception {
        return d.sign(json("appID", APP, "ciD", d.chipID, "sn", d.sn, "cgID", e, "skID", skID(d, e), "skAlg", SM2,
                "skPub", pub(syncKey(d, e))), SM2);
    }

    public static SourceDataStruct syncPri(Device d, String e) throws Exception {
        return bySync(json("kekID", d.sn + "-kek", "encAlg", "1", "encSyncPri", "pri-" + d.sn), d, e);
    }

    public static SourceDataStruct wrapKey(String e, Device d, int wkVer) throws Exception {
        return bySync(json("appID", APP, "cgID", e, "creatorCID", d.chipID, "sn", d.sn, "wkVer", "" + wkVer, "wkAlg", "1"), d, e);
    }

    public static Map<String, Object> kekWrapKey(String e, Device d, int wkVer) {
        return map("ver", "1", "cgID", e, "wkVer", "" + wkVer, "wkAlg", "1", "kekID", d.sn + "-kek", "kekAlg", "1", "kekWrapKey", "kwk-" + d.sn + "-" + wkVer);
    }

    /** The wrap key of version wkVer wrapped for d's sync key. */
    public static Map<String, Object> syncedWrapKey(String e, Device d, int wkVer) {
        return map("ver", "1", "cgID", e, "wkVer", "" + wkVer, "wkAlg", "1", "skID", skID(d, e), "skAlg", SM2,
                "syncedWrapKey", "swk-" + d.sn + "-" + wkVer);
    }

    /** A new SM2 (sm2p256v1) or RSA key pair, e.g. a sync key pair. */
    public static KeyPair keyPair(String sAlg) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(SM2.equals(sAlg) ? "EC" : "RSA", BC);
            if (SM2.equals(sAlg)) {
                generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            } else {
                generator.initialize(1024);
            }
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A public key as sync keys carry it (skPub): Base64 of its X.509 encoding. */
    public static String pub(KeyPair pair) {
        return Base64.toBase64String(pair.getPublic().getEncoded());
    }

    /** The op code oauth checks for an op string of OpCodeFactory: Base64(HMAC-SM3(secret of appID, SM3(op))). */
    public static String opCode(String appID, String op) {
        byte[] hash = new byte[32], mac = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        sm3.update(op.getBytes(), 0, op.getBytes().length);
        sm3.doFinal(hash, 0);
        HMac hmac = new HMac(new SM3Digest());
        hmac.init(new KeyParameter((appID + "-secret").getBytes()));
        hmac.update(hash, 0, hash.length);
        hmac.doFinal(mac, 0);
        return Base64.toBase64String(mac);
    }

    /** Turns ckms's signature and op-code checks (CommonSetting.VERIFY_TRIGGER, setting verify) on or off. */
    public static void verify(boolean on) {
        CommonSetting.VERIFY_TRIGGER = on;
    }

    /** A map of the given names and values, in order; JSON.writeValueAsString of it gives an info text. */
    public static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** A JSON object text of the given names and values. */
    public static String json(Object... namesAndValues) throws Exception {
        return JSON.writeValueAsString(map(namesAndValues));
    }

    public static void ok(Answer answer) {
        assertEquals(answer.toString(), 200, answer.status);
    }

    /** Asserts the answer of an HttpError: its status and {"status","code","message"}. */
    public static void error(HttpError error, Answer answer) throws Exception {
        JsonNode expected = JSON.valueToTree(error.handle(new MockHttpServletResponse()));
        assertEquals(answer.toString(), expected.path("status").asInt() + " " + expected, answer.status + " " + answer.json());
    }

    /** The first row of a query (on ckms), its columns joined by "|". */
    public static String row(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(sql, rs.next());
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                return row.toString();
            }
        }
    }

    public static int update(Connection c, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    private static Jedis redis() {
        Jedis redis = new Jedis("127.0.0.1", 6379);
        redis.select(2);
        return redis;
    }

    /** Starts a program as its README does, once its port is free, and waits until it listens. */
    private static Process startProcess(String module, String main, int port, String... args) throws Exception {
        waitPort(port, false);
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add("../" + module + "/target/classes:../" + module + "/target/lib/*");
        command.add(main);
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + module + ".log")).start();
        waitPort(port, true);
        return process;
    }

    private static void waitPort(int port, boolean open) throws InterruptedException {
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
