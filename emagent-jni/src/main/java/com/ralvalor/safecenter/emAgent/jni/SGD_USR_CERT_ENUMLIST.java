/*
 * Holds up to SGD_MAX_COUNT certificates with parallel container names, lengths and key usages,
 * all at the same index.
 */
package com.ralvalor.safecenter.emAgent.jni;

import java.util.ArrayList;

public class SGD_USR_CERT_ENUMLIST
{
	public int certCount;
	/**
	 * The list starts empty; its capacity of 64 matches the int arrays' length.
	 */
	public ArrayList<byte[]> certificate = new ArrayList<byte[]>(SGD.SGD_MAX_COUNT);
	public int[] certificateLen = new int[SGD.SGD_MAX_COUNT];
	public ArrayList<byte[]> containerName = new ArrayList<byte[]>(SGD.SGD_MAX_COUNT);
	public int[] containerNameLen = new int[SGD.SGD_MAX_COUNT];
	public int[] keyUsage = new int[SGD.SGD_MAX_COUNT];
}
