package com.ralvalor.safecenter.kdc;

import com.ralvalor.log.analysis.format.sdk.log.LogSetting;
import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AllInit extends MicroServiceConfig {
	private Logger	logger		= LoggerFactory.getLogger(AllInit.class);

	/**
	 * 配置插件
	 */
	@Override
	public void configPlugin(Plugins me) {
		// 加载RPC客户端配置（rpc.services 中以|分隔的服务名，各自的 rpc.<名>.ip/port/timeoutMillis）
		Prop sysProptys = PropKit.use("system.properties");
		String[] services = StringUtils.split(sysProptys.get("rpc.services"), "|");
		for (int i = 0; services != null && i < services.length; i++) {
			Service service = new Service();
			service.setAddr(sysProptys.get("rpc." + services[i] + ".ip"));
			service.setPort(sysProptys.getInt("rpc." + services[i] + ".port"));
			service.setTimeoutMillis(sysProptys.getLong("rpc." + services[i] + ".timeoutMillis"));
			ServicePool.addService(services[i], service);
			logger.info("====>初始化RPC客户端配置，{}服务地址{}:{}", services[i], service.getAddr(), service.getPort());
		}
		// 配置spring插件
		ClassPathXmlApplicationContext ac = new ClassPathXmlApplicationContext(
				"classpath*:/META-INF/spring/applicationContext-*.xml");
		me.add(new SpringPlugin(ac));
	}

	/**
	 * 在启动之后
	 */
	@Override
	public void afterStart() {
		//设置远程服务日志的服务地址字段的名称
		LogSetting.setServerName(PropKit.use("system.properties").get("log.identifity"));
		logger.info("kdc server start success");
	}

}
