/*
 * Stand-in for the framework's Druid plugin: a Druid connection pool for one JDBC url.
 */
package com.ralvalor.platform.microservice.db.druid;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;

import javax.sql.DataSource;

public class DruidPlugin {

    private final DruidDataSource dataSource = new DruidDataSource();

    public DruidPlugin(String jdbcUrl, String userName, String password) {
        dataSource.setUrl(jdbcUrl);
        dataSource.setUsername(userName);
        dataSource.setPassword(password);
        dataSource.setValidationQuery("SELECT 1");
    }

    public boolean start() throws SQLException {
        dataSource.init();
        return true;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
