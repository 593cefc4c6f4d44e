/*
 * Runs the region restore and to-do endpoints of a live CKMS service through CkmsSupport and
 * checks each step in two ways: the HttpError or numeric code in the answer, and the rows read
 * back with SQL through row. The static devices, cards, entities and party group are built once
 * and then changed by the tests in name order, so each test relies on the rows and to-dos left by
 * the tests before it. The private helpers at the end build request bodies the way a device would
 * and look up mission and cell-group ids by SQL. held plants a Redis key so that a call runs as
 * though another request held that lock.
 */
package com.ralvalor.safecenter.secret;

import static com.ralvalor.safecenter.secret.CkmsSupport.APP;
import static com.ralvalor.safecenter.secret.CkmsSupport.SM2;
import static com.ralvalor.safecenter.secret.CkmsSupport.bySync;
import static com.ralvalor.safecenter.secret.CkmsSupport.cellGroup;
import static com.ralvalor.safecenter.secret.CkmsSupport.error;
import static com.ralvalor.safecenter.secret.CkmsSupport.json;
import static com.ralvalor.safecenter.secret.CkmsSupport.kekWrapKey;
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
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvalor.safecenter.ckms.opcode.IOpCoder;
import com.ralvalor.safecenter.ckms.opcode.OpCodeFactory;
import com.ralvalor.safecenter.secret.CkmsSupport.Answer;
import com.ralvalor.safecenter.secret.CkmsSupport.Device;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.core.CommonSetting;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import redis.clients.jedis.Jedis;

/**
 * The region restore jobs and the to-do jobs (plain and restore variants) over REST, with real
 * signatures and op codes. The tests run in name order: region1..8 are one restore in steps (rb
 * reports its region, rr restores from rb's card C1); the to-do tests use the to-dos that the
 * entity and party-group jobs of the set-up and of earlier tests made.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegionTodoTest {

    /**
     * Every id starts with P, the prefix given to CkmsSupport.clean before and after the run.
     */
    private static final String P = "ck11-", E1 = P + "e1", E3 = P + "e3", G = P + "g1", ER1 = P + "er1", ER2 = P + "er2";
    /** Backup cards: C1 bound to rb (region restore), C2 bound to b (restore to-dos). */
    private static final String C1 = P + "c1", C2 = P + "c2";
    /**
     * Builds the op codes that opCode(APP, ...) wraps for create, add, force-add, quit and group
     * creation.
     */
    private static final IOpCoder OP = OpCodeFactory.Coder();
    /** d1..d5 entity members, b a backup device restored by r; rb a region backup device restored by rr; n has no KEK. */
    private static Device d1, d2, d3, d4, d5, b, r, rb, rr, n;

    /**
     * Order matters here: the cards are handed to CkmsSupport.serve before start, old rows are
     * cleaned before anything is created, and KEKs and card bindings exist before the entities and
     * the group that make to-dos.
     */
    @BeforeClass
    public static void start() throws Exception {
        d1 = CkmsSupport.device(P + "d1");
        d2 = CkmsSupport.device(P + "d2");
        d3 = CkmsSupport.device(P + "d3");
        d4 = CkmsSupport.device(P + "d4");
        d5 = CkmsSupport.device(P + "d5");
        b = CkmsSupport.device(P + "b");
        r = CkmsSupport.device(P + "r");
        rb = CkmsSupport.device(P + "rb");
        rr = CkmsSupport.device(P + "rr");
        n = CkmsSupport.device(P + "n");
        // Both cards go to CkmsSupport.serve under backupCards with bakCardStatus 1; region3 later
        // expects C1 at status 3.
        for (String card : new String[] {C1, C2}) {
            CkmsSupport.serve("backupCards", map("bakCardSn", card, "publicKey", "pub", "privateKey", "pri", "bKeyPairAlg", 1,
                    "encBkeyPairAlg", 1, "verifyCode", "v", "recoveryCode", "r", "bakCardStatus", 1));
        }
        CkmsSupport.start();
        CkmsSupport.clean(P);
        CkmsSupport.verify(true);
        // Only rb, rr and d2 post a KEK here; n never does, so n gets RESTORE_DEV_KEK_NOT_EXIST in
        // the uploads, and d2's KEK id gives DEV_KEK_NOT_RELATION.
        for (Device d : new Device[] {rb, rr, d2}) {
            kek(d);
        }
        // C1 serves the region tests for rb, and C2 serves the restore to-do tests for b; asking
        // for C2 under rb gives NOT_BIND_BACKUP_CARD.
        bind(C1, rb);
        bind(C2, b);
        // E1 (d1, b, d2; b and d2 get a type 4 to-do), E3 (d3) in group G (d3 and b get type 5)
        create(E1, d1);
        // E1 goes from version 0 to 1 and then to 2 with the second join.
        join(E1, d1, b, 1);
        join(E1, d1, d2, 2);
        create(E3, d3);
        // G is created by d1 for E1 with E3 as a second member; the group key is synced to d3 of
        // E3 and to b of E1, and wrapped for E1 at version 0.
        ok(d1.call("POST", "/api/v2/partyGroups", map("opId", E1, "partyGroup", bySync(json("appID", APP, "pgID", G, "pgVer", "0",
                "creatorCID", d1.chipID, "creatorCgID", E1, "sn", d1.sn, "cgIDs", map(APP, asList(map("cgID", E1, "adID", "a"), map("cgID", E3, "adID", "a")))), d1, E1),
                "partyGroupKey", pgk(0), "syncedPgKey", asList(syncedPgKey(E3, d3, 0), syncedPgKey(E1, b, 0)), "wrapedPgKey", wrapedPgKey(E1, 0),
                "opCode", opCode(APP, OP.createGroup(d1.sn, G, E1, new String[] {E1, E3})))));
        // ER1 of rb, ER2 of d1 joined by rb (rb gets a type 4 to-do)
        create(ER1, rb);
        // ER2 is d1's own entity, so rb's to-do on it is what region3 sees copied to rr.
        create(ER2, d1);
        join(ER2, d1, rb, 1);
    }

    @AfterClass
    public static void clean() throws Exception {
        CkmsSupport.clean(P);
    }

    /**
     * Tests run in name order, so region1 reports the region that region2 to region8 work on.
     */
    @Test
    public void region1Report() throws Exception {
        Map<String, Object> region = map("name", "n", "appName", "a", "pkName", P + "pk1", "interfaceId", "i", "desc", "d");
        // The same report is sent twice.
        ok(rb.call("POST", "/api/v2/region/report", region));
        ok(rb.call("POST", "/api/v2/region/report", region));
        // The count sub-query returns 1, so the second report did not add a second rb row to
        // t_region_device.
        assertEquals("n|a|i|d|1", row("SELECT c_name, c_app_name, c_interface_id, c_desc, (SELECT count(1) FROM t_region_device"
                + " WHERE n_region_id = t_region.n_id AND c_sn = ?) FROM t_region WHERE c_package_name = ?", rb.sn, P + "pk1"));
        // A description of a single blank is rejected, while "d" is accepted.
        region.put("desc", " ");
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, rb.call("POST", "/api/v2/region/report", region));
    }

    /**
     * n, with no KEK and no card, can still list rb's regions through C1.
     */
    @Test
    public void region2BackupDeviceRegions() throws Exception {
        String path = "/api/v2/region/" + rb.sn + "/";
        JsonNode regions = n.call("GET", path + C1 + "/info", null).json();
        assertEquals(1, regions.size());
        assertEquals(P + "pk1|d", regions.path(0).path("pkName").asText() + "|" + regions.path(0).path("desc").asText());
        // C2 is a real card, but it is bound to b and not to rb.
        error(HttpError.NOT_BIND_BACKUP_CARD, n.call("GET", path + C2 + "/info", null));
        error(HttpError.INVALID_BACKUP_CARD, n.call("GET", path + P + "none/info", null));
    }

    /**
     * Each check changes one field of entity and restores it afterwards, so every error below
     * comes from one wrong value.
     */
    @Test
    public void region3UploadKek() throws Exception {
        String path = "/api/v2/region/upload/" + rb.sn + "/" + C1 + "/kek";
        // rr joins ER1 of rb (in 0)
        Map<String, Object> entity = map("cellGroup", cellGroup(ER1, rr, 1, 0), "syncPubKey", syncPub(rr, ER1), "syncPriKey", syncPri(rr, ER1),
                "kekWrapKey", singletonList(kekWrapKey(ER1, rr, 0)), "in", 0);
        // req holds entity itself and not a copy, so each later entity.put changes req without
        // rebuilding it.
        Map<String, Object> req = restoreReq(rr.sn + "-kek", entity);
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, upload(rr, path, restoreReq("", entity)));
        // Signing rr's cell group with n's private key makes the chip check fail.
        entity.put("cellGroup", signed(cellGroup(ER1, rr, 1, 0).getInfo(), SM2, rr.sn, n.sm2.getPrivate()));
        error(HttpError.VERIFY_WITH_CHIP_ERROR, upload(rr, path, req));
        entity.put("cellGroup", cellGroup(ER1, rr, 1, 0));
        // Signing the sync private key with n's sync key for ER1 makes the check against rr's sync
        // public key fail.
        entity.put("syncPriKey", signed(syncPri(rr, ER1).getInfo(), SM2, skID(rr, ER1), syncKey(n, ER1).getPrivate()));
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, upload(rr, path, req));
        entity.put("syncPriKey", syncPri(rr, ER1));
        // ER1 is still at version 0, so only version 1 is accepted; version 2 gives
        // ILLEGAL_SOURCE_DATA_OF_VERSION.
        entity.put("cellGroup", cellGroup(ER1, rr, 2, 0));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, upload(rr, path, req));
        entity.put("cellGroup", cellGroup(P + "none", rr, 1, 0));
        error(HttpError.ENTITY_NOT_EXIST, upload(rr, path, req));
        entity.put("cellGroup", cellGroup(ER1, rr, 1, 0));
        // A KEK wrap key of ER2 next to a cell group of ER1 gives URL_PARAM_NOT_MATCH_SOURCE.
        entity.put("kekWrapKey", singletonList(kekWrapKey(ER2, rr, 0)));
        error(HttpError.URL_PARAM_NOT_MATCH_SOURCE, upload(rr, path, req));
        entity.put("kekWrapKey", singletonList(kekWrapKey(ER1, rr, 0)));
        // With the cell-group lock key "lc:" plus ER1's id already held, the upload is refused
        // with ILLEGAL_SOURCE_DATA_OF_VERSION.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, held("lc:" + cgId(ER1), () -> upload(rr, path, req)));
        // rb, the backup device itself, may not do the restore.
        error(HttpError.BA_DEV_AND_RES_DEV_NOT_SAME, upload(rb, path, req));
        error(HttpError.BA_DEV_AND_BA_CARD_NOT_BIND, upload(rr, path.replace(C1, C2), req));
        error(HttpError.INVALID_BACKUP_CARD, upload(rr, path.replace(C1, P + "none"), req));
        // n has no KEK of its own.
        error(HttpError.RESTORE_DEV_KEK_NOT_EXIST, upload(n, path, req));
        // d2's KEK id exists but does not belong to rr.
        error(HttpError.DEV_KEK_NOT_RELATION, upload(rr, path, restoreReq(d2.sn + "-kek", entity)));
        ok(upload(rr, path, req));
        // t_region_kek stores the encKek "ek-" plus rr's sn that restoreReq always sends.
        assertEquals(rb.sn + "|ek-" + rr.sn, row("SELECT c_back_sn, c_kek FROM t_region_kek WHERE c_restore_sn = ? AND c_back_no = ?", rr.sn, C1));
        assertEquals(rr.chipID + "|" + rb.chipID + "|" + rb.sn + "|1", row("SELECT c_restore_chip_no, c_back_chip_no, c_back_sn, n_status"
                + " FROM t_region_restore_record WHERE c_restore_sn = ? AND c_back_no = ?", rr.sn, C1));
        // rr is now in ER1 at version 1 with add type 2.
        assertEquals("1|2|" + rr.chipID, row("SELECT n_version, n_add_type, c_chip_id FROM t_cellgroup c JOIN t_device d ON d.n_cellgroup_id = c.n_id"
                + " WHERE c.c_entity_id = ? AND d.c_sn = ?", ER1, rr.sn));
        assertEquals("3", row("SELECT n_status FROM t_backup_card WHERE c_sn = ?", C1));
        // rb's to-dos are copied to rr: its type 4 becomes a type 6
        assertEquals("1", row("SELECT count(1) FROM t_mission WHERE c_sn = ? AND n_type = 6 AND c_entity_id = ?", rr.sn, ER2));
        // the card is used up
        entity.put("cellGroup", cellGroup(ER1, rr, 2, 0));
        // After the successful upload the same card is refused even with the next cell-group
        // version.
        error(HttpError.INVALID_BACKUP_CARD, upload(rr, path, req));
    }

    @Test
    public void region4RegionsToRestore() throws Exception {
        // After region3, C1 returns rr's stored encrypted KEK, its id and the region that is still
        // waiting to be restored.
        JsonNode regions = rr.call("GET", "/api/v2/region/" + C1, null).json();
        assertEquals("ek-" + rr.sn + "|" + rr.sn + "-kek|" + P + "pk1", regions.path("encKek").asText() + "|" + regions.path("encKekId").asText()
                + "|" + regions.path("regions").path(0).path("pkName").asText());
        // rr has no encrypted KEK stored under C2.
        error(HttpError.NOT_QUERY_RES_DEV_ENC_KEK, rr.call("GET", "/api/v2/region/" + C2, null));
    }

    @Test
    public void region5RestoreResult() throws Exception {
        String path = "/api/v2/region/restore/result";
        // The region id is read from the row that region1 created.
        long region = Long.parseLong(row("SELECT n_id FROM t_region WHERE c_package_name = ?", P + "pk1"));
        // An empty list and a list that names the same card twice are both rejected.
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, rr.call("POST", path, emptyList()));
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, rr.call("POST", path, asList(result(C1, rb, region), result(C1, rb, region))));
        // Each case changes one value of the valid result: the card, the backup device, then the
        // region id.
        error(HttpError.RES_DEV_AND_BA_CARD_NOT_RELATION, rr.call("POST", path, singletonList(result(C2, rb, region))));
        error(HttpError.BA_RES_DEV_NOT_RESTORE_RELATION, rr.call("POST", path, singletonList(result(C1, b, region))));
        // region + 1 stands for a region that is not in this restore.
        error(HttpError.REGION_NOT_IN_RESTORE_SCOPE, rr.call("POST", path, singletonList(result(C1, rb, region + 1))));
        ok(rr.call("POST", path, singletonList(result(C1, rb, region))));
        // The restore record moves from 1 to 2, and rr is linked to the region.
        assertEquals("2|1", row("SELECT n_status, (SELECT count(1) FROM t_region_device WHERE c_sn = ? AND n_region_id = ?)"
                + " FROM t_region_restore_record WHERE c_restore_sn = ?", rr.sn, region, rr.sn));
        // With the only region done, nothing is left to restore under C1.
        error(HttpError.NOT_QUERY_STAY_RESTORE_REGION, rr.call("GET", "/api/v2/region/" + C1, null));
    }

    @Test
    public void region6Records() throws Exception {
        // rr has exactly one record, the one from region3 and region5.
        JsonNode record = rr.call("GET", "/api/v2/region/records", null).json();
        assertEquals(1, record.size());
        record = record.path(0);
        // The last field, 2, is the region status set in region5.
        assertEquals(C1 + "|ek-" + rr.sn + "|" + rr.sn + "-kek|" + rb.sn + "|" + rb.sn + "-kek|1|" + rr.chipID + "|" + rb.chipID + "|" + P + "pk1|2",
                String.join("|", text(record, "backNo", "encKek", "encKekId", "backSn", "backKekId", "backKekAlg", "restoreChipNo", "backChipNo"),
                        text(record.path("regions").path(0), "pkName", "status")));
        // n has no records and gets an empty JSON array.
        assertEquals("[]", n.call("GET", "/api/v2/region/records", null).body);
    }

    @Test
    public void region7SecretKeys() throws Exception {
        String path = "/api/v2/region/restore/" + rb.sn + "/" + C1 + "/secretKey?todo=";
        // rb has a to-do left (its key of ER2)
        JsonNode keys = rr.call("GET", path + 1, null).json();
        // While rb's type 4 to-do on ER2 is open, no secret keys are returned.
        assertEquals("4|1|0", keys.path("todo").path(0).path("type").asText() + "|" + keys.path("todo").path(0).path("suit").asText() + "|"
                + keys.path("secretKeys").size());
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, rr.call("GET", path + 2, null));
        // rb and rr do their to-dos (rr's is of type 6)
        String wrap = "/api/v2/schedule/wrapKey?appID=" + APP + "&todo=0";
        // Both rb's own type 4 and rr's copied type 6 on ER2 must be done before the keys are
        // released.
        assertEquals(0, code(rb, wrap, todo(mid(rb, 4, ER2), "kekWrapKey", kekWrapKey(ER2, rb, 0))));
        assertEquals(0, code(rr, wrap, todo(mid(rr, 6, ER2), "kekWrapKey", kekWrapKey(ER2, rr, 0))));
        keys = rr.call("GET", path + 1, null).json();
        assertEquals(0, keys.path("todo").size());
        // rb belongs to ER1 and ER2 after the set-up, and the answer lists two entities under APP.
        assertEquals(APP + "|1|2", text(keys.path("secretKeys").path(0), "appId", "suit") + "|" + keys.path("secretKeys").path(0).path("entities").size());
    }

    @Test
    public void region8UploadSecretKeys() throws Exception {
        String path = "/api/v2/region/restore/" + rb.sn + "/" + C1 + "/upload/secretKey";
        // rr, now in ER1, gets its keys (in 1)
        Map<String, Object> entity = map("cellGroup", cellGroup(ER1, rr, 2, 0), "kekWrapKey", singletonList(kekWrapKey(ER1, rr, 0)), "in", 1);
        Map<String, Object> req = restoreReq(rr.sn + "-kek", entity);
        error(HttpError.BA_DEV_AND_RES_DEV_NOT_SAME, upload(rb, path, req));
        error(HttpError.RESTORE_DEV_KEK_NOT_EXIST, upload(n, path, req));
        error(HttpError.DEV_KEK_NOT_RELATION, upload(rr, path, restoreReq(d2.sn + "-kek", entity)));
        ok(upload(rr, path, req));
        // The card is now recorded as used for rr.
        assertEquals("1", row("SELECT count(1) FROM t_region_used_backup_card WHERE c_sn = ? AND c_back_no = ?", rr.sn, C1));
        // A second upload is refused, and from now on the secret key query is refused as well.
        error(HttpError.DEV_ALREADY_RESTORE_SUCCESS, upload(rr, path, req));
        error(HttpError.DEV_ALREADY_RESTORE_SUCCESS, rr.call("GET", "/api/v2/region/restore/" + rb.sn + "/" + C1 + "/secretKey?todo=0", null));
    }

    @Test
    public void restoreTodoGuards() throws Exception {
        // the restoring device must not be the backup device, which must have a backup card (backup.verify)
        for (String post : new String[] {"/schedule/updateWrapKey", "/schedule/updatePGK", "/" + APP + "/schedule/wrapPGK",
                "/" + APP + "/schedule/wrapKey", "/" + APP + "/schedule/notice"}) {
            // b restoring itself is refused.
            error(HttpError.BA_DEV_AND_RES_DEV_NOT_SAME, b.call("POST", "/api/v2/restore/" + b.sn + post + "?todo=0", emptyList()));
            // The notice route is left out of the card check in this loop.
            if (!post.endsWith("notice")) {
                // n has no bound card.
                error(HttpError.NOT_BIND_BACKUP_CARD, r.call("POST", "/api/v2/restore/" + n.sn + post + "?todo=0", emptyList()));
            }
        }
        String path = "/api/v2/restore/" + n.sn + "/" + E1 + "/" + APP;
        error(HttpError.NOT_BIND_BACKUP_CARD, r.call("GET", path + "/wrapKeys?wrapKeyVersion=-1", null));
        error(HttpError.NOT_BIND_BACKUP_CARD, r.call("GET", path + "/syncPair", null));
        // With BACKUP_TRIGGER off the card check no longer answers, and the lookup reaches n's
        // missing sync pair; finally turns it back on so that later tests run with the normal
        // setting.
        CommonSetting.BACKUP_TRIGGER = false;
        try {
            error(HttpError.SYNC_PAIR_NOT_EXIST, r.call("GET", path + "/syncPair", null));
        } finally {
            CommonSetting.BACKUP_TRIGGER = true;
        }
    }

    @Test
    public void restoreTodoNotice() throws Exception {
        // A new entity gives b a fresh type 4 to-do that is consumed here, so the E1 to-dos stay
        // for the later tests.
        String e = P + "e7";
        create(e, d4);
        join(e, d4, b, 1);
        String mid = mid(b, 4, e);
        // a to-do of another device is not b's to complete
        assertEquals(-2, r.call("POST", "/api/v2/restore/" + b.sn + "/" + APP + "/schedule/notice?todo=0", singletonList(mid(d2, 4, E1))).code());
        Answer answer = r.call("POST", "/api/v2/restore/" + b.sn + "/" + APP + "/schedule/notice?todo=1", singletonList(mid));
        assertEquals(0, answer.code());
        assertEquals("0", row("SELECT count(1) FROM t_mission WHERE n_mid = ?", mid));
        // b's oldest to-do left, with the suit of its app
        assertEquals(mid(b, 4, E1) + "|4|1", text(answer.json().path("todos").path(0), "mid", "type", "suit"));
    }

    @Test
    public void restoreTodoSyncPairAndWrapKeys() throws Exception {
        String path = "/api/v2/restore/" + b.sn + "/";
        // r reads b's sync pair on E1, which was made when b joined E1.
        JsonNode pair = r.call("GET", path + E1 + "/" + APP + "/syncPair", null).json();
        assertEquals(syncPub(b, E1).getInfo() + syncPri(b, E1).getInfo(), pair.path("syncPubKey").path("info").asText()
                + pair.path("syncPriKey").path("info").asText());
        // b has no sync pair on E3; it only got a synced group key of G.
        error(HttpError.SYNC_PAIR_NOT_EXIST, r.call("GET", path + E3 + "/" + APP + "/syncPair", null));
        // b was added to E1 at version 0, synced to its sync key
        String wrapKeys = path + E1 + "/" + APP + "/wrapKeys?wrapKeyVersion=";
        // With version -2 the answer holds b's synced wrap key at version 0.
        assertEquals("swk-" + b.sn + "-0", r.call("GET", wrapKeys + -2, null).json().path("syncedWrapKeyInfos").path(0).path("syncedWrapKey")
                .path("syncedWrapKey").asText());
        // A version that is not a number is rejected, and an unknown entity has no wrap key.
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, r.call("GET", wrapKeys + "x", null));
        error(HttpError.WRAPKEY_IS_NOT_EXIST, r.call("GET", wrapKeys.replace(E1, P + "none") + -2, null));
    }

    @Test
    public void restoreTodoUpdatePGK() throws Exception {
        // d4 joins E3 by force: the devices of G's entities get a to-do of type 2 (one mid)
        force(E3, d4, d3, 1, 1);
        String mid = mid(b, 2, E1), path = "/api/v2/restore/" + b.sn + "/schedule/updatePGK?todo=";
        // A type 5 mission sent to updatePGK gives -2.
        assertEquals(-2, code(r, path + 0, upReq(mid(b, 5, E1), 1)));
        // While the group lock "lp:" plus G is held, the answer is -1.
        assertEquals(-1, held("lp:" + G, () -> r.call("POST", path + 0, singletonList(upReq(mid, 1)))).code());
        // a done to-do and the latest key version are skipped, and the rest of the list is done
        Answer answer = r.call("POST", path + 1, asList(upReq("999999999", 1), upReq(mid, 0), upReq(mid, 1)));
        assertEquals(0, answer.code());
        assertTrue(answer.json().path("todos").isArray());
        // G's key is now at version 1 and the mission row is gone.
        assertEquals("1|0", row("SELECT n_pgk_version, (SELECT count(1) FROM t_mission WHERE n_mid = ?) FROM t_partygroup"
                + " WHERE c_partygroup_id = ?", mid, G));
        // Sending the done mission again still answers 0.
        assertEquals(0, code(r, path + 0, upReq(mid, 1)));
    }

    @Test
    public void restoreTodoUpdateWrapKey() throws Exception {
        // d5 quits E6 of b: b gets a to-do of type 0
        String e = P + "e6";
        // b owns e6, and d5 quits at cell group version 2 and wrap key version 1.
        create(e, b);
        join(e, b, d5, 1);
        quit(e, d5, 2, 1);
        String mid = mid(b, 0, e), path = "/api/v2/restore/" + b.sn + "/schedule/updateWrapKey?todo=";
        // While the cell-group lock of e6 is held, the answer is -1.
        assertEquals(-1, held("lc:" + cgId(e), () -> r.call("POST", path + 0, singletonList(uwReq(mid, e, b, 1)))).code());
        // a done to-do and a stored version are skipped, and the rest of the list is done
        assertEquals(0, r.call("POST", path + 0, asList(uwReq("999999999", e, b, 1), uwReq(mid, e, b, 0), uwReq(mid, e, b, 1))).code());
        // Exactly one version 1 wrap key is stored for e6, and the mission is deleted.
        assertEquals("1|0", row("SELECT count(1), (SELECT count(1) FROM t_mission WHERE n_mid = ?) FROM t_wrapkey WHERE n_version = 1"
                + " AND n_cellgroup_id = ?", mid, cgId(e)));
        // Repeating the done mission answers 0.
        assertEquals(0, code(r, path + 0, uwReq(mid, e, b, 1)));
    }

    @Test
    public void restoreTodoWrapKey() throws Exception {
        // b's type 4 to-do on E1 is still open because restoreTodoNotice only consumed the e7 one.
        String mid = mid(b, 4, E1), path = "/api/v2/restore/" + b.sn + "/" + APP + "/schedule/wrapKey?todo=";
        // A type 5 mission sent to the wrap key route gives -2.
        assertEquals(-2, code(r, path + 0, todo(mid(b, 5, E1), "kekWrapKey", kekWrapKey(E1, b, 0))));
        Answer answer = r.call("POST", path + 1, singletonList(todo(mid, "kekWrapKey", kekWrapKey(E1, b, 0))));
        assertEquals(0, answer.code());
        // b's next to-do after this one is of type 5, the one G made for E1, which
        // restoreTodoWrapPGK takes.
        assertEquals("5", answer.json().path("todos").path(0).path("type").asText());
        // b's KEK now wraps E1's wrap key.
        assertEquals("1", row("SELECT count(1) FROM t_kek_wrapkey k JOIN t_wrapkey w ON w.n_id = k.n_wrapkey_id WHERE k.c_kek_id = ?"
                + " AND w.n_cellgroup_id = ?", b.sn + "-kek", cgId(E1)));
        // The mission is gone, so a repeat gives -2.
        assertEquals(-2, code(r, path + 0, todo(mid, "kekWrapKey", kekWrapKey(E1, b, 0))));
    }

    @Test
    public void restoreTodoWrapPGK() throws Exception {
        // The mission is b's type 5 to-do from G's creation, wrapped for E1 at group key version
        // 0.
        String mid = mid(b, 5, E1), path = "/api/v2/restore/" + b.sn + "/" + APP + "/schedule/wrapPGK?todo=";
        // d3's mission on E3 is not b's.
        assertEquals(-2, code(r, path + 0, todo(mid(d3, 5, E3), "wrapedPgKey", wrapedPgKey(E1, 0))));
        // The lock key here is G, the entity and the group key version joined together, which is
        // "0" for this mission.
        assertEquals(-1, held(G + E1 + "0", () -> r.call("POST", path + 0, singletonList(todo(mid, "wrapedPgKey", wrapedPgKey(E1, 0))))).code());
        assertEquals(0, code(r, path + 0, todo(mid, "wrapedPgKey", wrapedPgKey(E1, 0))));
        // After success the mission is gone, so a repeat gives -2.
        assertEquals(-2, code(r, path + 0, todo(mid, "wrapedPgKey", wrapedPgKey(E1, 0))));
    }

    @Test
    public void todoList() throws Exception {
        String path = "/api/v2/schedules?appID=";
        // the oldest to-do: E1's wrap key synced to d2, to be wrapped with its KEK
        JsonNode todos = d2.call("GET", path + APP, null).json();
        assertEquals(1, todos.size());
        assertEquals(mid(d2, 4, E1) + "|4|" + APP + "|swk-" + d2.sn + "-0", text(todos.path(0), "mid", "type", "appID") + "|"
                + todos.path(0).path("data").path("syncedWrapKey").path("syncedWrapKey").asText());
        // Filtering by entity and type 3 returns the pull to-do that carries G's wrapped key.
        todos = d2.call("GET", path + APP + "&entityId=" + E1 + "&type=3", null).json();
        assertEquals("3|" + G, todos.path(0).path("type").asText() + "|" + todos.path(0).path("data").path("wrapedPgKey").path("pgID").asText());
        // An app with no to-dos gives an empty JSON array.
        assertEquals("[]", d2.call("GET", path + CkmsSupport.APP2, null).body);
    }

    @Test
    public void todoNotice() throws Exception {
        String mid = mid(d2, 3, E1), path = "/api/v2/schedule/notice?appID=" + APP + "&todo=";
        // d1 cannot clear d2's mission.
        assertEquals(-2, d1.call("POST", path + 0, singletonList(mid)).code());
        Answer answer = d2.call("POST", path + 1, singletonList(mid));
        assertEquals(0, answer.code());
        // The mission is deleted, and the next to-do in the answer is d2's type 4 on E1.
        assertEquals("0|4", row("SELECT count(1) FROM t_mission WHERE n_mid = ?", mid) + "|" + answer.json().path("todos").path(0).path("type").asText());
        assertEquals(0, d2.call("POST", path + 0, emptyList()).code());
    }

    @Test
    public void todoUpdatePGK() throws Exception {
        // d5 joins E3 by force: a new to-do of type 2
        force(E3, d5, d3, 2, 2);
        String mid = mid(d1, 2, E1), path = "/api/v2/schedule/updatePGK?appID=" + APP + "&todo=";
        // On this plain route an unknown mission answers 1, not -2.
        assertEquals(1, code(d1, path + 0, upReq("999999999", 2)));
        // A type 4 mission sent to updatePGK gives -2.
        assertEquals(-2, code(d1, path + 0, upReq(mid(d2, 4, E1), 2)));
        Map<String, Object> req = upReq(mid, 2);
        // A wrapped key for an entity that is not in G gives -2.
        req.put("wrapedPgKey", wrapedPgKey(P + "none", 2));
        assertEquals(-2, code(d1, path + 0, req));
        assertEquals(-1, held("lp:" + G, () -> d1.call("POST", path + 0, singletonList(upReq(mid, 2)))).code());
        // Version 1 is already stored, so the answer is 1.
        assertEquals(1, code(d1, path + 0, upReq(mid, 1)));
        Answer answer = d1.call("POST", path + 1, singletonList(upReq(mid, 2)));
        assertEquals(0, answer.code());
        assertTrue(answer.json().path("todos").isArray());
        // G's key is now at version 2 and the mission is deleted.
        assertEquals("2|0", row("SELECT n_pgk_version, (SELECT count(1) FROM t_mission WHERE n_mid = ?) FROM t_partygroup"
                + " WHERE c_partygroup_id = ?", mid, G));
    }

    @Test
    public void todoUpdateWrapKey() throws Exception {
        // d5 quits E5 of d4: d4 gets a to-do of type 0
        String e = P + "e5";
        // d4 owns e5, and d5 quits at cell group version 2 and wrap key version 1.
        create(e, d4);
        join(e, d4, d5, 1);
        quit(e, d5, 2, 1);
        String mid = mid(d4, 0, e), path = "/api/v2/schedule/updateWrapKey?appID=" + APP + "&todo=";
        Map<String, Object> req = uwReq(mid, e, d4, 1);
        // Without kekWrapKey the request gives -2.
        req.remove("kekWrapKey");
        assertEquals(-2, code(d4, path + 0, req));
        // An unknown mission answers 1.
        assertEquals(1, code(d4, path + 0, uwReq("999999999", e, d4, 1)));
        // d5 may not complete d4's mission.
        assertEquals(-2, code(d5, path + 0, uwReq(mid, e, d4, 1)));
        assertEquals(-2, code(d4, path + 0, uwReq(mid, P + "none", d4, 1)));
        // While the cell-group lock of e5 is held, the answer is -1.
        assertEquals(-1, held("lc:" + cgId(e), () -> d4.call("POST", path + 0, singletonList(uwReq(mid, e, d4, 1)))).code());
        // The versions split: 0 is already stored and answers 1, 2 skips a version and gives -2,
        // and 1 is accepted.
        assertEquals(1, code(d4, path + 0, uwReq(mid, e, d4, 0)));
        assertEquals(-2, code(d4, path + 0, uwReq(mid, e, d4, 2)));
        Answer answer = d4.call("POST", path + 1, singletonList(uwReq(mid, e, d4, 1)));
        assertEquals(0, answer.code());
        assertTrue(answer.json().path("todos").isArray());
        assertEquals("1|0", row("SELECT count(1), (SELECT count(1) FROM t_mission WHERE n_mid = ?) FROM t_wrapkey WHERE n_version = 1"
                + " AND n_cellgroup_id = ?", mid, cgId(e)));
        // The done mission now answers 1.
        assertEquals(1, code(d4, path + 0, uwReq(mid, e, d4, 1)));
    }

    @Test
    public void todoWrapKey() throws Exception {
        // Every failing case below answers -2, and the mission stays for the valid call.
        String mid = mid(d2, 4, E1), path = "/api/v2/schedule/wrapKey?appID=" + APP + "&todo=";
        // Unlike updateWrapKey, an unknown mission here gives -2 and not 1.
        assertEquals(-2, code(d2, path + 0, todo("999999999", "kekWrapKey", kekWrapKey(E1, d2, 0))));
        assertEquals(-2, code(d1, path + 0, todo(mid, "kekWrapKey", kekWrapKey(E1, d2, 0))));
        // Exactly one KEK wrap key, of the to-do's entity, is accepted; two keys, an unknown
        // entity or no keys all fail.
        assertEquals(-2, code(d2, path + 0, todo(mid, "kekWrapKey", kekWrapKey(E1, d2, 0), kekWrapKey(E3, d2, 0))));
        assertEquals(-2, code(d2, path + 0, todo(mid, "kekWrapKey", kekWrapKey(P + "none", d2, 0))));
        assertEquals(-2, code(d2, path + 0, todo(mid, "kekWrapKey")));
        Answer answer = d2.call("POST", path + 1, singletonList(todo(mid, "kekWrapKey", kekWrapKey(E1, d2, 0))));
        assertEquals(0, answer.code());
        assertTrue(answer.json().path("todos").isArray());
        // d2 now gets E1's wrap key under its KEK
        assertEquals("kwk-" + d2.sn + "-0", d2.call("GET", "/api/v2/entities/" + E1 + "/wrapKeys?wrapKeyVersion=0", null).json()
                .path("kekWrapKeyInfos").path(0).path("kekWrapKey").path("kekWrapKey").asText());
        // The mission is gone, so a repeat gives -2.
        assertEquals(-2, code(d2, path + 0, todo(mid, "kekWrapKey", kekWrapKey(E1, d2, 0))));
    }

    @Test
    public void todoWrapPGK() throws Exception {
        // d3's type 5 on E3 comes from G's creation in the set-up.
        String mid = mid(d3, 5, E3), path = "/api/v2/schedule/wrapPGK?appID=" + APP + "&todo=";
        assertEquals(-2, code(d3, path + 0, todo("999999999", "wrapedPgKey", wrapedPgKey(E3, 0))));
        assertEquals(-2, code(d2, path + 0, todo(mid, "wrapedPgKey", wrapedPgKey(E3, 0))));
        assertEquals(-2, code(d3, path + 0, todo(mid, "wrapedPgKey", wrapedPgKey(E3, 0), wrapedPgKey(E1, 0))));
        // ER1 is not in G.
        assertEquals(-2, code(d3, path + 0, todo(mid, "wrapedPgKey", wrapedPgKey(ER1, 0))));
        // While the lock for G, E3 and version 0 is held, the answer is -1.
        assertEquals(-1, held(G + E3 + "0", () -> d3.call("POST", path + 0, singletonList(todo(mid, "wrapedPgKey", wrapedPgKey(E3, 0))))).code());
        // Wrapped keys for version 0 and version 1 of E3 are accepted together.
        Answer answer = d3.call("POST", path + 1, singletonList(todo(mid, "wrapedPgKey", wrapedPgKey(E3, 0), wrapedPgKey(E3, 1))));
        assertEquals(0, answer.code());
        assertTrue(answer.json().path("todos").isArray());
        // Exactly one version 0 row is stored for E3, and the mission is deleted.
        assertEquals("1|0", row("SELECT count(1), (SELECT count(1) FROM t_mission WHERE n_mid = ?) FROM t_wrap_pgk WHERE c_partygroup_id = ?"
                + " AND n_cellgroup_id = ? AND n_pgk_version = 0", mid, G, cgId(E3)));
        // the pull to-do of E3's device is of the last new key: its wrapped key and its group key
        JsonNode pull = d3.call("GET", "/api/v2/schedules?appID=" + APP + "&entityId=" + E3 + "&type=3", null).json().path(0).path("data");
        // wrapedPgKey(E3, 1) gives "wpk-" plus E3 plus "-1", so the pull to-do carries the newest
        // wrapped key together with the group key at version 1.
        assertEquals("wpk-" + E3 + "-1|" + pgk(1).getInfo(), pull.path("wrapedPgKey").path("wrapedPgKey").asText() + "|"
                + pull.path("partyGroupKey").path("info").asText());
    }

    // ---- requests as a device makes them ----

    /** A to-do result: the mission and the list of keys under field. */
    private static Map<String, Object> todo(String mid, String field, Object... keys) {
        return map("mid", mid, field, asList(keys));
    }

    /**
     * Builds an update of e's wrap key to wkVer for d, with the wrap key and KEK wrap key at that
     * version and no synced wrap keys.
     */
    private static Map<String, Object> uwReq(String mid, String e, Device d, int wkVer) throws Exception {
        return map("mid", mid, "wrapKey", wrapKey(e, d, wkVer), "kekWrapKey", kekWrapKey(e, d, wkVer), "syncedWrapKey", emptyList());
    }

    /** An update of G's key to pgkVer, wrapped for E1. */
    private static Map<String, Object> upReq(String mid, int pgkVer) throws Exception {
        // The synced group key list is always empty, and the wrapped key is always E1's.
        return map("mid", mid, "partyGroupKey", pgk(pgkVer), "wrapedPgKey", wrapedPgKey(E1, pgkVer), "syncedPgKey", emptyList());
    }

    /** The code of the answer to a to-do result upload of one item. */
    private static int code(Device d, String path, Object item) throws Exception {
        return d.call("POST", path, singletonList(item)).code();
    }

    /** A restore upload by rr: its KEK (of that id) encrypted, and the secret keys of the entity of APP. */
    private static Map<String, Object> restoreReq(String kekId, Map<String, Object> entity) {
        return map("encKek", "ek-" + rr.sn, "encKekId", kekId, "secretKeys", singletonList(map("appId", APP, "entities", singletonList(entity))));
    }

    /** A restore upload by d, with its chip as the cardId header. */
    private static Answer upload(Device d, String path, Object req) throws Exception {
        // Sends the request as d with APP, d's chip and sn, and also d's chip under the cardId
        // header.
        return CkmsSupport.call("POST", path, APP, d.chipID, d.sn, req, "cardId", d.chipID);
    }

    /**
     * Builds one restore result naming the card, the backup device's sn and a single region id.
     */
    private static Map<String, Object> result(String backNo, Device backup, long region) {
        return map("backNo", backNo, "backSn", backup.sn, "regionIds", singletonList(region));
    }

    /** The texts of the fields, joined by "|". */
    private static String text(JsonNode node, String... fields) {
        // The separator goes before every field but the first; a missing field reads as "" through
        // Jackson's path. For example, fields "type" and "suit" of a node with type 4 and suit 1
        // give "4|1".
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(text.length() > 0 ? "|" : "").append(node.path(field).asText());
        }
        return text.toString();
    }

    /** The latest to-do of d of that type and entity. */
    private static String mid(Device d, int type, String e) throws Exception {
        // Taking max(n_mid) returns the newest mission of that device, type and entity, which is
        // why a test makes a fresh entity when it needs a new to-do.
        return row("SELECT max(n_mid) FROM t_mission WHERE c_sn = ? AND n_type = ? AND c_entity_id = ?", d.sn, type, e);
    }

    private static String cgId(String e) throws Exception {
        // Reads the cell group's numeric id, which is the suffix of the "lc:" lock keys and the
        // filter for the wrap key rows.
        return row("SELECT n_id FROM t_cellgroup WHERE c_entity_id = ?", e);
    }

    /** The answer of call while another request holds the lock key; the key must still be held after it. */
    private static Answer held(String key, Callable<Answer> call) throws Exception {
        // The key is set in Redis database 2 on the local host.
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            redis.select(2);
            // The 60-second expiry lets the key lapse even if del is never reached.
            redis.setex(key, 60, "");
            try {
                Answer answer = call.call();
                // The call must leave the key in place, so the lock was not taken over or cleared.
                assertTrue(key, redis.exists(key));
                return answer;
            } finally {
                // The key is always deleted so that later calls are not blocked.
                redis.del(key);
            }
        }
    }

    private static SourceDataStruct pgk(int pgkVer) throws Exception {
        return bySync(json("appID", APP, "creatorCgID", E1, "pgID", G, "creatorCID", d1.chipID, "sn", d1.sn, "pgkVer", "" + pgkVer,
                "pgkAlg", "1", "pgKeyHash", "h", "hashAlg", "1"), d1, E1);
    }

    private static Map<String, Object> wrapedPgKey(String e, int pgkVer) {
        // wkVer is always "0", and the wrapped text is "wpk-" plus the entity plus the version.
        return map("ver", "1", "pgID", G, "cgID", e, "wkVer", "0", "wkAlg", "1", "pgkVer", "" + pgkVer, "pgkAlg", "1", "wrapedPgKey", "wpk-" + e + "-" + pgkVer);
    }

    private static Map<String, Object> syncedPgKey(String e, Device d, int pgkVer) {
        // The sync key id comes from skID of d for e, and the synced text is "spk-" plus d's sn
        // plus the version.
        return map("ver", "1", "pgID", G, "cgID", e, "pgkVer", "" + pgkVer, "wkVer", "0", "pgkAlg", "1", "skID", skID(d, e), "skAlg", SM2,
                "syncedPgKey", "spk-" + d.sn + "-" + pgkVer);
    }

    private static void kek(Device d) throws Exception {
        // The KEK id is d's sn plus "-kek", the id that restoreReq and the region rows use.
        ok(d.call("POST", "/api/v2/kek", d.sign(json("kekID", d.sn + "-kek", "ciD", d.chipID, "sn", d.sn, "encAlg", "1"), SM2)));
    }

    /** d binds the backup card by uploading its KEK encrypted for the card. */
    private static void bind(String card, Device d) throws Exception {
        // The body is signed with d's SM2 key, and the card is named in backupSn.
        ok(d.call("POST", "/api/v2/backup/upload/kek", d.sign(json("kekID", d.sn + "-kek", "backupSn", card, "backupKeyAlg", "1", "encKEK", "ek",
                "kekAlg", "1", "ciD", d.chipID, "sn", d.sn, "hashAlg", "1", "hash", "h", "ct", "0"), SM2)));
    }

    private static void create(String e, Device d) throws Exception {
        // Creates e with cell group version 0 and wrap key version 0, with d as the only member.
        ok(d.call("POST", "/api/v2/entities", map("cellGroup", cellGroup(e, d, 0, 0), "wrapKey", wrapKey(e, d, 0), "kekWrapKey", kekWrapKey(e, d, 0),
                "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e), "opCode", opCode(APP, OP.createEntity(d.sn, e)))));
    }

    /** member adds joiner to e (wrap key version 0), which goes to version cgVer; the joiner gets a to-do of type 4. */
    private static void join(String e, Device member, Device joiner, int cgVer) throws Exception {
        // The joiner's request must come first, because its answer body is the index that the
        // member's PUT parses as a long.
        Answer index = joiner.call("POST", "/api/v2/entities/" + e + "/deviceAddRequest", map("reqAddCellGroup",
                joiner.sign(json("ciD", joiner.chipID, "sn", joiner.sn, "appID", APP, "cgID", e), SM2), "syncPubKey", syncPub(joiner, e),
                "syncPriKey", syncPri(joiner, e)));
        ok(index);
        ok(member.call("PUT", "/api/v2/entities/deviceAdd", map("opId", e, "cellGroup", cellGroup(e, member, cgVer, 0), "index",
                Long.parseLong(index.body), "syncedWrapKey", singletonList(syncedWrapKey(e, joiner, 0)),
                "opCode", opCode(APP, OP.addDevice(member.sn, e, joiner.sn)))));
    }

    /** d joins e by force with wrap key version wkVer, synced to old; the members get to-dos. */
    private static void force(String e, Device d, Device old, int cgVer, int wkVer) throws Exception {
        // The forcing device signs the new cell group itself and sends a synced wrap key only for
        // old.
        ok(d.call("PUT", "/api/v2/entities/" + e + "/deviceForceAdd", map("cellGroup", cellGroup(e, d, cgVer, wkVer), "wrapKey", wrapKey(e, d, wkVer),
                "kekWrapKey", kekWrapKey(e, d, wkVer), "syncedWrapKey", singletonList(syncedWrapKey(e, old, wkVer)), "syncPubKey", syncPub(d, e),
                "syncPriKey", syncPri(d, e), "opCode", opCode(APP, OP.forceAddDevice(d.sn, e)))));
    }

    /** d quits e (to version cgVer, wrap key version wkVer); the other members get a to-do of type 0. */
    private static void quit(String e, Device d, int cgVer, int wkVer) throws Exception {
        // The quit info is signed by the quitting device with type "1".
        ok(d.call("PUT", "/api/v2/entities/quit", map("opId", e, "cellGroup", cellGroup(e, d, cgVer, wkVer), "quitInfo",
                d.sign(json("id", d.sn, "cgID", e, "appID", APP, "type", "1"), SM2), "opCode", opCode(APP, OP.quitEntity(d.sn, e)))));
    }
}
