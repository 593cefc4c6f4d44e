/*
 * Looks up a TMobile row by exact phone number through the generic typed BaseDao, matching on the
 * c_mobile column.
 */
package com.ralvalor.safecenter.soc.dao;

import com.ralvalor.safecenter.soc.model.TMobile;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Component;

@Component
public class MobileDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TMobile> {
    public TMobile findByMobile(String mobile) {
        return this.fetch(Cnd.where("c_mobile", "=", mobile));
    }
}
