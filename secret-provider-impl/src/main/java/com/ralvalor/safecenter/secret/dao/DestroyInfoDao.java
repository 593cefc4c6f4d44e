/*
 * Spring repository for TDestroyInfoData rows, adding nothing to the generic BaseDao it extends.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TDestroyInfoData;

import org.springframework.stereotype.Repository;

@Repository
public class DestroyInfoDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TDestroyInfoData> {

}
