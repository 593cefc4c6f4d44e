/*
 * Looks up a TMail row by exact mail address through the generic typed BaseDao from the shared
 * datasource module.
 */
package com.ralvalor.safecenter.soc.dao;

import com.ralvalor.safecenter.soc.model.TMail;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Component;

@Component
public class MailDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TMail> {

    public TMail findByMail(String mail) {
        return this.fetch(Cnd.where("c_mail", "=", mail));
    }

}
