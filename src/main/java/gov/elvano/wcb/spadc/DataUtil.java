/*
 * Loads data files into an Oracle database for a list of tables through two channels: JDBC
 * connections for truncating, counting and connection tests, and sqlplus or sqlldr processes run
 * in the spadc.home directory for scripts and bulk loads. Connection settings are read from
 * spadc.properties when the object is built and held in fields that the setters can change later.
 * loadAllData ties the steps together: it clears old .log and .bad files, truncates the tables,
 * then for each table in the load sequence truncates, loads and counts, and ends by returning the
 * quality check log. Most methods report outcomes as message strings rather than throwing.
 */
package gov.elvano.wcb.spadc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataUtil {

    public final static Logger logger = Logger.getLogger(DataUtil.class);
    /**
     * Used by getDbString when dbString is blank; it has the same user/password@host:port/sid
     * shape that the constructor builds.
     */
    public final static String DEFAULT_DB_STRING = "spadc/spadc@localhost:1521/XE";
    private String user;
    private String password;
    private String dbString;
    /**
     * Holds the settings read in the constructor; the fields below copy values out of it, so later
     * setter calls do not change it.
     */
    private Properties properties = new Properties();
    private String servername;
    private String port;
    private String spadcHome;
    private String sid;

    /**
     * Loads spadc.properties from the working directory first and fills the connection fields from
     * its keys; a missing key leaves its field null. Throws IOException when the fallback load
     * also fails.
     */
    public DataUtil() throws IOException {
        try {
            properties.load(FileUtils.openInputStream(new File("spadc.properties")));
        } catch (IOException e) {
            properties.load(FileUtils.openInputStream(new File(this.spadcHome + "spadc.properties")));
        }
        this.user = properties.getProperty("spadc.username");
        this.password = properties.getProperty("spadc.password");
        this.servername = properties.getProperty("oracle.express.servername");
        this.port = properties.getProperty("oracle.express.port");
        spadcHome = properties.getProperty("spadc.home");
        sid = properties.getProperty("spadc.sid");
        // Connection string for sqlplus and sqlldr: user spadc, password spadc, server localhost,
        // port 1521 and sid XE give spadc/spadc@localhost:1521/XE.
        dbString = user + "/" + password + "@" + servername + ":" + port + "/" + sid;
    }

    /**
     * The leading @ tells sqlplus to run the named script, found relative to spadc.home because
     * that is the process working directory. Returns the executeOracleCommand message, which is
     * empty on success.
     */
    public String truncateTablesOld() {
        String fileName = "@truncate_tables.sql";
        String sqlCmd = "sqlplus";
        String arg1 = getDbString();
        return this.executeOracleCommand(sqlCmd, arg1, fileName, this.getSpadcHome());
    }

    /**
     * Runs generate_qc_file.sql, ignores the command's message, and returns the contents of
     * qc_file.log read from spadc.home.
     */
    public String qualityCheck() {
        String fileName = "@generate_qc_file.sql";
        String sqlCmd = "sqlplus";
        String arg1 = getDbString();
        this.executeOracleCommand(sqlCmd, arg1, fileName, this.getSpadcHome());
        return getQualityCheckLog();
    }

    /**
     * The returned text is fixed and does not reflect whether the script succeeded.
     */
    public String createTables() {
        String fileName = "@SPADC_DATA_CONTAINER.sql";
        String sqlCmd = "sqlplus";
        String arg1 = getDbString();
        this.executeOracleCommand(sqlCmd, arg1, fileName, this.getSpadcHome());
        return "Crate Tables DONE";
    }

    /**
     * Truncates every table from getUploadDataTypes over JDBC in list order and joins the
     * per-table messages, each preceded by a newline.
     */
    public String truncateTables() {
        List<String> list = getUploadDataTypes();
        String msg = "";
        for (String tablename : list) {
            msg = msg + "\n" + truncateTable(tablename);
        }

        return msg;
    }

    /**
     * Opens a new JDBC connection for this one statement; any failure, including a missing driver
     * or an unknown table, is caught and turned into the returned message.
     */
    public String truncateTable(String tableName) {
        System.out.println("truncate table : " + tableName);
        // Table names cannot be bound as statement parameters, so the name goes into the SQL text
        // as given.
        String sql = "truncate table " + tableName;
        String msg;
        Connection connection = null;
        try {
            // Thin-driver URL in host:port:SID form, e.g. jdbc:oracle:thin:@localhost:1521:XE,
            // with a colon before the SID, unlike the slash in dbString.
            String url = "jdbc:oracle:thin:@" + this.servername + ":" + this.port + ":" + sid;
            System.out.println(url);
            // Registers the Oracle driver for DriverManager; a missing driver jar surfaces as a
            // ClassNotFoundException in the message.
            Class.forName("oracle.jdbc.OracleDriver");
            connection = DriverManager.getConnection(url, user, password);
            if (!connection.isClosed()) {
                System.out.println("Prepare : " + sql);
                PreparedStatement stmt = connection.prepareStatement(sql);
                stmt.executeUpdate();
                msg = "All rows deleted from table " + tableName;
                connection.close();
            } else {
                msg = "Connection Failed";
            }


        } catch (Exception ex) {
            msg = "Truncate Table : " + sql + " : " + ex;
        } finally {
            // Runs on every path, so the connection is closed even when the statement throws;
            // closing an already closed JDBC connection has no effect.
            closeConnection(connection);
        }
        System.out.println(msg);
        return msg;
    }

    public String getRowCountForTable(String tableName) {
        System.out.println("Row Count for table : " + tableName);
        String sql = "select count(*) from " + tableName;
        String msg;
        Connection connection = null;
        try {
            String url = "jdbc:oracle:thin:@" + this.servername + ":" + this.port + ":" + sid;
            System.out.println(url);
            Class.forName("oracle.jdbc.OracleDriver");
            connection = DriverManager.getConnection(url, user, password);
            if (!connection.isClosed()) {
                System.out.println("Prepare : " + sql);
                PreparedStatement stmt = connection.prepareStatement(sql);
                ResultSet result = stmt.executeQuery();
                int count = 0;
                // count(*) yields a single row; the loop keeps the last value read and leaves 0 if
                // no row comes back.
                while (result.next()) {
                    count = result.getInt(1);
                }
                msg = "Total records added to table " + tableName + " : " + count;
                connection.close();
            } else {
                msg = "Connection Failed";
            }


        } catch (Exception ex) {
            msg = "Row count for Table : " + sql + " : " + ex;
        } finally {
            closeConnection(connection);
        }
        return msg;
    }

    public String loadDataForTable(String tableName, String dataFilePath) {
        System.out.println("Load data for table : " + tableName + " from " + dataFilePath);
        String sql = "load data  infile 'IIF3_ILEC_TARIFF.txt' badfile 'IIF3_ILEC_TARIFF.bad' into table IIF3_ILEC_TARIFF fields terminated by \",\" optionally enclosed by '\"' trailing nullcols (  EXPENDITURES,EXP_YEAR,SERVICE_TYPE,AGREEMENT_TYPE,AVG_DISCOUNT_PPBC,FIVE_OR_MORE )";
        System.out.println("sql " + sql);
        String msg;
        Connection connection = null;
        try {
            String url = "jdbc:oracle:thin:@" + this.servername + ":" + this.port + ":" + sid;
            System.out.println(url);
            Class.forName("oracle.jdbc.OracleDriver");
            connection = DriverManager.getConnection(url, user, password);
            if (!connection.isClosed()) {
                System.out.println("Prepare : " + sql);
                PreparedStatement stmt = connection.prepareStatement(sql);
                int i = stmt.executeUpdate(sql);
                msg = "Total records added to table " + tableName + " : " + i;
                connection.close();
            } else {
                msg = "Connection Failed";
            }


        } catch (Exception ex) {
            msg = "Row count for Table : " + sql + " : " + ex;
        } finally {
            closeConnection(connection);
        }
        return msg;
    }

    /**
     * Bulk loads one table with sqlldr, passing control=<dataType> so sqlldr uses that control
     * file in spadc.home. Requires <dataType>.txt there: for IIF3_ILEC_TARIFF it checks
     * IIF3_ILEC_TARIFF.txt first and IIF3_ILEC_TARIFF.bad afterwards.
     */
    public String loadData(String dataType) {
        String msg = "";
        File txtFile = new File(this.spadcHome, dataType + ".txt");
        if (txtFile.exists()) {
            String fileName = "control=" + dataType;
            String sqlCmd = "sqlldr";
            String arg1 = getDbString();
            msg = this.executeOracleCommand(sqlCmd, arg1, fileName, this.getSpadcHome());
            File badFile = new File(this.spadcHome, dataType + ".bad");
            // A .bad file means sqlldr rejected rows, and a non-empty msg means a non-zero exit or
            // a launch error; either counts as failure. A .bad file left from an earlier run also
            // counts, which is why loadAllData deletes them first.
            if (badFile.exists() || !msg.isEmpty()) {
                msg = "Upload failed for table " + dataType;
            } else {
                msg = "Data load completed for Table : " + dataType;
            }
        } else {
            msg = "Data File " + txtFile.getAbsolutePath() + " for " + dataType + "  not found.\n";
        }
        return msg;
    }

    /**
     * Old .log and .bad files are deleted first so that the .bad check in loadData and the quality
     * log reflect only this run.
     */
    public String loadAllData() {
        deleteLogFiles();
        String msg = "";
        try {
            msg = msg + "\n" + truncateTables();
            List<String> dataTypes = getUploadDataTypes();
            for (String data : dataTypes) {
                System.out.println("++++++++++Now processing Table : " + data);
                msg = msg + "\n\n" + truncateTable(data);
                msg = msg + "\n" + loadData(data);
                msg = msg + "\n" + getRowCountForTable(data);
            }
            // Produces qc_file.log in spadc.home, which the next line reads back into the message.
            qualityCheck();
            msg = msg + "\n" + getQualityCheckLog();
        } catch (Exception ex) {
            // An exception here replaces the whole accumulated message with the error text.
            msg = "Error" + ex;
            System.out.println(ex);
        }
        return msg;
    }

    /**
     * Each line is preceded by a newline; a missing file yields an empty string after the
     * FileNotFoundException is logged.
     */
    public String getQualityCheckLog() {
        String msg = "";
        try {
            Scanner ss = new Scanner(new File(this.spadcHome, "qc_file.log"));

            while (ss.hasNextLine()) {
                String line = ss.nextLine();
                msg = msg + "\n" + line;
            }
            ss.close();
        } catch (FileNotFoundException ex) {
            java.util.logging.Logger.getLogger(DataUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return msg;
    }

    /**
     * Deletes files ending in .log or .bad directly inside spadc.home, not in subdirectories;
     * deleteQuietly ignores deletion errors, and nothing happens if the directory is missing.
     */
    public void deleteLogFiles() {
        File file = new File(this.spadcHome);
        if (file.exists()) {
            String[] extn = new String[]{"log", "bad"};
            Collection<File> coll = FileUtils.listFiles(file, extn, false);
            for (File f : coll) {
                System.out.println("deleting : " + f.getAbsolutePath());
                FileUtils.deleteQuietly(f);
            }
        }
    }

    /**
     * Starts sqlCmd with arg1 and arg2 as its only arguments in directory sqlPath and waits for it
     * to finish. Returns an empty string on exit value 0, otherwise a newline-prefixed line with
     * the command and exit value, or the exception text if the process could not start; loadData
     * treats any non-empty result as failure.
     */
    public String executeOracleCommand(String sqlCmd, String arg1, String arg2, String sqlPath) {
        // arg1 carries the connection string with the password, so it is not printed
        System.out.println("\n\nRun " + sqlCmd + " " + arg2 + " " + sqlPath);
        String msg = "";
        try {
            ProcessBuilder pb = new ProcessBuilder(sqlCmd, arg1, arg2);
            Map<String, String> env = pb.environment();
            // The same two arguments are also given to the child process as environment variables
            // VAR1 and VAR2.
            env.put("VAR1", arg1);
            env.put("VAR2", arg2);
            pb.directory(new File(sqlPath));
            // Merges stderr into stdout, so the error stream carries nothing and all output
            // arrives on the input stream.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            // Both readers are set up and started before waitFor; a child whose output pipe is
            // never read can block once the pipe fills.
            StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
            StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
            // kick them off
            errorGobbler.start();
            outputGobbler.start();
            // any error???
            int exitValue = p.waitFor();
            System.out.println("Done " + sqlCmd + " " + arg2 + " Exit Value " + exitValue);
            if (exitValue != 0) {
                // For example, sqlplus with @x.sql exiting with 1 appends a line reading sqlplus
                // @x.sql Exit Value 1.
                msg = msg + "\n" + sqlCmd + " " + arg2 + " Exit Value " + exitValue;
            }
        } catch (Exception err) {
            logger.error(err);
            System.out.println("Error : " + err);
            msg = msg + "\n" + err;
        }
        return msg;
    }

    /**
     * Closes a possibly null connection and logs any SQLException instead of throwing it, so it
     * can be called from finally blocks.
     */
    private void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ex) {
            logger.error(ex);
        }
    }

    public String getUser() {
        return user;
    }

    /**
     * Changes the JDBC login only; dbString was built in the constructor and is not rebuilt, so
     * sqlplus and sqlldr keep the earlier user.
     */
    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Like setUser, this affects only the JDBC methods, not dbString.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Falls back to DEFAULT_DB_STRING when dbString is null, empty or whitespace only, e.g. after
     * setDbString("").
     */
    public String getDbString() {
        if (StringUtils.isBlank(dbString)) {
            return DEFAULT_DB_STRING;
        }
        return dbString;
    }

    /**
     * Overrides only the sqlplus/sqlldr connection string; the JDBC methods build their URL and
     * login from servername, port, sid, user and password.
     */
    public void setDbString(String dbString) {
        this.dbString = dbString;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Reads table names, one per trimmed line, from Data_Load_Sequence.txt in the working
     * directory, and the file order becomes the load order. A blank line yields an empty name, and
     * a missing file falls back to dataTypes.
     */
    public List<String> getUploadDataTypes() {
        List<String> list = new ArrayList<>();
        try {
            Scanner s = new Scanner(new File("Data_Load_Sequence.txt"));

            while (s.hasNextLine()) {
                String line = s.nextLine();
                list.add(line.trim());
            }
            s.close();
        } catch (FileNotFoundException ex) {
            logger.error("Data Load text not found " + ex);
            list = dataTypes();
        }
        return list;
    }

    /**
     * Built-in table list used when a sequence file is missing; Arrays.asList returns a fixed-size
     * list, so callers cannot add or remove entries.
     */
    public List<String> dataTypes() {
        String[] list = new String[]{"IIA11_CP_INFO_RFP_PART1",
                "IIA12_CP_ID_PURC_PART2",
                "IIA12_CP_PRICE_CE_PART1",
                "IIA13_CP_BILLING_ADJ",
                "IIA14_CP_BILLING_DESC",
                "IIA17_CP_PCT_REV_GEN",
                "IIA1_CP_AFFILIATED_COM",
                "IIA2_CP_FAC_ADDL_INFO",
                "IIA3_CP_LOCATION_CNT",
                "IIA4_CP_LOCATION_DATA",
                "IIA7_CP_COLOC_WIRE",
                "IIA9_CP_HQ_AC",
                "IIA9_CP_HQ_ACQ_D",
                "IIA9_CP_HQ_AFF_EF",
                "IIB13_ILEC_NON_TARIFF",
                "IIB1_ILEC_AFFILIATED_COM",
                "IIB2_ILEC_LOCATION_CNT",
                "IIB3_ILEC_LOCATION_DATA",
                "IIB4_ILEC_PRICE_CE_PART1",
                "IIB4_ILEC_PURC_ID_PART2",
                "IIB5_ILEC_BILLING_ADJ",
                "IIB6_ILEC_BILLING_DESC",
                "IIB7_ILEC_COLOC_WIRE",
                "IIE15_MW_NON_TARIFF",
                "IIE1_MW_SITES_CNT",
                "IIE2_MW_LOCATION_DATA",
                "IIF14_PURC_NON_TARIFF",
                "IIF1_PURC_NATURE_BUS",
                "SPADC_FILER_ID_INFO",
                "IIA15_SALES_REV_CDBS",
                "IIA16_SALES_REV_PDBS",
                "IIB10_SALES_REV_OMT",
                "IIB11_CUST_CNT_OMT",
                "IIB8_SALES_REV_CDBS",
                "IIB9_SALES_REV_PDBS",
                "IIE3_TOT_EXP_DS",
                "IIE4_EXP_ILEC_TARIFF",
                "IIE5_EXP_CP_TARIFF",
                "IIE6_EXP_ILEC_CP_NON_TARIFF",
                "IIE7_EXP_PDBS_TARIFF",
                "IIE8_EXP_PDBS_NON_TARIFF",
                "IIF2_EXP_DS",
                "IIF3_ILEC_TARIFF",
                "IIF4_CP_TARIFF",
                "IIF5_EXP_ILEC_CP_NON_TARIFF",
                "IIF6_EXP_PDBS_TARIFF",
                "IIF7_EXP_PDBS_NON_TARIFF",
                "IIB12_ALL_TARIFFS",
                "IIC1_CB_PRICE_LIST",
                "IIE14_TARIFFS_PURC_SRVC",
                "IIF13_TARIFFS_PURC_SRVC"
        };
        return Arrays.asList(list);
    }

    /**
     * Same reading rules as getUploadDataTypes but from Grouped_Data_Load.txt, with the same
     * fallback list.
     */
    public List<String> getCustomLoadOptions() {
        List<String> list = new ArrayList<>();
        try {
            Scanner s = new Scanner(new File("Grouped_Data_Load.txt"));

            while (s.hasNextLine()) {
                String line = s.nextLine();
                list.add(line.trim());
            }
            s.close();
        } catch (FileNotFoundException ex) {
            logger.error("Data Load text not found " + ex);
            list = dataTypes();
        }
        return list;
    }

    public String getSpadcHome() {
        return spadcHome;
    }

    /**
     * Changes where scripts run and where .txt, .bad and log files are looked for; it leaves
     * dbString and the properties unchanged.
     */
    public void setSpadcHome(String spadcHome) {
        this.spadcHome = spadcHome;
    }

    /**
     * Throws when the server name, port, user, password or spadc.home is null, empty or whitespace
     * only.
     */
    public void verifySetting() throws Exception {
        if (StringUtils.isBlank(servername) || StringUtils.isBlank(port) || StringUtils.isBlank(user) || StringUtils.isBlank(password) || StringUtils.isBlank(spadcHome)) {
            throw new Exception("Incomplete Setting");
        }
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Reads the whole file with the platform default charset, resolving a relative path against
     * the working directory; on failure the error message is returned in place of the content.
     */
    public String getTextFileContent(String filename) {
        System.out.println("Reading file : " + filename);
        String msg = "";
        try {
            msg = FileUtils.readFileToString(new File(filename));
        } catch (IOException ex) {
            msg = "Error reading file " + filename + "\n" + ex;
        }
        return msg;
    }

    /**
     * Runs sqlldr for one fixed control file from spadc.home and returns the executeOracleCommand
     * message.
     */
    public String test_script() {
        String fileName = "control=IIA11_CP_INFO_RFP_PART1.ctl";
        String sqlCmd = "sqlldr";
        String arg1 = getDbString();
        return this.executeOracleCommand(sqlCmd, arg1, fileName, this.getSpadcHome());
    }
    
    /**
     * Opens and closes one JDBC connection to check the settings, returning a success text or the
     * exception text instead of throwing.
     */
    public String testConnection(){
        String msg;
        try {
            String url = "jdbc:oracle:thin:@" + this.servername + ":" + this.port + ":" + sid;
            System.out.println(url);
            Class.forName("oracle.jdbc.OracleDriver");
            Connection connection = DriverManager.getConnection(url, user, password);
            if (!connection.isClosed()) {
                msg = "Connection to Oracle Express Verified";
                connection.close();
            } else {
                msg = "Connection Failed";
            }
            
        } catch (Exception ex) {
            msg = "Error connection to Oracle Express Database : " + ex;
        }
        return msg;
    }
}
