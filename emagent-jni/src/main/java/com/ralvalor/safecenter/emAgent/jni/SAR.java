/*
 * Names the int status codes that the native SAF calls return: SAR_OK is zero and each error sets
 * the high bits 0x02000000.
 */
package com.ralvalor.safecenter.emAgent.jni;

public class SAR
{
	/**
	 * EmAgentApi and the demo test results against the literal 0, which equals this constant.
	 */
	public static final int SAR_OK                  =         0x00000000;
	/**
	 * The low bits group the errors by their names: 0x0000xx covers general and loading errors,
	 * 0x01xx memory and timeout, 0x02xx input data, 0x03xx random, hash, RSA, key and certificate,
	 * and 0x04xx padding, MAC, key info and login.
	 */
	public static final int SAR_UnknownErr                  =0x02000001;
	public static final int SAR_NotSupportYetErr            =0x02000002;
	public static final int SAR_FileErr                     =0x02000003;
	public static final int SAR_ProviderTypeErr             =0x02000004;
	public static final int SAR_LoadProviderErr             =0x02000005;
	public static final int SAR_LoadDevMngApiErr            =0x02000006;
	public static final int SAR_AlgoTypeErr                 =0x02000007;
	public static final int SAR_NameLenErr                  =0x02000008;
	public static final int SAR_KeyUsageErr                 =0x02000009;
	/**
	 * Values are hexadecimal, so the step from 0x02000009 to 0x02000010 skips six numbers; codes
	 * are not contiguous, so match them by constant and not by range arithmetic.
	 */
	public static final int SAR_ModulusLenErr               =0x02000010;
	public static final int SAR_NotInitializeErr            =0x02000011;
	public static final int SAR_ObjErr                      =0x02000012;
	public static final int SAR_MemoryErr                   =0x02000100;
	public static final int SAR_TimeoutErr                  =0x02000101;
	public static final int SAR_IndataLenErr               = 0x02000200;
	public static final int SAR_IndataErr						=0x02000201;
	public static final int SAR_GenRandErr                  =0x02000300;
	public static final int SAR_HashObjErr                  =0x02000301;
	public static final int SAR_HashErr          			= 0x02000302;
	public static final int SAR_GenRsaKeyErr             	= 0x02000303;
	public static final int SAR_RsaModulusLenErr          	= 0x02000304;
	public static final int SAR_CspImportPubKeyErr       	=0x02000305;
	public static final int SAR_RsaEncErr  	         		=0x02000306;
	public static final int SAR_RsaDecErr  		            =0x02000307;
	public static final int SAR_HashNotEqualErr				=0x02000308;
	public static final int SAR_KeyNotFountErr				=0x02000309;
	public static final int SAR_CertNotFountErr				=0x02000310;
	public static final int SAR_NotExportErr					=0x02000311;
	/**
	 * 0x02000312 through 0x02000315 have no constant here; the certificate codes resume at
	 * 0x02000316.
	 */
	public static final int SAR_CertRevokedErr					=0x02000316;
	public static final int SAR_CertNotYetValidErr          =0x02000317;
	public static final int SAR_CertHasExpiredErr           =0x02000318;
	public static final int SAR_CertVerifyErr               =0x02000319;
	public static final int SAR_CertEncodeErr				=0x02000320;
	public static final int SAR_DecryptPadErr               =0x02000400;
	public static final int SAR_MacLenErr                   =0x02000401;
	public static final int SAR_KeyInfoTypeErr              =0x02000402;
	public static final int SAR_NotLogin                    =0x02000403;
}
