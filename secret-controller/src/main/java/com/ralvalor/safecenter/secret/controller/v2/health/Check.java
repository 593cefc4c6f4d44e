/*
 * Answers GET on the root path with fixed text, so callers can see that the service is up; nothing
 * is read from the request.
 */
package com.ralvalor.safecenter.secret.controller.v2.health;

import com.ralvalor.log.analysis.aop.annoation.AopLog;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Check {
    /**
     * 描述：主页
     * @param request
     */
    @AopLog
    @RequestMapping(value = "/" , method = RequestMethod.GET)
    public Object getEntities(HttpServletRequest request) {
        // The reply is constant, so it only shows that requests reach this controller.
        return "CKMS Service is running ...";
    }

}
