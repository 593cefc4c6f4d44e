package com.ralvalor.safecenter.secret.dao;

import com.ralvalor.safecenter.secret.model.TChipAddRequestData;

import org.springframework.stereotype.Repository;

/**
 * 芯片
 *
 */
@Repository
public class ChipAddRequestDataDao extends com.ralvalor.safecenter.secret.core.datasource.dao.BaseDao<TChipAddRequestData> {
}
