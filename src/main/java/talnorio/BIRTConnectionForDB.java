/*
 * Gathers database connection settings through an AppPropertyReader and turns them into a JDBC
 * driver class and URL for DB2 (including the "zos" type), Oracle or H2. It also detects from JVM
 * system properties whether the code runs inside Tomcat or an application server. Each thread gets
 * its own instance from a ThreadLocal through getBIRTConnectionDetails. init fills the fields once
 * per instance and buildURLAndContainerInfo derives the URL from them, after which the getters
 * only read stored values. debugOn must come before init for init's diagnostics to print, because
 * each log point checks the writer for null first.
 */
package talnorio;

import curam.util.type.AccessLevel;
import curam.util.type.AccessLevelType;

import java.io.PrintWriter;
import java.util.Properties;

@AccessLevel(AccessLevelType.RESTRICTED)
public class BIRTConnectionForDB {

    /**
     * Codes compared against the lower-cased type read in init; buildURLAndContainerInfo picks the
     * driver from them.
     */
    final private  String kOracleDBType = "ora";
    final private  String kDB2DBType = "db2";
    final private  String kH2DBType = "h2";
    final private  String kZOSDBType = "zos";

	// one instance per thread
	protected static ThreadLocal<BIRTConnectionForDB> inBIRTConnectionForDB = new ThreadLocal<BIRTConnectionForDB>(){
		// Runs on the first get in each thread, so every thread starts with its own empty,
		// uninitialized instance and does not see settings another thread's init read.
		@Override
		protected synchronized BIRTConnectionForDB initialValue() {
			return new BIRTConnectionForDB("");
		}
	};

	// static method
	public static BIRTConnectionForDB getBIRTConnectionDetails( ) {
		// Callers must still call init on the returned instance; before that every connection
		// getter returns an empty string.
		return inBIRTConnectionForDB.get();
	}

	/**
	 * Null keeps diagnostics silent; debugOn sets it and each print checks it before use.
	 */
	protected PrintWriter printWriter = null;
	/**
	 * Becomes true only when init reaches its last step, so an exception thrown earlier leaves it
	 * false and the next init call starts over.
	 */
	protected boolean initialized = false;
	protected String bindingsLocation = "";
	protected Properties systemProperties = new Properties();
	protected String asVendor = "";  // Application server Vendor (IBM,BEA,TOMCAT)
    /**
     * Fixed and independent of init; getCuramDBJNDIFull prefixes it to give
     * "java:comp/env/jdbc/curamdb".
     */
    protected String curamJNDIname = "jdbc/curamdb";
	private boolean runningInAppServer = false;
	private final String wasproperty = "";
	private final String wlsproperty = "";
    // h2 properties
    // h2Directory"  (h2's home)
    protected String h2Directory = "";

	// the properties we will return
    protected String driverClass = "";
	protected String url = "";
	protected String dbType = "";
	protected String userName = "";
	protected String password = "";
	protected String passwordC = "";
	protected String server = "";
	protected String port = "";
	protected String dbName = "";

	// the class we instantiate to get the info
    protected AppPropertyReader appPropertyReader = new AppPropertyReader();

	public String getCuramDBJNDINoPrefix()
	{
		return curamJNDIname;
	}

	public String getCuramDBJNDIFull()
	{
		return "java:comp/env/" + curamJNDIname;
	}


    public String getDriverClass(){
        return driverClass;
    }
	public String getURL() {
		return url;
	}

	public String getUser() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordC() {
		return passwordC;
	}

	/**
	 * Check if inherited properties are set, we can only tell if running in Tomcat, others appear
	 * to be setup in the JNDI.
	 * @return true if the catalina.home system property is set
	 */
	public boolean isRunningInTomCat() {
        String tomcatHome = System.getProperty("catalina.home");
		if ( tomcatHome == null) {
			return false;
		}
		return true;
	}

	public boolean isRunningInAppServerFromProperty() {

		// Checks run in order and the first hit returns true: the vendor property first, then a
		// series of server-specific properties where only presence counts, not value.
		String appServerVendor = System.getProperty("curam.environment.as.vendor");
		// equalsIgnoreCase on a null vendor is false, so an unset property falls through; "ibm" or
		// "Wlp" match as well as upper case.
		if ( "IBM".equalsIgnoreCase(appServerVendor)
			|| "BEA".equalsIgnoreCase(appServerVendor)
			|| "WLP".equalsIgnoreCase(appServerVendor)
			)
			{
			if ( printWriter != null) { printWriter.println("found curam.environment.as.vendor"); }
			return true;
			}
		String was = System.getProperty("was.repository.root");
		if ( was != null) {
			if (printWriter != null) { printWriter.println("found was.repository.root"); }
			return true;
		}
		String wls = System.getProperty("weblogic.management.discover");
		if ( wls != null) {
			if (printWriter != null) { printWriter.println("found weblogic.management.discover"); }
			return true;
		}
		wls = System.getProperty("WL_HOME");
		if ( wls != null) {
			if (printWriter != null) { printWriter.println("found WL_HOME"); }
			return true;
		}
		wls = System.getProperty("WLS_HOME");
		if ( wls != null) {
			if (printWriter != null) { printWriter.println("found WLS_HOME"); }
			return true;
		}
		wls = System.getProperty("wls.home");
		// From here on hits return without printing, so with debugging on they leave no message.
		if ( wls != null) {
			return true;
		}
		wls = System.getProperty("weblogic.home");
		if ( wls != null) {
			return true;
		}
		wls = System.getProperty("weblogic.Domain");
		if ( wls != null) {
			return true;
		}
		wls = System.getProperty("weblogic.management.server");
		if ( wls != null) {
			return true;
		}
		wls = System.getProperty("BEA_JAVA_HOME");
		if ( wls != null) {
			return true;
		}
		wls = System.getProperty("weblogic.Name");
		if ( wls != null) {
			return true;
		}
		wls = System.getProperty("weblogic.management.server");
		if ( wls != null) {
			return true;
		}
		String wlp = System.getProperty("wlp.install.dir");
		if ( wlp != null) {
			return true;
		}
		wlp = System.getProperty("WLP_OUTPUT_DIR");
		if ( wlp != null) {
			return true;
		}
		if ( printWriter != null) { printWriter.println("Not running in app server"); }
		return false;
	}
	/**
	 * Reports an empty set before init, since systemProperties is only replaced in
	 * buildURLAndContainerInfo.
	 */
	public String getInheritedProperties() {
	    StringBuffer message = new StringBuffer();
		message.append("Dislpaying all from Core API Configuration class.").append("\n");
		message.append("all properties=").append(systemProperties.toString()).append("\n\t");
	    return message.toString();
	}

	public String getDebugInfo () {
	    StringBuffer message = new StringBuffer();
	    message.append("\n\t");
	    message.append("BIRT running in Tomcat=").append(isRunningInTomCat()).append("\n\t");
	    message.append("getDriverClass=").append(driverClass).append("\n\t");
	    message.append("getDBType=").append(dbType).append("\n\t");
	    message.append("getDBUsername=").append(userName).append("\n\t");
	    // Both password fields print as "***" instead of their values.
	    message.append("getDBPassword=").append("***").append("\n\t");
	    message.append("getDBPasswordC=").append("***").append("\n\t");
	    message.append("ServerName=").append(server).append("\n\t");
	    message.append("DatabaseName=").append(dbName).append("\n\t");
	    message.append("ServerPort=").append(port).append("\n\t");
	    message.append("url=").append(url).append("\n\t");
	    message.append("runningInAppServer=").append(runningInAppServer).append("\n\t");
	    message.append("wasproperty=").append(wasproperty).append("\n\t");
	    message.append("wlsproperty=").append(wlsproperty).append("\n\t");
	    message.append("getASVendor=").append(asVendor).append("\n\t");
	    message.append("getCuramDBJNDIFull:").append(getCuramDBJNDIFull()).append("\n\t");
	    message.append("getCuramDBJNDINoPrefix:").append(getCuramDBJNDINoPrefix()).append("\n\t");
	    message.append("getBindingsLocation=").append(bindingsLocation).append("\n\t");
	    message.append("h2directory=").append(h2Directory).append("\n\t");
	    return message.toString();
	}

	/**
	 * The argument is ignored and no field is set; everything keeps its declared default until
	 * init.
	 */
	protected BIRTConnectionForDB( String inName) {}

	public void init() {
		if ( !isInitialized() ) {
			// errors are ignored
			try {
				// A failure in the reader's own init is only logged, so the reads below still run
				// against whatever state the reader has.
				appPropertyReader.init();
			}catch ( Exception e) {
				if ( printWriter != null) { printWriter.println(e.getClass().getName()+","+ e.getMessage()); }
			}

			// Guarded on its own and also catching NoClassDefFoundError, which catch Exception
			// misses; on failure server stays empty and the URL gets an empty host.
			try {
				server = appPropertyReader.getDatabaseServer();
			} catch ( Exception e) {
				if ( printWriter != null) { printWriter.println(e.getClass().getName()+", possible cause if missing PROPERTIES table"); }
			} catch ( NoClassDefFoundError e) {
				if ( printWriter != null) { printWriter.println(e.getClass().getName()+":NoClassDefFoundError:"+e.getMessage() + "cause="+ e.getCause()); }
			}

			// These reads are unguarded, so an exception here escapes to the caller and leaves
			// initialized false.
			password = appPropertyReader.getPassword();
			passwordC = appPropertyReader.getPasswordC();
			userName = appPropertyReader.getUserid();
			dbName = appPropertyReader.getDatabaseName();
			port = appPropertyReader.getDatabasePort();
			String tempdbType = "";
			// A null type leaves tempdbType empty, which buildURLAndContainerInfo then matches as
			// Oracle because every string contains the empty string.
			if ( appPropertyReader.getDatabaseType() != null) {
				tempdbType = appPropertyReader.getDatabaseType().toLowerCase();
			}

			// add the H2 properties
			h2Directory = appPropertyReader.getH2Directory();
			dbType = tempdbType;
			bindingsLocation = appPropertyReader.getBindingsLocation();
			buildURLAndContainerInfo();
			// Makes this instance the current thread's value, replacing whatever
			// getBIRTConnectionDetails returned before if init runs on a different instance.
			inBIRTConnectionForDB.set(this);
			initialized();
		}
	}

	protected boolean isInitialized() {
		return initialized;
	}

	protected void initialized() {
		initialized = true;
	}

	/**
	 * Also hands the writer to the reader so both log to the same stream.
	 */
	public void debugOn(PrintWriter inPrintWriter){
		printWriter = inPrintWriter;
		appPropertyReader.debugOn(inPrintWriter);
	}

	/*
	 * Builds the JDBC driver class and URL for the database type and records the container info.
	 */

	protected void buildURLAndContainerInfo() {

        if (kDB2DBType.toLowerCase().equalsIgnoreCase(dbType) || kZOSDBType.toLowerCase().equalsIgnoreCase(dbType)) {
            driverClass = "com.ibm.db2.jcc.DB2Driver";
            url = "jdbc:db2://"+server+":"+port+"/"+dbName;
        } else if (kOracleDBType.toLowerCase().contains(dbType.toLowerCase())) {
            driverClass = "oracle.jdbc.OracleDriver";
            url = "jdbc:oracle:thin:@"+server+":"+port+":"+dbName;
        } else if (kH2DBType.toLowerCase().contains(dbType.toLowerCase())) {
            driverClass = "org.h2.Driver";
            url = "jdbc:h2:tcp://"+server+"/file:"+h2Directory+"/"+dbName+";schema="+userName+";FILE_LOCK=SOCKET";
        }

		// check if we are running in an Application server
		runningInAppServer = isRunningInAppServerFromProperty();
		// should not put in the password since it set when the properties are set.
		try {
			// If a security manager forbids this, the earlier (initially empty) Properties object
			// stays and the failure is only logged.
			systemProperties = System.getProperties();
		}catch ( SecurityException e) {
			if ( printWriter != null) { printWriter.println(e.getClass().getName()+" cannot get systemProperties, "+ e.getMessage() + "cause="+ e.getCause()); }
		}

	}

	/**
	 * For testing:  prints the connection properties before and after init
	 * @param args - not needed
	 */
	public static void main(String[] args) {
		// Shows empty fields first, then the values init read; no writer is attached, so init
		// itself prints nothing.
		BIRTConnectionForDB properties = getBIRTConnectionDetails();
		PrintWriter printWriter = new PrintWriter(System.out, true);
		printWriter.println("BIRT properties are  (empty)" + properties.getDebugInfo());
		properties.init();
		printWriter.println("BIRT properties are  (after init)" + properties.getDebugInfo());

		try {
			printWriter.println("all properties from the core api Configuration class = " + properties.getInheritedProperties());
		} catch (RuntimeException e ) {
			printWriter.println("SQLException:"+e.getMessage());
			e.printStackTrace();
		}
	}
}
