/*
 * Starts one BIRT report engine for the whole class. Two tests render shipped designs to HTML
 * against H2 databases that are loaded from SQL scripts on each run and served over TCP, then look
 * for rows from the matching database. A third test calls each data source handler's beforeOpen on
 * a proxy that records each property set, with the app server vendor property set, and compares
 * the recorded ODA properties. System properties are set only inside try blocks and cleared in
 * finally.
 */
package talnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataSourceEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSourceInstance;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataSourceEventHandlersTest {

    /**
     * Shared by every test: created once in startEngine() and destroyed in stopEngine().
     */
    private static IReportEngine engine;

    @BeforeClass
    public static void startEngine() throws Exception {
        EngineConfig config = new EngineConfig();
        // The platform has to be started before createFactoryObject can find the engine factory.
        Platform.startup(config);
        IReportEngineFactory factory = (IReportEngineFactory) Platform
                .createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
        engine = factory.createReportEngine(config);
    }

    @AfterClass
    public static void stopEngine() {
        // The engine is destroyed before the platform it runs on is shut down.
        engine.destroy();
        Platform.shutdown();
    }

    /** Runs a shipped design offline against the example databases, served by an H2 TCP server on localhost. */
    private static String runOffline(String design) throws Exception {
        // Port 9092 is H2's default TCP port, which the localhost URLs with no port connect to;
        // "-ifNotExists" lets a remote connection create the database files under ./target/h2.
        // Each run starts and stops its own server.
        Server server = Server.createTcpServer("-tcpPort", "9092", "-ifNotExists").start();
        // Set only while this design runs and cleared in the finally block, together with stopping
        // the server.
        System.setProperty("curam.birt.offline", "true");
        try {
            // Both scripts run before every render, into the same files that the shipped
            // connection settings point at.
            RunScript.execute("jdbc:h2:tcp://localhost/file:./target/h2/appdb", "appuser", "apppass",
                    "src/main/sql/appdb.sql", StandardCharsets.UTF_8, false);
            RunScript.execute("jdbc:h2:tcp://localhost/file:./target/h2/datamart", "dmuser", "dmpass",
                    "src/main/sql/datamart.sql", StandardCharsets.UTF_8, false);
            IRunAndRenderTask task = engine.createRunAndRenderTask(
                    engine.openReportDesign("src/main/webapp/reports/" + design));
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            HTMLRenderOption options = new HTMLRenderOption();
            options.setOutputFormat("html");
            options.setOutputStream(html);
            task.setRenderOption(options);
            task.run();
            // Checked before close(), while the task still holds the errors from the run; an empty
            // list means the engine reported no errors.
            assertEquals(Collections.emptyList(), task.getErrors());
            task.close();
            // The HTML was written to an in-memory buffer and is decoded as UTF-8 here.
            return html.toString("UTF-8");
        } finally {
            System.clearProperty("curam.birt.offline");
            server.stop();
        }
    }

    @Test
    public void mainDatabaseReportShowsTheMainDatabaseRows() throws Exception {
        String html = runOffline("core/Cases.rptdesign");
        assertTrue(html.contains("Benefit claim Boris"));
        assertTrue(html.contains("CLOSED"));
    }

    @Test
    public void dataMartReportShowsTheDataMartRows() throws Exception {
        String html = runOffline("datamart/CasesByMonth.rptdesign");
        assertTrue(html.contains("2026-11"));
        assertTrue(html.contains("52"));
        // The main database's case text must not appear, which shows the data mart report did not
        // read from the main database.
        assertFalse(html.contains("Benefit claim"));
    }

    /**
     * The fake stores each call's first two arguments as a key and value, so the map ends up
     * holding every property that beforeOpen set; the report context passed is null.
     */
    private static Map<String, Object> beforeOpen(DataSourceEventAdapter handler) throws Exception {
        Map<String, Object> set = new HashMap<String, Object>();
        handler.beforeOpen(Fake.of(IDataSourceInstance.class, (name, args) -> set.put((String) args[0], args[1])), null);
        return set;
    }

    @Test
    public void inAnApplicationServerTheHandlersSetTheirJNDIName() throws Exception {
        // Sets an application server vendor so that each handler also sets a JNDI name.
        System.setProperty("curam.environment.as.vendor", "IBM");
        try {
            // Map.of gives an immutable map, so it is copied into a HashMap; that lets the JNDI
            // name be replaced for the second handler.
            Map<String, Object> expected = new HashMap<String, Object>(Map.of(
                    "odaDriverClass", "a", "odaURL", "b", "odaUser", "c", "odaPassword", "d",
                    "odaJndiName", "java:comp/env/jdbc/curamdb"));
            assertEquals(expected, beforeOpen(new CuramDataSourceEventHandler()));
            // The two handlers differ only in the JNDI name, jdbc/curamdb against jdbc/curamdm.
            expected.put("odaJndiName", "java:comp/env/jdbc/curamdm");
            assertEquals(expected, beforeOpen(new CuramDMDataSourceEventHandler()));
        } finally {
            System.clearProperty("curam.environment.as.vendor");
        }
    }
}
