/*
 * Builds both a Nutz Dao and a Spring JdbcTemplate on one DynamicDataSource and decides routing
 * per method. Fetch, query, count, getMaxId and SQL selects run their work inside dataSource.read.
 * Insert, update, delete, clear, batch and executeSql are called directly, so DynamicDataSource
 * hands them master connections. Read methods replace a null parameter source with an empty one;
 * write methods pass theirs through unchanged. Because reads and writes can land on different
 * databases, a read may not see a write made just before it on the master until that write reaches
 * the slave.
 */
package com.ralvalor.safecenter.secret.core.datasource;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Condition;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.EmptySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.KeyHolder;

/**
 * 实体操作使用Nutz Dao，SQL操作使用Spring命名参数JdbcTemplate，两者都建在动态数据库群上；查询走从库
 */
public class DynamicDaoTemplate {

    /**
     * Kept only to wrap read calls. Both the Nutz Dao and the JdbcTemplate use this same instance,
     * so routing depends only on whether the connection is taken inside read.
     */
    private final DynamicDataSource dataSource;

    private final NutDao dao;

    private final NamedParameterJdbcTemplate jdbc;

    public DynamicDaoTemplate(DynamicDataSource dataSource) {
        this.dataSource = dataSource;
        this.dao = new NutDao(dataSource);
        this.jdbc = new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * Outside read, so every insert, update and delete here is executed on the master.
     */
    public <T> T insert(T obj) {
        return dao.insert(obj);
    }

    public int update(Object obj) {
        return dao.update(obj);
    }

    public int updateIgnoreNull(Object obj) {
        return dao.updateIgnoreNull(obj);
    }

    public <T> List<T> query(Class<T> classOfT, Condition cnd, Pager pager) {
        return dataSource.read(() -> dao.query(classOfT, cnd, pager));
    }

    public <T> List<T> query(Class<T> classOfT, Condition cnd) {
        return dataSource.read(() -> dao.query(classOfT, cnd));
    }

    public int delete(Class<?> classOfT, long id) {
        return dao.delete(classOfT, id);
    }

    public int delete(Class<?> classOfT, String name) {
        return dao.delete(classOfT, name);
    }

    public int deletex(Class<?> classOfT, Object... pks) {
        return dao.deletex(classOfT, pks);
    }

    public int delete(Object obj) {
        return dao.delete(obj);
    }

    public <T> T fetch(Class<T> classOfT, long id) {
        return dataSource.read(() -> dao.fetch(classOfT, id));
    }

    public <T> T fetch(Class<T> classOfT, String name) {
        return dataSource.read(() -> dao.fetch(classOfT, name));
    }

    public <T> T fetch(Class<T> classOfT, Condition cnd) {
        return dataSource.read(() -> dao.fetch(classOfT, cnd));
    }

    public <T> T fetch(Class<T> classOfT) {
        return dataSource.read(() -> dao.fetch(classOfT));
    }

    public int clear(Class<?> classOfT, Condition cnd) {
        return dao.clear(classOfT, cnd);
    }

    public int clear(Class<?> classOfT) {
        return dao.clear(classOfT);
    }

    public int count(Class<?> classOfT, Condition cnd) {
        return dataSource.read(() -> dao.count(classOfT, cnd));
    }

    public int count(Class<?> classOfT) {
        return dataSource.read(() -> dao.count(classOfT));
    }

    /**
     * Read from a slave when one is registered, so a row just inserted on the master may not yet
     * be counted.
     */
    public int getMaxId(Class<?> classOfT) {
        return dataSource.read(() -> dao.getMaxId(classOfT));
    }

    public Pager createPager(int pageNumber, int pageSize) {
        return dao.createPager(pageNumber, pageSize);
    }

    /**
     * Despite the name, runs any statement through JdbcTemplate.update on the master and returns
     * the affected row count. The varargs overload runs a batch with one execution per parameter
     * source and returns one count for each.
     */
    public int deleteBySql(String sql, SqlParameterSource sqlParams) {
        return jdbc.update(sql, sqlParams);
    }

    public int[] deleteBySql(String sql, SqlParameterSource... sqlParams) {
        return jdbc.batchUpdate(sql, sqlParams);
    }

    public int executeSql(String sql, SqlParameterSource sqlParam) {
        return jdbc.update(sql, sqlParam);
    }

    public List<Map<String, Object>> queryForList(String sql, SqlParameterSource sqlParam) {
        // params turns a null source into EmptySqlParameterSource, so a select with no named
        // parameters can pass null.
        return dataSource.read(() -> jdbc.queryForList(sql, params(sqlParam)));
    }

    public <E> List<E> queryForList(String sql, SqlParameterSource sqlParam, RowMapper<E> mapper) {
        return dataSource.read(() -> jdbc.query(sql, params(sqlParam), mapper));
    }

    public List<String> queryColumnForList(String sql, SqlParameterSource sqlParam, String colName) {
        // Maps each row to the named column's string; getString gives null for SQL NULL.
        return queryForList(sql, sqlParam, (rs, i) -> rs.getString(colName));
    }

    public List<Long> queryColumnLongForList(String sql, SqlParameterSource sqlParam, String colName) {
        // getLong gives 0 for SQL NULL, so a null column cannot be told apart from a real 0.
        return queryForList(sql, sqlParam, (rs, i) -> rs.getLong(colName));
    }

    /** 没有记录时抛出EmptyResultDataAccessException */
    public <E> E queryForObject(String sql, SqlParameterSource sqlParam, RowMapper<E> mapper) {
        // More than one row throws IncorrectResultSizeDataAccessException.
        return dataSource.read(() -> jdbc.queryForObject(sql, params(sqlParam), mapper));
    }

    public Map<String, Object> queryForMap(String sql, SqlParameterSource sqlParam) {
        // Like queryForObject, this expects exactly one row and returns its columns keyed by name.
        return dataSource.read(() -> jdbc.queryForMap(sql, params(sqlParam)));
    }

    public int queryForInt(String sql, SqlParameterSource sqlParam) {
        // The narrowing cast keeps only the low 32 bits, so 4294967297 becomes 1; a NULL result
        // still gives 0.
        return (int) queryForLong(sql, sqlParam);
    }

    /** 没有记录时抛出EmptyResultDataAccessException，值为NULL时返回0 */
    public long queryForLong(String sql, SqlParameterSource sqlParam) {
        Long value = dataSource.read(() -> jdbc.queryForObject(sql, params(sqlParam), Long.class));
        // Unboxing a null Long would throw, so a NULL single value, such as SUM over no rows,
        // returns 0 instead.
        return value == null ? 0 : value;
    }

    public String queryForString(String sql, SqlParameterSource sqlParam) {
        // Unlike queryForLong, this returns null when the single value is SQL NULL.
        return dataSource.read(() -> jdbc.queryForObject(sql, params(sqlParam), String.class));
    }

    public int[] batch(String sql, SqlParameterSource... sqlParams) {
        return jdbc.batchUpdate(sql, sqlParams);
    }

    public int update(String sql, SqlParameterSource paramSource) {
        return jdbc.update(sql, paramSource);
    }

    public int update(String sql, SqlParameterSource paramSource, KeyHolder generatedKeyHolder) {
        // The KeyHolder receives the keys the database generated for the update.
        return jdbc.update(sql, paramSource, generatedKeyHolder);
    }

    public int update(String sql, SqlParameterSource paramSource, KeyHolder generatedKeyHolder,
            String[] keyColumnNames) {
        return jdbc.update(sql, paramSource, generatedKeyHolder, keyColumnNames);
    }

    private static SqlParameterSource params(SqlParameterSource sqlParam) {
        return sqlParam == null ? EmptySqlParameterSource.INSTANCE : sqlParam;
    }
}
