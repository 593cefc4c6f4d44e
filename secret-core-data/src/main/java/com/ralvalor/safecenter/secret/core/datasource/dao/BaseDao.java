/*
 * Base class for entity DAOs that forwards every call to the shared DynamicDaoTemplate bean.
 * Entity-level operations (insert, fetch, query, delete, clear, count, max id) pass along the
 * entity class taken from the subclass's type argument, so the template knows which mapped type to
 * act on. SQL-level operations (named-parameter queries, updates, batches) are passed straight
 * through with no entity class. The class holds no state beyond the injected template and that
 * resolved class, so calls can come in any order.
 */
package com.ralvalor.safecenter.secret.core.datasource.dao;

import com.ralvalor.safecenter.secret.core.datasource.DynamicDaoTemplate;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.nutz.dao.Condition;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.KeyHolder;

public abstract class BaseDao<T> {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Resolved once per instance from the direct superclass's generic signature, so a subclass
	 * must be declared like `UserDao extends BaseDao<User>`. A subclass of that subclass sees a
	 * plain Class as its generic superclass, and construction then fails with ClassCastException.
	 */
	private Class<T> entityClass = (Class<T>)((ParameterizedType) getClass()
			.getGenericSuperclass()).getActualTypeArguments()[0];
	/**
	 * Injected by bean name. Every method below uses it, so an instance built outside the
	 * container, where this stays null, fails with NullPointerException on its first call.
	 */
	@Resource(name = "dynamicDaoTemplate")
	private DynamicDaoTemplate daoTemplate;

	public T insert(T obj) {
		return daoTemplate.insert(obj);
	}

	public int update(Object obj) {
		return daoTemplate.update(obj);
	}

	public int updateIgnoreNull(Object obj) {
		return daoTemplate.updateIgnoreNull(obj);
	}

	/**
	 * Same as the condition-only query, but the pager from createPager limits the result to one
	 * page.
	 */
	public List<T> query(Condition cnd, Pager pager) {
		return daoTemplate.query(this.entityClass, cnd, pager);
	}

	public List<T> query(Condition cnd) {
		return daoTemplate.query(this.entityClass, cnd);
	}

	/**
	 * The long and String overloads of delete and fetch are told apart by argument type, and both
	 * carry entityClass. Passing an entity object picks delete(Object) instead, which carries no
	 * class.
	 */
	public int delete(long id) {
		return daoTemplate.delete(this.entityClass, id);
	}

	public int delete(String name) {
		return daoTemplate.delete(this.entityClass, name);
	}

	/**
	 * Varargs primary key values for types whose key spans several columns, forwarded with
	 * entityClass.
	 */
	public int deletex(Object... pks) {
		return daoTemplate.deletex(this.entityClass, pks);
	}

	public int delete(Object obj) {
		return daoTemplate.delete(obj);
	}

	public T fetch(long id) {
		return daoTemplate.fetch(this.entityClass, id);
	}

	public T fetch(String name) {
		return daoTemplate.fetch(this.entityClass, name);
	}

	public T fetch(Condition cnd) {
		return daoTemplate.fetch(this.entityClass, cnd);
	}

	/**
	 * No condition is given, so which row comes back is left entirely to the template.
	 */
	public T fetch() {
		return daoTemplate.fetch(this.entityClass);
	}

	public int clear(Condition cnd) {
		return daoTemplate.clear(this.entityClass, cnd);
	}

	public int clear() {
		return daoTemplate.clear(this.entityClass);
	}

	public int count(Condition cnd) {
		return daoTemplate.count(this.entityClass, cnd);
	}

	public int count() {
		return daoTemplate.count(this.entityClass);
	}

	public int getMaxId() {
		return daoTemplate.getMaxId(this.entityClass);
	}

	public Pager createPager(int pageNumber, int pageSize) {
		return daoTemplate.createPager(pageNumber, pageSize);
	}

	/**
	 * A call with exactly one SqlParameterSource binds to this overload and returns a single
	 * count. Java tries non-varargs methods first, so only calls with two or more sources (or an
	 * array) reach the int[] version below.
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

	/**
	 * The generic E is fixed by the RowMapper, so each row comes back as whatever the mapper
	 * builds.
	 */
	public <E> List<E> queryForList(String sql, SqlParameterSource sqlParam,
			RowMapper<E> mapper) {
		return daoTemplate.queryForList(sql, sqlParam, mapper);
	}

	/**
	 * The String and Long column variants differ only in the element type of the list the template
	 * returns for colName.
	 */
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
	 * Runs the same SQL once per parameter source and returns one count per source, in argument
	 * order.
	 */
	public int[] batch(String sql, SqlParameterSource... sqlParams) {
		return daoTemplate.batch(sql, sqlParams);
	}

	public int update(String sql, SqlParameterSource paramSource) {
		return daoTemplate.update(sql, paramSource);
	}

	/**
	 * The KeyHolder is handed to the template so generated keys can be read from it after the call
	 * returns.
	 */
	public int update(String sql, SqlParameterSource paramSource,
			KeyHolder generatedKeyHolder) {
		return daoTemplate.update(sql, paramSource, generatedKeyHolder);
	}

	/**
	 * keyColumnNames is passed along with the KeyHolder to name the columns whose generated values
	 * should be returned.
	 */
	public int update(String sql, SqlParameterSource paramSource,
			KeyHolder generatedKeyHolder, String[] keyColumnNames) {
		return daoTemplate.update(sql, paramSource, generatedKeyHolder,
				keyColumnNames);
	}
}
