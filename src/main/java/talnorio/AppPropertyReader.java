/*
 * Loads a properties file from the classpath and answers each lookup with the value stored under
 * this reader's prefix joined to a setting name. init() has to run before the getters, since until
 * then the Properties object is empty and every getter returns null. debugOn() is optional; when
 * it is called before init(), the missing-file case and the source of the settings get logged to
 * the given writer.
 */
package talnorio;

import curam.util.type.AccessLevel;
import curam.util.type.AccessLevelType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Properties;

/**
 * Reads the connection settings from birt-connection.properties on the classpath. A key is the
 * reader's prefix and a name: "db.server" for the main database, "dm.server" for the data mart.
 */
@AccessLevel(AccessLevelType.RESTRICTED)
public class AppPropertyReader {

	/**
	 * The file is looked up through this class's class loader, not as a file path.
	 */
	public static final String kPropertiesFile = "birt-connection.properties";

	/**
	 * While this stays null, init() writes no debug lines.
	 */
	protected PrintWriter printWriter = null;
	protected Properties properties = new Properties();
	/**
	 * The prefix is joined to the name with no separator, so it must carry its own trailing dot:
	 * "dm." and "port" give "dm.port".
	 */
	private final String prefix;

	public AppPropertyReader() {
		// With no prefix given, the reader looks up the main database's "db." keys.
		this("db.");
	}

	public AppPropertyReader(String inPrefix) {
		prefix = inPrefix;
	}

	public void debugOn(PrintWriter inPrintWriter) {
		printWriter = inPrintWriter;
	}

	public void init() throws IOException {
		// getResource returns null when no classpath entry has this name, which the next step
		// turns into an exception.
		URL file = AppPropertyReader.class.getClassLoader().getResource(kPropertiesFile);
		if ( file == null) {
			if ( printWriter != null) { printWriter.println(kPropertiesFile + " is not on the classpath"); }
			throw new FileNotFoundException(kPropertiesFile + " is not on the classpath");
		}
		// try-with-resources closes the stream even when load() throws, and that IOException
		// reaches the caller.
		try (InputStream in = file.openStream()) {
			properties.load(in);
		}
		if ( printWriter != null) { printWriter.println("read the " + prefix + "* settings from " + file); }
	}

	protected String get(String name) {
		// If the key is absent, or init() has not run, the result is null.
		return properties.getProperty(prefix + name);
	}

	public String getDatabaseType() { return get("type"); }
	public String getDatabaseServer() { return get("server"); }
	public String getDatabasePort() { return get("port"); }
	public String getDatabaseName() { return get("name"); }
	public String getUserid() { return get("userid"); }
	public String getPassword() { return get("password"); }
	public String getPasswordC() { return get("passwordC"); }
	public String getH2Directory() { return get("h2Directory"); }
	public String getBindingsLocation() { return get("bindingsLocation"); }
}
