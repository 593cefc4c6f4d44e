/*
 * Holds the numeric string codes that OpCoderCommonImpl puts into each encoded operation, one code
 * per IOpCoder method.
 */
package com.ralvalor.safecenter.ckms.opcode.type;

/*
 * 用于记录操作码
 */
public class OpType {
	
	public static final String CREATE_ENTITY = "1";
	public static final String ADD_DEVICE = "2";
	public static final String FORCE_ADD_DEVICE = "3";
	public static final String REMOVE_DEVICE = "4";
	public static final String QUIT_ENTITY = "5";
	public static final String DESTROY_ENTITY = "6";

	/**
	 * Codes 7 to 11 cover sub-entity (group) operations, whose group ids are filtered before
	 * encoding.
	 */
	public static final String CREATE_GROUP = "7";
	public static final String ADD_ENTITY = "8";
	public static final String REMOVE_ENTITY = "9";
	public static final String QUIT_GROUP = "10";
	public static final String DESTROY_GROUP = "11";

	//零级密钥同步更新
	public static final String SYNC_WRAPKEY = "12";
}
