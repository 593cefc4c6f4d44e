package com.ralvalor.safecenter.ckms.opcode.wrap;

/**
 * 拼接操作码原文：操作设备ID、操作类型、操作数依次以 SPLITER 连接；数组操作数的各项以 ARR_SPLITER 连接为一个操作数
 */
public class SpliterWrapper {

	public static final String SPLITER = "|";

	public static final String ARR_SPLITER = ",";

	public static String wrap(String... items) {
		return String.join(SPLITER, items);
	}

	public static String formatArr(String[] arr) {
		return String.join(ARR_SPLITER, arr);
	}
}
