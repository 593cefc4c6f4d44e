package com.ralvalor.safecenter.oauth.service;

import com.ralvalor.safecenter.oauth.service.pojo.Result;

import java.util.Map;

/**
 * Ticket lifecycle: createChallenge issues a challenge for an app, and verifySign takes that
 * challenge back. verifySign or verifyPackage checks a signature and issues a ticket.
 * refreshTicket and destroyTicket then act on that ticket, identified only by the sign string.
 */
public interface ITicketService {

    /**
     * <p>
     * 生成challenge
     * </p>
     *
     * @param appId appId
     *
     * @return Map
     *
     */
    Map<String, Object> createChallenge ( String appId );

    /**
     * <p>
     * 1、验原始数据签名<br>
     * 2、生成ticket
     * </p>
     *
     * @param appId     应用编号
     * @param challenge challenge
     * @param time      当前时间
     * @param sign      签名
     * @param uid       平台用户UUID
     *
     * @return 结果
     *
     */
    Result verifySign ( String appId, String challenge, String time, String sign, String uid );

    /**
     * <p>
     * 1、验应用包名签名<br>
     * 2、生成ticket
     * </p>
     *
     * @param packageName 包名
     * @param appId       应用编号
     * @param sign        签名
     *
     * @return int
     *
     */
    int verifyPackage ( String packageName, String appId, String sign );

    /**
     * <p>
     * 1、刷新ticket
     * </p>
     *
     * @param sign 签名
     *
     *
     * @return boolean
     */
    boolean refreshTicket(String sign);

    /**
     * <p>
     * 1、删除ticket
     * </p>
     *
     * @param sign 签名
     *
     *
     * @return boolean
     */
    boolean destroyTicket(String sign);
}
