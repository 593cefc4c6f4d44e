/*
 * Exercises ckms through its REST port and its RPC providers, checking the rows they leave in
 * MariaDB. start runs once for the class: it brings up the shared services through
 * CkmsSupport.start, deletes rows an earlier run left (marked by the ckmstest prefix or by ids
 * 900001 to 900004), registers the RPC endpoint under the service code ckms and gets the
 * backup-sync proxy. Each test calls one provider or endpoint, then reads the result back with
 * row.
 */
package com.ralvalor.safecenter.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.ralvalor.platform.microservice.spring.SpringPlugin;
import com.ralvalor.platform.rpc.consumer.Service;
import com.ralvalor.platform.rpc.consumer.ServicePool;
import com.ralvalor.platform.rpc.consumer.refer.DefaultServiceRefer;
import com.ralvalor.safecenter.secret.bean.BackupData;
import com.ralvalor.safecenter.secret.bean.ChipInfo;
import com.ralvalor.safecenter.secret.bean.StatisticsInfo;
import com.ralvalor.safecenter.secret.core.datasource.DynamicDataSource;
import com.ralvalor.safecenter.secret.provider.external.IBackupDataSyncProvider;
import com.ralvalor.safecenter.secret.provider.external.IDataCleanProvider;
import com.ralvalor.safecenter.secret.provider.external.IStatisticsProvider;
import com.ralvalor.safecenter.secret.struct.SourceDataStruct;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** Drives ckms as Starter starts it: REST on 8082, RPC (serviceCode ckms) on 7002, MariaDB ckms. */
public class CkmsTest {

    /**
     * The connection CkmsSupport opened on the ckms database, shared by start and row.
     */
    private static Connection db;
    private static IBackupDataSyncProvider sync;

    @BeforeClass
    public static void start() throws Exception {
        CkmsSupport.start();
        // CkmsSupport.db stays null until CkmsSupport.start has run, so this read must follow that
        // call.
        db = CkmsSupport.db;
        try (Statement st = db.createStatement()) {
            // The deletes run before the tests, so rows left by a failed earlier run cannot trip
            // the duplicate checks. t_backup_data goes before t_backup_card because its subquery
            // finds its ids through the card rows.
            for (String del : new String[] {"t_backup_data WHERE n_id IN (SELECT n_id FROM t_backup_card WHERE c_sn LIKE 'ckmstest%')",
                    "t_backup_card WHERE c_sn LIKE 'ckmstest%'", "t_kek WHERE n_id LIKE 'ckmstest%'", "t_device WHERE c_sn LIKE 'ckmstest%'",
                    "t_cellgroup WHERE c_app_id LIKE 'ckmstest%'", "t_wrapkey WHERE n_id BETWEEN 900001 AND 900004",
                    "t_cellgroup_partygroup WHERE c_partygroup_id LIKE 'ckmstest%'", "t_pgk_data WHERE c_partygroup_id LIKE 'ckmstest%'"}) {
                st.execute("DELETE FROM " + del);
            }
        }
        Service service = new Service();
        service.setAddr("127.0.0.1");
        service.setPort(7002);
        service.setTimeoutMillis(10000);
        ServicePool.addService("ckms", service);
        sync = DefaultServiceRefer.getServiceRefer(IBackupDataSyncProvider.class);
    }

    @Test
    public void healthText() throws Exception {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8082/").openStream(), "UTF-8")) {
            // The root path answers with plain text; the \A delimiter reads the whole stream as
            // one token.
            assertEquals("CKMS Service is running ...", in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void syncBackupDataSavesAndRefuses() throws Exception {
        // Only c1 is accepted. c2 reuses c1's backup card, c3 uses its own SN as backup key, c4
        // reuses c1's kek id, and c5's kek id does not end with its SN. The answer maps each
        // refused chip number to its reason.
        Map<String, String> refused = sync.doSyncBackupData(Arrays.asList(
                data("c1", "ckmstestsn1", "ckmstestbk1", "ckmstest-kek-ckmstestsn1"),
                data("c2", "ckmstestsn2", "ckmstestbk1", "ckmstest-kek-ckmstestsn2"),
                data("c3", "ckmstestbk3", "ckmstestbk3", "ckmstest-kek-ckmstestbk3"),
                data("c4", "ckmstestsn1", "ckmstestbk4", "ckmstest-kek-ckmstestsn1"),
                data("c5", "ckmstestsn5", "ckmstestbk5", "ckmstest-kek-other")));
        Map<String, String> expected = new HashMap<>();
        expected.put("c2", "备份卡重复");
        expected.put("c3", "备份设备与备份KEY不能相同");
        expected.put("c4", "kekId重复");
        expected.put("c5", "备份芯片SN与KekId不匹配");
        assertEquals(expected, refused);
        // The stored card of c1 holds the chip SN and the type and status values the sync sets.
        assertEquals("ckmstestsn1|2|1", row("SELECT c_chip_sn, n_type, n_status FROM t_backup_card WHERE c_sn = 'ckmstestbk1'"));
        // The stored backup data is the JSON of the second struct data passes (info "bkek-c1"),
        // found through the n_id that the card shares.
        assertEquals("{\"ver\":\"1\",\"sD\":\"s\",\"sAlg\":\"2\",\"sKeyID\":\"k\",\"info\":\"bkek-c1\"}",
                row("SELECT d.c_data FROM t_backup_data d, t_backup_card c WHERE d.n_id = c.n_id AND c.c_sn = 'ckmstestbk1'"));
        assertEquals("c1|ckmstestsn1", row("SELECT c_chip_id, c_sn FROM t_kek WHERE n_id = 'ckmstest-kek-ckmstestsn1'"));
        // Refused records leave no card behind.
        assertEquals("0", row("SELECT count(1) FROM t_backup_card WHERE c_sn IN ('ckmstestbk3', 'ckmstestbk4', 'ckmstestbk5')"));
        // a blank field fails the whole batch
        try {
            // A remote IllegalArgumentException reaches the caller as an IllegalStateException
            // whose message names it. c6 is valid, yet the check after this shows its kek was not
            // stored either.
            sync.doSyncBackupData(Arrays.asList(data("c6", "ckmstestsn6", "ckmstestbk6", "ckmstest-kek-ckmstestsn6"),
                    data("c7", "ckmstestsn7", " ", "ckmstest-kek-ckmstestsn7")));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("IllegalArgumentException"));
        }
        assertEquals("0", row("SELECT count(1) FROM t_kek WHERE n_id = 'ckmstest-kek-ckmstestsn6'"));
    }

    @Test
    public void syncRefusesStoredBackupKeyAndKekWhateverTheCase() throws Exception {
        // The SNs are stored in upper case. d2's backup card and d3's SN then match the stored
        // ones only when case is ignored, and both are refused.
        assertTrue(sync.doSyncBackupData(Arrays.asList(data("d1", "CKMSTESTSNA", "CKMSTESTBKA", "ckmstest-kek-CKMSTESTSNA"))).isEmpty());
        Map<String, String> refused = sync.doSyncBackupData(Arrays.asList(
                data("d2", "ckmstestsnb", "CKMSTESTBKA", "ckmstest-kek-ckmstestsnb"),
                data("d3", "CKMSTESTSNA", "ckmstestbkc", "ckmstest-kek-CKMSTESTSNA-2")));
        assertEquals("备份卡重复", refused.get("d2"));
        assertEquals("备份设备KEK已存在", refused.get("d3"));
        // The count stays 1, so d2's card was not added.
        assertEquals("1", row("SELECT count(1) FROM t_backup_card WHERE c_sn = 'ckmstestbka'"));
    }

    @Test
    public void cleanBusinessDataCancelsDevice() throws Exception {
        try (Statement st = db.createStatement()) {
            // Two devices with status 1 that differ only in SN.
            st.execute("INSERT INTO ckms.t_device (n_id, c_sn, n_cellgroup_id, c_chip_id, n_add_time, n_add_type, c_confirm_dev,"
                    + " n_start, n_end, n_start_time, n_end_time, c_entity_id, c_app_id, n_status) VALUES"
                    + " (900001, 'ckmstestdev1', 1, 'chip1', 0, 0, '', 0, -1, 0, -1, 'e1', 'a1', 1),"
                    + " (900002, 'ckmstestdev2', 1, 'chip2', 0, 0, '', 0, -1, 0, -1, 'e1', 'a1', 1)");
        }
        IDataCleanProvider clean = DefaultServiceRefer.getServiceRefer(IDataCleanProvider.class);
        // The lookup ignores case: the upper-case SN changes device 900001 to status 2 and leaves
        // device 900002 alone. An unknown SN changes nothing and raises no error, while an empty
        // SN is rejected.
        clean.doCleanBusinessData(chip("CKMSTESTDEV1"));
        clean.doCleanBusinessData(chip("ckmstest-unknown"));
        assertEquals("ckmstestdev1|2", row("SELECT c_sn, n_status FROM t_device WHERE n_id = 900001"));
        assertEquals("ckmstestdev2|1", row("SELECT c_sn, n_status FROM t_device WHERE n_id = 900002"));
        try {
            clean.doCleanBusinessData(chip(""));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("IllegalArgumentException"));
        }
    }

    @Test
    public void statisticsCountsPerApp() throws Exception {
        try (Statement st = db.createStatement()) {
            // Traced counts for app1: two entities (e1, e2), and three of the four wrap keys
            // belong to its cell groups 900001 and 900002. Group ckmstest-g1 has two group-key
            // rows, giving 2|3|1|2.
            st.execute("INSERT INTO ckms.t_cellgroup VALUES (900001, 'ckmstest-app1', 0, 0, 0, 900001, 'e1'),"
                    + " (900002, 'ckmstest-app1', 0, 0, 0, 900002, 'e2'), (900003, 'ckmstest-app2', 0, 0, 0, 900003, 'e3')");
            st.execute("INSERT INTO ckms.t_wrapkey VALUES (900001, 900001, 0, 0), (900002, 900001, 1, 0), (900003, 900002, 0, 0),"
                    + " (900004, 900003, 0, 0)");
            // one group with both entities of app1
            st.execute("INSERT INTO ckms.t_cellgroup_partygroup (c_partygroup_id, n_cellgroup_id, n_add_time, c_add_dev_id)"
                    + " VALUES ('ckmstest-g1', 900001, 0, 'd'), ('ckmstest-g1', 900002, 0, 'd')");
            st.execute("INSERT INTO ckms.t_pgk_data VALUES (900001, 'ckmstest-g1', 0, 'k0'), (900002, 'ckmstest-g1', 1, 'k1')");
        }
        Map<String, String> counts = new HashMap<>();
        // The statistics cover every app in the database, so the test reads only its own app ids.
        for (StatisticsInfo info : DefaultServiceRefer.getServiceRefer(IStatisticsProvider.class).statistics()) {
            counts.put(info.getAppId(), info.getEntityNum() + "|" + info.getWrapKeyNum() + "|" + info.getGroupNum() + "|" + info.getGroupKeyNum());
        }
        assertEquals("2|3|1|2", counts.get("ckmstest-app1"));
        // app2 has no group, and its null group counts print as "null".
        assertEquals("1|1|null|null", counts.get("ckmstest-app2"));
    }

    @Test
    public void startRegistersReadSlave() {
        // Reads the private slaves list of the DynamicDataSource bean in the first Spring context.
        // This works only because CkmsSupport.start runs Starter inside this JVM.
        @SuppressWarnings("unchecked")
        List<DataSource> slaves = (List<DataSource>) ReflectionTestUtils.getField(
                SpringPlugin.contexts().get(0).getBean(DynamicDataSource.class), "slaves");
        assertEquals(1, slaves.size());
        assertEquals("jdbc:mariadb://127.0.0.1:3306/ckms", ((ComboPooledDataSource) slaves.get(0)).getJdbcUrl());
    }

    /**
     * The arguments are chip number, SN, backup-key SN and kek id. The two structs carry "kek-"
     * and "bkek-" plus the chip number as info, which is what the stored backup data is checked
     * against.
     */
    private static BackupData data(String chipNo, String sn, String bKeySn, String kekId) {
        return new BackupData(chipNo, sn, bKeySn, kekId, struct("kek-" + chipNo), struct("bkek-" + chipNo));
    }

    /**
     * Fixed values that appear verbatim in the expected backup data JSON.
     */
    private static SourceDataStruct struct(String info) {
        SourceDataStruct s = new SourceDataStruct();
        s.setVer("1");
        s.setsD("s");
        s.setsAlg("2");
        s.setsKeyID("k");
        s.setInfo(info);
        return s;
    }

    /**
     * Only the SM2 signing SN is set, since that is the field the clean call matches against
     * device SNs.
     */
    private static ChipInfo chip(String sm2SignSn) {
        ChipInfo chip = new ChipInfo();
        chip.setSm2SignSn(sm2SignSn);
        return chip;
    }

    private static String row(String sql) throws Exception {
        // Table names after " FROM " or ", " get the ckms schema prefix; tables written in any
        // other way stay unqualified. The query must return at least one row; null columns print
        // as "null".
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql.replace(" FROM t_", " FROM ckms.t_").replace(", t_", ", ckms.t_"))) {
            assertTrue(rs.next());
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            return row.toString();
        }
    }
}
