package com.ralvalor.safecenter.emAgent.jni;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class XdEmAgentDemoTest {

    /** The demo's steps against the SAF stand-in; its verify step holds an all-zero key, so it fails there. */
    @Test
    public void demoPrintsEachStep() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            XdEmAgentDemo.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.matches("(?s)初始化环境成功\\s+用户登录成功\\s+RSA签名成功\\s+RSA验证签名失败，\\d+\\s+"));
    }
}
