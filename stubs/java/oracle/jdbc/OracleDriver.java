// Stand-in for Oracle's JDBC driver (test class path only): takes jdbc:oracle:thin:@host:port:sid and hands the
// connection to PostgreSQL's driver as jdbc:postgresql://host:port/sid, on the server of stubs/oracle-xe.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] hostPortSid = url.substring(PREFIX.length()).split(":");
        return new org.postgresql.Driver().connect("jdbc:postgresql://" + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2], info);
    }

    public boolean acceptsURL(String url) {
        // Only the host:port:sid form with exactly three parts is accepted here; Oracle's driver
        // also takes forms such as @//host:port/service.
        return url != null && url.startsWith(PREFIX) && url.substring(PREFIX.length()).split(":").length == 3;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
