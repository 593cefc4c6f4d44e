/*
 * Integration tests, run through CkmsSupport with devices d1 and d2 named from P, cover
 * certificate lookup by SN and algorithm, the local-key download, and storing and reading a device
 * KEK. localKey checks the service's answer by redoing the crypto with Bouncy Castle: SM3 for the
 * hash, SM2 to open the key and SM4 to open the file. It removes any file or directories it
 * created.
 */
package com.ralvalor.safecenter.secret;

import static com.ralvalor.safecenter.secret.CkmsSupport.JSON;
import static com.ralvalor.safecenter.secret.CkmsSupport.RSA;
import static com.ralvalor.safecenter.secret.CkmsSupport.SM2;
import static com.ralvalor.safecenter.secret.CkmsSupport.error;
import static com.ralvalor.safecenter.secret.CkmsSupport.json;
import static com.ralvalor.safecenter.secret.CkmsSupport.map;
import static com.ralvalor.safecenter.secret.CkmsSupport.ok;
import static com.ralvalor.safecenter.secret.CkmsSupport.row;
import static com.ralvalor.safecenter.secret.CkmsSupport.signed;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalor.safecenter.secret.CkmsSupport.Answer;
import com.ralvalor.safecenter.secret.CkmsSupport.Device;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.verify.CertUtil;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.Comparator;
import java.util.Map;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The certificate, local-key and KEK jobs over REST. */
public class CertKekTest {

    private static final String P = "ck10k-";
    /**
     * The local key file the service is expected to serve; localKey writes one here when none
     * exists.
     */
    private static final Path KEY = Paths.get("/home/xdja/conf/ckms/local.key");
    private static Device d1, d2;

    @BeforeClass
    public static void start() throws Exception {
        d1 = CkmsSupport.device(P + "d1");
        d2 = CkmsSupport.device(P + "d2");
        CkmsSupport.start();
        CkmsSupport.clean(P);
        CkmsSupport.verify(true);
    }

    @AfterClass
    public static void clean() throws Exception {
        CkmsSupport.clean(P);
    }

    @Test
    public void certsBySnAndAlgorithm() throws Exception {
        // The request body maps each SN to an algorithm code, and the answer maps each SN to
        // Base64 certificate text.
        Answer certs = d1.call("POST", "/api/v2/certs/", map(d1.sn, SM2, d2.sn, RSA));
        ok(certs);
        assertEquals(2, certs.json().size());
        // Public keys are compared through the key helper, not the certificate text.
        assertEquals(key(d1.sm2), key(certs.json().path(d1.sn).asText()));
        assertEquals(key(d2.rsa), key(certs.json().path(d2.sn).asText()));
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            redis.select(2);
            // The SM2 certificate is also held in Redis database 2, hash Certs, under the field
            // <sn>_2.
            assertEquals(certs.json().path(d1.sn).asText(), redis.hget("Certs", d1.sn + "_2"));
        }
        // an SN with an unknown algorithm gets nothing, not the certificate of the SN before it
        assertEquals(JSON.valueToTree(map(d1.sn, certs.json().path(d1.sn).asText())),
                d1.call("POST", "/api/v2/certs/", map(d1.sn, SM2, d2.sn, "3")).json());
        // When no SN yields a certificate, the whole call fails instead of returning an empty map.
        error(HttpError.CERT_NOT_EXIST, d1.call("POST", "/api/v2/certs/", map(d2.sn, "3")));
        error(HttpError.CERT_NOT_EXIST, d1.call("POST", "/api/v2/certs/", map(P + "none", SM2)));
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d1.call("POST", "/api/v2/certs/", map()));
    }

    @Test
    public void localKey() throws Exception {
        String path = "/api/v2/server/" + d1.sn + "/keys";
        Path made = null;
        // Finds the highest missing ancestor of the key's directory. For example, if only the last
        // two directories are missing, made is the upper one, and the finally block removes that
        // tree.
        for (Path dir = KEY.getParent(); !Files.exists(dir); dir = dir.getParent()) {
            made = dir;
        }
        // own marks a key file made by this test; only then can the missing-key error be checked
        // first.
        boolean own = !Files.exists(KEY);
        try {
            if (own) {
                error(HttpError.LOCAL_KEY_NOT_EXIST, d1.call("GET", path, null));
                Files.createDirectories(KEY.getParent());
                // Writes P + "local-key" and a newline, so the content is known.
                Files.write(KEY, (P + "local-key\n").getBytes());
            }
            byte[] key = Files.readAllBytes(KEY);
            JsonNode answer = d1.call("GET", path, null).json();
            SM3Digest sm3 = new SM3Digest();
            sm3.update(key, 0, key.length);
            byte[] hash = new byte[32];
            sm3.doFinal(hash, 0);
            // hash is the Base64 SM3 digest of the raw file bytes, with hashAlg 1.
            assertEquals(Base64.toBase64String(hash) + "|1", answer.path("hash").asText() + "|" + answer.path("hashAlg").asText());
            // the SM4 key, encrypted (SM2, C1C3C2) for the device's SM2 certificate, opens the local key
            SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // Decrypt mode with d1's SM2 private key, the counterpart of the certificate the SM4
            // key is encrypted for.
            sm2.init(false, ECUtil.generatePrivateKeyParameter(d1.sm2.getPrivate()));
            byte[] sm4Key = Base64.decode(answer.path("cipherKey").asText());
            sm4Key = sm2.processBlock(sm4Key, 0, sm4Key.length);
            // With no padding given, PaddedBufferedBlockCipher uses PKCS7, and a bare SM4Engine
            // means ECB with no IV.
            PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
            sm4.init(false, new KeyParameter(sm4Key));
            byte[] cipher = Base64.decode(answer.path("cipher").asText()), plain = new byte[cipher.length];
            int length = sm4.processBytes(cipher, 0, cipher.length, plain, 0);
            // doFinal adds the last block's bytes with the padding removed, so length ends up as
            // the plain text size.
            length += sm4.doFinal(plain, length);
            assertEquals(new String(key), new String(plain, 0, length));
            // An SN with no certificate to encrypt for gets ENC_CERT_NOT_EXIST.
            error(HttpError.ENC_CERT_NOT_EXIST, d1.call("GET", "/api/v2/server/" + P + "none/keys", null));
        } finally {
            // Deletes the deepest paths first, so each directory is empty when removed; a key file
            // that existed before the test is left in place.
            if (made != null && Files.exists(made)) {
                Files.walk(made).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } else if (own) {
                Files.deleteIfExists(KEY);
            }
        }
    }

    @Test
    public void storeAndReadKek() throws Exception {
        String info = json("kekID", d2.sn + "-kek", "ciD", d2.chipID, "sn", d2.sn, "encAlg", "1");
        // Before any KEK is stored, reading it returns 200 with an empty body.
        assertEquals("200 ", d2.call("GET", "/api/v2/kek", null).toString());
        // Signed with d1's key under d2's SN, so the chip signature check fails.
        error(HttpError.VERIFY_WITH_CHIP_ERROR, d2.call("POST", "/api/v2/kek", signed(info, SM2, d2.sn, d1.sm2.getPrivate())));
        Map<String, Object> kek = JSON.convertValue(d2.sign(info, SM2), Map.class);
        // Removing ver leaves a required field missing.
        kek.remove("ver");
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d2.call("POST", "/api/v2/kek", kek));
        // An RSA signature is accepted as well as SM2.
        SourceDataStruct stored = d2.sign(info, RSA);
        ok(d2.call("POST", "/api/v2/kek", stored));
        assertEquals(d2.chipID + "|" + d2.sn, row("SELECT c_chip_id, c_sn FROM t_kek WHERE n_id = ?", d2.sn + "-kek"));
        // Reading back returns the stored struct unchanged.
        assertEquals(JSON.valueToTree(stored), d2.call("GET", "/api/v2/kek", null).json());
        // A device keeps one KEK: a second one with a different ID is refused.
        error(HttpError.KEK_ALREADY_EXIST, d2.call("POST", "/api/v2/kek", d2.sign(info.replace("-kek", "-kek2"), SM2)));
    }

    /** The public key of a key pair, or of a certificate's Base64 text. */
    private static String key(Object pairOrCert) {
        // Takes a KeyPair or Base64 certificate text and returns the Base64 of the encoded public
        // key, so both sides are compared in the same form.
        return Base64.toBase64String(pairOrCert instanceof KeyPair ? ((KeyPair) pairOrCert).getPublic().getEncoded()
                : CertUtil.getCertFromB64((String) pairOrCert).getPublicKey().getEncoded());
    }
}
