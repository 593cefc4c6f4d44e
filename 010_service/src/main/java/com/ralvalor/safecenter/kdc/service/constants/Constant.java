package com.ralvalor.safecenter.kdc.service.constants;

public class Constant {

	public static final String RESULT_MAP_KEY_HASH="hash";
	public static final String RESULT_MAP_KEY_KEY="key";
	
	/**
	 * Result codes: zero means success, every failure code is negative.
	 */
	public static final int SUCCESS = 0;
	public static final int VERIFY_PACKAGE_FAIL = -1; // 包校验失败
	public static final int VERIFY_PACKAGE_APP_NOT_EXIST = -2; // 应用在证书中不存在
}
