/*
 * Integration tests against a running service through CkmsSupport, built on state that start()
 * sets up for all tests. start() serves six stub backup cards, stores KEKs for a, r and a2, has a
 * create entity E1 and binds card b1 to a by uploading a's KEK for it. Tests that bind a card each
 * use their own card (b3, b4, b6), and clean(P) runs with the shared name prefix before and after.
 * Card status changes are read back from RabbitMQ by statuses, which takes off only matching
 * messages.
 */
package com.ralvalor.safecenter.secret;

import static com.ralvalor.safecenter.secret.CkmsSupport.APP;
import static com.ralvalor.safecenter.secret.CkmsSupport.JSON;
import static com.ralvalor.safecenter.secret.CkmsSupport.SM2;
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
import static com.ralvalor.safecenter.secret.CkmsSupport.wrapKey;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.ralvalor.safecenter.ckms.opcode.IOpCoder;
import com.ralvalor.safecenter.ckms.opcode.OpCodeFactory;
import com.ralvalor.safecenter.secret.CkmsSupport.Answer;
import com.ralvalor.safecenter.secret.CkmsSupport.Device;
import com.ralvalor.safecenter.secret.controller.HttpError;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The backup-card and restore jobs over REST, with real signatures and op codes. */
public class BackupRestoreTest {

    /**
     * P prefixes every device, card and entity name used here; QUEUE names the queue that statuses
     * reads card status messages from.
     */
    private static final String P = "ck10b-", E1 = P + "e1", QUEUE = "updateBackupCardStatus";
    /**
     * OP yields the op codes put into the create-entity and forced-join requests.
     */
    private static final IOpCoder OP = OpCodeFactory.Coder();
    /** a: backup device of card b1 and member of E1; r restores; c force-joins and owns b3; a2, u: other card owners; x: no KEK, no card. */
    private static Device a, r, c, a2, u, x;
    /**
     * E1's creation request, kept so keysAndToDosToRestore can expect its wrapKey and kekWrapKey
     * back from the restore listing.
     */
    private static Map<String, Object> e1;
    /**
     * a's signed KEK upload for card b1; restoreCodeCheck expects it back unchanged as baKek.
     */
    private static SourceDataStruct b1Kek;

    @BeforeClass
    public static void start() throws Exception {
        a = CkmsSupport.device(P + "a");
        r = CkmsSupport.device(P + "r");
        c = CkmsSupport.device(P + "c");
        a2 = CkmsSupport.device(P + "a2");
        u = CkmsSupport.device(P + "u");
        x = CkmsSupport.device(P + "x");
        // Cards b1 to b6 get values derived from their name, which the tests rebuild. For ck10b-b2
        // the public key is pub-ck10b-b2, the verify code v-ck10b-b2 and the recovery code
        // r-ck10b-b2. All cards start with status 1.
        for (int i = 1; i <= 6; i++) {
            String card = P + "b" + i;
            CkmsSupport.serve("backupCards", map("bakCardSn", card, "publicKey", "pub-" + card, "privateKey", "pri-" + card,
                    "bKeyPairAlg", 2, "encBkeyPairAlg", 2, "verifyCode", "v-" + card, "recoveryCode", "r-" + card, "bakCardStatus", 1));
        }
        CkmsSupport.start();
        CkmsSupport.clean(P);
        // Signature checking is switched on; the VERIFY_WITH_CHIP_ERROR and
        // VERIFY_WITH_SYNCPUB_ERROR cases below depend on it.
        CkmsSupport.verify(true);
        // Drains status messages already on the queue for this prefix, so later statuses(card)
        // calls see only messages from this run.
        statuses(P);
        // Only a, r and a2 store a KEK, each with ID <sn>-kek; x never gets one, which the
        // RES_DEV_KEK_NOT_EXIST case relies on.
        for (Device d : new Device[] {a, r, a2}) {
            ok(d.call("POST", "/api/v2/kek", d.sign(json("kekID", d.sn + "-kek", "ciD", d.chipID, "sn", d.sn, "encAlg", "1"), SM2)));
        }
        e1 = createReq(E1, a);
        ok(a.call("POST", "/api/v2/entities", e1));
        // Uploading a's KEK for b1 binds b1 to a, so a's bind lookup returns b1 and checking b1
        // gives BACKUP_CARD_ALREADY_USE.
        b1Kek = backupKek(a, P + "b1");
        ok(a.call("POST", "/api/v2/backup/upload/kek", b1Kek));
    }

    @AfterClass
    public static void clean() throws Exception {
        CkmsSupport.clean(P);
        // Takes off whatever status messages for this prefix the tests left on the queue.
        statuses(P);
    }

    @Test
    public void boundCardAndCardCheck() throws Exception {
        // The bind lookup answers for the calling device: a gets b1, while x, which has no card,
        // gets NOT_BIND_BACKUP_CARD.
        assertEquals(JSON.valueToTree(map("sn", P + "b1")), a.call("GET", "/api/v2/backup/bind", null).json());
        error(HttpError.NOT_BIND_BACKUP_CARD, x.call("GET", "/api/v2/backup/bind", null));
        // An unbound card with its right verify code yields its public key and baAlg as the string
        // "2", although the stub served the number 2.
        assertEquals(JSON.valueToTree(map("pubKey", "pub-" + P + "b2", "baAlg", "2")), check(P + "b2", "v-" + P + "b2").json());
        error(HttpError.CHECK_CODE_DISACCORD, check(P + "b2", "v-x"));
        error(HttpError.BACKUP_CARD_ALREADY_USE, check(P + "b1", "v-" + P + "b1"));
        error(HttpError.BACKUP_CARD_NOT_EXIST, check(P + "none", "v"));
    }

    @Test
    public void uploadBackupKek() throws Exception {
        String card = P + "b3";
        SourceDataStruct kek = backupKek(c, card);
        // The struct is signed with r's private key but claims c's SN, so the chip signature check
        // fails.
        error(HttpError.VERIFY_WITH_CHIP_ERROR, c.call("POST", "/api/v2/backup/upload/kek", signed(kek.getInfo(), SM2, c.sn, r.sm2.getPrivate())));
        error(HttpError.BACKUP_CARD_NOT_EXIST, c.call("POST", "/api/v2/backup/upload/kek", backupKek(c, P + "none")));
        // The whole Answer text is compared: status 200 with an empty body.
        assertEquals("200 ", c.call("POST", "/api/v2/backup/upload/kek", kek).toString());
        // The card row now names c's SN as chip SN, with type 1 and status 1.
        assertEquals(c.sn + "|1|1", row("SELECT c_chip_sn, n_type, n_status FROM t_backup_card WHERE c_sn = ?", card));
        // The stored c_data is compared with the struct sent as JSON trees, so key order and
        // spacing don't matter.
        assertEquals(JSON.valueToTree(kek), JSON.readTree(row("SELECT c_data FROM t_backup_data WHERE n_id ="
                + " (SELECT n_id FROM t_backup_card WHERE c_sn = ?)", card)));
        // Exactly one status message, card:1, was published for the upload.
        assertEquals(Arrays.asList(card + ":1"), statuses(card));
        // Uploading again for a card already in use is refused.
        error(HttpError.BACKUP_CARD_ALREADY_USE, c.call("POST", "/api/v2/backup/upload/kek", kek));
    }

    @Test
    public void unbindCard() throws Exception {
        String card = P + "b4";
        ok(u.call("POST", "/api/v2/backup/upload/kek", backupKek(u, card)));
        // Drains the card:1 message from u's upload, so the later assertion sees only the unbind's
        // card:2.
        statuses(card);
        SourceDataStruct unbind = unbind(u, card);
        // Signed with x's key under u's SN, so the chip signature check fails.
        error(HttpError.VERIFY_WITH_CHIP_ERROR, u.call("POST", "/api/v2/backup/unbind", signed(unbind.getInfo(), SM2, u.sn, x.sm2.getPrivate())));
        error(HttpError.BACKUP_CARD_NOT_EXIST, u.call("POST", "/api/v2/backup/unbind", unbind(u, P + "none")));
        // b5 exists but was never bound, so it is not in use.
        error(HttpError.BACKUP_CARD_NOT_USE, u.call("POST", "/api/v2/backup/unbind", unbind(u, P + "b5")));
        // x owns no card, so it cannot unbind b4 even with a request it signed itself.
        error(HttpError.NOT_BIND_BACKUP_CARD, x.call("POST", "/api/v2/backup/unbind", unbind(x, card)));
        assertEquals("200 ", u.call("POST", "/api/v2/backup/unbind", unbind).toString());
        // After unbinding, the row keeps type 1 and moves to status 2.
        assertEquals("2|1", row("SELECT n_status, n_type FROM t_backup_card WHERE c_sn = ?", card));
        assertEquals(Arrays.asList(card + ":2"), statuses(card));
        // an unbound card is no longer valid, for a backup or a restore
        error(HttpError.INVALID_BACKUP_CARD, check(card, "v-" + card));
        error(HttpError.INVALID_BACKUP_CARD, r.call("GET", "/api/v2/restore/check/" + card + "/r-" + card, null));
    }

    @Test
    public void restoreCodeCheck() throws Exception {
        // The recovery code is the last path segment.
        String card = P + "b1", path = "/api/v2/restore/check/" + card + "/";
        // The restoring device r, not a, gets b1's private key, prAlg "2" and a's uploaded KEK
        // struct as baKek.
        assertEquals(JSON.valueToTree(map("priKey", "pri-" + card, "prAlg", "2", "baKek", b1Kek)), r.call("GET", path + "r-" + card, null).json());
        error(HttpError.CHECK_CODE_DISACCORD, r.call("GET", path + "r-x", null));
        // The device that made the backup may not restore from its own card.
        error(HttpError.BA_DEV_AND_RES_DEV_NOT_SAME, a.call("GET", path + "r-" + card, null));
        error(HttpError.BACKUP_CARD_NOT_EXIST, r.call("GET", "/api/v2/restore/check/" + P + "none/r", null));
        // b5 was never bound, so it has nothing to restore even with its right recovery code.
        error(HttpError.BACKUP_CARD_NOT_USE, r.call("GET", "/api/v2/restore/check/" + P + "b5/r-" + P + "b5", null));
    }

    @Test
    public void keysAndToDosToRestore() throws Exception {
        String path = "/api/v2/restore/" + a.sn + "/secretKey?todo=";
        Map<String, Object> wrapKeyInfo = map("wrapKey", e1.get("wrapKey"), "kekWrapKey", e1.get("kekWrapKey"));
        // Before any forced join there are no to-dos: E1 is listed under APP with suit 1, its
        // cellGroup and one pair of E1's wrapKey and kekWrapKey.
        assertEquals(JSON.valueToTree(map("todo", new Object[0], "secretKeys", singletonList(map("appId", APP, "entities",
                singletonList(map("cellGroup", e1.get("cellGroup"), "kekWrapKeyInfos", singletonList(wrapKeyInfo))), "suit", 1)))),
                r.call("GET", path + "1", null).json());
        // c joins by force: a's new wrap key is a to-do, handed to the restoring device first
        ok(c.call("PUT", "/api/v2/entities/" + E1 + "/deviceForceAdd", forceReq(E1, c, a)));
        JsonNode todo = r.call("GET", path + "1", null).json();
        // The fields are joined into one string so a single assertion shows them all. It expects
        // "[]" for secretKeys, one to-do of type 4 with appID APP and suit 1, and the synced wrap
        // key swk-<a.sn> that forceReq wrote for member a.
        assertEquals("[]|1|4|" + APP + "|1|swk-" + a.sn, todo.path("secretKeys") + "|" + todo.path("todo").size() + "|"
                + todo.path("todo").path(0).path("type") + "|" + todo.path("todo").path(0).path("appID").asText() + "|"
                + todo.path("todo").path(0).path("suit") + "|" + todo.path("todo").path(0).path("data").path("syncedWrapKey").path("syncedWrapKey").asText());
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, r.call("GET", path + "2", null));
    }

    @Test
    public void uploadRestoredKeysAndReadRecords() throws Exception {
        // a2 owns e2 and e3, and c's forced join of e2 leaves a2 a to-do; card b6 is bound to a2
        // only after the first error case.
        String e2 = P + "e2", e3 = P + "e3", card = P + "b6", path = "/api/v2/restore/" + a2.sn + "/upload/secretKey";
        ok(a2.call("POST", "/api/v2/entities", createReq(e2, a2)));
        ok(a2.call("POST", "/api/v2/entities", createReq(e3, a2)));
        ok(c.call("PUT", "/api/v2/entities/" + e2 + "/deviceForceAdd", forceReq(e2, c, a2)));
        // Before a2 has a card, restoring a2's keys fails with NOT_BIND_BACKUP_CARD.
        error(HttpError.NOT_BIND_BACKUP_CARD, r.call("POST", path, restoreReq(r.sn + "-kek", restored(e2, 2, 1))));
        ok(a2.call("POST", "/api/v2/backup/upload/kek", backupKek(a2, card)));
        statuses(card);
        // a2 may not restore its own backup.
        error(HttpError.BA_DEV_AND_RES_DEV_NOT_SAME, a2.call("POST", path, restoreReq(r.sn + "-kek", restored(e2, 2, 1))));
        // x has no stored KEK, so it cannot act as the restoring device.
        error(HttpError.RES_DEV_KEK_NOT_EXIST, x.call("POST", path, restoreReq(r.sn + "-kek", restored(e2, 2, 1))));
        // encKekId names a2's KEK while the caller is r, so the KEK and the device don't match.
        error(HttpError.DEV_KEK_NOT_MATCH, r.call("POST", path, restoreReq(a2.sn + "-kek", restored(e2, 2, 1))));
        Map<String, Object> entity = restored(e2, 2, 1);
        // Re-signs the cellGroup with x's key under r's SN, so only the chip signature is wrong.
        entity.put("cellGroup", signed(((SourceDataStruct) entity.get("cellGroup")).getInfo(), SM2, r.sn, x.sm2.getPrivate()));
        error(HttpError.VERIFY_WITH_CHIP_ERROR, r.call("POST", path, restoreReq(r.sn + "-kek", entity)));
        entity = restored(e2, 2, 1);
        // Re-signs syncPriKey with x's key under r's sync key ID for e2, so the sync public key
        // check fails while the chip check passes.
        entity.put("syncPriKey", signed(((SourceDataStruct) entity.get("syncPriKey")).getInfo(), SM2, skID(r, e2), x.sm2.getPrivate()));
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, r.call("POST", path, restoreReq(r.sn + "-kek", entity)));
        // e2 stands at version 1 after c's forced join, whose cellGroup has version 1; version 3
        // is refused here, while 2 is accepted further down.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, r.call("POST", path, restoreReq(r.sn + "-kek", restored(e2, 3, 1))));
        // e3 is busy: refused, and e2 is left unlocked for the next try
        Map<String, Object> req = restoreReq(r.sn + "-kek", restored(e2, 2, 1), restored(e3, 1, 0));
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            redis.select(2);
            // The lock key is lc: followed by e3's cellgroup row ID, in Redis database 2; while it
            // is set, the whole request is refused.
            String lock = "lc:" + row("SELECT n_id FROM t_cellgroup WHERE c_entity_id = ?", e3);
            redis.set(lock, "");
            error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, r.call("POST", path, req));
            // Removing the lock lets the same request go through next.
            redis.del(lock);
        }
        // Sent with an extra cardId header card-<r.sn>, which comes back upper-cased as reChipNo
        // in the restore records.
        assertEquals("200 ", CkmsSupport.call("POST", path, APP, r.chipID, r.sn, req, "cardId", "card-" + r.sn).toString());
        // r is now a device of e2 with cellgroup version 2, wrap key version 1, r's chip ID, add
        // type 2 and start -1.
        assertEquals("2|1|" + r.chipID + "|2|-1", row("SELECT cg.n_version, cg.n_wrapkey_version, d.c_chip_id, d.n_add_type, d.n_start"
                + " FROM t_cellgroup cg JOIN t_device d ON d.n_cellgroup_id = cg.n_id WHERE cg.c_entity_id = ? AND d.c_sn = ?", e2, r.sn));
        // e3 moved from version 0 to 1, and r's sync pair for e3 carries r's SN.
        assertEquals("1|" + r.sn, row("SELECT n_version, (SELECT c_sn FROM t_sync_pair WHERE n_id = ?) FROM t_cellgroup"
                + " WHERE c_entity_id = ?", skID(r, e3), e3));
        // r's KEK holds three KEK-wrapped keys in row order: e2 versions 0 and 1, then e3 version
        // 0, giving kwk-<r.sn>-0, kwk-<r.sn>-1 and kwk-<r.sn>-0.
        assertEquals("3|kwk-" + r.sn + "-0,kwk-" + r.sn + "-1,kwk-" + r.sn + "-0", row("SELECT count(1), group_concat(JSON_VALUE(c_data, '$.kekWrapKey')"
                + " ORDER BY n_id) FROM t_kek_wrapkey WHERE c_kek_id = ?", r.sn + "-kek"));
        // a2's to-do (c's wrap key) is copied to r as a restore to-do (type 6) with r's KEK
        assertEquals("1|6|ek-" + r.sn + "|" + r.sn + "-kek", row("SELECT count(1), m.n_type, JSON_VALUE(md.c_data, '$.encKek'), JSON_VALUE(md.c_data, '$.encKekId')"
                + " FROM t_mission m JOIN t_mission_data md ON md.n_id = m.n_mid WHERE m.c_sn = ?", r.sn));
        // A successful restore moves b6 to status 3 and publishes card:3.
        assertEquals("3", row("SELECT n_status FROM t_backup_card WHERE c_sn = ?", card));
        assertEquals(Arrays.asList(card + ":3"), statuses(card));
        JsonNode records = r.call("GET", "/api/v2/restore/records", null).json();
        // Records are listed for the restoring device: r sees one, while a2, the backup device,
        // gets an empty list.
        assertEquals(1, records.size());
        // baChipNo is a2's chip ID, and baSn is the card.
        assertEquals(a2.chipID + "|CARD-" + r.sn.toUpperCase() + "|" + card, records.path(0).path("baChipNo").asText() + "|"
                + records.path(0).path("reChipNo").asText() + "|" + records.path(0).path("baSn").asText());
        assertEquals("[]", a2.call("GET", "/api/v2/restore/records", null).body);
    }

    @Test
    public void appSuitsOfBackupDevice() throws Exception {
        // r reads a's app suits, APP with suit 1; x, which owns no entity, maps to an empty
        // object.
        assertEquals(JSON.valueToTree(map(APP, 1)), r.call("GET", "/api/v2/restore/" + a.sn + "/suits", null).json());
        assertEquals("{}", r.call("GET", "/api/v2/restore/" + x.sn + "/suits", null).body);
    }

    // ---- requests as a device makes them ----

    private static Answer check(String card, String code) throws Exception {
        // Sent by x, which holds no card and no KEK.
        return x.call("GET", "/api/v2/backup/check/" + card + "/" + code + "/status", null);
    }

    /** d's KEK encrypted for card, signed by d. */
    private static SourceDataStruct backupKek(Device d, String card) throws Exception {
        // encKEK and hash are built from the card name (ek-<card>, h-<card>), so uploads for
        // different cards differ.
        return d.sign(json("kekID", d.sn + "-kek", "backupSn", card, "backupKeyAlg", "2", "encKEK", "ek-" + card, "kekAlg", "1",
                "ciD", d.chipID, "sn", d.sn, "hashAlg", "1", "hash", "h-" + card, "ct", "1"), SM2);
    }

    private static SourceDataStruct unbind(Device d, String card) throws Exception {
        // Names the device's SN and chip ID and the card, signed with SM2.
        return d.sign(json("sn", d.sn, "ciD", d.chipID, "backupSn", card), SM2);
    }

    private static Map<String, Object> createReq(String e, Device d) throws Exception {
        // A new entity at cellgroup version 0 with wrap key 0, wrapped both ways for d, plus d's
        // sync key pair and a createEntity op code.
        return map("cellGroup", cellGroup(e, d, 0, 0), "wrapKey", wrapKey(e, d, 0), "kekWrapKey", kekWrapKey(e, d, 0),
                "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e), "opCode", opCode(APP, OP.createEntity(d.sn, e)));
    }

    /** d joins e (at version 0) by force with wrap key 1, synced to member. */
    private static Map<String, Object> forceReq(String e, Device d, Device member) throws Exception {
        // The synced wrap key swk-<member.sn> is addressed to member's sync key skID(member, e);
        // keysAndToDosToRestore reads it back from a's to-do.
        return map("cellGroup", cellGroup(e, d, 1, 1), "wrapKey", wrapKey(e, d, 1), "kekWrapKey", kekWrapKey(e, d, 1),
                "syncedWrapKey", singletonList(map("ver", "1", "cgID", e, "wkVer", "1", "wkAlg", "1", "skID", skID(member, e), "skAlg", SM2,
                "syncedWrapKey", "swk-" + member.sn)), "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e),
                "opCode", opCode(APP, OP.forceAddDevice(d.sn, e)));
    }

    /** Entity e as r restores it (r not yet a member): version cgVer, wrap keys 0 to wkVer under r's KEK. */
    private static Map<String, Object> restored(String e, int cgVer, int wkVer) throws Exception {
        // One kekWrapKey for each wrap key version from 0 to wkVer, all under r's KEK:
        // restored(e2, 2, 1) gives two and restored(e3, 1, 0) gives one.
        List<Object> keys = new ArrayList<>();
        for (int v = 0; v <= wkVer; v++) {
            keys.add(kekWrapKey(e, r, v));
        }
        return map("cellGroup", cellGroup(e, r, cgVer, wkVer), "syncPubKey", syncPub(r, e), "syncPriKey", syncPri(r, e),
                "kekWrapKey", keys, "in", 0);
    }

    @SafeVarargs
    private static Map<String, Object> restoreReq(String encKekId, Map<String, Object>... entities) {
        // encKek is fixed at ek-<r.sn>, the value later found in r's restore to-do; only encKekId
        // varies between requests.
        return map("encKek", "ek-" + r.sn, "encKekId", encKekId, "secretKeys", singletonList(map("appId", APP, "entities", Arrays.asList(entities))));
    }

    /**
     * The "card:status" of the messages on updateBackupCardStatus whose card starts with card, taken
     * off the queue; other messages stay on it.
     */
    private static List<String> statuses(String card) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        List<String> found = new ArrayList<>();
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // Declared durable, non-exclusive and not auto-deleted; the broker refuses a
            // redeclaration of an existing queue with other flags.
            channel.queueDeclare(QUEUE, true, false, false, null);
            // Messages are fetched without auto-ack. Unmatched ones stay unacked, so this channel
            // doesn't fetch them again and the loop ends. Closing the channel returns them to the
            // queue.
            for (GetResponse got; (got = channel.basicGet(QUEUE, false)) != null; ) {
                // The body's content field is itself JSON text, and only the sn and status of its
                // first array element are read.
                JsonNode msg = JSON.readTree(got.getBody()), item = JSON.readTree(msg.path("content").asText()).path(0);
                if (QUEUE.equals(msg.path("type").asText()) && item.path("sn").asText().startsWith(card)) {
                    found.add(item.path("sn").asText() + ":" + item.path("status").asInt());
                    channel.basicAck(got.getEnvelope().getDeliveryTag(), false);
                }
            }
        }
        return found;
    }
}
