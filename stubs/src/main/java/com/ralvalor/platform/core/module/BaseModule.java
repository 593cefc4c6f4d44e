/*
 * Stand-in for the framework's module hook: init runs once the program's Spring context is up.
 */
package com.ralvalor.platform.core.module;

import com.ralvalor.platform.core.ServiceException;

import org.springframework.context.ApplicationContext;

public interface BaseModule {

    void init(ApplicationContext context) throws ServiceException;
}
