/*
 * Makes one pass through the native API: initialize from the config file, log in, sign 32 bytes,
 * verify that signature, then log out and finalize. Any nonzero status prints the code and returns
 * at once, which skips logout and finalize.
 */
package com.ralvalor.safecenter.emAgent.jni;

import java.util.Arrays;

public class XdEmAgentDemo
{
	public static void main(String[] args){

	SAFAPI SafApi = new SAFAPI();
     int ret;
	
	long []AppHandle = new long[]{0};
 	String CfgFilePath = "/usr/local/etc/xdja/safconfig.json";		

 	ret = SafApi.SAF_Initialize( AppHandle, CfgFilePath );
	if( 0 != ret )
	{
		System.out.println("初始化环境失败，"+ret+"\n");
		return;
	}
	System.out.println("初始化环境成功\n");

	int LoginType = 1; // 用户PIN
	byte []ContainerName = new byte[]{0};
	int ContainerNameLen = ContainerName.length;
	byte []Pin = "11111111".getBytes();
	int PinLen = Pin.length;
	int []RemainCount = new int[]{0};
	
	// AppHandle[0] is the value that SAF_Initialize wrote into the one-element array.
	ret = SafApi.SAF_Login(AppHandle[0], LoginType, ContainerName, ContainerNameLen, 
		Pin, PinLen, RemainCount);
	if( 0 != ret )
	{
		System.out.println("用户登录失败，"+ret+"\n");
		return;
	}
	System.out.println("用户登录成功\n");

	int SignAlgID = SGD.SGD_SM3;
	byte []InData = new byte[32];
	byte []SignData = new byte[256];
	// Starts at the buffer capacity (256); verification later reads SignDataLen[0] as the
	// signature length.
	int []SignDataLen = new int[]{SignData.length};

	Arrays.fill(InData,0,InData.length,(byte)8);
	Arrays.fill(SignData,0,SignData.length,(byte)0);

	ret = SafApi.SAF_RsaSign(AppHandle[0], ContainerName,  ContainerNameLen,  SignAlgID,  InData, InData.length, 
		SignData, SignDataLen);
	
	if( 0 != ret )
	{
		System.out.println("RSA签名失败，"+ret+"\n");
		return;
	}
	System.out.println("RSA签名成功\n");

	byte []PublicKey = new byte[256];

	ret = SafApi.SAF_RsaVerifySign(SGD.SGD_SM3, PublicKey, PublicKey.length, InData, InData.length,
		SignData, SignDataLen[0]);
	if( 0 != ret )
	{
		System.out.println("RSA验证签名失败，"+ret+"\n");
		return;
	}
	System.out.println("RSA验证签名成功\n");


	// Logout reuses the login's LoginType, and finalize comes last with the same handle.
	SafApi.SAF_Logout(AppHandle[0], LoginType);
	SafApi.SAF_Finalize(AppHandle[0]);

	}
}
