/*
 * Spring repository for TCellGroupData rows, adding nothing to the generic BaseDao it extends.
 */
package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TCellGroupData;

import org.springframework.stereotype.Repository;

@Repository
public class CellGroupDataDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TCellGroupData> {
}
