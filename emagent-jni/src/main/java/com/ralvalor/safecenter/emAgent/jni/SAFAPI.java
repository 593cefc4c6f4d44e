/*
 * Declares the Java side of the native "safapi" library. One group manages the environment:
 * initialize, login, PIN change, logout, finalize and the root and CA certificate stores. The
 * other performs RSA and ECC signing, verification and ECC public-key encryption. Every method
 * returns an int status, with 0 as success and SAR listing the codes. One-element arrays such as
 * AppHandle, RemainCount and SignDataLen carry values back, as the demo reads AppHandle[0] after
 * SAF_Initialize.
 */
package com.ralvalor.safecenter.emAgent.jni;

public class SAFAPI
{
static
{
	// Runs once when the class initializes; loadLibrary maps the name to a platform file such as
	// libsafapi.so and throws UnsatisfiedLinkError if it is missing, so constructing SAFAPI fails.
	System.loadLibrary("safapi");
}
/* 环境管理的函数 */
public native int SAF_Initialize( long [] AppHandle, String CfgFilePath );
/**
 * Takes the handle value written by SAF_Initialize; the demo calls it last, after SAF_Logout.
 */
public native int SAF_Finalize( long AppHandle );
public native int SAF_GetVersion( int [] Version );
/**
 * RemainCount is a one-element array; the demo passes LoginType 1, which its comment calls the
 * user PIN.
 */
public native int SAF_Login( long AppHandle,  int LoginType,  byte [] ContainerName,  int ContainerNameLen,  byte [] Pin,  int PinLen, int [] RemainCount );
public native int SAF_ChangePin( long AppHandle,  int UserType,  byte [] ContainerName,  int ContainerNameLen,  byte [] OldPin,  int OldPinLen,  byte [] NewPin,  int NewPinLen, int [] RemainCount );
public native int SAF_Logout( long AppHandle,  int UserType );
public native int SAF_AddTrustedRootCaCertificate( long AppHandle,  byte [] Cert,  int CertLen );
public native int SAF_GetRootCaCertificateCount( long AppHandle,  int [] Count );
public native int SAF_GetRootCaCertificate( long AppHandle,   int Index,  byte [] Cert,  int [] CertLen );
public native int SAF_RemoveRootCaCertificate( long AppHandle,  int Index );
public native int SAF_AddCaCertificate( long AppHandle,  byte [] Cert,  int CertLen );
public native int SAF_GetCaCertificateCount( long AppHandle,  int [] Count );
public native int SAF_GetCaCertificate( long AppHandle,  int Index,  byte [] Cert,  int [] CertLen );
public native int SAF_RemoveCaCertificate( long AppHandle, int Index );
public native int SAF_VerifyCertificate( long AppHandle,  byte [] Cert,  int CertLen );
/* 密码运算的函数 */
public native int SAF_RsaSign( long AppHandle,  byte [] ContainerName,  int ContainerNameLen,  int KeyType,  byte [] InData,  int InDataLen,  byte [] SignData,  int [] SignDataLen );
/**
 * Unlike the sign calls, it takes no AppHandle; HashAlgId is an SGD hash constant such as
 * SGD_SHA1, SGD_SHA256 or SGD_SM3.
 */
public native int SAF_RsaVerifySign( int HashAlgId,  byte [] PubKey,  int PubKeyLen,  byte [] InData,  int InDataLen,  byte [] SignData, int SignDataLen );
public native int SAF_EccSign( long AppHandle,  byte [] ContainerName,  int ContainerNameLen,  int KeyType,  byte [] InData,  int InDataLen,  byte [] SignData,  int [] SignDataLen );
public native int SAF_EccVerifySign(  byte [] PubKey,  int PubKeyLen, int KeyType,  byte [] InData,  int InDataLen,  byte [] SignData, int SignDataLen );
public native int SAF_EccPublicKeyEnc(  byte [] PubKey,  int PubKeyLen, int KeyType,  byte [] InData,  int InDataLen,  byte [] OutData,  int [] OutDataLen );

    }
