/*
 * Verifies signatures either with an X.509 certificate looked up by serial number or with a sync
 * public key looked up by id. Redis caches each, and the account service or the database is
 * queried on a cache miss. While CommonSetting.VERIFY_TRIGGER is off, each of the three public
 * methods returns true without checking. Signed data arrives as Base64, and the signed info is
 * verified as its getBytes() bytes, using the platform default charset.
 */
package com.ralvalor.safecenter.secret.provider.verify;

import com.ralvalor.cssp.ums.model.Cert;
import com.ralvalor.cssp.ums.service.IAccountService;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.secret.core.CommonSetting;
import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.core.redis.RedisUtil;
import com.ralvalor.safecenter.secret.core.verify.ALG_TYPE;
import com.ralvalor.safecenter.secret.core.verify.CertUtil;
import com.ralvalor.safecenter.secret.core.verify.SignUtils;
import com.ralvalor.safecenter.secret.model.TSyncPair;
import com.ralvalor.safecenter.secret.provider.localkey.exception.CertNotExistException;
import com.ralvalor.safecenter.secret.provider.verfiy.IVerifyProvider;
import com.ralvalor.safecenter.secret.struct.Constants;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.nutz.dao.Cnd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VerifyProviderImpl extends AbstractProvider implements IVerifyProvider {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * These numeric certificate types are passed to the account service and form part of the Redis
     * cache field name.
     */
    private static final int CERT_TYPE_RSA=1;
    private static final int CERT_TYPE_SM2=2;
    private static final String CERT_HEAD = "-----BEGIN CERTIFICATE-----";
    private static final String CERT_TAIL = "-----END CERTIFICATE-----";


    private IAccountService certService;

    /**
     * The account service reference is obtained once, at construction.
     */
    public VerifyProviderImpl(){
        certService = DefaultServiceRefer.getServiceRefer(IAccountService.class);
    }
    /**
     *
     * @param info 签名原始数据信息
     * @param signedData 签名后数据
     * @param alg 算法类型，有效值：RSA、SM2
     * @param sn 签名证书序列号
     */
    public boolean verifyWithSN(String info, String signedData, String alg, String sn){
        //验签功能是否启用,关闭后默认验签成功
        if(!CommonSetting.VERIFY_TRIGGER){return true;}

        // Any alg other than the sm2 value, including unknown strings, selects the RSA certificate
        // type.
        int certAlg=CERT_TYPE_RSA;
        if(ALG_TYPE.sm2.value.equals(alg)){
            certAlg=CERT_TYPE_SM2;
        }

        String certStr ="";
        try {
            // A missing certificate, a blank result or an unparseable certificate each log an
            // error and return false.
            certStr = queryCertBySN(sn,certAlg);
        } catch (CertNotExistException e) {
            logger.error("SN为【{}】，算法类型为【{}】的证书不存在",sn,alg);
            return false;
        }
        if(StringUtils.isBlank(certStr)){
            logger.error("查询SN为【{}】，算法类型为【{}】的证书，返回结果为空 ",sn,alg);
            return false;
        }

        X509Certificate cert = CertUtil.getCertFromStr(certStr);
        if(cert==null){
            logger.error("解析证书【{}】异常",certStr);
            return false;
        }

        //验证签名
        return SignUtils.verifySignByKey(alg,cert.getPublicKey(),info.getBytes(),Base64.decode(signedData));
    }

    /**
     * 根据SN查询证书
     */
    private String queryCertBySN(String sn,int alg) throws CertNotExistException {
        // Certificates are cached in the Redis hash "Certs" under the field sn_type; for example,
        // sn "A1" with SM2 uses the field "A1_2".
        String certStr = RedisUtil.getHash("Certs", sn+"_"+alg);

        if(StringUtils.isBlank(certStr)) {
            //查询数据库
            List<Cert> certs = certService.queryHisCertBySnList(Arrays.asList(sn),alg);

            if(certs==null||certs.isEmpty()){
                throw new CertNotExistException("未查询到SN:"+sn);
            }

            // Only the first certificate returned is used.
            certStr = certs.get(0).getCert();

            //保存到redis
            RedisUtil.setHash("Certs", sn+"_"+alg, certStr
                    .replace(CERT_HEAD,"")
                    .replace(CERT_TAIL,"")
                    .replaceAll("\\\\n","")
                    .replaceAll("\\\\r",""));
        }

        return certStr;
    }

    /**
     *
     * @param info 签名原始数据信息
     * @param signedData 签名后数据
     * @param alg 算法类型，有效值：RSA、SM2
     * @param syncKeyID 同步秘钥ID
     * @param appID 应用ID
     * @param sn 同步秘钥对应安全芯片SN
     */
    public boolean verifyWithSyncPK(String info, String signedData, String alg,String syncKeyID,String appID, String sn){
        //验签功能是否启用,关闭后默认验签成功
        if(!CommonSetting.VERIFY_TRIGGER){return true;}

        //判断同步密钥和SN是否匹配
        if(!syncKeyID.contains(sn+"_")){
            // Reached when syncKeyID does not contain sn followed by an underscore. Because
            // contains is used rather than a prefix test, sn "S9" passes with id "S9_17" and also
            // with "X_S9_17".
            logger.error("使用同步公钥验正签名失败，同步密钥【{}】与设备SN【{}】不匹配",syncKeyID,sn);

            return false;
        }

        //获取同步公钥
        String syncPubkey = RedisUtil.get(Constants.SYNCID_PREFIX+syncKeyID);
        // On a cache miss the pair must match both the id and the chip sn. Its public key is then
        // cached under SYNCID_PREFIX plus the id.
        if(StringUtils.isBlank(syncPubkey)){
            //查询数据库
            TSyncPair pair = daoTemplate.fetch(TSyncPair.class
                    , Cnd.where("n_id","=",syncKeyID).and("c_sn","=",sn));

            if(pair==null){
                logger.error("使用同步公钥验正签名失败，未查询到SKID【{}】设备SN【{}】对应的同步密钥，",syncKeyID,sn);
                return false;
            }

            syncPubkey = pair.getPublicKey();

            //保存到redis
            RedisUtil.set(Constants.SYNCID_PREFIX+syncKeyID, pair.getPublicKey());
        }

        //验证签名
        return SignUtils.verifySignByKeyData(alg,syncPubkey,info.getBytes(),Base64.decode(signedData));
    }
    /**
     * 使用同步公钥验签
     *
     * @param info 签名原始数据信息
     * @param signedData 签名后数据
     * @param alg 算法类型，有效值：RSA、SM2
     * @param syncPubKey 同步公钥
     */
    public boolean verifyWithSyncPKData(String info, String signedData, String alg, String syncPubKey){
        //验签功能是否启用,关闭后默认验签成功
        if(!CommonSetting.VERIFY_TRIGGER){return true;}
        //验证签名
        return SignUtils.verifySignByKeyData(alg,syncPubKey,info.getBytes(),Base64.decode(signedData));
    }
}
