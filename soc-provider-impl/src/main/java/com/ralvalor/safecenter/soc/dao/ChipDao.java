/*
 * Reads and removes the links between chips and their mobile numbers or mail addresses, which are
 * held in the t_chip_mobile and t_chip_mail join tables. Finder methods build nutz Cnd conditions,
 * while the id lookups and deletes pass named-parameter SQL to the inherited daoTemplate. Clearing
 * a chip's links takes two separate statements, one per join table.
 */
package com.ralvalor.safecenter.soc.dao;

import com.ralvalor.safecenter.soc.model.TChip;
import com.ralvalor.safecenter.soc.model.TChipMobile;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Component;

@Component
public class ChipDao extends BaseDao {
    /**
     * These queries can return several rows for one chip, and the finders keep only the first.
     */
    private static final String MOBILE_ID_SQL = " SELECT n_mobile_id FROM t_chip_mobile WHERE n_chip_id = :chipId";
    private static final String MAIL_ID_SQL = " SELECT n_mail_id FROM t_chip_mail WHERE n_chip_id = :chipId";
    
    /**
     * Feeds getMobileRelatioin, which collects join-row ids so that clearMobileRelatioin can
     * delete them in one IN statement.
     */
    private static final String MOBILE_REATION_ID_SQL = " SELECT n_id FROM t_chip_mobile WHERE n_mobile_id = :mobileId";
    private static final String DEL_MOBILE_REATION = " DELETE FROM t_chip_mobile WHERE n_id IN (:ids)";
        
    /**
     * Matches the chip number string column, not the numeric id, and returns the single fetched
     * row or null when none matches.
     */
    public TChip findByChipId(String chipID) {
        return this.daoTemplate.fetch(TChip.class, Cnd.where("c_chip_no", "=", chipID));
    }

    public Long findMobileIdByChipId(Long chipID) {
        List<Long> ids = this.daoTemplate.queryColumnLongForList(MOBILE_ID_SQL, new MapSqlParameterSource("chipId", chipID), "n_mobile_id");
        // With several linked mobiles, the one returned is whichever row the database lists first.
        if (ids != null && ids.size() > 0) {
            return ids.get(0);
        }
        // Returns 0 rather than null when nothing is linked, so callers must treat 0 as not found.
        return 0L;
    }

    public Long findMailIdByChipId(Long chipID) {
        List<Long> ids = this.daoTemplate.queryColumnLongForList(MAIL_ID_SQL, new MapSqlParameterSource("chipId", chipID), "n_mail_id");
        if (ids != null && ids.size() > 0) {
            return ids.get(0);
        }
        return 0L;
    }
    
    public void clearMobileRelatioin(Long mobileId) {
        List<Long> ids = getMobileRelatioin(mobileId);
        // Skips the DELETE when the mobile has no links, so no IN clause is built over an empty
        // list.
        if (!ids.isEmpty()) {
            this.daoTemplate.deleteBySql(DEL_MOBILE_REATION, new MapSqlParameterSource("ids", ids));
        }
    }
    
    public List<TChipMobile> queryMobileRelation(Long mobileId) {
        return this.daoTemplate.query(TChipMobile.class, Cnd.where("n_mobile_id", "=", mobileId));
    }
    
    /**
     * Returns the primary keys of every t_chip_mobile row for one mobile id.
     */
    private List<Long> getMobileRelatioin(Long mobileId) {
        return this.daoTemplate.queryColumnLongForList(MOBILE_REATION_ID_SQL, new MapSqlParameterSource("mobileId", mobileId), "n_id");
    }
    
    public List<TChipMobile> queryMobileRelationByChip(Long chipId) {
        return this.daoTemplate.query(TChipMobile.class, Cnd.where("n_chip_id", "=", chipId));
    }

    /**
     * Removes every mobile and mail link for the chip but leaves the t_chip row itself; one params
     * object serves both statements.
     */
    public void deleteChipRelation(long chipId) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("chipId", chipId);
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM t_chip_mobile WHERE n_chip_id = :chipId");
        this.daoTemplate.deleteBySql(sql.toString(), params);
        // A fresh buffer holds the second statement, which clears the mail links after the mobile
        // links are gone.
        sql = new StringBuffer();
        sql.append("DELETE FROM t_chip_mail WHERE n_chip_id = :chipId");
        this.daoTemplate.deleteBySql(sql.toString(), params);

    }

    /**
     * Counts join rows whose mobile record carries the given number. Each t_chip_mobile row counts
     * once, so two links to the same chip count as 2.
     */
    public long countChipNoByMobile(String mobile) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT COUNT(0) FROM t_chip_mobile cm");
        sql.append(" JOIN t_mobile m ON m.n_id = cm.n_mobile_id");
        sql.append(" WHERE m.c_mobile = :mobile");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("mobile", mobile);
        return this.queryForLong(sql.toString(), params);
    }
}
