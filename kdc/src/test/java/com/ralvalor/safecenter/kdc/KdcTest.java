package com.ralvalor.safecenter.kdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.cssp.sm2cipher.sm2.cipher.SM2CipherImpl;
import com.ralvalor.platform.rpc.RpcWire;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.kdc.service.IKdcService;
import com.ralvalor.safecenter.kdc.service.util.Sm4;

import java.io.File;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives kdc as Starter starts it (RPC IKdcService on 7004), calling it over RPC as another program
 * would, with oauth (7001) and the outside-services stand-in (7010) running as their own processes.
 */
public class KdcTest {

    private static final String APP = "kdc-test-app", SECRET = "kdc-test-secret", SN = "kdc-test-sn";
    private static final String PKG = "com.kdc.test", PKG_SIGN = "kdc-pkg-sign";
    private static Process oauth, outside;
    private static KeyPair device;
    private static IKdcService kdc;

    @BeforeClass
    public static void start() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             Statement st = c.createStatement()) {
            for (String sql : new String(Files.readAllBytes(Paths.get("../oauth/src/main/resources/oauth.sql")),
                    StandardCharsets.UTF_8).split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
            PreparedStatement ps = c.prepareStatement("REPLACE INTO t_open_app_info (c_app_id, c_name, c_secretkey,"
                    + " c_package_name, c_package_sign, n_type, n_suit, n_time) VALUES (?, 'kdc test', ?, ?, ?, 1, 1, 0)");
            ps.setString(1, APP);
            ps.setString(2, SECRET);
            ps.setString(3, PKG);
            ps.setString(4, PKG_SIGN);
            ps.executeUpdate();
        }
        // the device's SM2 certificate, served by the outside-services stand-in under SN
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", bc);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        device = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + SN);
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, device.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(device.getPrivate()))
                .getEncoded();
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.toBase64String(der) + "\n-----END CERTIFICATE-----";
        Map<String, Object> cert = new HashMap<>();
        cert.put("sn", SN);
        cert.put("alg", 2);
        cert.put("cert", pem);
        File data = new File("target/kdc-outside-services.json");
        RpcWire.MAPPER.writeValue(data, Collections.singletonMap("certs", Collections.singletonList(cert)));

        oauth = startProcess("oauth", "com.ralvalor.safecenter.oauth.Starter", 7001);
        outside = startProcess("stubs", "com.ralvalor.cssp.server.OutsideServices", 7010, data.getPath());
        waitPort(7004, false);
        Starter.main(new String[0]);
        Service service = new Service();
        service.setAddr("127.0.0.1");
        service.setPort(7004);
        service.setTimeoutMillis(10000);
        ServicePool.addService("kdc", service);
        kdc = DefaultServiceRefer.getServiceRefer(IKdcService.class);
    }

    /** Starts a program as its README does, once its port is free, and waits until it listens. */
    private static Process startProcess(String module, String main, int port, String... args) throws Exception {
        waitPort(port, false);
        String[] command = new String[4 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = "../" + module + "/target/classes:../" + module + "/target/lib/*";
        command[3] = main;
        System.arraycopy(args, 0, command, 4, args.length);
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

    @AfterClass
    public static void stop() throws Exception {
        if (oauth != null) {
            oauth.destroy();
        }
        if (outside != null) {
            outside.destroy();
        }
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oauth", "root", "");
             PreparedStatement ps = c.prepareStatement("DELETE FROM t_open_app_info WHERE c_app_id = ?")) {
            ps.setString(1, APP);
            ps.executeUpdate();
        }
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }

    @Test
    public void verifySignPassesOauthAnswer() {
        HMac hmac = new HMac(new SM3Digest());
        hmac.init(new KeyParameter(SECRET.getBytes()));
        byte[] hash = sm3("challenge".getBytes());
        hmac.update(hash, 0, hash.length);
        byte[] mac = new byte[32];
        hmac.doFinal(mac, 0);
        assertTrue(kdc.verifySign(APP, "challenge", Base64.toBase64String(mac)));
        assertFalse(kdc.verifySign(APP, "other", Base64.toBase64String(mac)));
    }

    @Test
    public void verifyPackage() {
        assertEquals(0, kdc.verifyPackage(APP, PKG, PKG_SIGN));
        assertEquals(-1, kdc.verifyPackage(APP, PKG, "other-sign"));
        assertEquals(-2, kdc.verifyPackage(APP + "-unknown", PKG, PKG_SIGN));
    }

    @Test
    public void generateUKeyEncryptsToDeviceCert() {
        Map<String, byte[]> result = kdc.generateKey(1, 16, Collections.singletonMap("sn", SN));
        byte[] plain = Base64.decode(result.get("plainKey"));
        assertEquals(16, plain.length);
        byte[] decrypted = new SM2CipherImpl().decrypt(Base64.toBase64String(device.getPrivate().getEncoded()),
                Base64.decode(result.get("key")));
        assertArrayEquals(plain, decrypted);
        assertArrayEquals(Base64.encode(sm3(plain)), result.get("hash"));
    }

    @Test
    public void generateSKeyEncryptsUnderUserKey() {
        byte[] userKey = kdc.generateKey(16);
        assertEquals(16, userKey.length);
        Map<String, byte[]> result = kdc.generateKey(2, 16, Collections.singletonMap("userKey", Base64.toBase64String(userKey)));
        byte[] plain = Sm4.sm4_decrypt_ecb(userKey, result.get("key"));
        assertEquals(16, plain.length);
        assertArrayEquals(Base64.encode(sm3(plain)), result.get("hash"));
        assertNull(kdc.generateKey(3, 16, Collections.singletonMap("sn", SN)));
    }

    @Test
    public void encryptDecryptRoundTrip() {
        byte[] data = "kdc data".getBytes();
        byte[] sm4Key = kdc.generateKey(16);
        assertArrayEquals(data, kdc.decrypt(4, sm4Key, kdc.encrypt(4, sm4Key, data)));
        byte[] publicKey = Base64.encode(device.getPublic().getEncoded());
        byte[] privateKey = Base64.encode(device.getPrivate().getEncoded());
        assertArrayEquals(data, kdc.decrypt(2, privateKey, kdc.encrypt(2, publicKey, data)));
        assertEquals(0, kdc.encrypt(1, sm4Key, data).length);
        assertEquals(0, kdc.decrypt(1, sm4Key, data).length);
    }

    @Test
    public void decryptUserCode() {
        byte[] key = kdc.generateKey(16);
        byte[] cipher = Sm4.sm4_encrypt_ecb(key, "user-code-1".getBytes());
        assertEquals("user-code-1", kdc.decryptUserCode(SN, Base64.encode(key), cipher));
    }
}
