package com.ralvalor.safecenter.kdc;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.ralvalor.platform.microservice.starter.BaseStarter;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * 启动类
 */
public class Starter extends BaseStarter {
	
	public Starter() {
		super(new AllInit());
	}

	protected void initLogger(ClassLoader loader) {
		LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
		JoranConfigurator joranConf = new JoranConfigurator();
		joranConf.setContext(loggerContext);
		// Reset drops the current logback setup so only logback.xml from the given loader applies.
		loggerContext.reset();
		try {
            joranConf.doConfigure(loader.getResourceAsStream("logback.xml"));
        } catch (JoranException e) {
            e.printStackTrace();
        	try {
				// A failed logback config prints its trace, waits five seconds, then exits with
				// status 0.
				TimeUnit.SECONDS.sleep(5);
			} catch (InterruptedException e1) {
				/* nothing */
			}
        	System.exit(0);
		}
	}
	
	public static void main(String[] args) {
		@SuppressWarnings("unused")
		Starter moduleStarter = new Starter();
	}
}
