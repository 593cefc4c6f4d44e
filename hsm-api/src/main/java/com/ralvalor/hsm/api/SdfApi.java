/*
 * Declares the Java entry points to a native cryptographic device library, loaded when the class
 * initializes, and exposes each device call as a native method that returns an int status code. A
 * caller first obtains a device handle from openDevice and passes it to openSession to get a
 * session handle. Nearly every other call takes that session handle, and some produce key,
 * agreement or hash state that later calls consume. Results come back by filling caller-supplied
 * byte arrays, bean objects, or one-element int and long arrays.
 */
package com.ralvalor.hsm.api;

import com.ralvalor.hsm.api.bean.DeviceInfo;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.EccSignature;
import com.ralvalor.hsm.api.bean.RsaPrivateKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;

public class SdfApi {
	
	/**
	 * Runs once, when the class is first initialized, so the native library is bound before any
	 * native method can be called.
	 */
	static  
	{ 
		String os = System.getProperty("os.name");
		// Only an exact "Linux" value matches. Any other operating system that is not Windows
		// loads no library, and the first native call then fails with UnsatisfiedLinkError.
		if (os.equals("Linux")) {
			System.loadLibrary("yunhsmsdf");
		}
		// Uses startsWith because Windows reports names that include a version suffix. The Windows
		// build loads a library whose base name differs from the Linux one.
		if (os.startsWith("Windows")) {
			System.loadLibrary("libyunhsmsdf");
		}
		
	}

	/**
	 * The handle arrives through the array because a Java long is passed by value and native code
	 * cannot write it back otherwise. Pair this call with closeDevice, and close any sessions
	 * opened on the device first.
	 */
	public native int openDevice(long deviceHandle[]);
	
	public native int closeDevice(long deviceHandle);
	
	public native int initialize(long sessionHandle, byte[] authCode);

	/**
	 * Needs a device handle from openDevice. The session handle written to the array is the first
	 * argument of almost every later method.
	 */
	public native int openSession(long deviceHandle, long[] sessionHandle);
	
	public native int closeSession(long sessionHandle);
    
    public native int getDeviceInfo(long sessionHandle, DeviceInfo deviceinfo);
    
    public native int generateRandom(long sessionHandle, int uiLength, byte[] pui8RandomValue);

    /**
     * Takes the password bytes together with an explicit length. Access granted for keyIndex is
     * released with releasePrivateKeyAccessRight.
     */
    public native int getPrivateKeyAccessRight(long sessionHandle, int keyIndex, byte[] password, int pwdLength);
    
    public native int releasePrivateKeyAccessRight(long sessionHandle, int keyIndex);

    public native int exportSignPublicKeyRsa(long sessionHandle, int keyIndex, RsaPublicKey pucPublicKey);
    
	public native int exportEncPublicKeyRsa(long sessionHandle, int keyIndex, RsaPublicKey pucPublicKey);
	
	public native int generateKeyPairRsa(long sessionHandle, int keyBits, RsaPublicKey pucPublicKey, RsaPrivateKey pucPrivateKey);
	
	/**
	 * The key length is an int array, which lets native code report the size it wrote into encKey.
	 * importKeyWithIskRsa, by contrast, takes the length as a plain input int.
	 */
	public native int generateKeyWithIpkRsa(long sessionHandle, int keyBits, int keyIndex, byte[] encKey, int encKeyLength[], long keyHandle[]);

	public native int generateKeyWithEpkRsa(long sessionHandle, int keyBits, RsaPublicKey pucPublicKey, byte[] encKey, int encKeyLength[], long keyHandle[]);

	public native int importKeyWithIskRsa(long sessionHandle, int keyIndex, byte[] encKey, int encKeyLength, long keyHandle[]);
	
	public native int exchangeDigitEnvelopeBaseOnRsa(long sessionHandle, int keyIndex, RsaPublicKey pucPublicKey,
			byte[] pucDEInput, int uiDELength, byte[] pucDEOutput, int[] puiDELength);

	public native int exportSignPublicKeyEcc(long sessionHandle, int keyIndex, EccPublicKey pucPublicKey);

	public native int exportEncPublicKeyEcc(long sessionHandle, int keyIndex, EccPublicKey pucPublicKey);
	
	public native int generateKeyPairEcc(long sessionHandle, int keyBits, int algorithmId, EccPublicKey pucPublicKey,
			EccPrivateKey pucPrivateKey);

	public native int generateKeyWithIpkEcc(long sessionHandle, int keyBits, int keyIndex, EccCipher pucKey, long keyHandle[]);

	public native int generateKeyWithEpkEcc(long sessionHandle, int keyBits, int algorithmId, EccPublicKey pucPublicKey,
			EccCipher pucKey, long keyHandle[]);

	public native int importKeyWithIskEcc(long sessionHandle, int keyIndex, EccCipher pucKey, long keyHandle[]);


	/**
	 * The agreementHandle written here is the input that generateKeyWithEcc expects, so this call
	 * must come first in a two-step key agreement.
	 */
	public native int generateAgreementDataWithEcc(long sessionHandle, int keyBits, int keyIndex, byte[] pucSponsorId,
			int sponsorIdlength, EccPublicKey pucSponsorPublicKey, EccPublicKey pucSponsorTmpPublicKey,
			long[] agreementHandle);

	public native int generateKeyWithEcc(long sessionHandle, byte[] pucResponseId, int responseIdLength,
			EccPublicKey pucResponsePublicKey, EccPublicKey pucResponseTmpPublicKey, long agreementHandle,
			long[] keyHandle);

	/**
	 * Covers the other side of the agreement in one call, taking both parties' IDs and public keys
	 * and returning only a key handle.
	 */
	public native int generateAgreementDataAndKeyWithEcc(long sessionHandle, int keyBits, int keyIndex,
			byte[] pucSponsorId, int sponsorIdlength, byte[] pucResponseId, int responseIdlength,
			EccPublicKey pucSponsorPublicKey, EccPublicKey pucSponsorTmpPublicKey, EccPublicKey pucResponsePublicKey,
			EccPublicKey pucResponseTmpPublicKey, long[] keyHandle);


	public native int exchangeDigitEnvelopeOnEcc(long sessionHandle, int keyIndex, int algorithmId,
			EccPublicKey pucPublicKey, EccCipher pucDEInput, EccCipher pucDEOutput);
    
    public native int generateKeyWithKek(long sessionHandle, int keyBits, int algorithmId, int kekIndex, byte[] pucKey, int keyLength[],
            long keyHandle[]);
    
    public native int importKeyWithKek(long sessionHandle, int algorithmId, int kekIndex, byte[] pucKey, int keyLength, long[] keyHandle);
    
    public native int importKey(long sessionHandle, byte[] pucKey, int keyLength, long[] keyHandle);
    
    /**
     * Releases a key handle obtained from any of the generate or import calls that write into a
     * keyHandle array.
     */
    public native int destroyKey(long sessionHandle, long keyHandle);
    
    public native int externalPublicKeyOperationRsa(long sessionHandle, RsaPublicKey publicKey, byte[] input, int length, byte[] output,
            int outputLength[]);

    public native int internalPublicKeyOperationRsa(long sessionHandle, int keyIndex, byte[] input, int uiDataLength, byte[] output,
            int outputLength[]);

    public native int internalPrivateKeyOperationRsa(long sessionHandle, int keyIndex, byte[] input, int uiDataLength, byte[] output,
            int outputLength[]);
    
    public native int externalSignEcc(long sessionHandle, int algorithmId, EccPrivateKey pucPrivateKey, byte[] pucData, int uiDataLength,
            EccSignature pucSignature);
    
    public native int externalVerifyEcc(long sessionHandle, int algorithmId, EccPublicKey pucPublicKey, byte[] pucData, int uiDataLength,
            EccSignature pucSignature);
    
    public native int internalSignEcc(long sessionHandle, int uiISKIndex, byte[] pucData, int uiDataLength, EccSignature pucSignature);
    
    public native int internalVerifyEcc(long sessionHandle, int uiISKIndex, byte[] pucData, int uiDataLength, EccSignature pucSignature);
    
    public native int externalEncryptEcc(long sessionHandle, int algorithmId, EccPublicKey pucPublicKey, byte[] pucData, int uiDataLength,
            EccCipher pucResult);

    public native int externalDecryptEcc(long sessionHandle, int algorithmId, EccPrivateKey pucPrivateKey, EccCipher pucData, byte[] pucResult,
            int uiResultLength[]);
    
    public native int internalDecryptEcc(long sessionHandle, int uiISKIndex, int algorithmId, EccCipher pucData, byte[] pucResult,
            int puiResultLength[]);
    
    /**
     * The IV is passed as a byte array, while the output length comes back through a one-element
     * int array, the same pattern decrypt and calculateMac use.
     */
    public native int encrypt(long sessionHandle, long keyHandle, int algorithmId, byte[] pucIV, byte[] pucData, int uiDataLength,
            byte[] pucEncData, int puiEncDataLength[]);

    public native int decrypt(long sessionHandle, long keyHandle, int algorithmId, byte[] pucIV, byte[] pucEncData, int uiEncDataLength,
            byte[] pucData, int puiDataLength[]);

    public native int calculateMac(long sessionHandle, long keyHandle, int algorithmId, byte[] pucIV, byte[] pucData, int uiDataLength,
            byte[] pucMAC, int puiMacLength[]);
    
    /**
     * Opens a hash sequence on the session, followed by any number of hashUpdate calls and then
     * hashFinal. The public key and ID are passed into the hash setup.
     */
    public native int hashInit(long sessionHandle, int algorithmId, EccPublicKey publicKey, byte[] pucID,
            int id_len);

    public native int hashUpdate(long sessionHandle, byte[] pucData, int uiDataLength);
    
    /**
     * Writes the digest into puiHash and reports its length in the first element of puiHashLength.
     */
    public native int hashFinal(long sessionHandle, byte[] puiHash, int[] puiHashLength);

    /**
     * File names are given as raw bytes with an explicit length, not as Java strings, and all four
     * file methods follow this rule.
     */
    public native int createFile(long sessionHandle, byte[] fileName, int fileNameLength, int fileSize);
    
    /**
     * The readLength array carries a length value across the native boundary, while writeFile
     * takes its length as a plain int.
     */
    public native int readFile(long sessionHandle, byte[] fileName, int fileNameLength, int offset, int[] readLength, byte[] buffer);

    public native int writeFile(long sessionHandle, byte[] fileName, int fileNameLength, int offset, int writeLength, byte[] writeBuffer);

    public native int deleteFile(long sessionHandle, byte[] fileName, int fileNameLength);
}
