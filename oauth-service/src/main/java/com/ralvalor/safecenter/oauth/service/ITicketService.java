package com.ralvalor.safecenter.oauth.service;

import com.ralvalor.safecenter.oauth.service.pojo.Result;

import java.util.Map;

/**
 * Ticket lifecycle: createChallenge issues a challenge for an app, and verifySign takes that
 * challenge back. verifySign or verifyPackage checks a signature and issues a ticket.
 * refreshTicket and destroyTicket then act on that ticket, identified only by the ticket string.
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
     * @param chipId    安全组件标识
     * @param sn        设备SN
     * @param index     挑战值索引
     * @param signature 签名
     *
     * @return 结果
     *
     */
    Result verifySign ( String appId, String chipId, String sn, String index, String signature );

    /**
     * <p>
     * 1、验应用包名签名<br>
     * 2、生成ticket
     * </p>
     *
     * @param appId   应用编号
     * @param pkgName 包名
     * @param pkgSign 签名
     *
     * @return int
     *
     */
    int verifyPackage ( String appId, String pkgName, String pkgSign );

    /**
     * <p>
     * 1、刷新ticket
     * </p>
     *
     * @param ticket TICKET
     *
     *
     * @return boolean
     */
    boolean refreshTicket(String ticket);

    /**
     * <p>
     * 1、删除ticket
     * </p>
     *
     * @param ticket TICKET
     *
     *
     * @return boolean
     */
    boolean destroyTicket(String ticket);
}
