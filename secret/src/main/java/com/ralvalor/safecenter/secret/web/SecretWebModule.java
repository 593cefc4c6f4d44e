/*
 * Adds configured slave databases to the Spring-managed DynamicDataSource during module init. For
 * each name in the comma-separated db.slaves list, it builds a C3p0 pool from that name's
 * properties, starts it and adds its DataSource.
 */
package com.ralvalor.safecenter.secret.web;

import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.core.ServiceException;
import com.ralvalor.platform.core.module.BaseModule;
import com.ralvalor.platform.microservice.db.c3p0.C3p0Plugin;
import com.ralvalor.safecenter.secret.core.datasource.DynamicDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class SecretWebModule implements BaseModule {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * context must hold a DynamicDataSource bean; getBean throws otherwise, before any pool is
     * created.
     */
    @Override
    public void init(ApplicationContext context) throws ServiceException {

        // 1. 从spring容器获得动态数据库群管理容器的BEAN
        DynamicDataSource dynamicDS = context.getBean(DynamicDataSource.class);

        // 2. 读取配置文件中的从库配置列表
        Prop systemProp = PropKit.use("system.properties");
        // A missing db.slaves yields no pools; "s1,s2" reads s1.jdbcUrl, s1.userName, s1.password
        // and s1.maxPoolSize, then the same keys for s2.
        for (String dbSlave : StringUtils.split(systemProp.get("db.slaves", ""), ",")) {
            // 创建从库
            C3p0Plugin slaveDsProvider = new C3p0Plugin(
                    systemProp.get(dbSlave + ".jdbcUrl","127.0.0.1"),
                    systemProp.get(dbSlave + ".userName","root"),
                    systemProp.get(dbSlave + ".password","<DB_PASSWORD>"));
            // Each pool's maximum size defaults to 100 when not configured.
            slaveDsProvider.setMaxPoolSize(systemProp.getInt(dbSlave + ".maxPoolSize", 100));
            // The pool is started before its DataSource is taken and added.
            slaveDsProvider.start();
            logger.info("注册从库{}成功",dbSlave);
            // 注册到动态数据库群容器
            dynamicDS.addSlave(slaveDsProvider.getDataSource());
        }
    }
}
