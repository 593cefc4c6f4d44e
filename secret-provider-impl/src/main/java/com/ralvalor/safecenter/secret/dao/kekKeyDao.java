/*
 * Accesses KEKs in t_kek and the t_kek_wrapkey rows that link a wrap key (n_wrapkey_id) to a KEK
 * (c_kek_id). Single lookups and lists use Nutz Cnd conditions, while the serial-number existence
 * check and the batch import run named-parameter SQL against t_kek.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.bean.BackupData;
import com.ralvalor.safecenter.secret.model.TKek;
import com.ralvalor.safecenter.secret.model.TKekWrapKey;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class kekKeyDao  extends BaseDao{

	
	//根据序列号查询中心密钥
	public TKek queryBySN(String sn){
		// The serial number is compared as given, while saveKekBatch stores it lowercased;
		// depending on the column collation, mixed-case input may not match imported rows.
		return daoTemplate.fetch(TKek.class, Cnd.where("c_sn", "=", sn));
	}
	
	public List<TKekWrapKey> queryKekWrapKey(List<Long> wrapKeyids,String kekId){
		return daoTemplate.query(TKekWrapKey.class, Cnd.where("n_wrapkey_id", "in", wrapKeyids).and("c_kek_id", "=", kekId));
	}

	
	public TKekWrapKey queryKekWrapKeyByKeKid(Long wrapKeyid,String kekId){
		return daoTemplate.fetch(TKekWrapKey.class, Cnd.where("n_wrapkey_id", "=", wrapKeyid).and("c_kek_id", "=", kekId));
	}
	
	public List<TKekWrapKey> queryKekWrapKeyID (String kekId){
		return daoTemplate.query(TKekWrapKey.class  , Cnd.where("c_kek_id", "=", kekId));
	}
    /**
     * 根据sn查密钥管理服务表是否存在
     */
    public List<String> queryExistSn(List<String> snList) {
        // Returns only those of the given serial numbers that already exist in t_kek, which lets
        // callers skip rows already present before saveKekBatch.
        String sql = "SELECT c_sn FROM t_kek WHERE c_sn IN (:snList)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("snList", snList);
        return super.queryColumnForList(sql, params, "c_sn");
    }

    /**
     * 批量保存中心密钥
     */
    public void saveKekBatch(List<BackupData> datas) {
        // Builds one parameter source per BackupData, in list order, and sends them all as one
        // batch. For example, sn "AB12" is stored as "ab12" and the kek is stored through
        // toString(); a null chip number or sn throws NullPointerException.
        String sql = "INSERT INTO t_kek(n_id,c_chip_id,c_sn,c_data) VALUES(:id,:chipId,:sn,:data)";
        MapSqlParameterSource[] params = new MapSqlParameterSource[datas.size()];
        MapSqlParameterSource item = null;
        BackupData data = null;
        for (int i = 0; i < datas.size(); i++) {
            data = datas.get(i);
            item = new MapSqlParameterSource();
            item.addValue("id", data.getKekId());
            item.addValue("chipId", data.getChipNo().toLowerCase());
            item.addValue("sn", data.getSn().toLowerCase());
            item.addValue("data", data.getKek().toString());
            params[i] = item;
        }
        this.batch(sql, params);
    }
}
