/*
 * Looks up the one TCellGroup row that matches both an application ID and an entity ID, using the
 * inherited fetch with a Nutz condition.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TCellGroup;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Component;

@Component
public class EntityDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TCellGroup> {
    public TCellGroup getByEntityIDAppId(String entityID , String appID) {
        return fetch(Cnd.where("c_app_id", "=", appID)
                .and("c_entity_id", "=", entityID));
    }
}
