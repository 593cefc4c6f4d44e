/*
 * Nutz entity for table t_partygroup_data, storing a TEXT payload together with a group identifier
 * string. The empty constructor serves Nutz when it fetches rows.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_partygroup_data")
@Comment("共享圈数据")
public class TPartyGroupData {

    /**
     * auto = false, so the caller supplies a unique id before insert.
     */
    @Id(auto = false)
    @Column("n_id")
    private long id;

    /**
     * The two-argument constructor leaves partyGroupID null while its column is declared NOT NULL
     * with up to 128 characters. Call setPartyGroupID before insert.
     */
    @Column("c_partygroup_id")
    @ColDefine(width = 128, notNull = true)
    private String partyGroupID;

    @Column("c_data")
    @ColDefine(type = ColType.TEXT, notNull = true)
    private String data;

    public TPartyGroupData() {
    }

    public TPartyGroupData(long id, String data) {
        this.id = id;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPartyGroupID() {
        return partyGroupID;
    }

    public void setPartyGroupID(String partyGroupID) {
        this.partyGroupID = partyGroupID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
