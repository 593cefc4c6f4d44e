/*
 * Drives the entity endpoints end to end. Three simulated devices build signed request bodies with
 * the private builders at the bottom and send them through Device.call. Each test then checks the
 * expected HttpError or reads rows back with row. Every id starts with P, and CkmsSupport.clean(P)
 * runs both before and after the class. Entity E1 is created once in start by d1 and is only read
 * by later tests; tests that change data make their own entity (e2 to e9). Cell-group and wrap-key
 * versions in each request must move one step past what the server holds, and the tests probe both
 * sides of that rule.
 */
package com.ralvalor.safecenter.secret;

import static com.ralvalor.safecenter.secret.CkmsSupport.APP;
import static com.ralvalor.safecenter.secret.CkmsSupport.JSON;
import static com.ralvalor.safecenter.secret.CkmsSupport.RSA;
import static com.ralvalor.safecenter.secret.CkmsSupport.SM2;
import static com.ralvalor.safecenter.secret.CkmsSupport.bySync;
import static com.ralvalor.safecenter.secret.CkmsSupport.cellGroup;
import static com.ralvalor.safecenter.secret.CkmsSupport.db;
import static com.ralvalor.safecenter.secret.CkmsSupport.error;
import static com.ralvalor.safecenter.secret.CkmsSupport.json;
import static com.ralvalor.safecenter.secret.CkmsSupport.map;
import static com.ralvalor.safecenter.secret.CkmsSupport.ok;
import static com.ralvalor.safecenter.secret.CkmsSupport.opCode;
import static com.ralvalor.safecenter.secret.CkmsSupport.row;
import static com.ralvalor.safecenter.secret.CkmsSupport.signed;
import static com.ralvalor.safecenter.secret.CkmsSupport.skID;
import static com.ralvalor.safecenter.secret.CkmsSupport.syncKey;
import static com.ralvalor.safecenter.secret.CkmsSupport.syncPri;
import static com.ralvalor.safecenter.secret.CkmsSupport.syncPub;
import static com.ralvalor.safecenter.secret.CkmsSupport.syncedWrapKey;
import static com.ralvalor.safecenter.secret.CkmsSupport.wrapKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalor.safecenter.ckms.opcode.IOpCoder;
import com.ralvalor.safecenter.ckms.opcode.OpCodeFactory;
import com.ralvalor.safecenter.secret.CkmsSupport.Answer;
import com.ralvalor.safecenter.secret.CkmsSupport.Device;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The entity, device, sync-key and wrap-key jobs over REST, with real signatures and op codes. */
public class EntityTest {

    /**
     * P is the prefix of every entity id built here, so clean(P) covers this class's ids. E1 is
     * the shared entity that no test changes.
     */
    private static final String P = "ck8-", E1 = P + "e1";
    /**
     * The op code sent with each request comes from OP; tests also use it to build op codes that
     * name the wrong device or entity.
     */
    private static final IOpCoder OP = OpCodeFactory.Coder();
    /**
     * d1 creates most entities; d2 and d3 join them, are force-added, or act as outsiders.
     */
    private static Device d1, d2, d3;
    /**
     * The exact request that created E1, kept so that syncPairAndGetAll and syncPublicKeysById can
     * compare what the server returns with what was sent.
     */
    private static Map<String, Object> e1;

    @BeforeClass
    public static void start() throws Exception {
        d1 = CkmsSupport.device(P + "d1");
        d2 = CkmsSupport.device(P + "d2");
        d3 = CkmsSupport.device(P + "d3");
        CkmsSupport.start();
        // Cleaning before the first create keeps a leftover E1 from an earlier run from turning
        // that create into ENTITY_IS_EXIST.
        CkmsSupport.clean(P);
        // Signature checking is on for the whole class; the companion test turns it off only
        // inside notInEntity.
        CkmsSupport.verify(true);
        // E1: made by d1, read by the tests that change nothing
        e1 = createReq(E1, d1, SM2);
        ok(create(E1, d1, e1));
        // searchEntity relies on this KEK row to get one KEK-wrapped key for d1 in E1.
        kek(d1);
    }

    @AfterClass
    public static void clean() throws Exception {
        CkmsSupport.clean(P);
    }

    @Test
    public void createEntity() throws Exception {
        String e = P + "e2";
        // RSA certificate signature of the cell group
        Map<String, Object> req = createReq(e, d2, RSA);
        ok(create(e, d2, req));
        // A new entity holds exactly one cell-group row, at group version 0 and wrap-key version
        // 0.
        assertEquals("0|0|1", row("SELECT n_version, n_wrapkey_version, count(1) FROM t_cellgroup WHERE c_entity_id = ?", e));
        // The creator is the only device: add type 0, confirmed by its own sn, start -1.
        assertEquals(d2.chipID + "|0|" + d2.sn + "|-1", row("SELECT c_chip_id, n_add_type, c_confirm_dev, n_start FROM t_device WHERE c_entity_id = ?", e));
        // The stored public sync key is the public half of the pair d2 sent, under id skID(d2, e).
        assertEquals(CkmsSupport.pub(syncKey(d2, e)), row("SELECT c_public_key FROM t_sync_pair WHERE n_id = ?", skID(d2, e)));
        // Sending the identical request a second time is refused because e now exists.
        error(HttpError.ENTITY_IS_EXIST, create(e, d2, req));

        String e3 = P + "e3";
        req = createReq(e3, d2, SM2);
        // The op code names entity e while the body describes e3, so the op-code check rejects it.
        req.put("opCode", opCode(APP, OP.createEntity(d2.sn, e)));
        error(HttpError.ILLEGAL_OP_CODE, create(e3, d2, req));
        req = createReq(e3, d2, SM2);
        // The cell group names d2.sn but is signed with d3's chip key, so the chip signature check
        // fails.
        req.put("cellGroup", signed(((SourceDataStruct) req.get("cellGroup")).getInfo(), SM2, d2.sn, d3.sm2.getPrivate()));
        error(HttpError.VERIFY_WITH_CHIP_ERROR, create(e3, d2, req));
        req = createReq(e3, d2, SM2);
        // The wrap key claims d2's sync key id but is signed with d3's sync private key.
        req.put("wrapKey", signed(json("wkVer", "0"), SM2, skID(d2, e3), syncKey(d3, e3).getPrivate()));
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, create(e3, d2, req));
        req = createReq(e3, d2, SM2);
        // A create must start at cell-group version 0, so version 1 is refused.
        req.put("cellGroup", cellGroup(e3, d2, SM2, 1, 0));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, create(e3, d2, req));
        req = createReq(e3, d2, SM2);
        // d3 sends a body built for d2 with an op code that names d3; the body and the sender
        // disagree.
        req.put("opCode", opCode(APP, OP.createEntity(d3.sn, e3)));
        error(HttpError.SOURCE_DATA_ILLEGAL, create(e3, d3, req));
        // The body still carries d3's op code and d2 sends it, yet the missing cellGroup is what
        // gets reported.
        req.remove("cellGroup");
        error(HttpError.MISSING_REQUIRED_PARAMETERS, create(e3, d2, req));
        // None of the failed creates left a cell-group row for e3.
        assertEquals("0", row("SELECT count(1) FROM t_cellgroup WHERE c_entity_id = ?", e3));
    }

    @Test
    public void entityIdsBySn() throws Exception {
        // The unknown sn is dropped rather than failing the call, so the answer maps only d1.sn,
        // and its list contains E1.
        Answer answer = d1.call("POST", "/api/v2/entities/id", Arrays.asList(d1.sn, P + "none"));
        assertEquals(1, answer.json().size());
        assertTrue(answer.json().path(d1.sn).toString().contains("\"" + E1 + "\""));
    }

    @Test
    public void devicesByEntity() throws Exception {
        JsonNode devices = d1.call("POST", "/api/v2/entities/devices", Arrays.asList(E1, P + "none")).json();
        assertEquals(1, devices.size());
        JsonNode device = devices.path(E1).path(0);
        // E1 has one device, d1: add type 0, confirmed by itself, with start and end both -1.
        assertEquals(d1.chipID + "|" + d1.sn + "|0|" + d1.sn + "|-1|-1", device.path("chipID").asText() + "|" + device.path("sn").asText()
                + "|" + device.path("addType").asText() + "|" + device.path("confirmDev").asText() + "|" + device.path("startTime").asText()
                + "|" + device.path("endTime").asText());
    }

    @Test
    public void fileAndReadDeviceAddRequest() throws Exception {
        Map<String, Object> req = addRequestReq(E1, d2);
        Answer answer = d2.call("POST", "/api/v2/entities/" + E1 + "/deviceAddRequest", req);
        assertEquals(200, answer.status);
        // The POST answer body is the request index. Reading by that index returns reqAddCellGroup
        // and syncPubKey only; syncPriKey is not given back.
        Answer read = d1.call("GET", "/api/v2/entities/deviceAddRequest/" + answer.body, null);
        assertEquals(JSON.valueToTree(map("reqAddCellGroup", req.get("reqAddCellGroup"), "syncPubKey", req.get("syncPubKey"))), read.json());
        error(HttpError.ADD_REQINDEX_NOT_EXIST, d1.call("GET", "/api/v2/entities/deviceAddRequest/999999999", null));
        // The same index read under app APP2, with d1's chip and sn, answers as if the index did
        // not exist.
        error(HttpError.ADD_REQINDEX_NOT_EXIST, CkmsSupport.call("GET", "/api/v2/entities/deviceAddRequest/" + answer.body,
                CkmsSupport.APP2, d1.chipID, d1.sn, null));
        error(HttpError.ENTITY_NOT_EXIST, d2.call("POST", "/api/v2/entities/" + P + "none/deviceAddRequest", addRequestReq(P + "none", d2)));
        // d1 already belongs to E1, so it cannot ask to join it.
        error(HttpError.DEVICE_ALREADY_BINDING_ENTITY, d1.call("POST", "/api/v2/entities/" + E1 + "/deviceAddRequest", addRequestReq(E1, d1)));
        // Without syncPriKey the request is missing a required field.
        req.remove("syncPriKey");
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d2.call("POST", "/api/v2/entities/" + E1 + "/deviceAddRequest", req));
    }

    @Test
    public void searchEntity() throws Exception {
        JsonNode entity = d1.call("GET", "/api/v2/entities/" + E1 + "/_search?todo=1", null).json();
        // With no pending to-do, d1 gets E1's version-0 cell group as it was created.
        assertEquals(cellGroup(E1, d1, SM2, 0, 0).getInfo(), entity.path("cellGroup").path("info").asText());
        assertEquals(1, entity.path("wrapKeyInfos").size());
        // The one wrap-key entry is version 0 in both its KEK-wrapped form and the signed wrap-key
        // info. That info is a JSON string, so it is parsed to read wkVer.
        assertEquals("0|0", entity.path("wrapKeyInfos").path(0).path("kekWrapKey").path("wkVer").asText() + "|"
                + JSON.readTree(entity.path("wrapKeyInfos").path(0).path("wrapKey").path("info").asText()).path("wkVer").asText());
        error(HttpError.ENTITY_NOT_EXIST, d1.call("GET", "/api/v2/entities/" + P + "none/_search?todo=0", null));
        // a device with a to-do gets the to-do
        String e = P + "e4";
        ok(create(e, d1, createReq(e, d1, SM2)));
        // d1 adds d2 at version 1, which stores a synced wrap key for d2.
        ok(add(e, d1, d2, request(e, d2), 1));
        JsonNode todo = d2.call("GET", "/api/v2/entities/" + e + "/_search?todo=1", null).json().path("todo");
        assertEquals(1, todo.size());
        assertEquals(4, todo.path(0).path("type").asInt());
        // d2's one to-do (type 4) carries the synced wrap key that addReq built for d2 at version
        // 0.
        assertEquals("swk-" + d2.sn + "-0", todo.path(0).path("data").path("syncedWrapKey").path("syncedWrapKey").asText());
        assertEquals(cellGroup(e, d1, SM2, 1, 0).getInfo(), d2.call("GET", "/api/v2/entities/" + e + "/_search?todo=0", null).json()
                .path("cellGroup").path("info").asText());
    }

    @Test
    public void deviceAdd() throws Exception {
        String e = P + "e5";
        ok(create(e, d1, createReq(e, d1, SM2)));
        // The index from d2's add request is reused by every add below.
        long index = request(e, d2);
        // Version 2 skips version 1, so the version check refuses it.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, add(e, d1, d2, index, 2));
        // d3 is not a member of e, so it may not add d2.
        error(HttpError.DEVICE_OPERATE_ILLEGAL, add(e, d3, d2, index, 1));
        Map<String, Object> req = addReq(e, d1, d2, index, 1);
        // The op code names d3 as the joiner while the body adds d2.
        req.put("opCode", opCode(APP, OP.addDevice(d1.sn, e, d3.sn)));
        error(HttpError.ILLEGAL_OP_CODE, d1.call("PUT", "/api/v2/entities/deviceAdd", req));
        ok(add(e, d1, d2, index, 1));
        assertEquals("1", row("SELECT n_version FROM t_cellgroup WHERE c_entity_id = ?", e));
        // The joiner is recorded with add type 0, confirmed by the member that added it (d1),
        // start -1.
        assertEquals(d2.chipID + "|0|" + d1.sn + "|-1", row("SELECT c_chip_id, n_add_type, c_confirm_dev, n_start FROM t_device"
                + " WHERE c_entity_id = ? AND c_sn = ?", e, d2.sn));
        // Exactly one synced wrap key, at version 0, was stored for d2's sync pair.
        assertEquals("1|0", row("SELECT count(1), min(n_wrapkey_version) FROM t_sync_wrapkey WHERE c_sync_pair_id = ?", skID(d2, e)));
        // the request is used up
        error(HttpError.DEVICE_OPERATE_ILLEGAL, add(e, d1, d2, index, 2));
    }

    @Test
    public void deviceForceAdd() throws Exception {
        String e = P + "e6";
        ok(create(e, d1, createReq(e, d1, SM2)));
        Map<String, Object> req = forceReq(e, d3, 1, 1);
        // The KEK-wrapped key is at version 2 while the rest of the request is at 1; the mismatch
        // makes the source data illegal.
        req.put("kekWrapKey", kekWrapKey(e, d3, 2));
        error(HttpError.SOURCE_DATA_ILLEGAL, force(e, d3, req));
        // Each of the two versions must move by exactly one: first the cell group skips to 2, then
        // the wrap key does.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, force(e, d3, forceReq(e, d3, 2, 1)));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, force(e, d3, forceReq(e, d3, 1, 2)));
        ok(force(e, d3, forceReq(e, d3, 1, 1)));
        assertEquals("1|1", row("SELECT n_version, n_wrapkey_version FROM t_cellgroup WHERE c_entity_id = ?", e));
        // A forced add is recorded with add type 1 and start 1, the wrap-key version d3 joined at.
        assertEquals("1|1", row("SELECT n_add_type, n_start FROM t_device WHERE c_entity_id = ? AND c_sn = ?", e, d3.sn));
        // the old device gets the new wrap key as a to-do
        assertEquals("swk-" + d1.sn + "-1", d1.call("GET", "/api/v2/entities/" + e + "/_search?todo=1", null).json()
                .path("todo").path(0).path("data").path("syncedWrapKey").path("syncedWrapKey").asText());
        // d3 is already bound to e, so even correctly stepped versions 2/2 are refused.
        error(HttpError.DEVICE_ALREADY_BINDING_ENTITY, force(e, d3, forceReq(e, d3, 2, 2)));
        error(HttpError.ENTITY_NOT_EXIST, force(P + "none", d3, forceReq(P + "none", d3, 1, 1)));
    }

    @Test
    public void removeQuitDestroy() throws Exception {
        String e = P + "e7";
        ok(create(e, d1, createReq(e, d1, SM2)));
        // d2 and d3 join through requests, taking e to cell-group version 2.
        ok(add(e, d1, d2, request(e, d2), 1));
        ok(add(e, d1, d3, request(e, d3), 2));
        // With three devices in e, the entity cannot be destroyed.
        error(HttpError.ENTITY_CAN_NOT_DESTROY, destroy(e, d1));
        // remove d2: the wrap key is signed with d1's stored sync key
        Map<String, Object> req = removeReq(e, d1, d2.sn, 3, 1);
        // The wrap key claims d1's sync key id but is signed with d2's sync private key.
        req.put("wrapKey", signed(((SourceDataStruct) req.get("wrapKey")).getInfo(), SM2, skID(d1, e), syncKey(d2, e).getPrivate()));
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, d1.call("PUT", "/api/v2/entities/removeDevice", req));
        // The sn being removed is not a device of e.
        error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, d1.call("PUT", "/api/v2/entities/removeDevice", removeReq(e, d1, P + "x", 3, 1)));
        ok(d1.call("PUT", "/api/v2/entities/removeDevice", removeReq(e, d1, d2.sn, 3, 1)));
        // Removing d2 puts e at version 3 with a new wrap key version 1, and leaves d1 and d3 in
        // sn order.
        assertEquals("3|1|" + d1.sn + "," + d3.sn, row("SELECT n_version, n_wrapkey_version, (SELECT group_concat(c_sn ORDER BY c_sn)"
                + " FROM t_device WHERE c_entity_id = ?) FROM t_cellgroup WHERE c_entity_id = ?", e, e));
        // The removed device's sync pair for e is deleted.
        assertEquals("0", row("SELECT count(1) FROM t_sync_pair WHERE n_id = ?", skID(d2, e)));
        // d3 quits
        error(HttpError.SOURCE_DATA_ILLEGAL, quit(e, d3, d1.sn, 4, 2));
        ok(quit(e, d3, d3.sn, 4, 2));
        assertEquals("4|2|" + d1.sn, row("SELECT n_version, n_wrapkey_version, (SELECT group_concat(c_sn) FROM t_device"
                + " WHERE c_entity_id = ?) FROM t_cellgroup WHERE c_entity_id = ?", e, e));
        // the last device can neither be removed nor quit, only destroy
        error(HttpError.ENTITY_OPERATE_ILLEGAL, quit(e, d1, d1.sn, 5, 3));
        // Destroy succeeds once d1 is the only device left.
        ok(destroy(e, d1));
        // Destroy leaves no cell group, no device and no sync pair of e.
        assertEquals("0|0|0", row("SELECT count(1), (SELECT count(1) FROM t_device WHERE c_entity_id = ?), (SELECT count(1) FROM t_sync_pair"
                + " WHERE n_cellgroup_id IN (SELECT n_id FROM t_cellgroup WHERE c_entity_id = ?)) FROM t_cellgroup WHERE c_entity_id = ?", e, e, e));
        error(HttpError.ENTITY_NOT_EXIST, destroy(e, d1));
    }

    @Test
    public void syncPairAndGetAll() throws Exception {
        JsonNode pair = d1.call("GET", "/api/v2/entities/" + E1 + "/syncPair", null).json();
        // d1's stored sync pair for E1 equals the keys e1 sent at create.
        assertEquals(JSON.valueToTree(map("syncPubKey", e1.get("syncPubKey"), "syncPriKey", e1.get("syncPriKey"))), pair);
        // d2 has no sync pair in E1.
        error(HttpError.SYNC_PAIR_NOT_EXIST, d2.call("GET", "/api/v2/entities/" + E1 + "/syncPair", null));
        JsonNode all = d1.call("POST", "/api/v2/entities/getAll", Collections.singletonList(E1)).json();
        assertEquals(JSON.valueToTree(Collections.singletonList(e1.get("cellGroup"))), all);
        // Here, unlike the lookups by sn, one unknown id fails the whole list.
        error(HttpError.ENTITY_NOT_EXIST, d1.call("POST", "/api/v2/entities/getAll", Arrays.asList(E1, P + "none")));
    }

    @Test
    public void syncWrapKey() throws Exception {
        String e = P + "e8";
        ok(create(e, d1, createReq(e, d1, SM2)));
        // d3 is force-added to e8 at versions 1/1, which makes it eligible to ask for older wrap
        // keys.
        ok(force(e, d3, forceReq(e, d3, 1, 1)));
        SourceDataStruct req = syncReq(e, d3);
        String path = "/api/v2/entities/" + e + "/syncWrapKeyRequest";
        // The request names d3's sync key id but is signed with d1's sync private key.
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, d3.call("POST", path, signed(req.getInfo(), SM2, skID(d3, e), syncKey(d1, e).getPrivate())));
        // Only a force-added device may ask for a wrap-key sync; d1 created e.
        error(HttpError.DEVICE_NOT_FORCE_ADD, d1.call("POST", path, syncReq(e, d1)));
        Answer index = d3.call("POST", path, req);
        assertEquals(200, index.status);
        // d1 reads the stored sync request back, identical to what d3 sent.
        assertEquals(JSON.valueToTree(req), d1.call("GET", "/api/v2/entities/syncWrapKeyRequest/" + index.body, null).json());
        error(HttpError.SYNC_REQINDEX_NOT_EXIST, d1.call("GET", "/api/v2/entities/syncWrapKeyRequest/999999999", null));
        Map<String, Object> sync = map("opId", e, "index", Long.parseLong(index.body),
                "syncedWrapKey", Collections.singletonList(syncedWrapKey(e, d3, 0)), "opCode", opCode(APP, OP.syncSecPower(d1.sn, e, d3.sn)));
        // d2 is not in e, so it may not answer the request.
        error(HttpError.DEVICE_OPERATE_ILLEGAL, d2.call("PUT", "/api/v2/entities/syncWrapKey", sync));
        ok(d1.call("PUT", "/api/v2/entities/syncWrapKey", sync));
        // After the sync, d3's start goes from 1 back to -1.
        assertEquals("-1", row("SELECT n_start FROM t_device WHERE c_entity_id = ? AND c_sn = ?", e, d3.sn));
        // d3 now gets version 0 (synced) besides version 1 (under its KEK)
        kek(d3);
        assertEquals("[kwk-1][swk-" + d3.sn + "-0]", wrapKeys(d3.call("GET", "/api/v2/entities/" + e + "/wrapKeys?wrapKeyVersion=-1", null)));
        // Sending the same sync a second time is refused.
        error(HttpError.DEVICE_OPERATE_ILLEGAL, d1.call("PUT", "/api/v2/entities/syncWrapKey", sync));
    }

    @Test
    public void wrapKeysByVersion() throws Exception {
        String e = P + "e9", path = "/api/v2/entities/" + e + "/wrapKeys?wrapKeyVersion=";
        ok(create(e, d1, createReq(e, d1, SM2)));
        // The forced add of d3 also sends d1 the new version-1 wrap key (see forceReq).
        ok(force(e, d3, forceReq(e, d3, 1, 1)));
        // d1: version 0 under its KEK, version 1 synced to it by the forced add
        assertEquals("[kwk-0][swk-" + d1.sn + "-1]", wrapKeys(d1.call("GET", path + "-1", null)));
        // Version -2 returns only the synced keys; version 0 returns only the version-0
        // KEK-wrapped key.
        assertEquals("[][swk-" + d1.sn + "-1]", wrapKeys(d1.call("GET", path + "-2", null)));
        assertEquals("[kwk-0][]", wrapKeys(d1.call("GET", path + "0", null)));
        // d3 joined at version 1
        kek(d3);
        assertEquals("[kwk-1][]", wrapKeys(d3.call("GET", path + "-1", null)));
        // d3 never held version 0 in e9, so it gets no key for that version.
        error(HttpError.WRAPKEY_IS_NOT_EXIST, d3.call("GET", path + "0", null));
        // No version 3 exists. d2 is not a member at all. A version that is not a number, or no
        // version at all, is a bad parameter.
        error(HttpError.WRAPKEY_IS_NOT_EXIST, d1.call("GET", path + "3", null));
        error(HttpError.WRAPKEY_IS_NOT_EXIST, d2.call("GET", path + "0", null));
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, d1.call("GET", path + "x", null));
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, d1.call("GET", "/api/v2/entities/" + e + "/wrapKeys", null));
    }

    /** The KEK-wrapped and the synced wrapped keys of an answer. */
    private static String wrapKeys(Answer answer) throws Exception {
        // Produces "[kwk…,…][swk…,…]". Example: one KEK-wrapped key kwk-0 and one synced key
        // swk-S-1 give "[kwk-0][swk-S-1]", and an answer with neither gives "[][]".
        StringBuilder keys = new StringBuilder("[");
        for (JsonNode info : answer.json().path("kekWrapKeyInfos")) {
            // A comma goes before every entry except the first, which is the only time the builder
            // holds just "[".
            keys.append(keys.length() > 1 ? "," : "").append(info.path("kekWrapKey").path("kekWrapKey").asText());
        }
        keys.append("][");
        for (JsonNode info : answer.json().path("syncedWrapKeyInfos")) {
            // In the second list, a comma is added unless the last character is the "[" just
            // appended.
            keys.append(keys.charAt(keys.length() - 1) == '[' ? "" : ",").append(info.path("syncedWrapKey").path("syncedWrapKey").asText());
        }
        return keys.append("]").toString();
    }

    @Test
    public void syncPublicKeysById() throws Exception {
        String path = "/api/v2/syncKey/syncKeyIDs";
        // An unknown key id is dropped, so the answer maps only d1's key id to the public key E1
        // was created with.
        JsonNode keys = d2.call("POST", path, Arrays.asList(skID(d1, E1), P + "none")).json();
        assertEquals(JSON.valueToTree(Collections.singletonMap(skID(d1, E1), e1.get("syncPubKey"))), keys);
        // An empty id list is a missing parameter; a list holding only unknown ids is
        // SYNC_PAIR_NOT_EXIST.
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d2.call("POST", path, Collections.emptyList()));
        error(HttpError.SYNC_PAIR_NOT_EXIST, d2.call("POST", path, Collections.singletonList(P + "none")));
    }

    // ---- requests as a device makes them; every signature and op code is real ----

    private static Map<String, Object> kekWrapKey(String e, Device d, int wkVer) {
        // The kekID is d.sn + "-kek", the id kek(d) stores, and the value "kwk-" + wkVer is what
        // wrapKeys reports.
        return map("ver", "1", "cgID", e, "wkVer", "" + wkVer, "wkAlg", "1", "kekID", d.sn + "-kek", "kekAlg", "1", "kekWrapKey", "kwk-" + wkVer);
    }

    /** A KEK of d (as the KEK upload stores it), so that d gets wrap keys under it. */
    private static void kek(Device d) throws Exception {
        // REPLACE INTO overwrites a row with the same key instead of failing, so kek(d3) can run
        // in more than one test.
        CkmsSupport.update(db, "REPLACE INTO t_kek (n_id, c_chip_id, c_sn, c_data) VALUES (?, ?, ?, '{}')", d.sn + "-kek", d.chipID, d.sn);
    }

    private static Map<String, Object> createReq(String e, Device d, String sAlg) throws Exception {
        // The whole create sits at version 0. The op code must name the same device and entity as
        // the body, or the create is refused (see createEntity).
        return map("cellGroup", cellGroup(e, d, sAlg, 0, 0), "wrapKey", wrapKey(e, d, 0), "kekWrapKey", kekWrapKey(e, d, 0),
                "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e), "opCode", opCode(APP, OP.createEntity(d.sn, e)));
    }

    private static Answer create(String e, Device d, Map<String, Object> req) throws Exception {
        return d.call("POST", "/api/v2/entities", req);
    }

    private static Map<String, Object> addRequestReq(String e, Device d) throws Exception {
        // The add request is signed with d's chip SM2 key and names its chip, its sn, the app and
        // the entity it wants to join.
        return map("reqAddCellGroup", d.sign(json("ciD", d.chipID, "sn", d.sn, "appID", APP, "cgID", e), SM2),
                "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e));
    }

    /** d asks to join e; the request index. */
    private static long request(String e, Device d) throws Exception {
        Answer answer = d.call("POST", "/api/v2/entities/" + e + "/deviceAddRequest", addRequestReq(e, d));
        // The answer text is the assertion message, so a failed request shows the server's reply.
        // The body is the numeric request index.
        assertEquals(answer.toString(), 200, answer.status);
        return Long.parseLong(answer.body);
    }

    private static Map<String, Object> addReq(String e, Device member, Device joiner, long index, int cgVer) throws Exception {
        // member signs the new cell group at cgVer, wrap-key version 0. The joiner gets one
        // version-0 wrap key synced to its sync key, and the op code names member, entity and
        // joiner.
        return map("opId", e, "cellGroup", cellGroup(e, member, SM2, cgVer, 0), "index", index,
                "syncedWrapKey", Collections.singletonList(syncedWrapKey(e, joiner, 0)), "opCode", opCode(APP, OP.addDevice(member.sn, e, joiner.sn)));
    }

    /** member adds joiner by its request; the entity goes to version cgVer. */
    private static Answer add(String e, Device member, Device joiner, long index, int cgVer) throws Exception {
        return member.call("PUT", "/api/v2/entities/deviceAdd", addReq(e, member, joiner, index, cgVer));
    }

    private static Map<String, Object> forceReq(String e, Device d, int cgVer, int wkVer) throws Exception {
        // d joins on its own: it signs the cell group, brings the new wrap key at wkVer and syncs
        // it only to d1. So this fits only entities where d1 is the existing member, as e6, e8 and
        // e9 are.
        return map("cellGroup", cellGroup(e, d, SM2, cgVer, wkVer), "wrapKey", wrapKey(e, d, wkVer), "kekWrapKey", kekWrapKey(e, d, wkVer),
                "syncedWrapKey", Collections.singletonList(syncedWrapKey(e, d1, wkVer)), "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e),
                "opCode", opCode(APP, OP.forceAddDevice(d.sn, e)));
    }

    private static Answer force(String e, Device d, Map<String, Object> req) throws Exception {
        // The entity id goes in the URL as well as in the signed body.
        return d.call("PUT", "/api/v2/entities/" + e + "/deviceForceAdd", req);
    }

    private static Map<String, Object> removeReq(String e, Device d, String removed, int cgVer, int wkVer) throws Exception {
        // The new cell group and wrap key carry cgVer and wkVer; one sn is removed, no synced keys
        // are sent, and the op code lists the removed sn.
        return map("opId", e, "cellGroup", cellGroup(e, d, SM2, cgVer, wkVer), "devices", Collections.singletonList(removed),
                "wrapKey", wrapKey(e, d, wkVer), "kekWrapKey", kekWrapKey(e, d, wkVer), "syncedWrapKey", Collections.emptyList(),
                "opCode", opCode(APP, OP.removeDevice(d.sn, e, new String[] {removed})));
    }

    private static Answer quit(String e, Device d, String quitter, int cgVer, int wkVer) throws Exception {
        // d signs the quit info with its chip key but names quitter, which may be another device
        // (used for the SOURCE_DATA_ILLEGAL case).
        return d.call("PUT", "/api/v2/entities/quit", map("opId", e, "cellGroup", cellGroup(e, d, SM2, cgVer, wkVer),
                "quitInfo", d.sign(json("id", quitter, "cgID", e, "appID", APP, "type", "1"), SM2), "opCode", opCode(APP, OP.quitEntity(d.sn, e))));
    }

    private static Answer destroy(String e, Device d) throws Exception {
        // Destroy info is signed with the chip key, naming the entity with type "C".
        return d.call("PUT", "/api/v2/entities/destroy", map("opId", e, "destroyInfo", d.sign(json("id", e, "appID", APP, "type", "C"), SM2),
                "opCode", opCode(APP, OP.destroyEntity(d.sn, e))));
    }

    private static SourceDataStruct syncReq(String e, Device d) throws Exception {
        // The sync request names d's chip, sn, the app, the entity and d's sync key id, algorithm
        // and public key, and bySync signs it as d for e.
        return bySync(json("ciD", d.chipID, "sn", d.sn, "appID", APP, "cgID", e, "skeyID", skID(d, e), "skA", SM2,
                "skPub", CkmsSupport.pub(syncKey(d, e))), d, e);
    }
}
