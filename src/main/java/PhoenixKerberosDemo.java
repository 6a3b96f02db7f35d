/*
 * Runs a one-shot smoke test against Phoenix through the JDBC URL given as the only argument. It
 * loads the driver, connects, creates table TEST, upserts two rows and commits, prints the rows,
 * then drops the table. Any SQLException is caught once and printed with a checklist. The run then
 * still reaches its final message.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PhoenixKerberosDemo {

    public static void main(String[] args) {

        // A single command-line argument is expected: The fully formed JDBC URL.
        if (args.length != 1) {
            System.err.println("ERROR: Invalid number of arguments.");
            System.err.println("Usage: java PhoenixKerberosDemo \"<full_jdbc_url>\"");
            System.err.println("Example: \"jdbc:phoenix:zk1,zk2:2181:/hbase:user@REALM.COM:/path/to/user.keytab\"");
            // Exits with status 1 before any output about connecting, so a wrong argument count
            // never reaches the driver.
            System.exit(1);
        }

        String jdbcUrl = args[0];

        System.out.println("Attempting to connect to Phoenix...");
        System.out.println("Using JDBC URL: " + jdbcUrl);

        try {
            // Explicitly load the Phoenix JDBC driver.
            Class.forName("org.apache.phoenix.jdbc.PhoenixDriver");
        } catch (ClassNotFoundException e) {
            System.err.println("FATAL ERROR: Phoenix JDBC driver not found in the classpath.");
            e.printStackTrace();
            System.exit(1);
        }

        // Try-with-resources closes the statement and then the connection, also when an SQL step
        // throws, before the catch block runs.
        try (Connection con = DriverManager.getConnection(jdbcUrl);
             Statement stmt = con.createStatement()) {

            System.out.println("Connection established successfully.");

            String tableName = "TEST";
            
            // Create the table if it doesn't exist
            System.out.println("Creating table '" + tableName + "'...");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + tableName + " (mykey INTEGER NOT NULL PRIMARY KEY, mycolumn VARCHAR)");
            // Each group of changes is committed before the next step, so the query sees the
            // upserted rows.
            con.commit();

            // Upsert some data
            System.out.println("Upserting data...");
            // UPSERT inserts or overwrites by primary key, so rerunning against a leftover table
            // still yields just keys 1 and 2.
            stmt.executeUpdate("UPSERT INTO " + tableName + " VALUES (1, 'Hello')");
            stmt.executeUpdate("UPSERT INTO " + tableName + " VALUES (2, 'World-Kerberos!')");
            con.commit();
            System.out.println("Data upserted successfully.");

            // Query for the data
            String sql = "SELECT * FROM " + tableName;
            System.out.println("Querying for results with: " + sql);
            try (PreparedStatement statement = con.prepareStatement(sql);
                 ResultSet rset = statement.executeQuery()) {

                System.out.println("Query results:");
                while (rset.next()) {
                    // Prints one line per row, for example "1 -> Hello".
                    System.out.println(rset.getInt("mykey") + " -> " + rset.getString("mycolumn"));
                }
            }
            
            // Clean up the test table
            System.out.println("Cleaning up the test table...");
            // If an earlier step throws, this drop is skipped and TEST remains; CREATE IF NOT
            // EXISTS lets the next run reuse it.
            stmt.executeUpdate("DROP TABLE IF EXISTS " + tableName);
            con.commit();

        } catch (SQLException e) {
            System.err.println("\n--- FAILED TO EXECUTE DATABASE OPERATION ---");
            System.err.println("Please check the following:");
            System.err.println("1. The JDBC URL is correct (format, principal, keytab path).");
            System.err.println("2. Network connectivity to ZooKeeper and HBase.");
            System.err.println("3. The keytab file exists and has correct read permissions.");
            System.err.println("4. The principal has sufficient permissions on HBase tables and namespaces.");
            e.printStackTrace();
        }

        // Printed both on success and after a caught SQLException, and the exit status stays 0 in
        // both cases.
        System.out.println("\nExecution finished.");
    }
}
