/*
 * Typed helpers over the inherited daoTemplate for inserting, fetching and deleting by primary
 * key, used by the chip, backup and request DAOs.
 */
package com.ralvalor.safecenter.soc.dao;

import com.ralvalor.safecenter.secret.core.datasource.dao.BaseJdbcDao;

public class BaseDao extends BaseJdbcDao {

    public <T> T insert(T obj) {
        return this.daoTemplate.insert(obj);
    }

    public <T> T query(Class<T> t, Long id) {
        // The id is unboxed here, so a null id throws NullPointerException before any query runs.
        return this.daoTemplate.fetch(t, id.longValue());
    }
    public int delete(Class<?> t, Long id) {
        return this.daoTemplate.delete(t, id);
    }
}
