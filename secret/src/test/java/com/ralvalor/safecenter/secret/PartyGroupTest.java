/*
 * Drives the party-group and cipher-meta endpoints. start creates entities E1 to E3, one device
 * each, and records each device in owner so that the builders sign as the right device. Group G1
 * (E1 and E2, made by d1) is created there and only read by later tests; tests that change data
 * make their own group (g2 to g11). The builders group and pgk produce signed structs. createReq,
 * addReq, remove, dropReq and updateReq put them together with wrapped and synced group keys and
 * an op code. Tests assert on the HttpError or on rows of the party-group, link, key and mission
 * tables. Two tests also reach Redis database 2 directly.
 */
package com.ralvalor.safecenter.secret;

import static com.ralvalor.safecenter.secret.CkmsSupport.APP;
import static com.ralvalor.safecenter.secret.CkmsSupport.JSON;
import static com.ralvalor.safecenter.secret.CkmsSupport.SM2;
import static com.ralvalor.safecenter.secret.CkmsSupport.bySync;
import static com.ralvalor.safecenter.secret.CkmsSupport.cellGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The party-group and cipher-meta jobs over REST, with real signatures and op codes. */
public class PartyGroupTest {

    /**
     * U is the base path of the group endpoints; every entity and group id starts with P.
     */
    private static final String P = "ck9-", E1 = P + "e1", E2 = P + "e2", E3 = P + "e3", G1 = P + "g1", U = "/api/v2/partyGroups/";
    private static final IOpCoder OP = OpCodeFactory.Coder();
    /** The device of each entity. */
    private static final Map<String, Device> owner = new HashMap<>();
    private static Device d1, d2, d3, d4;

    @BeforeClass
    public static void start() throws Exception {
        d1 = CkmsSupport.device(P + "d1");
        d2 = CkmsSupport.device(P + "d2");
        d3 = CkmsSupport.device(P + "d3");
        d4 = CkmsSupport.device(P + "d4");
        CkmsSupport.start();
        CkmsSupport.clean(P);
        CkmsSupport.verify(true);
        // Each of the three entities gets its own device, so d1 acts for E1, d2 for E2 and d3 for
        // E3.
        entity(E1, d1);
        entity(E2, d2);
        entity(E3, d3);
        // G1: made by d1 with E1 and E2, read by the tests that change nothing
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(G1, E1, E2)));
    }

    @AfterClass
    public static void clean() throws Exception {
        CkmsSupport.verify(true);
        CkmsSupport.clean(P);
    }

    @Test
    public void createGroup() throws Exception {
        String g = P + "g2";
        Map<String, Object> req = createReq(g, E1, E2, E3);
        // The op code lists only E1 and E2 while the body makes a group of three.
        req.put("opCode", opCode(APP, OP.createGroup(d1.sn, g, E1, new String[] {E1, E2})));
        error(HttpError.ILLEGAL_OP_CODE, d1.call("POST", "/api/v2/partyGroups", req));
        req = createReq(g, E1, E2, E3);
        // The group struct claims E1's sync key id but is signed with E2's sync private key.
        req.put("partyGroup", signed(((SourceDataStruct) req.get("partyGroup")).getInfo(), SM2, skID(d1, E1), syncKey(d2, E2).getPrivate()));
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, d1.call("POST", "/api/v2/partyGroups", req));
        req = createReq(g, E1, E2, E3);
        // One member is unknown; that is reported, although the op code still lists E3.
        req.put("partyGroup", group(g, 0, E1, E1, E2, P + "none"));
        error(HttpError.ENTITY_NOT_EXIST, d1.call("POST", "/api/v2/partyGroups", req));
        // A new group must start at version 0.
        req.put("partyGroup", group(g, 1, E1, E1, E2, E3));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d1.call("POST", "/api/v2/partyGroups", req));
        // The field name keeps the server's spelling, wrapedPgKey.
        req.remove("wrapedPgKey");
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d1.call("POST", "/api/v2/partyGroups", req));
        // None of the failures stored the group.
        assertEquals("0", row("SELECT count(1) FROM t_partygroup WHERE c_partygroup_id = ?", g));

        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2, E3)));
        // The group starts at group version 0 and key version 0, with one link per member: 3.
        assertEquals("0|0|3", row("SELECT n_version, n_pgk_version, (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?)"
                + " FROM t_partygroup WHERE c_partygroup_id = ?", g, g));
        // the other members get their synced group key as a to-do (type 5)
        assertEquals(d2.sn + "," + d3.sn, row("SELECT group_concat(c_sn ORDER BY c_sn) FROM t_mission WHERE c_partygroup_id = ? AND n_type = 5", g));
        // Creating the same group id again is refused.
        error(HttpError.PARTYGROUP_IS_EXIST, d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2, E3)));
    }

    @Test
    public void searchGroup() throws Exception {
        String path = U + G1 + "/_search?entityID=";
        // d1, acting as E1, asks for E1 and E2. It gets G1 at version 0, two cell groups, and E1's
        // wrapped key version 0, with no synced keys.
        JsonNode group = d1.call("POST", path + E1, Arrays.asList(E1, E2)).json();
        assertEquals(group(G1, 0, E1, E1, E2).getInfo(), group.path("partyGroup").path("info").asText());
        assertEquals(2, group.path("cellGroupInfos").size());
        assertEquals("wpk-" + E1 + "-0|0", group.path("wrapedPgKeys").path(0).path("wrapedPgKey").path("wrapedPgKey").asText()
                + "|" + group.path("syncPgKeys").size());
        // E2 has the group key synced to its sync key
        assertEquals("spk-" + E2 + "-0", d2.call("POST", path + E2, Collections.singletonList(E1)).json()
                .path("syncPgKeys").path(0).path("syncedPgKey").path("syncedPgKey").asText());
        // d2 does not belong to E1, the entity it names.
        error(HttpError.DEVICE_OPERATE_ILLEGAL, d2.call("POST", path + E1, Collections.singletonList(E1)));
        // E3 is not a member of G1.
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("POST", path + E3, Collections.singletonList(E1)));
        // One unknown entity in the list fails the search, and an empty list is a missing
        // parameter.
        error(HttpError.ENTITY_NOT_EXIST, d1.call("POST", path + E1, Arrays.asList(E1, P + "none")));
        error(HttpError.PARTYGROUP_NOT_EXIST, d1.call("POST", U + P + "none/_search?entityID=" + E1, Collections.singletonList(E1)));
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d1.call("POST", path + E1, Collections.emptyList()));
    }

    @Test
    public void searchAll() throws Exception {
        // d3 joins E4 of d4 and so has its wrap key as a to-do
        String e4 = P + "e4", g = P + "g3", path = U + g + "/_searchAll?result=partyGroup,allPublicKey&todo=";
        entity(e4, d4);
        // g3 is made by d4 for e4 with E1; then d3 files a request to join e4.
        ok(d4.call("POST", "/api/v2/partyGroups", createReq(g, e4, E1)));
        Answer index = d3.call("POST", "/api/v2/entities/" + e4 + "/deviceAddRequest", map("reqAddCellGroup",
                d3.sign(json("ciD", d3.chipID, "sn", d3.sn, "appID", APP, "cgID", e4), SM2), "syncPubKey", syncPub(d3, e4), "syncPriKey", syncPri(d3, e4)));
        // The 4-argument cellGroup takes e4 to version 1. The synced wrap key is built inline for
        // d3's sync key.
        ok(d4.call("PUT", "/api/v2/entities/deviceAdd", map("opId", e4, "cellGroup", cellGroup(e4, d4, 1, 0), "index", Long.parseLong(index.body),
                "syncedWrapKey", Collections.singletonList(map("ver", "1", "cgID", e4, "wkVer", "0", "wkAlg", "1", "skID", skID(d3, e4),
                        "skAlg", SM2, "syncedWrapKey", "swk")), "opCode", opCode(APP, OP.addDevice(d4.sn, e4, d3.sn)))));
        JsonNode todo = d3.call("POST", path + 1, e4).json();
        // A pending to-do replaces the group data: one type-4 to-do, and no partyGroup field.
        assertEquals("1|4|null", todo.path("todo").size() + "|" + todo.path("todo").path(0).path("type") + "|" + todo.get("partyGroup"));

        JsonNode all = d3.call("POST", path + 0, e4).json();
        assertEquals(group(g, 0, e4, e4, E1).getInfo(), all.path("partyGroup").path("info").asText());
        assertEquals(pgk(g, 0, e4).getInfo(), all.path("partyGroupKey").path("info").asText());
        assertEquals(2, all.path("cellGroupInfos").size());
        JsonNode only = d4.call("POST", U + g + "/_searchAll?result=partyGroup&todo=1", e4).json();
        assertEquals("true|true|false", only.has("partyGroup") + "|" + only.has("partyGroupKey") + "|" + only.has("cellGroupInfos"));
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d2.call("POST", path + 0, E2));
        // d2 naming E1, an entity it is not in, gets ENTITY_NOT_EXIST from this endpoint.
        error(HttpError.ENTITY_NOT_EXIST, d2.call("POST", path + 0, E1));
        error(HttpError.PARTYGROUP_NOT_EXIST, d1.call("POST", U + P + "none/_searchAll?result=partyGroup&todo=0", E1));
    }

    @Test
    public void addEntity() throws Exception {
        String g = P + "g4";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2)));
        // Adding must move the group from version 0 to 1, so version 2 is refused. An unknown
        // entity cannot be added.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, add(g, 2, E3));
        error(HttpError.ENTITY_NOT_EXIST, add(g, 1, P + "none"));
        // the operator must be a member, by a device of its entity, of the group in the URL
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("PUT", U + g + "/entityAdd", addReq(E3, g, 1, E3)));
        Map<String, Object> req = addReq(E2, g, 1, E3);
        req.put("opId", E1);
        req.put("opCode", opCode(APP, OP.addEntity(d2.sn, g, E1, new String[] {E3})));
        // The op code and opId name E1 but the sender is d2, which is not a device of E1.
        error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, d2.call("PUT", U + g + "/entityAdd", req));
        req = addReq(E1, g, 1, E3);
        req.put("partyGroup", group(G1, 1, E1, E1, E2, E3));
        // The signed group names G1 while the URL names g.
        error(HttpError.URL_PARAM_NOT_MATCH_SOURCE, d1.call("PUT", U + g + "/entityAdd", req));
        req.put("partyGroup", group(g, 1, E1, E1, E2, E3));
        // A list holding only null counts as a missing synced key.
        req.put("syncedPgKey", Collections.singletonList(null));
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d1.call("PUT", U + g + "/entityAdd", req));
        // While the key "lp:" + g is present in Redis, the same valid add fails the version check.
        // The key is deleted again before the real add, and try-with-resources closes the
        // connection.
        try (Jedis redis = redis()) {
            redis.set("lp:" + g, "");
            error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, add(g, 1, E3));
            redis.del("lp:" + g);
        }
        ok(add(g, 1, E3));
        // The add moves the group version to 1, keeps key version 0, and gives three links.
        assertEquals("1|0|3", row("SELECT n_version, n_pgk_version, (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?)"
                + " FROM t_partygroup WHERE c_partygroup_id = ?", g, g));
        // The added entity's device, d3, gets the type-5 to-do for its synced key.
        assertEquals(d3.sn, row("SELECT group_concat(c_sn) FROM t_mission WHERE c_partygroup_id = ? AND n_type = 5 AND c_entity_id = ?", g, E3));
        // a member again: refused, and the group stays as it was
        error(HttpError.ENTITY_IS_ALREADY_IN_PARTYGROUP, add(g, 2, E2));
        assertEquals("1|3", row("SELECT n_version, (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?)"
                + " FROM t_partygroup WHERE c_partygroup_id = ?", g, g));
        error(HttpError.PARTYGROUP_NOT_EXIST, add(P + "none", 1, E3));
    }

    @Test
    public void removeEntity() throws Exception {
        String g = P + "g5";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2, E3)));
        // Removing an entity that does not exist is an illegal operation on the group.
        error(HttpError.ENTITY_OPERATE_ILLEGAL, remove(g, d1, E1, 1, 1, 1, P + "none"));
        // The group and key versions must each move one step: group 2 is refused, and synced keys
        // at 2 while the key is at 1 are refused.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, remove(g, d1, E1, 1, 2, 2, E2));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, remove(g, d1, E1, 1, 1, 2, E2));
        // d2 signs as E1, which it is not part of.
        error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, remove(g, d2, E1, 1, 1, 1, E2));
        ok(remove(g, d1, E1, 1, 1, 1, E2));
        // After removing E2 the versions are 1/1 with two links, and E2's synced key rows are
        // gone.
        assertEquals("1|1|2|0", row("SELECT n_version, n_pgk_version, (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?),"
                + " (SELECT count(1) FROM t_sync_pgk WHERE c_partygroup_id = ? AND n_sync_pair_id = ?) FROM t_partygroup WHERE c_partygroup_id = ?",
                g, g, skID(d2, E2), g));
        // one wrapped key of E1 per version
        assertEquals("0,1", row("SELECT group_concat(n_pgk_version ORDER BY n_pgk_version) FROM t_wrap_pgk WHERE c_partygroup_id = ?", g));
        // E2 is out of g5, so it can no longer remove anyone.
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, remove(g, d2, E2, 2, 2, 2, E3));
    }

    @Test
    public void groupEntities() throws Exception {
        // The members are grouped under the app id, E1 then E2.
        JsonNode entities = d2.call("GET", U + G1 + "/entities", null).json().path(APP);
        assertEquals(E1 + "," + E2, entities.path(0).path("entityID").asText() + "," + entities.path(1).path("entityID").asText());
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("GET", U + G1 + "/entities", null));
        // A caller with chip "c" and sn P + "dn" is in no entity.
        error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, CkmsSupport.call("GET", U + G1 + "/entities", APP, "c", P + "dn", null));
        error(HttpError.PARTYGROUP_NOT_EXIST, d1.call("GET", U + P + "none/entities", null));
    }

    @Test
    public void groupsOfEntities() throws Exception {
        // The unknown entity is dropped; E2's list contains G1.
        JsonNode groups = d1.call("POST", U + "_search", Arrays.asList(E2, P + "none")).json();
        assertEquals(1, groups.size());
        assertTrue(groups.path(E2).toString(), groups.path(E2).toString().contains("\"" + G1 + "\""));
        // A list of only unknown entities is an error here, unlike getAll for an entity in no
        // group (see allGroupsOfEntity).
        error(HttpError.ENTITY_NOT_IN_ANY_PARTYGROUP, d1.call("POST", U + "_search", Collections.singletonList(P + "none")));
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d1.call("POST", U + "_search", Collections.emptyList()));
    }

    @Test
    public void allGroupsOfEntity() throws Exception {
        JsonNode groups = d2.call("GET", U + E2 + "/getAll", null).json();
        // The group info is serialized as a JSON string so it matches how it sits escaped inside
        // the answer text.
        assertTrue(groups.toString(), groups.toString().contains(JSON.writeValueAsString(group(G1, 0, E1, E1, E2).getInfo())));
        String e5 = P + "e5";
        entity(e5, d4);
        // An entity in no group gets an empty list, not an error.
        assertEquals("[]", d4.call("GET", U + e5 + "/getAll", null).body);
        // d1 is not a device of E2.
        error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, d1.call("GET", U + E2 + "/getAll", null));
    }

    @Test
    public void dropFromGroup() throws Exception {
        String g = P + "g6";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2, E3)));
        Map<String, Object> req = dropReq(g, d3, E3, 1, "2", E1, E2);
        // The op code names E2 while d3 drops E3.
        req.put("opCode", opCode(APP, OP.quitGroup(d3.sn, g, E2)));
        error(HttpError.ILLEGAL_OP_CODE, d3.call("PUT", U + g + "/entities/drop", req));
        // Only quit type "2" is accepted here; "1" is a bad parameter.
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, d3.call("PUT", U + g + "/entities/drop", dropReq(g, d3, E3, 1, "1", E1, E2)));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d3.call("PUT", U + g + "/entities/drop", dropReq(g, d3, E3, 2, "2", E1, E2)));
        // E3 leaves with E1 and E2 remaining: version 1, two links, and E3's synced keys are
        // deleted.
        ok(d3.call("PUT", U + g + "/entities/drop", dropReq(g, d3, E3, 1, "2", E1, E2)));
        assertEquals("1|2|0", row("SELECT n_version, (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?), (SELECT count(1)"
                + " FROM t_sync_pgk WHERE c_partygroup_id = ? AND n_sync_pair_id = ?) FROM t_partygroup WHERE c_partygroup_id = ?", g, g, skID(d3, E3), g));
        // the members left get an update-group-key to-do (type 2)
        assertEquals(d1.sn + "," + d2.sn, row("SELECT group_concat(c_sn ORDER BY c_sn) FROM t_mission WHERE c_partygroup_id = ? AND n_type = 2", g));
        // E3 has already left.
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("PUT", U + g + "/entities/drop", dropReq(g, d3, E3, 2, "2", E1, E2)));
        ok(d2.call("PUT", U + g + "/entities/drop", dropReq(g, d2, E2, 2, "2", E1)));
        // the last member's quit destroys the group
        ok(d1.call("PUT", U + g + "/entities/drop", dropReq(g, d1, E1, 3, "2")));
        assertEquals("0|0|0", row("SELECT count(1), (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?),"
                + " (SELECT count(1) FROM t_mission WHERE c_partygroup_id = ?) FROM t_partygroup WHERE c_partygroup_id = ?", g, g, g));
        error(HttpError.PARTYGROUP_NOT_EXIST, d1.call("PUT", U + g + "/entities/drop", dropReq(g, d1, E1, 3, "2")));
    }

    @Test
    public void destroyGroup() throws Exception {
        String g = P + "g7";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2)));
        // certificate signature of the destroy info
        Map<String, Object> req = destroyReq(g, d1, E1, "P");
        // The destroy info is signed with d2's chip key but claims d1's sn.
        req.put("destroyInfo", signed(((SourceDataStruct) req.get("destroyInfo")).getInfo(), SM2, d1.sn, d2.sm2.getPrivate()));
        error(HttpError.VERIFY_WITH_CHIP_ERROR, d1.call("PUT", U + "partyGroup/destroy", req));
        // Type "C" is refused for a group destroy; "P" is accepted.
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, d1.call("PUT", U + "partyGroup/destroy", destroyReq(g, d1, E1, "C")));
        // E3 is not in g, and d3 is not a device of E1.
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("PUT", U + "partyGroup/destroy", destroyReq(g, d3, E3, "P")));
        error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, d3.call("PUT", U + "partyGroup/destroy", destroyReq(g, d3, E1, "P")));
        // d2 of E2, a member that did not create g, can destroy it.
        ok(d2.call("PUT", U + "partyGroup/destroy", destroyReq(g, d2, E2, "P")));
        // The destroy removes the group, its links, and its wrapped and synced keys.
        assertEquals("0|0|0|0", row("SELECT count(1), (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?), (SELECT count(1)"
                + " FROM t_wrap_pgk WHERE c_partygroup_id = ?), (SELECT count(1) FROM t_sync_pgk WHERE c_partygroup_id = ?)"
                + " FROM t_partygroup WHERE c_partygroup_id = ?", g, g, g, g));
        // Exactly one stored destroy info mentions g.
        assertEquals("1", row("SELECT count(1) FROM t_destroy_info_data WHERE c_data LIKE ?", "%" + g + "%"));
        error(HttpError.PARTYGROUP_NOT_EXIST, d2.call("PUT", U + "partyGroup/destroy", destroyReq(g, d2, E2, "P")));
    }

    @Test
    public void quitAllGroups() throws Exception {
        String g = P + "g8", h = P + "g9";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E3)));
        ok(d3.call("POST", "/api/v2/partyGroups", createReq(h, E3)));
        // This quits all of E3's groups: g leaves E1, h leaves nobody, and E3 is not in G1 at all.
        // The accepted op code is destroyEntity, not quitGroup.
        Map<String, Object> req = map("opId", E3, "groups", Arrays.asList(groupInfo(g, 1, E1), groupInfo(h, 1), groupInfo(G1, 1, E1, E2)),
                "opCode", opCode(APP, OP.quitGroup(d3.sn, g, E3)));
        error(HttpError.ILLEGAL_OP_CODE, d3.call("PUT", U + "entities/quit", req));
        req.put("opCode", opCode(APP, OP.destroyEntity(d3.sn, E3)));
        // E3 is in no group G1: that one is left out
        assertEquals(JSON.readTree("{\"code\":1,\"msg\":\"Quit Error\"}"), d3.call("PUT", U + "entities/quit", req).json());
        // g and h were still handled: g is at version 1 with one link, and h, left with no member,
        // is gone.
        assertEquals("1|1|0", row("SELECT n_version, (SELECT count(1) FROM t_cellgroup_partygroup WHERE c_partygroup_id = ?),"
                + " (SELECT count(1) FROM t_partygroup WHERE c_partygroup_id = ?) FROM t_partygroup WHERE c_partygroup_id = ?", g, h, g));
        req.put("groups", Collections.emptyList());
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d3.call("PUT", U + "entities/quit", req));
        // h was deleted, so d1 can create the same id again, this time with E1 and E3.
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(h, E1, E3)));
        req.put("groups", Collections.singletonList(groupInfo(h, 1, E1)));
        // With only a valid group left in the list, the answer is code 0.
        assertEquals("{\"code\":0}", d3.call("PUT", U + "entities/quit", req).json().toString());
    }

    @Test
    public void partyGroupKeys() throws Exception {
        String path = U + G1 + "/partyGroupKeys?entityID=";
        // pgkVersion=-1 gives E1 its wrapped key version 0 together with the signed group key.
        // There are no synced keys and no pgkVer field.
        JsonNode keys = d1.call("GET", path + E1 + "&pgkVersion=-1", null).json();
        assertEquals("wpk-" + E1 + "-0|" + pgk(G1, 0, E1).getInfo() + "|0|false", keys.path("wrapedPgKeys").path(0).path("wrapedPgKey")
                .path("wrapedPgKey").asText() + "|" + keys.path("wrapedPgKeys").path(0).path("partyGroupKey").path("info").asText()
                + "|" + keys.path("syncPgKeys").size() + "|" + keys.has("pgkVer"));
        keys = d2.call("GET", path + E2 + "&pgkVersion=0", null).json();
        // E2 has no wrapped key, only its synced key of version 0.
        assertEquals("0|spk-" + E2 + "-0", keys.path("wrapedPgKeys").size() + "|" + keys.path("syncPgKeys").path(0).path("syncedPgKey").path("syncedPgKey").asText());
        // a version not there: the latest version
        assertEquals("{\"pgkVer\":\"0\",\"wrapedPgKeys\":[],\"syncPgKeys\":[]}", d1.call("GET", path + E1 + "&pgkVersion=3", null).body);
        // d1 asking as E2 gets ENTITY_NOT_EXIST, and E3 is not in G1.
        error(HttpError.ENTITY_NOT_EXIST, d1.call("GET", path + E2 + "&pgkVersion=-1", null));
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("GET", path + E3 + "&pgkVersion=-1", null));
    }

    @Test
    public void updatePGK() throws Exception {
        String g = P + "g10", path = U + g + "/updatePGK";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2)));
        // The new key must be version 1, and the synced key must match it.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d1.call("PUT", path, Collections.singletonList(updateReq(g, 2, 2))));
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d1.call("PUT", path, Collections.singletonList(updateReq(g, 1, 2))));
        ok(d1.call("PUT", path, Collections.singletonList(updateReq(g, 1, 1))));
        // Updating the key leaves the group version at 0 and adds one wrapped key at version 1.
        assertEquals("0|1|1", row("SELECT n_version, n_pgk_version, (SELECT count(1) FROM t_wrap_pgk WHERE c_partygroup_id = ? AND n_pgk_version = 1)"
                + " FROM t_partygroup WHERE c_partygroup_id = ?", g, g));
        assertEquals("spk-" + E2 + "-1", d2.call("GET", U + g + "/partyGroupKeys?entityID=" + E2 + "&pgkVersion=1", null).json()
                .path("syncPgKeys").path(0).path("syncedPgKey").path("syncedPgKey").asText());
        // the first failure ends the request
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d1.call("PUT", path, Arrays.asList(updateReq(g, 3, 3), updateReq(g, 2, 2))));
        assertEquals("1", row("SELECT n_pgk_version FROM t_partygroup WHERE c_partygroup_id = ?", g));
        Map<String, Object> req = updateReq(g, 2, 2);
        // The key struct claims E1's sync key id but is signed with E2's sync private key.
        req.put("partyGroupKey", signed(((SourceDataStruct) req.get("partyGroupKey")).getInfo(), SM2, skID(d1, E1), syncKey(d2, E2).getPrivate()));
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, d1.call("PUT", path, Collections.singletonList(req)));
        // The same body sent under G1's URL: its struct names g, so URL and source do not match.
        error(HttpError.URL_PARAM_NOT_MATCH_SOURCE, d1.call("PUT", U + G1 + "/updatePGK", Collections.singletonList(req)));
        notInEntity(path);
    }

    @Test
    public void updatePGKNew() throws Exception {
        String g = P + "g11", path = U + g + "/updatePGKNew";
        ok(d1.call("POST", "/api/v2/partyGroups", createReq(g, E1, E2)));
        // A new version is stored and flag 0 is returned.
        assertEquals("{\"flag\":0}", d1.call("PUT", path, Collections.singletonList(updateReq(g, 1, 1))).body);
        assertEquals("1", row("SELECT n_pgk_version FROM t_partygroup WHERE c_partygroup_id = ?", g));
        // the version is already there: its keys
        JsonNode same = d1.call("PUT", path, Collections.singletonList(updateReq(g, 1, 1))).json();
        assertEquals("1|wpk-" + E1 + "-1", same.path("flag") + "|" + same.path("wrapedPgKey").path("wrapedPgKey").path("wrapedPgKey").asText());
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d1.call("PUT", path, Collections.singletonList(updateReq(g, 3, 3))));
        // Sent under G1's URL, the g body fails the version check here, not the URL match.
        error(HttpError.ILLEGAL_SOURCE_DATA_OF_VERSION, d1.call("PUT", U + G1 + "/updatePGKNew", Collections.singletonList(updateReq(g, 2, 2))));
        // An empty list is a missing parameter.
        error(HttpError.MISSING_REQUIRED_PARAMETERS, d1.call("PUT", path, Collections.emptyList()));
        notInEntity(path);
    }

    /** A device in no entity of the app (signature checks off, as with verify=false) may not update the key. */
    private static void notInEntity(String path) throws Exception {
        // The finally block turns checks back on even if the assertion fails, so later tests still
        // run with signatures checked.
        CkmsSupport.verify(false);
        try {
            // For "/api/v2/partyGroups/g11/updatePGKNew", split("/") gives "", "api", "v2",
            // "partyGroups", "g11", …, so index 4 is the group id.
            error(HttpError.OPERATE_DEVICE_NOT_IN_ENTITY, CkmsSupport.call("PUT", path, APP, "c", P + "dn", Collections.singletonList(updateReq(path.split("/")[4], 2, 2))));
        } finally {
            CkmsSupport.verify(true);
        }
    }

    @Test
    public void cipherMetas() throws Exception {
        // The cipher meta belongs to G1 and is signed with E2's sync key; the POST answer body is
        // its id.
        SourceDataStruct meta = bySync(json("pgID", G1, "appID", APP, "meta", "m1"), d2, E2);
        Answer id = d2.call("POST", "/api/v2/cipherMetas", meta);
        assertEquals(200, id.status);
        assertEquals(JSON.valueToTree(meta), d1.call("GET", "/api/v2/cipherMetas/" + id.body, null).json());
        // read again from the cache
        try (Jedis redis = redis()) {
            // After the reads, Redis holds the key "cipherMeta:" + id, and d3 can read the meta
            // too. The key is then deleted.
            assertTrue(redis.exists("cipherMeta:" + id.body));
            assertEquals(JSON.valueToTree(meta), d3.call("GET", "/api/v2/cipherMetas/" + id.body, null).json());
            redis.del("cipherMeta:" + id.body);
        }
        // E3 cannot post a meta for G1.
        error(HttpError.OPERATE_ENTITY_NOT_IN_PARTYGROUP, d3.call("POST", "/api/v2/cipherMetas", bySync(json("pgID", G1, "appID", APP), d3, E3)));
        // A meta whose appID differs from the caller's app is a bad parameter.
        error(HttpError.ILLEGAL_REQUEST_PARAMETER, d2.call("POST", "/api/v2/cipherMetas", bySync(json("pgID", G1, "appID", "x"), d2, E2)));
        // d3 sends d2's signed meta, which does not verify against E3's sync key.
        error(HttpError.VERIFY_WITH_SYNCPUB_ERROR, d3.call("POST", "/api/v2/cipherMetas", signed(meta.getInfo(), SM2, skID(d3, E3), syncKey(d2, E2).getPrivate())));
        error(HttpError.META_NOT_EXIST, d1.call("GET", "/api/v2/cipherMetas/999999999", null));
    }

    // ---- requests as a device makes them; every signature and op code is real ----

    private static Jedis redis() {
        // Connects to Redis on the local host's default port, database 2; callers close it with
        // try-with-resources.
        Jedis redis = new Jedis("127.0.0.1", 6379);
        redis.select(2);
        return redis;
    }

    /** d creates entity e (POST /api/v2/entities). */
    private static void entity(String e, Device d) throws Exception {
        // Registers d before the call so that group, pgk and createReq can sign for e. The entity
        // starts at version 0 with the KEK-wrapped value "kwk".
        owner.put(e, d);
        ok(d.call("POST", "/api/v2/entities", map("cellGroup", cellGroup(e, d, 0, 0),
                "wrapKey", wrapKey(e, d, 0),
                "kekWrapKey", map("ver", "1", "cgID", e, "wkVer", "0", "wkAlg", "1", "kekID", d.sn + "-kek", "kekAlg", "1", "kekWrapKey", "kwk"),
                "syncPubKey", syncPub(d, e), "syncPriKey", syncPri(d, e), "opCode", opCode(APP, OP.createEntity(d.sn, e)))));
    }

    /** The struct of group g at version pgVer with the members, signed by the sync key of e's device. */
    private static SourceDataStruct group(String g, int pgVer, String e, String... members) throws Exception {
        Device d = owner.get(e);
        List<Object> infos = new ArrayList<>();
        // Every member entry carries the creator's sn as adID, not the member's own device.
        for (String m : members) {
            infos.add(map("cgID", m, "adID", d.sn));
        }
        // The members go under the app id, and the version is a string, as in every signed struct
        // here.
        return bySync(json("appID", APP, "pgID", g, "pgVer", "" + pgVer, "creatorCID", d.chipID, "creatorCgID", e, "sn", d.sn,
                "cgIDs", map(APP, infos)), d, e);
    }

    /** The group key of version pgkVer, signed by the sync key of e's device. */
    private static SourceDataStruct pgk(String g, int pgkVer, String e) throws Exception {
        Device d = owner.get(e);
        // The key struct carries only a hash of the key ("h"), its version, and the creator's
        // chip, sn and entity.
        return bySync(json("appID", APP, "creatorCgID", e, "pgID", g, "creatorCID", d.chipID, "sn", d.sn, "pgkVer", "" + pgkVer,
                "pgkAlg", "1", "pgKeyHash", "h", "hashAlg", "1"), d, e);
    }

    /** The group key wrapped by e's wrap key. */
    private static Map<String, Object> wrapped(String g, String e, int pgkVer) {
        // wkVer is always "0", so the key is wrapped under the wrap key e was created with. The
        // value "wpk-" + e + "-" + pgkVer is what the tests read back.
        return map("ver", "1", "pgID", g, "cgID", e, "wkVer", "0", "wkAlg", "1", "pgkVer", "" + pgkVer, "pgkAlg", "1", "wrapedPgKey", "wpk-" + e + "-" + pgkVer);
    }

    /** The group key wrapped for the sync key of each entity's device. */
    private static List<Object> synced(String g, int pgkVer, String... entities) {
        List<Object> keys = new ArrayList<>();
        for (String e : entities) {
            // An entity missing from owner falls back to d1 for the key id instead of throwing; no
            // entities gives an empty list.
            keys.add(map("ver", "1", "pgID", g, "cgID", e, "pgkVer", "" + pgkVer, "wkVer", "0", "pgkAlg", "1", "skID", skID(owner.getOrDefault(e, d1), e),
                    "skAlg", SM2, "syncedPgKey", "spk-" + e + "-" + pgkVer));
        }
        return keys;
    }

    /** The device of members[0] creates g with the members. */
    private static Map<String, Object> createReq(String g, String... members) throws Exception {
        // members[0] creates the group and keeps the wrapped key; the rest get synced keys. With
        // one member the synced list is empty, as for h in quitAllGroups.
        String e = members[0];
        return map("opId", e, "partyGroup", group(g, 0, e, members), "partyGroupKey", pgk(g, 0, e),
                "syncedPgKey", synced(g, 0, Arrays.copyOfRange(members, 1, members.length)), "wrapedPgKey", wrapped(g, e, 0),
                "opCode", opCode(APP, OP.createGroup(owner.get(e).sn, g, e, members)));
    }

    /** d1 (E1) adds entity added to g, whose members are then E1, E2 and added. */
    private static Answer add(String g, int pgVer, String added) throws Exception {
        return d1.call("PUT", U + g + "/entityAdd", addReq(E1, g, pgVer, added));
    }

    /** The device of e adds entity added to g, whose members are then E1, E2 and added. */
    private static Map<String, Object> addReq(String e, String g, int pgVer, String added) throws Exception {
        // The new group always lists E1, E2 and the added entity, and the synced key is version 0.
        // This fits only groups that hold exactly E1 and E2 before the add.
        return map("opId", e, "partyGroup", group(g, pgVer, e, E1, E2, added),
                "cgIDs", map(APP, Collections.singletonList(added)), "syncedPgKey", synced(g, 0, added),
                "opCode", opCode(APP, OP.addEntity(owner.get(e).sn, g, e, new String[] {added})));
    }

    /** d (of entity e) removes the entity removed from g, whose members are E1, E2, E3. */
    private static Answer remove(String g, Device d, String e, int pgVer, int pgkVer, int syncedVer, String removed) throws Exception {
        // List.remove(Object) drops the removed id. Example: removing E2 leaves E1 and E3, and
        // members.get(1), here E3, gets the synced key. An id not among E1 to E3 leaves all three.
        List<String> members = new ArrayList<>(Arrays.asList(E1, E2, E3));
        members.remove(removed);
        return d.call("PUT", U + g + "/entityRemove", map("opId", e, "partyGroup", group(g, pgVer, e, members.toArray(new String[0])),
                "partyGroupKey", pgk(g, pgkVer, e), "syncedPgKey", synced(g, syncedVer, members.get(1)), "wrapedPgKey", wrapped(g, e, pgkVer),
                "cgIDs", map(APP, Collections.singletonList(removed)), "opCode", opCode(APP, OP.removeEntity(d.sn, g, e, new String[] {removed}))));
    }

    /** The certificate-signed quit info of e from g and the group left behind (version pgVer, members). */
    private static Map<String, Object> groupInfo(String g, int pgVer, String... members) throws Exception {
        // The quit info is always signed by E3's device, and the group left behind is signed as
        // E3.
        return map("quitInfo", owner.get(E3).sign(json("id", g, "cgID", E3, "appID", APP, "type", "2"), SM2),
                "partyGroup", group(g, pgVer, E3, members));
    }

    private static Map<String, Object> dropReq(String g, Device d, String e, int pgVer, String type, String... members) throws Exception {
        // d signs quit info naming g, e and type. The partyGroup lists the members left after e
        // quits, and the op code names d, g and e.
        return map("opId", e, "quitInfo", d.sign(json("id", g, "cgID", e, "appID", APP, "type", type), SM2),
                "partyGroup", group(g, pgVer, e, members), "opCode", opCode(APP, OP.quitGroup(d.sn, g, e)));
    }

    private static Map<String, Object> destroyReq(String g, Device d, String e, String type) throws Exception {
        // The destroy info names only the group, the app and type, while the op code also names e.
        return map("opId", e, "destroyInfo", d.sign(json("id", g, "appID", APP, "type", type), SM2),
                "opCode", opCode(APP, OP.destroyGroup(d.sn, g, e)));
    }

    /** d1 (E1) puts the group key of version pgkVer; E2 gets it synced at syncedVer. */
    private static Map<String, Object> updateReq(String g, int pgkVer, int syncedVer) throws Exception {
        // E1 always signs and wraps the new key. Only E2 gets a synced copy, and its version may
        // differ from pgkVer so tests can trigger the version mismatch.
        return map("opId", E1, "partyGroupKey", pgk(g, pgkVer, E1), "wrapedPgKey", wrapped(g, E1, pgkVer), "syncedPgKey", synced(g, syncedVer, E2));
    }
}
