/*
 * Tests DatabaseMapper, DatabaseContainer and BatchUpdate against the shared ConnectionManager,
 * each test on a new in-memory H2 database holding a table of goods. The tests cover the mapping
 * found by class or by class name, the column order read from the table, a container reloaded
 * twice, and a delete that was still running when a commit began. newTable sets up the pool,
 * creates the table and registers Good's map, so it must run before any mapping or container call.
 */
package velsania.database.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import velsania.database.ConnectionManager;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Good;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DatabaseMapperTest {

	@Test
	public void mapsAClassToItsTableAndReadsTheColumnOrder() throws Exception {
		// The connection is needed only to create the table, so it goes straight back to the pool.
		ConnectionManager.getInstance().releaseConn(newTable("jdbc:h2:mem:mapping"));
		DatabaseMap map = DatabaseMapper.getInstance().getMapping(Good.class.getName());

		// Lookup by name and lookup by class give the same map object; a class never given a
		// mapping gives null.
		assertSame(map, DatabaseMapper.getInstance().getMapping(Good.class));
		assertNull(DatabaseMapper.getInstance().getMapping(VelsaniaAgent.class));
		// H2 stores unquoted names in upper case, so the columns come back as INTERNALID and NAME
		// in the table's order.
		assertEquals(Arrays.asList("INTERNALID", "NAME"), map.getSortedDatabaseFields());
	}

	@Test
	public void repopulatesAContainerWithOneObjectPerRowCarryingItsId() throws Exception {
		Connection conn = newTable("jdbc:h2:mem:container");
		conn.createStatement().execute("insert into good values (7, 'room'), (9, 'flight')");
		// The rows are committed before the connection is released, so the container's own
		// connection sees both of them.
		conn.commit();
		ConnectionManager.getInstance().releaseConn(conn);

		DatabaseContainer goods = new DatabaseContainer(Good.class);
		goods.repopulate();
		// A second repopulate must replace the objects, not add to them: the size stays 2, not 4.
		goods.repopulate();

		assertEquals(2, goods.getSize());
		assertNotNull(goods.findObjectByInternalId(7));
		assertNotNull(goods.findObjectByInternalId(9));
	}

	@Test(timeout = 30000)
	public void commitsAWriteThatWasRunningWhenTheCommitBegan() throws Exception {
		Connection other = newTable("jdbc:h2:mem:batch");
		other.createStatement().execute("insert into good values (1, 'room')");
		other.commit();
		// Holds the row, so the updater's delete is still running when its next commit begins.
		other.createStatement().executeUpdate("update good set name = 'flight' where internalid = 1");
		Thread writer = new Thread(() -> {
			try {
				BatchUpdate.getInstance().delete("delete from good where internalid = 1", new Good());
			} catch (SQLException ex) {
				throw new IllegalStateException(ex);
			}
		});
		writer.start();
		// The sleep gives the writer time to start its delete and wait on the row held by the open
		// update, before the commit releases that row.
		Thread.sleep(1500);
		other.commit();
		writer.join();

		// The row count is polled every 100 ms for up to 5 seconds, so a delete committed some
		// time after join returns is still seen.
		long end = System.currentTimeMillis() + 5000;
		int rows;
		do {
			Thread.sleep(100);
			ResultSet rs = other.createStatement().executeQuery("select count(*) from good");
			rs.next();
			rows = rs.getInt(1);
		} while (rows != 0 && System.currentTimeMillis() < end);
		assertEquals(0, rows);
	}

	/** A pool on a new database holding the table of goods, and one connection from it. */
	private static Connection newTable(String url) throws Exception {
		// Each test passes its own URL, which gives it a separate in-memory database.
		ConnectionManager.getInstance().initialise("org.h2.Driver", url);
		Connection conn = ConnectionManager.getInstance().getConnection();
		conn.createStatement().execute("create table good (internalid int, name varchar(100))");
		DatabaseMapper.getInstance().putMapping(Good.class, Good.getMap());
		return conn;
	}
}
