/*
 * Checks a command-line Phoenix demo end to end. One test starts a standalone HBase master on a
 * daemon thread, runs the demo's main in the same JVM with its output captured, and checks the
 * printed rows and the closing line. The other test checks failure messages and exit codes by
 * starting the demo in a separate JVM, and makes one in-process run with a non-Phoenix URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.apache.hadoop.hbase.master.HMaster;
import org.junit.Test;

public class PhoenixKerberosDemoTest {

    @Test
    public void createsUpsertsQueriesAndDropsTable() {
        // The local Phoenix: HBase in standalone mode, without Kerberos.
        Thread hbase = new Thread(() -> HMaster.main(new String[] {
                "-D", "hbase.unsafe.stream.capability.enforce=false",
                "-D", "hbase.master.info.port=-1",
                "-D", "hbase.regionserver.info.port=-1", "start"}));
        // Daemon, so the running HBase master does not keep the test JVM alive after the tests
        // finish.
        hbase.setDaemon(true);
        hbase.start();

        String output = runMain("jdbc:phoenix:localhost:2181:/hbase:user@EXAMPLE.COM:/path/to/user.keytab");
        assertTrue(output, output.contains("1 -> Hello\n2 -> World-Kerberos!\n"));
        assertTrue(output, output.endsWith("Execution finished.\n"));
    }

    @Test
    public void errorPaths() throws Exception {
        assertExitsWithOne("Usage: java PhoenixKerberosDemo");
        assertExitsWithOne("FATAL ERROR: Phoenix JDBC driver not found", "jdbc:phoenix:localhost");

        String output = runMain("jdbc:none:localhost");
        assertTrue(output, output.contains("--- FAILED TO EXECUTE DATABASE OPERATION ---"));
    }

    private static String runMain(String url) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        // Stderr shares the capturing stream, so error text lands in the returned string in the
        // order it was printed.
        System.setErr(System.out);
        try {
            PhoenixKerberosDemo.main(new String[] {url});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return captured.toString();
    }

    // In a child process, since the program calls System.exit; its classpath holds no Phoenix.
    private static void assertExitsWithOne(String expected, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "PhoenixKerberosDemo"));
        command.addAll(Arrays.asList(args));
        Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter makes next() return the child's whole output as one token.
        String output = new Scanner(child.getInputStream()).useDelimiter("\\A").next();
        // The output is the assertion message, so a failure shows what the child printed.
        assertEquals(output, 1, child.waitFor());
        assertTrue(output, output.contains(expected));
    }
}
