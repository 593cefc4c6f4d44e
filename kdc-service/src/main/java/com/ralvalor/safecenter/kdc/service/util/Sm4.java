package com.ralvalor.safecenter.kdc.service.util;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 分组密码（GB/T 32907），ECB 模式，PKCS#7 填充；轮密钥放在 Sm4_context 中。
 */
public class Sm4 {

	private static final byte[] SBOX = Hex.decode("d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa44132649860699" +
			"9c4250f491ef987a33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa6" +
			"4707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35" +
			"1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89e" +
			"eabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e3" +
			"1df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51" +
			"8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b0" +
			"8969974a0c96777e65b9f109c56ec68418f07dec3adc4d2079ee5f3ed7cb3948");

	private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

	/**
	 * 用16字节密钥加密，明文按PKCS#7补齐到16字节的整数倍
	 */
	public static byte[] sm4_encrypt_ecb(byte[] key, byte[] data) {
		int pad = 16 - data.length % 16;
		byte[] input = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(input, data.length, input.length, (byte) pad);
		return crypt(setKey(key, Sm4_context.SM4_ENCRYPT), input);
	}

	/**
	 * 用16字节密钥解密，并去掉PKCS#7补齐
	 */
	public static byte[] sm4_decrypt_ecb(byte[] key, byte[] data) {
		if (data.length == 0 || data.length % 16 != 0) {
			throw new IllegalArgumentException("SM4 密文长度错误");
		}
		byte[] output = crypt(setKey(key, Sm4_context.SM4_DECRYPT), data);
		int pad = output[output.length - 1];
		if (pad < 1 || pad > 16) {
			throw new IllegalArgumentException("SM4 补齐错误");
		}
		return Arrays.copyOf(output, output.length - pad);
	}

	private static Sm4_context setKey(byte[] key, int mode) {
		Sm4_context ctx = new Sm4_context();
		ctx.mode = mode;
		int[] k = new int[36];
		for (int i = 0; i < 4; i++) {
			k[i] = getInt(key, i * 4) ^ FK[i];
		}
		for (int i = 0; i < 32; i++) {
			int ck = 0;
			for (int j = 0; j < 4; j++) {
				ck = ck << 8 | ((4 * i + j) * 7 & 0xff);
			}
			int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
			k[i + 4] = k[i] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
			ctx.sk[mode == Sm4_context.SM4_ENCRYPT ? i : 31 - i] = k[i + 4];
		}
		return ctx;
	}

	private static byte[] crypt(Sm4_context ctx, byte[] input) {
		byte[] output = new byte[input.length];
		int[] x = new int[36];
		for (int off = 0; off < input.length; off += 16) {
			for (int i = 0; i < 4; i++) {
				x[i] = getInt(input, off + i * 4);
			}
			for (int i = 0; i < 32; i++) {
				int b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ ctx.sk[i]);
				x[i + 4] = x[i] ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10)
						^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
			}
			for (int i = 0; i < 4; i++) {
				putInt(x[35 - i], output, off + i * 4);
			}
		}
		return output;
	}

	private static int tau(int a) {
		int r = 0;
		for (int shift = 24; shift >= 0; shift -= 8) {
			r |= (SBOX[a >>> shift & 0xff] & 0xff) << shift;
		}
		return r;
	}

	private static int getInt(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
	}

	private static void putInt(int v, byte[] b, int off) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (v >>> (24 - i * 8));
		}
	}
}
