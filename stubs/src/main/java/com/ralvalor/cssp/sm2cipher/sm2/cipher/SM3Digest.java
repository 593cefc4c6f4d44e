/*
 * Stand-in for the cssp sm2cipher library's SM3Digest: SM3 hash, handed on to BouncyCastle.
 */
package com.ralvalor.cssp.sm2cipher.sm2.cipher;

public class SM3Digest {

    private final org.bouncycastle.crypto.digests.SM3Digest digest = new org.bouncycastle.crypto.digests.SM3Digest();

    public void update(byte[] data) {
        digest.update(data, 0, data.length);
    }

    /** The 32-byte hash of everything updated so far; the digest then starts afresh. */
    public byte[] doFinal() {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }
}
