package com.ralvalor.safecenter.emagent;

import com.ralvalor.log.analysis.format.sdk.log.LogSetting;
import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.safecenter.emAgent.EmAgentApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AllInit extends MicroServiceConfig {
	private Logger	logger		= LoggerFactory.getLogger(AllInit.class);
	
	public static final String IP = "127.0.0.1";
	public static final int PORT = 6666;
	public static final int MAXWORKTHREAD = 5000;
	/**
	 * 配置插件
	 */
	@Override
	public void configPlugin(Plugins me) {
		// 配置spring插件
		String[] configLocations = new String[] {
			"classpath*:/META-INF/spring/applicationContext-*.xml"
		};
		// The classpath*: prefix collects matching applicationContext-*.xml files from every jar
		// on the classpath, and this constructor loads and refreshes the context immediately.
		ClassPathXmlApplicationContext ac = new ClassPathXmlApplicationContext(configLocations);
		me.add(new SpringPlugin(ac));
	}
	
	/**
	 * 在启动之后
	 */
	@Override
	public void afterStart() {
		//读取系统配置文件参数
		Prop sysProp = PropKit.use("system.properties");
		String ip = sysProp.get("rpc.ip", IP);
		
		// If the agent API fails to initialise, the process exits with status 1, so the log server
		// name is never set and no success line is logged.
		if(!EmAgentApi.init()){
			System.exit(1);
		}
		//设置远程服务日志的服务地址字段的名称
		LogSetting.setServerName(sysProp.get("log.identifity"));
		logger.info("emagent server start success");
	}

}
