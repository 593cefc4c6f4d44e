/*
 * Variant of the entity DAO base for DAOs with no single mapped type: it forwards object-based
 * update and delete and all named-parameter SQL calls to the shared DynamicDaoTemplate. There is
 * no type argument and no entity class, so fetch, query, count and clear by class are absent. The
 * template is protected, so subclasses can reach template methods not wrapped here.
 */
package com.ralvalor.safecenter.secret.core.datasource.dao;

import com.ralvalor.safecenter.secret.core.datasource.DynamicDaoTemplate;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.KeyHolder;

public abstract class BaseJdbcDao {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Resolved by bean name, the same bean the typed base uses, so both kinds of DAO work against
	 * one template. Left null, every method throws NullPointerException.
	 */
	@Resource(name = "dynamicDaoTemplate")
	protected DynamicDaoTemplate daoTemplate;

	/**
	 * The object passed in must carry its own mapping, since no entity class is supplied on this
	 * path.
	 */
	public int update(Object obj) {
		return daoTemplate.update(obj);
	}

	public int updateIgnoreNull(Object obj) {
		return daoTemplate.updateIgnoreNull(obj);
	}

	public int delete(Object obj) {
		return daoTemplate.delete(obj);
	}

	public Pager createPager(int pageNumber, int pageSize) {
		return daoTemplate.createPager(pageNumber, pageSize);
	}

	/**
	 * One SqlParameterSource binds here and yields a single count. Several sources bind to the
	 * varargs overload below, which returns one count per source.
	 */
	public int deleteBySql(String sql, SqlParameterSource sqlParams) {
		return daoTemplate.deleteBySql(sql, sqlParams);
	}

	public int[] deleteBySql(String sql, SqlParameterSource... sqlParams) {
		return daoTemplate.deleteBySql(sql, sqlParams);
	}

	public int executeSql(String sql, SqlParameterSource sqlParam) {
		return daoTemplate.executeSql(sql, sqlParam);
	}

	public List<Map<String, Object>> queryForList(String sql,
			SqlParameterSource sqlParam) {
		return daoTemplate.queryForList(sql, sqlParam);
	}

	public <E> List<E> queryForList(String sql, SqlParameterSource sqlParam,
			RowMapper<E> mapper) {
		return daoTemplate.queryForList(sql, sqlParam, mapper);
	}

	public List<String> queryColumnForList(String sql,
			SqlParameterSource sqlParam, String colName) {
		return daoTemplate.queryColumnForList(sql, sqlParam, colName);
	}

    public List<Long> queryColumnLongForList(String sql,
                                            SqlParameterSource sqlParam, String colName) {
        return daoTemplate.queryColumnLongForList(sql, sqlParam, colName);
    }

	public <E> E queryForObject(String sql, SqlParameterSource sqlParam,
			RowMapper<E> mapper) {
		return daoTemplate.queryForObject(sql, sqlParam, mapper);
	}

	public Map<String, Object> queryForMap(String sql,
			SqlParameterSource sqlParam) {
		return daoTemplate.queryForMap(sql, sqlParam);
	}

	public int queryForInt(String sql, SqlParameterSource sqlParam) {
		return daoTemplate.queryForInt(sql, sqlParam);
	}

	public long queryForLong(String sql, SqlParameterSource sqlParam) {
		return daoTemplate.queryForLong(sql, sqlParam);
	}

	public String queryForString(String sql, SqlParameterSource sqlParam) {
		return daoTemplate.queryForString(sql, sqlParam);
	}

	/**
	 * One execution per parameter source, with counts returned in argument order.
	 */
	public int[] batch(String sql, SqlParameterSource... sqlParams) {
		return daoTemplate.batch(sql, sqlParams);
	}

	public int update(String sql, SqlParameterSource paramSource) {
		return daoTemplate.update(sql, paramSource);
	}

	public int update(String sql, SqlParameterSource paramSource,
			KeyHolder generatedKeyHolder) {
		return daoTemplate.update(sql, paramSource, generatedKeyHolder);
	}

	/**
	 * The generated-keys overloads mirror the typed base: the KeyHolder is filled by the template,
	 * optionally limited to keyColumnNames.
	 */
	public int update(String sql, SqlParameterSource paramSource,
			KeyHolder generatedKeyHolder, String[] keyColumnNames) {
		return daoTemplate.update(sql, paramSource, generatedKeyHolder,
				keyColumnNames);
	}
}
