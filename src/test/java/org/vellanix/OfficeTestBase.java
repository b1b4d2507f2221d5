package org.vellanix;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.vellanix.connection.OOoConnection;

/**
 * Tests that need the office started by start-office.sh share one connection a class.
 */
public abstract class OfficeTestBase {

	protected static OOoConnection connection;

	@BeforeClass
	public static void connect() throws OOoException {
		connection = new OOoConnection();
	}

	@AfterClass
	public static void disconnect() throws OOoException {
		connection.close();
	}
}
