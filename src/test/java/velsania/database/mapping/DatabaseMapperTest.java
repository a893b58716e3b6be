package velsania.database.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import velsania.database.ConnectionManager;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Good;

import java.sql.Connection;
import java.util.Arrays;

public class DatabaseMapperTest {

	@Test
	public void mapsAClassToItsTableAndReadsTheColumnOrder() throws Exception {
		ConnectionManager.getInstance().initialise("org.h2.Driver", "jdbc:h2:mem:mapping");
		Connection conn = ConnectionManager.getInstance().getConnection();
		conn.createStatement().execute("create table good (internalid int, name varchar(100))");
		ConnectionManager.getInstance().releaseConn(conn);

		DatabaseMapper.getInstance().putMapping(Good.class, Good.getMap());
		DatabaseMap map = DatabaseMapper.getInstance().getMapping(Good.class.getName());

		assertSame(map, DatabaseMapper.getInstance().getMapping(Good.class));
		assertNull(DatabaseMapper.getInstance().getMapping(VelsaniaAgent.class));
		assertEquals(Arrays.asList("INTERNALID", "NAME"), map.getSortedDatabaseFields());
	}
}
