/*
 * Coder() returns one shared OpCoderCommonImpl, while getOpCoder() builds a new one per call.
 */
package com.ralvalor.safecenter.ckms.opcode;

import com.ralvalor.safecenter.ckms.opcode.impl.OpCoderCommonImpl;

public class OpCodeFactory {

	private static IOpCoder coder = getOpCoder();

    public static IOpCoder getOpCoder() {
    	return new OpCoderCommonImpl();
    }

    public static IOpCoder Coder() {
    	return coder;
    }
}
