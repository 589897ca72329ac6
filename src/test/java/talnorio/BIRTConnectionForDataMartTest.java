/*
 * Checks that the data mart instance reads its own dm.* settings and JNDI name. It also checks
 * that, on one thread, initialising the main and data mart instances in either order leaves each
 * with its own settings. Both of those orders run on fresh threads, so the per-thread instances
 * they use start uninitialised.
 */
package talnorio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BIRTConnectionForDataMartTest {

    /**
     * The expected URLs differ only in database file and schema, so a swapped instance fails these
     * comparisons.
     */
    private static final String kDataMartURL = "jdbc:h2:tcp://localhost/file:./target/h2/datamart;schema=dmuser;FILE_LOCK=SOCKET";
    private static final String kMainURL = "jdbc:h2:tcp://localhost/file:./target/h2/appdb;schema=appuser;FILE_LOCK=SOCKET";

    @Test
    public void initReadsTheDataMartSettings() {
        BIRTConnectionForDB dm = BIRTConnectionForDataMart.getBIRTConnectionDetails();
        dm.init();
        assertEquals("org.h2.Driver", dm.getDriverClass());
        assertEquals(kDataMartURL, dm.getURL());
        assertEquals("dmuser", dm.getUser());
        assertEquals("java:comp/env/jdbc/curamdm", dm.getCuramDBJNDIFull());
    }

    /**
     * A new thread gets new ThreadLocal values from initialValue(), so instances set up by earlier
     * tests on the JUnit thread do not affect the check.
     */
    private static void onNewThread(Runnable job) throws Exception {
        // A one-element array, because the lambda can only capture an effectively final local.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try { job.run(); } catch (Throwable t) { failure[0] = t; }
        });
        thread.start();
        // join() makes the worker's write to failure[0] visible here before it is read.
        thread.join();
        // An AssertionError is rethrown as it is, so JUnit reports a failed assertion rather than
        // an error; any other throwable is wrapped.
        if (failure[0] instanceof AssertionError) { throw (AssertionError) failure[0]; }
        if (failure[0] != null) { throw new Exception(failure[0]); }
    }

    private static void assertBothKeepTheirOwnSettings() {
        BIRTConnectionForDB db = BIRTConnectionForDB.getBIRTConnectionDetails();
        BIRTConnectionForDB dm = BIRTConnectionForDataMart.getBIRTConnectionDetails();
        assertEquals(kMainURL, db.getURL());
        assertEquals("appuser", db.getUser());
        assertEquals("java:comp/env/jdbc/curamdb", db.getCuramDBJNDIFull());
        assertEquals(kDataMartURL, dm.getURL());
        assertEquals("dmuser", dm.getUser());
        assertEquals("java:comp/env/jdbc/curamdm", dm.getCuramDBJNDIFull());
    }

    @Test
    public void bothInstancesOnOneThreadKeepTheirOwnSettingsInEitherOrder() throws Exception {
        // Data mart first: its init() must put the main instance back, or the main getter would
        // return the data mart object.
        onNewThread(() -> {
            BIRTConnectionForDataMart.getBIRTConnectionDetails().init();
            BIRTConnectionForDB.getBIRTConnectionDetails().init();
            assertBothKeepTheirOwnSettings();
        });
        // Main database first: the later data mart init() must not replace or change the main
        // instance.
        onNewThread(() -> {
            BIRTConnectionForDB.getBIRTConnectionDetails().init();
            BIRTConnectionForDataMart.getBIRTConnectionDetails().init();
            assertBothKeepTheirOwnSettings();
        });
    }
}
