package com.ralvalor.safecenter.kdc.service.impl;

import com.ralvalor.safecenter.kdc.service.IKdcService;

import java.security.SecureRandom;

public class KdcServiceImpl implements IKdcService {

    /**
     * 生成随机数
     */
    @Override
    public byte[] generateKey(int length) {
        SecureRandom random = new SecureRandom();
        // A negative length throws NegativeArraySizeException; zero returns an empty array.
        byte[] randomByte = new byte[length];
        // Every byte of the returned array comes from SecureRandom.
        random.nextBytes(randomByte);
        return randomByte;
    }

    @Override
    public byte[] encrypt(int algType, byte[] key, byte[] data) {
        return new byte[0];
    }

    @Override
    public byte[] decrypt(int algType, byte[] key, byte[] data) {
        return new byte[0];
    }
}
