/*
 * Binds, changes and removes the mobile number of a chip, and reads a chip's mobile and mail from
 * the cache first and the database second. SMS verification codes are built, cached under a
 * business id plus chip id, and sent. Each write path updates the chip, mobile and chip-mobile
 * rows, then evicts the chip's cached user info so the next query reloads it. New row ids come
 * from Redis counters "soc_mid", "soc_cid" and "soc_cmid", and creation times are epoch
 * milliseconds. The force variants first strip the mobile's existing chip relations before binding
 * or changing.
 */
package com.ralvalor.safecenter.soc.provider.userinfo.impl;

import com.ralvalor.safecenter.soc.core.BUSINESS_ID;
import com.ralvalor.safecenter.soc.core.Constants;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.soc.core.sms.ResultStatus;
import com.ralvalor.safecenter.soc.core.sms.SmsUtil;
import com.ralvalor.safecenter.soc.dao.ChipDao;
import com.ralvalor.safecenter.soc.dao.MailDao;
import com.ralvalor.safecenter.soc.dao.MobileDao;
import com.ralvalor.safecenter.soc.model.TChip;
import com.ralvalor.safecenter.soc.model.TChipMobile;
import com.ralvalor.safecenter.soc.model.TMail;
import com.ralvalor.safecenter.soc.model.TMobile;
import com.ralvalor.safecenter.soc.provider.BaseProvider;
import com.ralvalor.safecenter.soc.provider.userinfo.IUserInfoProvider;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.MsgCodeBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoBean;
import com.ralvalor.safecenter.soc.provider.userinfo.bean.UserInfoRepBean;
import com.ralvalor.safecenter.soc.util.SocRedisUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class UserInfoProviderImpl extends BaseProvider implements IUserInfoProvider {
    @Resource
    private ChipDao chipDao;
    @Resource
    private MobileDao mobileDao;
    @Resource
    private MailDao mailDao;

    @Override
    public UserInfoRepBean queryUserInfoByChipNo(String chipId) {
        // Stays null when the chip is unknown, or when it has neither a mobile nor a mail, so
        // callers must handle a null result.
        UserInfoRepBean bean = null;

        //1.判断缓存中存在,直接返回
        UserInfoBean userInfoBean = SocRedisUtil.getUserInfoFromCache(chipId);
        if (userInfoBean != null) {
            // On a cache hit, null fields become "" so the response never carries null.
            return new UserInfoRepBean(userInfoBean.getMobile() == null ? "" : userInfoBean.getMobile(), userInfoBean.getMail() == null ? "" : userInfoBean.getMail());
        }

        //2.查询数据库
        TChip chip = chipDao.findByChipId(chipId);
        if (chip != null) {
            // The mobile and mail ids come from the chip's relation lookups; fetch can yield null
            // when the chip has no such relation.
            TMobile mobile = mobileDao.fetch(chipDao.findMobileIdByChipId(chip.getId()));
            TMail mail = mailDao.fetch(chipDao.findMailIdByChipId(chip.getId()));

            // Returning here also skips caching, so a chip with no contact data goes to the
            // database on every call.
            if (mobile == null && mail == null) {
                return bean;
            }

            bean = new UserInfoRepBean(mobile == null ? "" : mobile.getMobile(), mail == null ? "" : mail.getMail());

            //3.重置缓存
            SocRedisUtil.setUserInfo2Cache(new UserInfoBean(chip.getId(), bean.getMobile(), bean.getMail(), chip.getChipSn(), chip.getChipNo()));
        }

        return bean;
    }

    @Override
    public int sendMsgCodeBind(String chipId, String mobile) {
        // Both send methods share sendMsg and differ only in the business id, which selects where
        // the code is cached and, later, which cached code is read or deleted.
        return sendMsg(BUSINESS_ID.bindMobile, chipId, mobile);
    }

    @Override
    public int sendMsgCodeChange(String chipId, String mobile) {
        return sendMsg(BUSINESS_ID.changeMobile, chipId, mobile);
    }

    @Override
    public MsgCodeBean getMsgCodeBind(String chipId) {

        return SocRedisUtil.getMsgCodeCache(BUSINESS_ID.bindMobile, chipId);
    }

    @Override
    public void doBindMobile(UserInfoBean userInfo) {

        //1.获取mobile，不存在则新建
        TMobile mobile = mobileDao.findByMobile(userInfo.getMobile());
        if (null == mobile) {
            // A mobile number that is already stored is reused, so one mobile row can be related
            // to several chips.
            mobile = mobileDao.insert(new TMobile(RedisUtil.incr("soc_mid"), userInfo.getMobile(), System.currentTimeMillis()));
        }

        //2.创建chip，chip-mobile关联记录
        saveChipAndRelation(userInfo, mobile);

        //3.删除缓存中的数据
        SocRedisUtil.delUserInfoCache(userInfo.getChipId());

        try {
            // This step is wrapped so that a cache failure only logs a warning and the binding
            // already written stays. The user-info eviction above is not wrapped, so a failure
            // there propagates after the database writes.
            SocRedisUtil.delMsgCodeCache(BUSINESS_ID.bindMobile, userInfo.getChipId());
        } catch (Exception e) {
            logger.warn("绑定手机号时删除验证码失败", e);
        }
    }

    /**
     * 新建并保存chip数据与chip-mobile关系数据
     * @param userInfo
     * @param mobile
     */
    private void saveChipAndRelation(UserInfoBean userInfo, TMobile mobile) {
        //1.1创建chip记录
        TChip chip = chipDao.findByChipId(userInfo.getChipId());
        // An existing chip is reused; the chip-mobile relation below is inserted every time,
        // whether or not the chip is new.
        if (chip == null) {
            chip = chipDao.insert(new TChip(RedisUtil.incr("soc_cid"), userInfo.getChipId(), userInfo.getSn(), System.currentTimeMillis()));
        }

        //1.2创建chip-mobile记录
        chipDao.insert(new TChipMobile(RedisUtil.incr("soc_cmid"), chip.getId(), mobile.getId(), System.currentTimeMillis()));
    }

    /**
     * Unlike doBindMobile, this removes every existing relation of the mobile to other chips
     * first, and it leaves any cached verification code in place.
     */
    @Override
    public void doBindMobileForce(UserInfoBean userInfo) {
        // 1.清除绑定手机号之前关联的chip数据
        TMobile mobile = clearChipMobile(userInfo.getMobile());

        // 2.创建chip，chip-mobile、mobile关联记录
        saveChipAndRelation(userInfo, mobile);

        // 3.删除缓存中的数据
        SocRedisUtil.delUserInfoCache(userInfo.getChipId());
    }

    /**
     * 清除该mobile之前关联的chip-mobile数据，mobile不存在则新建
     * @param mobile
     */
    private TMobile clearChipMobile(String mobile) {
        //1.1获取将要绑定的mobile
        TMobile tmobile = mobileDao.findByMobile(mobile);

        // The mobile row itself is kept and returned so it can be rebound; only its relations and
        // the related chips' caches are removed.
        if (tmobile != null) {//mobile存在，则需要清除该mobile相关的chip_mobile记录
            //1.2获取mobile相关chip
            List<TChipMobile> chipMobiles = chipDao.queryMobileRelation(tmobile.getId());

            //1.3删除chip_mobile记录及chip缓存
            for (TChipMobile relation : chipMobiles) {
                // Each related chip is loaded by id so that its own cached user info can be
                // evicted; otherwise that chip would keep showing the mobile until its cache
                // changed.
                TChip chip = chipDao.query(TChip.class, relation.getChipId());
                SocRedisUtil.delUserInfoCache(chip.getChipNo());

                chipDao.delete(relation);
            }
        } else {
            //1.2创建mobile记录
            tmobile = mobileDao.insert(new TMobile(RedisUtil.incr("soc_mid"), mobile, System.currentTimeMillis()));
        }
        // The result is either the existing row with its relations cleared or a newly inserted
        // row, so callers always receive a mobile with an id.
        return tmobile;
    }

    @Override
    public void doChangeMobile(UserInfoBean userInfo) {
        //1.获取mobile，不存在则新建
        TMobile mobile = mobileDao.findByMobile(userInfo.getMobile());
        if (null == mobile) {
            mobile = mobileDao.insert(new TMobile(RedisUtil.incr("soc_mid"), userInfo.getMobile(), System.currentTimeMillis()));
        }

        //2.更改chip-mobile记录
        TChip chip = chipDao.findByChipId(userInfo.getChipId());
        // The chip is not created here, so the chip id must already belong to a bound chip.
        changeChipMobile(chip, mobile);

        //3.删除缓存数据
        SocRedisUtil.delUserInfoCache(userInfo.getChipId());

        //4.删除短信验证码缓存
        try {
            SocRedisUtil.delMsgCodeCache(BUSINESS_ID.changeMobile, userInfo.getChipId());
        } catch (Exception e) {
            logger.warn("更换手机号时删除验证码失败", e);
        }
    }

    /**
     * If the mobile was already this chip's own number, clearChipMobile deletes this chip's
     * relation too, and changeChipMobile then takes its empty-list branch and re-creates it.
     */
    @Override
    public void doChangeMobileForce(UserInfoBean userInfo) {
        // 1.清除绑定手机号之前关联的chip数据
        TMobile mobile = clearChipMobile(userInfo.getMobile());

        // 2.修改chip-mobile关联记录
        TChip chip = chipDao.findByChipId(userInfo.getChipId());
        changeChipMobile(chip, mobile);

        // 3.删除缓存中的数据
        SocRedisUtil.delUserInfoCache(chip.getChipNo());
    }

    /**
     * 修改chip-mobile关联记录
     * @param chip
     * @param mobile
     */
    private void changeChipMobile(TChip chip, TMobile mobile) {
        //假定只有一条chip-mobile记录
        List<TChipMobile> list = chipDao.queryMobileRelationByChip(chip.getId());
        // 强制更换为本芯片已绑定的手机号时，clearChipMobile已删除该关联，重建即可
        if (list.isEmpty()) {
            chipDao.insert(new TChipMobile(RedisUtil.incr("soc_cmid"), chip.getId(), mobile.getId(), System.currentTimeMillis()));
            return;
        }
        // Only the first relation is moved. The old mobile id is captured before the overwrite so
        // the old row can be checked afterwards.
        TChipMobile tChipMobile = list.get(0);
        long srcMobileId = tChipMobile.getMobileId();

        tChipMobile.setMobileId(mobile.getId());
        chipDao.update(tChipMobile);

        //原mobile不再有关联时删除
        List<TChipMobile> chipMobiles = chipDao.queryMobileRelation(srcMobileId);
        // Example: the chip moves from mobile A to mobile B, and A had only this relation. The
        // query on A now returns nothing, so A's row is deleted. If B equals A, the updated
        // relation still points at A, so A is kept.
        if (chipMobiles.isEmpty()) {
            mobileDao.delete(srcMobileId);
        }
    }

    @Override
    public void delMobile(String chipId, String mobile) {
        //1.查询chip、mobile数据
        TChip chip = chipDao.findByChipId(chipId);
        TMobile tMobile = mobileDao.findByMobile(mobile);

        // When either record is missing, nothing is deleted, but the cache below is still evicted.
        if (tMobile != null && chip != null) {
            List<TChipMobile> relations = chipDao.queryMobileRelation(tMobile.getId());
            for (TChipMobile relation : relations) {
                // The ids are compared with longValue because == on two Long objects compares
                // references, not values.
                if (chip.getId().longValue() == relation.getChipId().longValue() && tMobile.getId().longValue() == relation.getMobileId().longValue()) {
                    chipDao.delete(TChipMobile.class, relation.getId());

                    //2.若不再与其他chip存在关系，则删除mobile记录
                    if (relations.size() == 1) {
                        mobileDao.delete(tMobile);
                    }
                }
            }
        }

        //3.删除缓存数据
        SocRedisUtil.delUserInfoCache(chipId);
    }

    @Override
    public boolean existMobile(String mobile) {
        return mobileDao.findByMobile(mobile) != null;
    }

    @Override
    public boolean existMobileRelation(String chipId, String mobile) {
        TChip chip = chipDao.findByChipId(chipId);
        if (chip != null) {
            TMobile tmobile = mobileDao.fetch(chipDao.findMobileIdByChipId(chip.getId()));
            if (tmobile != null) {
                // Only the mobile reached through findMobileIdByChipId is compared, and the match
                // is exact and case-sensitive.
                return tmobile.getMobile().equals(mobile);
            }
        }
        return false;
    }

    @Override
    public MsgCodeBean getMsgCodeChange(String chipId) {
        return SocRedisUtil.getMsgCodeCache(BUSINESS_ID.changeMobile, chipId);
    }

    @Override
    public boolean existChip(String chipID) {
        return chipDao.findByChipId(chipID) != null;
    }

    @Override
    public boolean existBindMobile(String chipId) {
        //1.判断芯片存在
        TChip chip = chipDao.findByChipId(chipId);
        if (chip != null) {
            //2.判断绑定手机号
            TMobile mobile = mobileDao.fetch(chipDao.findMobileIdByChipId(chip.getId()));
            return mobile != null;
        }
        return false;
    }

    @Override
    public void delMsgCodeBind(String chipId) {
        // These delete methods build the key "sms:<business id value>:<chip id>" directly and
        // remove it with RedisUtil, instead of using SocRedisUtil.
        delMsgCode(BUSINESS_ID.bindMobile.value, chipId);
    }

    @Override
    public void delMsgCodeChange(String chipId) {
        delMsgCode(BUSINESS_ID.changeMobile.value, chipId);
    }

    @Override
    public boolean checkMobileBindChipCount(String mobile) {
        //查询一个手机号绑定的芯片数量，达到配置值则返回true，否则返回false
        return chipDao.countChipNoByMobile(mobile) >= Constants.MOBILE_BIND_CHIP_COUNT;
    }

    private void delMsgCode(String businessId, String chipId) {
        //删除验证码缓存数据
        RedisUtil.del(new String[]{"sms:" + businessId + ":" + chipId});
    }

    /**
     * @param businessId
     * @param chipId
     * @param mobile
     * @return 0成功 1短信通道超限失败   2短信失败
     */
    private int sendMsg(BUSINESS_ID businessId, String chipId, String mobile) {
        // The code is built by constructSmsCode, inherited from BaseProvider, for this mobile; the
        // two null arguments are passed as they are.
        MsgCodeBean msg = constructSmsCode(mobile, null, null);

        //缓存
        SocRedisUtil.setMsgCodeCache(businessId, chipId, msg);

        //发送短信
        ResultStatus resultStatus = SmsUtil.send(mobile, Constants.SMS_ID_VERIFY_CODE, new String[]{msg.getCode(), String.valueOf(Constants.AUTH_CODE_SMS_VALID_TIME)});

        if (resultStatus != ResultStatus.SUCCESS) {
            //删除验证码缓存
            SocRedisUtil.delMsgCodeCache(businessId, chipId);

            // OVER_LIMIT and OVER_RUN map to 1, and every other non-success status maps to 2,
            // matching the return codes in the method doc.
            if (resultStatus == ResultStatus.OVER_LIMIT || resultStatus == ResultStatus.OVER_RUN) {
                return 1;
            } else {
                return 2;
            }
        }

        return 0;
    }
}
