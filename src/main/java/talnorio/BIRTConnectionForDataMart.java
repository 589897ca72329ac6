package talnorio;

import curam.util.type.AccessLevel;
import curam.util.type.AccessLevelType;

/**
 * The data mart's connection details: its own dm.* settings and its own JNDI name, one instance
 * per thread beside the main database's.
 */
@AccessLevel(AccessLevelType.RESTRICTED)
public class BIRTConnectionForDataMart extends BIRTConnectionForDB {

	// one instance per thread
	protected static ThreadLocal<BIRTConnectionForDataMart> inBIRTConnectionForDataMart = new ThreadLocal<BIRTConnectionForDataMart>(){
		@Override
		protected synchronized BIRTConnectionForDataMart initialValue() {
			return new BIRTConnectionForDataMart("");
		}
	};

	// static method
	public static BIRTConnectionForDB getBIRTConnectionDetails( ) {
		return inBIRTConnectionForDataMart.get();
	}

	protected BIRTConnectionForDataMart( String inName) {
		super(inName);
		curamJNDIname = "jdbc/curamdm";
		appPropertyReader = new AppPropertyReader("dm.");
	}

	@Override
	public void init() {
		// The parent's init() stores this object as the thread's main database instance: put the
		// main database's instance back.
		BIRTConnectionForDB mainDatabase = BIRTConnectionForDB.getBIRTConnectionDetails();
		try {
			super.init();
		} finally {
			inBIRTConnectionForDB.set(mainDatabase);
		}
	}
}
