/*
 * Nutz entity for table t_region, describing a private domain with name, app, package, interface
 * and description columns plus a numeric time. It has only the default constructor, so every field
 * is set through setters before insert.
 */
package com.ralvalor.safecenter.secret.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_region")
@Comment("私有域")
public class TRegion {

    /**
     * auto = false, so the caller must assign a unique id before insert; the database does not
     * generate one.
     */
    @Id(auto = false)
    @Column("n_id")
    private long id;

    @Column("c_name")
    @ColDefine(width = 128)
    private String name;

    @Column("c_app_name")
    @ColDefine(width = 128)
    private String appName;

    /**
     * pkName is the only string column declared NOT NULL, so it must be set before insert. name,
     * appName and interfaceId may be null, each up to 128 characters.
     */
    @Column("c_package_name")
    @ColDefine(width = 128, notNull = true)
    private String pkName;

    @Column("c_interface_id")
    @ColDefine(width = 128)
    private String interfaceId;

    /**
     * desc may hold up to 512 characters, wider than the other string columns.
     */
    @Column("c_desc")
    @ColDefine(width = 512)
    private String desc;

    /**
     * Declared NOT NULL, but a long defaults to 0, so an unset time is stored as 0 rather than
     * rejected.
     */
    @Column("n_time")
    @ColDefine(type = ColType.INT, width = 16, notNull = true)
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkName() {
        return pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
