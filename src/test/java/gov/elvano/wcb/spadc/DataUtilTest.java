/*
 * Exercises DataUtil against a database: each test works in a temporary copy of the working
 * directory set as SPADC home, writes a comma-separated data file named after the table, and
 * checks the status strings returned by connection testing, loading, row counting and truncation.
 */
package gov.elvano.wcb.spadc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs in spadc/ against stubs/oracle-xe, with stubs/bin first on PATH (see the pom's surefire settings).
public class DataUtilTest {

    static final String TABLE = "IIF3_ILEC_TARIFF";
    /**
     * Two valid rows; the second has a quoted field with a comma inside, which must stay one field
     * for both rows to be counted.
     */
    static final String GOOD_ROWS = "100.5,2015,DS1,Tariff,0.1,Y\n200,2016,\"DS3, Ethernet\",Contract,0.2,N\n";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    DataUtil dataUtil;

    @Before
    public void setUp() throws Exception {
        // The copy puts files the tests write into the temporary folder, which the rule deletes
        // after each test.
        FileUtils.copyDirectory(new File("."), home.getRoot());
        dataUtil = new DataUtil();
        dataUtil.setSpadcHome(home.getRoot().getPath());
    }

    void writeData(String rows) throws Exception {
        FileUtils.writeStringToFile(new File(dataUtil.getSpadcHome(), TABLE + ".txt"), rows, "UTF-8");
    }

    @Test
    public void testConnection() {
        assertEquals("Connection to Oracle Express Verified", dataUtil.testConnection());
        // A wrong password yields an error message rather than an exception.
        dataUtil.setPassword("wrong");
        assertTrue(dataUtil.testConnection().startsWith("Error connection to Oracle Express Database : "));
    }

    @Test
    public void loadAllData() throws Exception {
        dataUtil.createTables();
        writeData(GOOD_ROWS);
        String msg = dataUtil.loadAllData();
        assertTrue(msg, msg.contains("Data load completed for Table : " + TABLE));
        assertTrue(msg, msg.contains("Total records added to table " + TABLE + " : 2"));
        // The message ends with a per-table line of the form table, colon, count.
        assertTrue(msg, msg.endsWith("\n" + TABLE + " : 2"));

        // A third row with a non-numeric year makes the load fail, yet the reported count is still
        // 2.
        writeData(GOOD_ROWS + "5,not a year,DS1,Tariff,0,Y\n");
        msg = dataUtil.loadAllData();
        assertTrue(msg, msg.contains("Upload failed for table " + TABLE));
        assertTrue(msg, msg.contains("Total records added to table " + TABLE + " : 2"));

        new File(dataUtil.getSpadcHome(), TABLE + ".txt").delete();
        // With the data file gone, the message reports it as not found.
        assertTrue(dataUtil.loadAllData().contains("not found"));

        FileUtils.writeStringToFile(new File(dataUtil.getSpadcHome(), "SPADC_FILER_ID_INFO.txt"), "1\n", "UTF-8");
        // A one-field file for this table makes loadData return only the failure line.
        assertEquals("Upload failed for table SPADC_FILER_ID_INFO", dataUtil.loadData("SPADC_FILER_ID_INFO"));
    }

    @Test
    public void truncateTables() throws Exception {
        writeData(GOOD_ROWS);
        dataUtil.loadData(TABLE);
        dataUtil.truncateTables();
        // truncateTables and then truncateTablesOld each leave the table empty, so the count
        // message reads 0.
        assertEquals("Total records added to table " + TABLE + " : 0", dataUtil.getRowCountForTable(TABLE));

        dataUtil.loadData(TABLE);
        dataUtil.truncateTablesOld();
        assertEquals("Total records added to table " + TABLE + " : 0", dataUtil.getRowCountForTable(TABLE));
    }
}
