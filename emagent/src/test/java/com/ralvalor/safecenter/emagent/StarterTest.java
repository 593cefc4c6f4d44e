package com.ralvalor.safecenter.emagent;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.io.Streams;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts emagent from Starter.main and calls IEmService / IDemoService over the RPC wire. */
public class StarterTest {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final String DATA = b64("待签名数据".getBytes(StandardCharsets.UTF_8));
    private static KeyPair rsa1024, rsa2048, sm2;

    @BeforeClass
    public static void start() throws Exception {
        Starter.main(new String[0]);
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        rsa1024 = rsa.generateKeyPair();
        rsa.initialize(2048);
        rsa2048 = rsa.generateKeyPair();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
        ec.initialize(new ECGenParameterSpec("sm2p256v1"));
        sm2 = ec.generateKeyPair();
    }

    @Test
    public void helloGivesTheNameBack() throws Exception {
        assertEquals("\"bob\"", call("IDemoService", "hello", "bob"));
    }

    @Test
    public void verifySignByKey_rsa1024() throws Exception {
        assertEquals("true", call("IEmService", "verifySignByKey_rsa1024", DATA, sign("SHA1withRSA", rsa1024, DATA), rsaKey(rsa1024)));
    }

    @Test
    public void verifySignByCert_rsa1024() throws Exception {
        assertEquals("true", call("IEmService", "verifySignByCert_rsa1024", DATA, sign("SHA1withRSA", rsa1024, DATA), cert(rsa1024, "SHA256withRSA")));
    }

    @Test
    public void verifySignByKey_rsa2048() throws Exception {
        assertEquals("true", call("IEmService", "verifySignByKey_rsa2048", DATA, sign("SHA256withRSA", rsa2048, DATA), rsaKey(rsa2048)));
    }

    @Test
    public void verifySignByCert_rsa2048() throws Exception {
        assertEquals("true", call("IEmService", "verifySignByCert_rsa2048", DATA, sign("SHA256withRSA", rsa2048, DATA), cert(rsa2048, "SHA256withRSA")));
    }

    @Test
    public void verifySignByKey_sm2() throws Exception {
        assertEquals("true", call("IEmService", "verifySignByKey_sm2", DATA, sign("SM3withSM2", sm2, DATA), sm2Key(sm2)));
    }

    @Test
    public void verifySignByCert_sm2() throws Exception {
        assertEquals("true", call("IEmService", "verifySignByCert_sm2", DATA, sign("SM3withSM2", sm2, DATA), cert(sm2, "SM3withSM2")));
    }

    @Test
    public void wrongSignatureIsFalse() throws Exception {
        String other = b64("其他数据".getBytes(StandardCharsets.UTF_8));
        assertEquals("false", call("IEmService", "verifySignByKey_rsa1024", DATA, sign("SHA1withRSA", rsa1024, other), rsaKey(rsa1024)));
        assertEquals("false", call("IEmService", "verifySignByKey_rsa2048", DATA, sign("SHA256withRSA", rsa2048, other), rsaKey(rsa2048)));
        assertEquals("false", call("IEmService", "verifySignByCert_sm2", DATA, sign("SM3withSM2", sm2, other), cert(sm2, "SM3withSM2")));
    }

    @Test
    public void wrongKeyLengthIsFalse() throws Exception {
        assertEquals("false", call("IEmService", "verifySignByKey_rsa1024", DATA, sign("SHA1withRSA", rsa2048, DATA), rsaKey(rsa2048)));
        assertEquals("false", call("IEmService", "verifySignByKey_rsa2048", DATA, sign("SHA256withRSA", rsa1024, DATA), rsaKey(rsa1024)));
        assertEquals("false", call("IEmService", "verifySignByKey_sm2", DATA, sign("SM3withSM2", sm2, DATA), rsaKey(rsa1024)));
    }

    @Test
    public void badCertificateIsFalse() throws Exception {
        String sig = sign("SHA1withRSA", rsa1024, DATA);
        assertEquals("false", call("IEmService", "verifySignByCert_rsa1024", DATA, sig, b64(new byte[] {0x30, 0x03, 1, 2, 3})));
        assertEquals("false", call("IEmService", "verifySignByCert_sm2", DATA, sig, cert(rsa1024, "SHA256withRSA")));
    }

    private static String call(String iface, String method, String... args) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:6666/com.ralvalor.safecenter.emagent.api."
                + iface + "/" + method).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        StringBuilder body = new StringBuilder("[");
        for (String arg : args) {
            body.append(body.length() > 1 ? "," : "").append('"').append(arg).append('"');
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.append(']').toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            return new String(Streams.readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static String sign(String alg, KeyPair pair, String data) throws Exception {
        Signature signature = Signature.getInstance(alg, BC);
        signature.initSign(pair.getPrivate());
        signature.update(Base64.getDecoder().decode(data));
        return b64(signature.sign());
    }

    private static String rsaKey(KeyPair pair) {
        BigInteger n = ((RSAPublicKey) pair.getPublic()).getModulus();
        return b64(BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, n));
    }

    private static String sm2Key(KeyPair pair) {
        ECPublicKey key = (ECPublicKey) pair.getPublic();
        byte[] xy = new byte[64];
        BigIntegers.asUnsignedByteArray(key.getW().getAffineX(), xy, 0, 32);
        BigIntegers.asUnsignedByteArray(key.getW().getAffineY(), xy, 32, 32);
        return b64(xy);
    }

    private static String cert(KeyPair pair, String alg) throws Exception {
        X500Name name = new X500Name("CN=emagent test");
        Date now = new Date();
        return b64(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name,
                pair.getPublic()).build(new JcaContentSignerBuilder(alg).setProvider(BC).build(pair.getPrivate())).getEncoded());
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
