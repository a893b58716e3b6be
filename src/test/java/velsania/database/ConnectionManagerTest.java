/*
 * Checks the singleton ConnectionManager on an in-memory H2 database. Six connections can be taken
 * and used. A further request with a timeout of 300 gives null, and a connection released back is
 * the very one handed out next.
 */
package velsania.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.sql.Connection;
import java.sql.ResultSet;

public class ConnectionManagerTest {

	@Test(timeout = 30000)
	public void poolsSixConnectionsAndGivesUpWhenTheTimeoutIsUsed() throws Exception {
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.initialise("org.h2.Driver", "jdbc:h2:mem:pool");
		Connection[] taken = new Connection[6];
		for (int i = 0; i < taken.length; i++) {
			taken[i] = manager.getConnection();
		}
		ResultSet rs = taken[0].createStatement().executeQuery("select 6 * 7");
		rs.next();
		assertEquals(42, rs.getInt(1));

		// All six connections are held, so this call returns null after its timeout instead of
		// blocking the test.
		assertNull(manager.getConnection(300));

		manager.releaseConn(taken[5]);
		assertSame(taken[5], manager.getConnection(300));
		for (int i = 0; i < taken.length; i++) {
			manager.releaseConn(taken[i]);
		}
	}
}
