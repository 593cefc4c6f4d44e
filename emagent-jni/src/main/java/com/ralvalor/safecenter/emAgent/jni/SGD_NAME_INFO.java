/*
 * Holds distinguished-name fields as byte buffers, each paired with a length: single 256-byte
 * arrays for c, s and l, and lists for o and ou (5) and for cn and email (2).
 */
package com.ralvalor.safecenter.emAgent.jni;

import java.util.ArrayList;

public class SGD_NAME_INFO
{
	public byte[] dn_c = new byte[SGD.SGD_MAX_NAME_SIZE];
	public int dn_c_len;
	public byte[] dn_s = new byte[SGD.SGD_MAX_NAME_SIZE];
	public int dn_s_len;
	public byte[] dn_l = new byte[SGD.SGD_MAX_NAME_SIZE];
	public int dn_l_len;
	/**
	 * The 5 only sets capacity, so the list is empty until filled, while dn_o_len already has 5
	 * zero entries.
	 */
	public ArrayList<byte[]> dn_o = new ArrayList<byte[]>(5);
	public int[] dn_o_len = new int[5];
	public ArrayList<byte[]> dn_ou = new ArrayList<byte[]>(5);
	public int[] dn_ou_len = new int[5];
	public ArrayList<byte[]> dn_cn = new ArrayList<byte[]>(2);
	public int[] dn_cn_len = new int[2];
	public ArrayList<byte[]> dn_email = new ArrayList<byte[]>(2);
	public int[] dn_email_len = new int[2];
}
