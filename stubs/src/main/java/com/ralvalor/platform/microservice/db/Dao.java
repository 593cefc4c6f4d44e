/*
 * Stand-in for the framework's Dao: queries on a named data source (registered by DaoPlugin, looked
 * up at query time), through commons-dbutils. A named placeholder such as ":appIds" takes all the
 * parameters, one "?" each, e.g. "IN (:appIds)" with a, b gives "IN (?,?)".
 */
package com.ralvalor.platform.microservice.db;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;

public class Dao {

    private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();

    private final String name;

    private Dao(String name) {
        this.name = name;
    }

    static void register(String name, DataSource dataSource) {
        DATA_SOURCES.put(name, dataSource);
    }

    public static Dao use(String name) {
        return new Dao(name);
    }

    public <T> T queryForMap(String sql, ResultSetHandler<T> rsh, Object... params) {
        DataSource dataSource = DATA_SOURCES.get(name);
        if (dataSource == null) {
            throw new IllegalStateException("Data source not started: " + name);
        }
        String expanded = sql.replaceAll(":\\w+", String.join(",", Collections.nCopies(params.length, "?")));
        try {
            return new QueryRunner(dataSource).query(expanded, rsh, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
