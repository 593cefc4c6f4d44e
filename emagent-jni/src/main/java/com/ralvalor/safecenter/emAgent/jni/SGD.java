/*
 * Defines the SGD algorithm identifiers and size limits used with the native SAF calls and the
 * list classes.
 */
package com.ralvalor.safecenter.emAgent.jni;

public class SGD
{
	/**
	 * Sets the length of the per-entry arrays in the enumeration list classes.
	 */
	public static final int SGD_MAX_COUNT    =   64;
	public static final int SGD_MAX_NAME_SIZE      = 256;

	public static final int SGD_SM1_ECB                    =0x00000101;
	public static final int SGD_SM1_CBC                    =0x00000102;
	public static final int SGD_SM4_ECB                  = 0x00000401;
	public static final int SGD_SM4_CBC                  =0x00000402;

	public static final int SGD_RSA        = 0x00010000;
	public static final int SGD_SM2           =0x00020100;
	public static final int SGD_SM2_1       =0x00020200;
	public static final int SGD_SM2_2        =0x00020400;
	public static final int SGD_SM2_3            = 0x00020800;
 
	/**
	 * Hash identifiers are single bits (1, 2, 4). The combined IDs below OR them with a key bit,
	 * e.g. SGD_SHA256_RSA = 0x00010000 | 0x4 = 0x00010004 and SGD_SM3_SM2 = SGD_SM2_1 | SGD_SM3 =
	 * 0x00020201.
	 */
	public static final int SGD_SM3         =       0x00000001;
	public static final int SGD_SHA1       =       0x00000002;
	public static final int SGD_SHA256      =       0x00000004;
	public static final int SGD_SM3_RSA        =   0x00010001;
	public static final int SGD_SHA1_RSA      =      0x00010002;
	public static final int SGD_SHA256_RSA       =   0x00010004;
	public static final int SGD_SM3_SM2      =      0x00020201;
}
