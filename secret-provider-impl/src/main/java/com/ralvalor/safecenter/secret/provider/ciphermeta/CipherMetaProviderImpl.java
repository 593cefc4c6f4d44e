/*
 * Stores cipher metadata strings as timestamped rows and reads them back by generated ID, with
 * reads cached through Spring under the key "cipherMeta:<id>".
 */
package com.ralvalor.safecenter.secret.provider.ciphermeta;

import com.ralvalor.safecenter.secret.core.datasource.AbstractProvider;
import com.ralvalor.safecenter.secret.dao.CipherMetaDao;
import com.ralvalor.safecenter.secret.model.TCipherMeta;

import javax.annotation.Resource;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Component;

/**
 * 描述：保存及查询密文元数据
 * 
 */
@Component
public class CipherMetaProviderImpl extends AbstractProvider implements ICipherMetaProvider {

    @Resource
    private CipherMetaDao cipherMetaDao;

    @Override
    public long saveCipherMeta(String cipherMetaData) {
        TCipherMeta cm = new TCipherMeta();
        cm.setCreateTime(System.currentTimeMillis());
        cm.setData(cipherMetaData);
        // Returns the ID assigned by the DAO insert, which is the value later passed to get.
        return cipherMetaDao.insert(cm).getId();
    }

    @Override
    @Cacheable(value = "cipherMetaCache", key = "'cipherMeta:' + #cipherMetaID")
    public String get(long cipherMetaID) {
        // A missing row, whether reported as null or as EmptyResultDataAccessException, is logged
        // and returned as null instead of propagating.
        try {
            TCipherMeta meta = cipherMetaDao.fetch(cipherMetaID);
            if (null == meta){
                logger.error("没有找到ID={}对应的密文元数据",cipherMetaID);
                return null;
            }
            return cipherMetaDao.fetch(cipherMetaID).getData();
        }catch (EmptyResultDataAccessException e){
            logger.error("没有找到ID={}对应的密文元数据",cipherMetaID);
            return null;
        }
    }

}
