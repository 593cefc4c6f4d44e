/*
 * Holds parallel per-container data for up to SGD_MAX_COUNT (64) entries.
 */
package com.ralvalor.safecenter.emAgent.jni;

import java.util.ArrayList;

public class SGD_KEYCONTAINERINFO_ENUMLIST
{
	public int keyPairCount;
	/**
	 * 64 is only the initial capacity: the list starts empty, while each int array starts with 64
	 * zeroed slots.
	 */
	public ArrayList<byte[]> containerName = new ArrayList<byte[]>(SGD.SGD_MAX_COUNT);
	public int[] containerNameLen = new int[SGD.SGD_MAX_COUNT];
	public int[] keyUsage = new int[SGD.SGD_MAX_COUNT];
	public int[] keyType = new int[SGD.SGD_MAX_COUNT];
}
