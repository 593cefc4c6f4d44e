/*
 * Adds three pass-throughs to the inherited daoTemplate. query(Class, id) calls fetch, so it
 * returns one object by id, not a list.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.core.datasource.dao.BaseJdbcDao;

/**
 * 基础Dao
 *
 */
public class BaseDao extends BaseJdbcDao {

    public <T> T insert(T obj){
        return daoTemplate.insert(obj);
    }

    public <T> T query(Class<T> t,Long id){
        return daoTemplate.fetch(t, id);
    }

    public int delete(Class<?> t,Long id){
        return daoTemplate.delete(t, id);
    }
}
