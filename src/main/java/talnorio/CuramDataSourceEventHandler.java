/*
 * Fills in a BIRT data source's connection properties just before it opens, using the calling
 * thread's BIRTConnectionForDB. If the curam.birt.offline system property is present or Tomcat is
 * detected, it initializes the settings and passes driver class, URL, user and password to the
 * data source directly. If an application server is detected, it sets the container JNDI name and
 * overwrites those four direct properties with fixed one-letter values. Both checks run in turn,
 * so when both hold the JNDI settings are the ones left in place.
 */
package talnorio;

import curam.util.type.AccessLevel;
import curam.util.type.AccessLevelType;

import java.io.PrintWriter;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.DataSourceEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSourceInstance;

@AccessLevel(AccessLevelType.EXTERNAL)
public class CuramDataSourceEventHandler extends DataSourceEventAdapter {

    /**
     * False in this class, so turnOnLogging returns null unless this method is overridden.
     */
    @AccessLevel(AccessLevelType.EXTERNAL)
    public boolean getLoggingParameter(IReportContext reportContext) {
        return false;
    }

    @AccessLevel(AccessLevelType.EXTERNAL)
    public PrintWriter turnOnLogging( IReportContext reportContext) {
        PrintWriter printWriter = null;
        boolean loggingParameter = getLoggingParameter(reportContext);
        if ( loggingParameter ) {
          try {
            printWriter = new PrintWriter(System.out, true);
          } catch ( Exception e) {
            e.printStackTrace();
          }
        }
        return printWriter;
    }

    /**
     * No work is needed on close or after open.
     */
    @Override
    public void afterClose(IReportContext context) throws ScriptException { }

    @Override
    public void afterOpen(IDataSourceInstance dataSource,
            IReportContext context) throws ScriptException { }

    @Override
    public void beforeClose(IDataSourceInstance dataSource, IReportContext context) throws ScriptException {
    }

    @AccessLevel(AccessLevelType.EXTERNAL)
    @Override
    public void beforeOpen(IDataSourceInstance iDataSourceInstance, IReportContext reportContext) throws ScriptException {

	    // The instance is per thread, so settings init reads in one report thread are reused only
	    // by later reports on that same thread.
	    BIRTConnectionForDB propertiesClass = BIRTConnectionForDB.getBIRTConnectionDetails();
	    String debugProperty = System.getProperty("curam.birt.offline.debug");
	    PrintWriter printWriter = null;
	    // Created whenever curam.birt.offline.debug is present, whatever its value; it does not
	    // auto-flush, which is why each block flushes after printing.
	    if ( debugProperty != null) { printWriter = new PrintWriter(System.out); }
	    String offline = System.getProperty("curam.birt.offline");
	    if ( printWriter != null) { printWriter.println("\nWorking in offline mode ? "+(offline==null?"No":"Yes")); }

	    // if running offline, we need to update the properties.
	    if ( (offline != null) || propertiesClass.isRunningInTomCat() ) {
                // Only the first full run per instance reads settings; later calls return at once
                // because init checks its initialized flag.
                propertiesClass.init();
                if ( printWriter != null)  {
                    printWriter.print("Reading properties from classpath:" );
                    printWriter.println( "properties are:" + propertiesClass.getDebugInfo());
                    printWriter.flush();
                }

                iDataSourceInstance.setExtensionProperty("odaDriverClass", propertiesClass.getDriverClass());
                iDataSourceInstance.setExtensionProperty("odaURL",            propertiesClass.getURL());
                iDataSourceInstance.setExtensionProperty("odaUser",           propertiesClass.getUser());
                iDataSourceInstance.setExtensionProperty("odaPassword",       propertiesClass.getPassword());
            }
            if ( propertiesClass.isRunningInAppServerFromProperty() ) {
                if ( printWriter != null) {
                    printWriter.println( "DataSource:before open: I am in an application server \n");
                    printWriter.flush();
                    propertiesClass.init();
                    printWriter.println( "properties are:" + propertiesClass.getDebugInfo());
                    printWriter.println( "setting odaJndiName  to =["+ propertiesClass.getCuramDBJNDIFull() +"]");
                    printWriter.flush();
                }
                // Evaluates to "java:comp/env/jdbc/curamdb", built from a fixed field, so it is
                // set correctly even when the debug-only init above has not run.
                iDataSourceInstance.setExtensionProperty("odaJndiName", propertiesClass.getCuramDBJNDIFull());
                iDataSourceInstance.setExtensionProperty("odaDriverClass",    "a");
                iDataSourceInstance.setExtensionProperty("odaURL",            "b");
                iDataSourceInstance.setExtensionProperty("odaUser",           "c");
                iDataSourceInstance.setExtensionProperty("odaPassword",       "d");
            }
    }
}
