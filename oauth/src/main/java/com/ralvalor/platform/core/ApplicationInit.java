/*
 * Startup wiring for the oauth service, run through initialize: it reads system.properties to
 * start a Druid connection pool and a DAO layer named "db::oauth", then starts the Netty RPC
 * provider, then registers one RPC client in ServicePool per name listed in rpc.services. Only
 * after that does it read config.properties into static fields of Constants. A failure while
 * starting the database plugins, or a bind or interrupt error from the provider, ends the process
 * with status 1.
 */
package com.ralvalor.platform.core;

import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.microservice.db.DaoPlugin;
import com.ralvalor.platform.microservice.db.druid.DruidPlugin;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.provider.ProviderStarter;
import com.ralvalor.safecenter.oauth.Constants;

import java.net.BindException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动通应用配置
 */
public class ApplicationInit {
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationInit.class);

	/**
	 * 启动通应用初始化
	 */
	public static void initialize() {
		
		// System loading runs first, so a database or RPC startup failure exits before
		// config.properties is ever read.
		logger.info("==========开始加载系统配置文件==========");
		
		// 加载系统相关配置文件
		loadSystem();
		
		// 加载配置相关配置文件
		loadConfig();
			
		logger.info("==========加载系统配置文件完成==========");		
		
	}
	
	/**
	 * 加载配置参数
	 */
	private static void loadConfig(){
		
		// The challenge and ticket periods are written into static fields, so code that reads them
		// sees the configured values only after initialize has run.
		Prop confProp = PropKit.use("config.properties");
		
		// 挑战值有效期
		Constants.CHALLENGE_PERIOD= confProp.getInt("challenge.period");
		
		// ticket有效期
		Constants.TICKET_PERIOD = confProp.getInt("ticket.period");
	}
	
	/**
	 * 加载运行参数配置
	 */
	private static void loadSystem(){
		
		// The same property set feeds both loaders, so all database and RPC keys must be in
		// system.properties.
		Prop systemProp = PropKit.use("system.properties");
		
		// 加载数据库配置
		loadDbPlugin(systemProp);
		
		// 加载RPC配置
		loadRpcConfig(systemProp);
		
	}
	
	/**
	 * 加载初始化数据库配置
	 * 
	 * @param prop
	 */
	private static void loadDbPlugin(Prop prop){
		
		try {
			logger.info("==========开始加载数据库配置==========");			
			DruidPlugin druidPlugin = new DruidPlugin(prop.get("db.jdbcUrl"), prop.get("db.userName"), prop.get("db.password"));
			// The pool is started before DaoPlugin is built on it, so the DAO layer gets a running
			// data source.
			druidPlugin.start();
			
			// The DAO layer is registered under the name "db::oauth".
			DaoPlugin daoPlugin = new DaoPlugin("db::oauth", druidPlugin);
			daoPlugin.start();
			logger.info("==========加载数据库配置完成==========");
		} catch (Exception e) {
			// Any exception from either plugin ends the process with exit status 1.
			logger.error("加载数据库配置失败", e);
			// 通应用启动失败，退出进程
			System.exit(1);
		}

	}
	
	
	/**
	 * 加载初始化 RPC 配置
	 * 
	 * @param prop
	 */
	private static void loadRpcConfig(Prop prop){
		
		
		/**-------------------------------- 加载RPC服务配置 --------------------------------**/
		String ip = prop.get("rpc.ip");
		// These values are read before the try block, so anything thrown while reading them is not
		// handled by the two catches below.
		int port = prop.getInt("rpc.port");
		int maxWorkThread = prop.getInt("rpc.maxWorkThread");
		
		try {
			// The provider server starts before any client service is registered; a bind failure
			// or interruption exits with status 1.
			ProviderStarter.NETTY.setMaxWorkThread(maxWorkThread).start(ip, port);
			
			logger.info("====>oauth-web服务{}:{}启动成功，最大工作线程数为{}个！", ip, port, maxWorkThread);

		} catch (BindException e) {
			logger.error("服务绑定异常", e);
			System.exit(1);
		} catch (InterruptedException e) {
			logger.error("线程异常", e);
			System.exit(1);
		}
		
		
		/**-------------------------------- 加载RPC客户端配置 --------------------------------**/
		String[] services = StringUtils.split(prop.get("rpc.services"), "|");
		// StringUtils.split gives null for a null value and an empty array for an empty one, and
		// both skip the loop; it treats adjacent separators as one, so "a||b" yields two names, a
		// and b.
		if (null != services && services.length > 0) {
			
			for (int i = 0; i < services.length; i++) {
				
				// For each name, three keys are built from it: for the name a these are rpc.a.ip,
				// rpc.a.port and rpc.a.timeoutMillis.
				String rpcIp = prop.get("rpc."+services[i]+".ip");
				int rpcPort = prop.getInt("rpc."+services[i]+".port");
				long rpcTimeoutMillis = prop.getLong("rpc."+services[i]+".timeoutMillis");
				
				Service service = new Service();				
				service.setAddr(rpcIp);
				service.setPort(rpcPort);
				service.setTimeoutMillis(rpcTimeoutMillis);

				// Each client is registered under its name from the list.
				ServicePool.addService(services[i], service); 
				
				logger.info("====>开始初始化RPC客户端配置，{}服务地址{}:{} 超时时间 {}", services[i], rpcIp, rpcPort, rpcTimeoutMillis);
			}
		}


	}
	


}
