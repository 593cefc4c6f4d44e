/*
 * Spring-registered service whose single operation echoes its input back to the caller without
 * change.
 */
package com.ralvalor.safecenter.emagent.api.impl;

import com.ralvalor.safecenter.emagent.api.IDemoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 服务demo实现
 * 
 */
@Service
public class DemoServiceImpl implements IDemoService {

    private Logger logger = LoggerFactory.getLogger(DemoServiceImpl.class);

    @Override
    public String hello(String name) {
        // A null name comes back as null.
        return name;
    }
}
