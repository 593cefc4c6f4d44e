/*
 * Spring repository for TCipherMeta rows, adding nothing to the generic BaseDao it extends.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TCipherMeta;

import org.springframework.stereotype.Repository;

@Repository
public class CipherMetaDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TCipherMeta> {

}
