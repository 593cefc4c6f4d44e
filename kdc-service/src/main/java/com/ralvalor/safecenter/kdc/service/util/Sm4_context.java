/*
 * Bundles a mode flag with a 32-int array allocated on construction.
 */
package com.ralvalor.safecenter.kdc.service.util;

public class Sm4_context {
	 public static final int SM4_ENCRYPT = 1;
	 public static final int SM4_DECRYPT = 0;


	 int mode;

	 int[] sk;

	  public Sm4_context()
	  {
	    sk = new int[32];
	  }
}
