/*
 * Base for data providers: each subclass gets a logger named after its runtime class and the
 * injected dynamicDaoTemplate bean.
 */
package com.ralvalor.safecenter.secret.core.datasource;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProvider {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Resource(name = "dynamicDaoTemplate")
    protected DynamicDaoTemplate daoTemplate;
}
