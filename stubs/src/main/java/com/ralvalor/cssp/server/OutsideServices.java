/*
 * Stand-in server for the other products' remote services (account "ums", asset "acs", open
 * platform "open"): serves IAccountService, ICertService, IBackupCardService, IAssetService and
 * IOpenAppInfoService over the RPC stand-in at 127.0.0.1:7010, from the JSON data file named on
 * the command line (read once at start; its form is in the README).
 */
package com.ralvalor.cssp.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalor.cssp.acs.IAssetService;
import com.ralvalor.cssp.acs.IBackupCardService;
import com.ralvalor.cssp.acs.ICertService;
import com.ralvalor.cssp.acs.bean.asset.BackupCard;
import com.ralvalor.cssp.open.system.entity.OpenApp;
import com.ralvalor.cssp.open.system.service.IOpenAppInfoService;
import com.ralvalor.cssp.ums.model.Cert;
import com.ralvalor.cssp.ums.service.IAccountService;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.RpcWire;
import com.ralvalor.platform.rpc.provider.ProviderStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.GenericApplicationContext;

public class OutsideServices implements IAccountService, ICertService, IBackupCardService, IAssetService,
        IOpenAppInfoService {

    public static final String IP = "127.0.0.1";
    public static final int PORT = 7010;

    private final JsonNode data;

    public OutsideServices(JsonNode data) {
        this.data = data;
    }

    /** The entries of one list of the data file whose field is one of the values (and, unless 0, of that alg). */
    private <T> List<T> find(String list, String field, List<String> values, int alg, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (JsonNode item : data.path(list)) {
            if (values != null && values.contains(item.path(field).asText())
                    && (alg == 0 || item.path("alg").asInt() == alg)) {
                found.add(RpcWire.MAPPER.convertValue(item, type));
            }
        }
        return found;
    }

    @Override
    public List<Cert> queryHisCertBySnList(List<String> sns, int certType) {
        return find("certs", "sn", sns, certType, Cert.class);
    }

    @Override
    public List<com.ralvalor.cssp.acs.bean.cert.Cert> queryCertBySnList(List<String> sns, int type) {
        return find("certs", "sn", sns, type, com.ralvalor.cssp.acs.bean.cert.Cert.class);
    }

    @Override
    public List<BackupCard> queryBakCards(String[] sns) {
        return find("backupCards", "bakCardSn", sns == null ? null : Arrays.asList(sns), 0, BackupCard.class);
    }

    @Override
    public boolean queryUsbkeyIsBC(String keySn, int caAlg) {
        for (JsonNode asset : find("assets", "sn", Arrays.asList(keySn), caAlg, JsonNode.class)) {
            return asset.path("backupCard").asBoolean();
        }
        return false;
    }

    @Override
    public Map<String, OpenApp> queryAppInfo(String... appIds) {
        Map<String, OpenApp> apps = new HashMap<>();
        for (OpenApp app : find("apps", "appId", appIds == null ? null : Arrays.asList(appIds), 0, OpenApp.class)) {
            apps.put(app.getAppId(), app);
        }
        return apps;
    }

    public static void main(String[] args) throws Exception {
        GenericApplicationContext context = new GenericApplicationContext();
        context.getBeanFactory().registerSingleton("outsideServices",
                new OutsideServices(RpcWire.MAPPER.readTree(new File(args[0]))));
        context.refresh();
        new SpringPlugin(context).start();
        ProviderStarter.NETTY.start(IP, PORT);
        System.out.println("outside services started on " + IP + ":" + PORT + " from " + args[0]);
    }
}
