/*
 * Stand-in for the framework's C3p0Plugin: one c3p0 connection pool for a JDBC URL, user and password.
 */
package com.ralvalor.platform.microservice.db.c3p0;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import javax.sql.DataSource;

public class C3p0Plugin {

    private final ComboPooledDataSource dataSource = new ComboPooledDataSource();

    public C3p0Plugin(String jdbcUrl, String user, String password) {
        dataSource.setJdbcUrl(jdbcUrl);
        dataSource.setUser(user);
        dataSource.setPassword(password);
    }

    public C3p0Plugin setMaxPoolSize(int maxPoolSize) {
        dataSource.setMaxPoolSize(maxPoolSize);
        return this;
    }

    /** Opens the pool's first connections, so a wrong URL or password fails here. */
    public boolean start() {
        try {
            dataSource.getConnection().close();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("c3p0 pool can not connect to " + dataSource.getJdbcUrl(), e);
        }
        return true;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
