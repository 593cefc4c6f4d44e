/*
 * Stand-in for the cssp sm2cipher library's ISM2Cipher: SM2 public-key encryption (see SM2CipherImpl).
 */
package com.ralvalor.cssp.sm2cipher.sm2;

public interface ISM2Cipher {

    /** Encrypts to a Base64 public key (X.509 SubjectPublicKeyInfo DER, or the 65-byte point 04||X||Y); C1||C2||C3. */
    byte[] encrypt(String publicKey, byte[] data);

    /** Decrypts C1||C2||C3 with a Base64 private key (PKCS#8 DER, or the 32-byte scalar). */
    byte[] decrypt(String privateKey, byte[] data);

    /** As encrypt, in the GB/T 32918 order C1||C3||C2. */
    byte[] encrypt_gb(String publicKey, byte[] data);
}
