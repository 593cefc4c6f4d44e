/*
 * Stand-in for the framework's Dao plugin: registers a started pool under a name for Dao.use.
 */
package com.ralvalor.platform.microservice.db;

import com.ralvalor.platform.microservice.db.druid.DruidPlugin;

public class DaoPlugin {

    private final String name;
    private final DruidPlugin dataSourceProvider;

    public DaoPlugin(String name, DruidPlugin dataSourceProvider) {
        this.name = name;
        this.dataSourceProvider = dataSourceProvider;
    }

    public boolean start() {
        Dao.register(name, dataSourceProvider.getDataSource());
        return true;
    }
}
