/*
 * Tests BIRTConnectionForDB in three ways. The first initialises it from the shipped settings. The
 * second sets its fields directly and builds the driver class and URL for each database type. The
 * third detects the container from JVM system properties. Each test that sets a system property
 * clears it in a finally block, so later tests and other test classes start without it.
 */
package talnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BIRTConnectionForDBTest {

    @Test
    public void initBuildsTheH2ConnectionFromTheShippedSettings() {
        // The static getter returns this thread's instance, and the last assertion checks that
        // init() keeps that same instance in place.
        BIRTConnectionForDB db = BIRTConnectionForDB.getBIRTConnectionDetails();
        db.init();
        assertEquals("org.h2.Driver", db.getDriverClass());
        assertEquals("jdbc:h2:tcp://localhost/file:./target/h2/appdb;schema=appuser;FILE_LOCK=SOCKET", db.getURL());
        assertEquals("appuser", db.getUser());
        assertEquals("apppass", db.getPassword());
        // Debug output shows the password only as "***".
        assertTrue(db.getDebugInfo().contains("getDBPassword=***"));
        assertSame(db, BIRTConnectionForDB.getBIRTConnectionDetails());
    }

    /**
     * Skips the properties file: the fields are set by hand and then buildURLAndContainerInfo()
     * derives the driver and URL from them.
     */
    private static BIRTConnectionForDB build(String dbType) {
        BIRTConnectionForDB db = new BIRTConnectionForDB("");
        db.dbType = dbType;
        db.server = "dbhost";
        db.port = "50000";
        db.dbName = "curam";
        db.userName = "sa";
        db.h2Directory = "/h2";
        db.buildURLAndContainerInfo();
        return db;
    }

    @Test
    public void driverAndURLFollowTheDatabaseType() {
        for (String type : new String[] {"db2", "zos"}) {
            assertEquals("com.ibm.db2.jcc.DB2Driver", build(type).getDriverClass());
            assertEquals("jdbc:db2://dbhost:50000/curam", build(type).getURL());
        }
        // An empty type is treated like "ora" and gets the Oracle thin URL, server:port:name.
        for (String type : new String[] {"ora", ""}) {
            assertEquals("oracle.jdbc.OracleDriver", build(type).getDriverClass());
            assertEquals("jdbc:oracle:thin:@dbhost:50000:curam", build(type).getURL());
        }
        assertEquals("org.h2.Driver", build("h2").getDriverClass());
        // The H2 URL uses the H2 directory plus the database name ("/h2" and "curam" give
        // "/h2/curam") and the user name as the schema; the port is not used.
        assertEquals("jdbc:h2:tcp://dbhost/file:/h2/curam;schema=sa;FILE_LOCK=SOCKET", build("h2").getURL());
        // For an unrecognised type, both the driver class and the URL are left empty.
        assertEquals("", build("mysql").getDriverClass());
        assertEquals("", build("mysql").getURL());
    }

    /**
     * Sets the property only for a single check on a freshly built instance, then clears it even
     * if that check throws.
     */
    private static boolean inAppServerWith(String property, String value) {
        System.setProperty(property, value);
        try {
            return build("h2").isRunningInAppServerFromProperty();
        } finally {
            System.clearProperty(property);
        }
    }

    @Test
    public void containerIsDetectedFromSystemProperties() {
        BIRTConnectionForDB db = build("h2");
        // This relies on neither catalina.home nor any of the app-server properties being set in
        // the JVM that runs the tests.
        assertFalse(db.isRunningInTomCat());
        assertFalse(db.isRunningInAppServerFromProperty());
        // The property only has to exist: an empty value still counts as Tomcat.
        System.setProperty("catalina.home", "");
        try {
            assertTrue(db.isRunningInTomCat());
        } finally {
            System.clearProperty("catalina.home");
        }
        // The vendor values "ibm" and "WLP" both count as an application server, but "Tomcat" does
        // not.
        assertTrue(inAppServerWith("curam.environment.as.vendor", "ibm"));
        assertTrue(inAppServerWith("curam.environment.as.vendor", "WLP"));
        assertFalse(inAppServerWith("curam.environment.as.vendor", "Tomcat"));
        // Each of these three properties is enough on its own.
        assertTrue(inAppServerWith("was.repository.root", "/was"));
        assertTrue(inAppServerWith("weblogic.Name", "server1"));
        assertTrue(inAppServerWith("wlp.install.dir", "/wlp"));
    }
}
