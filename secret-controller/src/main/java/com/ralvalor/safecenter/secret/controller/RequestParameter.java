/*
 * Lists, per enum constant, the payload keys a request must contain. Each constant holds a fixed
 * key list. check scans a decoded request map and rejects it at the first key that is absent or
 * maps to null.
 */
package com.ralvalor.safecenter.secret.controller;

import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 部分url必须参数校验类
 */
public enum  RequestParameter {
    /**
     * A map with reqAddCellGroup and syncPubKey but no syncPriKey fails check after logging
     * syncPriKey.
     */
    CREATE_CHIPADDREQUEST(Arrays.asList("reqAddCellGroup","syncPubKey","syncPriKey"));
    private final List<String> parameters;

    RequestParameter(List<String> parameters){
        this.parameters = parameters;
    }

    protected Logger logger = LoggerFactory.getLogger(getClass());

    public boolean check(Map<String,SourceDataStruct> reqMap){
        // Keys are checked in list order, and only the first problem is logged before returning
        // false.
        for(String parameter:parameters){
            if(!reqMap.containsKey(parameter)) {
                logger.error("require {} parameter but not found !",parameter);
                return false;
            }
            // This is separate from containsKey because a key that is present but mapped to null
            // still counts as missing.
            if(null == reqMap.get(parameter)){
                logger.error("require {} parameter but value is NULL ! ! !",parameter);
                return false;
            }
        }
        return true;
    }
}
