/*
 * Fills in a BIRT data source's connection properties just before it opens, from a
 * BIRTConnectionForDB obtained through BIRTConnectionForDataMart's static lookup. When the
 * curam.birt.offline property is set or Tomcat is detected, it initializes the settings and copies
 * driver class, URL, user and password into the data source. When an application server is
 * detected, it sets the JNDI name and overwrites those four properties with fixed one-letter
 * values. That block runs second, so it wins when both conditions hold.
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
public class CuramDMDataSourceEventHandler extends DataSourceEventAdapter {

    /**
     * Returns false here, so turnOnLogging yields null unless a subclass overrides this.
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
     * The close and after-open events need no action.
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

	    BIRTConnectionForDB propertiesClass = BIRTConnectionForDataMart.getBIRTConnectionDetails();
	    String debugProperty = System.getProperty("curam.birt.offline.debug");
	    PrintWriter printWriter = null;
	    // Only the presence of curam.birt.offline.debug matters, not its value; the writer does
	    // not auto-flush, hence the explicit flush calls.
	    if ( debugProperty != null) { printWriter = new PrintWriter(System.out); }
	    String offline = System.getProperty("curam.birt.offline");
	    if ( printWriter != null) { printWriter.println("\nWorking in offline mode ? "+(offline==null?"No":"Yes")); }

	    // if running offline, we need to update the properties.
	    if ( (offline != null) || propertiesClass.isRunningInTomCat() ) {
		// init reads settings only on its first full run for the instance, so later reports reuse
		// them.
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
			// init runs here only when debugging, but the JNDI name set below comes from a fixed
			// field and does not depend on it.
			propertiesClass.init();
			printWriter.println( "properties are:" + propertiesClass.getDebugInfo());
			printWriter.println( "     setting odaJndiName  to =["+ propertiesClass.getCuramDBJNDIFull() +"]");
			printWriter.flush();
		}
		iDataSourceInstance.setExtensionProperty("odaJndiName", propertiesClass.getCuramDBJNDIFull());
		iDataSourceInstance.setExtensionProperty("odaDriverClass",    "a");
		iDataSourceInstance.setExtensionProperty("odaURL",            "b");
		iDataSourceInstance.setExtensionProperty("odaUser",           "c");
		iDataSourceInstance.setExtensionProperty("odaPassword",       "d");

	}
    }
}
