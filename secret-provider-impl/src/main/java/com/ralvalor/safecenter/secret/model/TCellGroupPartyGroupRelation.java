/*
 * Maps one row of t_cellgroup_partygroup, which links a sync circle to a party group. The sync
 * circle is held as a long cellGroupID and the party group as a string of up to 128 characters.
 * Each row also records when the link was added and which device added it. The class is a plain
 * carrier with getters, setters and a toString.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * t_cellgroup_partygroup表数据库操作实体
 * 只针对t_cellgroup_partygroup时用有效
 */
@Table("t_cellgroup_partygroup")
@Comment("同步圈与共享圈关系")
public class TCellGroupPartyGroupRelation {

    @Id
    @Column("n_id")
    @Comment("主键")
    private long id;

    /**
     * 共享圈标识
     */
    @Column("c_partygroup_id")
    @ColDefine(width = 128, notNull = true)
    @Comment("共享圈标识")
    private String partyGroupID;

    /**
     * 同步圈标识
     */
    @Column("n_cellgroup_id")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("同步圈标识")
    private long cellGroupID;

    /**
     * Entity加入Group时间
     */
    @Column("n_add_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    @Comment("Entity加入Group时间")
    private long addTime;

    /**
     * 添加设备标识
     */
    @Column("c_add_dev_id")
    @ColDefine(width = 16, notNull = true)
    @Comment("添加设备标识")
    private String addDevID;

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

    public long getCellGroupID() {
        return cellGroupID;
    }

    public void setCellGroupID(long cellGroupID) {
        this.cellGroupID = cellGroupID;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getAddDevID() {
        return addDevID;
    }

    public void setAddDevID(String addDevID) {
        this.addDevID = addDevID;
    }

    @Override
    public String toString() {
        // Renders all five fields and quotes the two String values.
        return "TCellGroupPartyGroupRelation{" +
                "id=" + id +
                ", partyGroupID='" + partyGroupID + '\'' +
                ", cellGroupID=" + cellGroupID +
                ", addTime=" + addTime +
                ", addDevID='" + addDevID + '\'' +
                '}';
    }
}
