/*
 * Stand-in for the cssp sm2cipher library's SM2CipherImpl: SM2 encryption on the sm2p256v1 curve,
 * handed on to BouncyCastle's SM2Engine. Key strings are Base64 (forms in ISM2Cipher).
 */
package com.ralvalor.cssp.sm2cipher.sm2.cipher;

import com.ralvalor.cssp.sm2cipher.sm2.ISM2Cipher;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Base64;

public class SM2CipherImpl implements ISM2Cipher {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(),
            CURVE.getN(), CURVE.getH());

    @Override
    public byte[] encrypt(String publicKey, byte[] data) {
        return run(SM2Engine.Mode.C1C2C3, true, publicKey, data);
    }

    @Override
    public byte[] decrypt(String privateKey, byte[] data) {
        return run(SM2Engine.Mode.C1C2C3, false, privateKey, data);
    }

    @Override
    public byte[] encrypt_gb(String publicKey, byte[] data) {
        return run(SM2Engine.Mode.C1C3C2, true, publicKey, data);
    }

    private static byte[] run(SM2Engine.Mode mode, boolean encrypt, String key, byte[] data) {
        byte[] raw = Base64.decode(key);
        try {
            CipherParameters params;
            if (encrypt) {
                params = new ParametersWithRandom(raw.length == 65
                        ? new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(raw), DOMAIN)
                        : PublicKeyFactory.createKey(raw), new SecureRandom());
            } else {
                params = raw.length <= 33 ? new ECPrivateKeyParameters(new BigInteger(1, raw), DOMAIN)
                        : PrivateKeyFactory.createKey(raw);
            }
            SM2Engine engine = new SM2Engine(mode);
            engine.init(encrypt, params);
            return engine.processBlock(data, 0, data.length);
        } catch (IOException | InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM2 " + (encrypt ? "encrypt" : "decrypt") + " failed", e);
        }
    }
}
