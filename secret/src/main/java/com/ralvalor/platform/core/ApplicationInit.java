/*
 * Bootstraps the service from system.properties. It sets the log server name and silences Nutz
 * logging unless debug is on. It then starts the Netty RPC provider, registers the outbound RPC
 * services in ServicePool, sets the CommonSetting switches, and finally configures the MQ client.
 * A bind failure, an interruption during provider start, or any exception during MQ setup ends the
 * JVM with exit code 1.
 */
package com.ralvalor.platform.core;

import com.ralvalor.log.analysis.format.sdk.log.LogSetting;
import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.provider.ProviderStarter;
import com.ralvalor.safecenter.secret.core.CommonSetting;
import com.ralvalor.safecenter.secret.struct.Constants;
import com.ralvalor.sc.client.core.MQSetting;

import java.net.BindException;

import org.apache.commons.lang3.StringUtils;
import org.nutz.log.Logs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationInit {

    private static Logger logger = LoggerFactory.getLogger(ApplicationInit.class);

    public static void initialize() {
        LogSetting.setServerName("ckms");
        // Nutz console output is suppressed whenever this class's logger is not at debug level.
        if(!logger.isDebugEnabled()){
            logger.info("INFO模式禁用NUTZ的控制台输出");
            Logs.setAdapter(Logs.NOP_ADAPTER);
        }
        // One Prop instance feeds both steps, and RPC registration runs first, so MQ setup starts
        // only after the provider has started.
        Prop sysProp = PropKit.use("system.properties");
        registRpcService(sysProp);
        initRabbitMq(sysProp);
    }

    private static void initRabbitMq(Prop sysProp) {
        try {
            logger.info("开始初始化RabbitMq");
            // The same sc.app.identify value is stored in Constants.SC_APP_ID and passed to
            // MQSetting.init.
            Constants.SC_APP_ID = sysProp.get("sc.app.identify");
            String mqUrl = sysProp.get("sc.ip") + ":" + sysProp.get("sc.port");
            MQSetting.init(sysProp.get("sc.app.username"), sysProp.get("sc.app.password"), mqUrl, sysProp.get("sc.app.identify"));
            logger.info("RabbitMq初始化成功");
        } catch (Exception ex) {
            logger.error("RabbitMq初始化失败,非正常程序退出", ex);
            System.exit(1);
        }

    }

    /**
     * 注册RPC服务
     */
    private static void registRpcService(Prop sysProp){

        String ip = sysProp.get("rpc.ip");
        int port = sysProp.getInt("rpc.port");
        int maxWorkThread = sysProp.getInt("rpc.maxWorkThread");
        try {
            // The worker thread cap is set before start, so it takes effect for this provider.
            ProviderStarter.NETTY.setMaxWorkThread(maxWorkThread).start(ip, port);
            logger.info("====>CKMS服务{}:{}启动成功，最大工作线程数为{}个！",ip, port,maxWorkThread);
        } catch (BindException e) {
            logger.error("服务绑定异常",e);
            System.exit(1);
        } catch (InterruptedException e) {
            logger.error("线程异常",e);
            System.exit(1);
        }

        // A missing rpc.services becomes an empty array, so no services are registered; "a||b"
        // registers a and b because StringUtils.split drops empty tokens, and each reads
        // rpc.<name>.ip, .port and .timeoutMillis.
        String[] services = StringUtils.split(sysProp.get("rpc.services", ""), "|");
        for(String service : services){
            Service rpcService = new Service();
            rpcService.setAddr(sysProp.get("rpc." + service + ".ip"));
            rpcService.setPort(sysProp.getInt("rpc."+service+".port"));
            rpcService.setTimeoutMillis(sysProp.getInt("rpc."+service+".timeoutMillis"));

            // Each service is keyed in ServicePool by its configured name.
            ServicePool.addService(service,rpcService);
            logger.info("注册rpc service（{}==>{}:{}）成功",service,rpcService.getAddr(),rpcService.getPort());

        }

        //安全控制开关初始化
        CommonSetting.VERIFY_TRIGGER = sysProp.getBoolean("verify",true);
        logger.info("验签设置初始化 ==> {}",CommonSetting.VERIFY_TRIGGER);
        // Like verify, this switch and use.open default to true when the key is absent.
        CommonSetting.BACKUP_TRIGGER = sysProp.getBoolean("backup.verify",true);
        logger.info("恢复业务公私网开关初始化===> {}",CommonSetting.BACKUP_TRIGGER);
        CommonSetting.USE_OPEN = sysProp.getBoolean("use.open",true);
        logger.info("对接开放平台配置初始化===> {}",CommonSetting.USE_OPEN);
    }



}
