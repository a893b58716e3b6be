package velsania.database.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Pool entry wrapping a connection with its creation time, use count, state and handle.
 */
public class SConnection
{


	private static int handleCounter = 0;

	//Connection is initially in "Created" state. From there it can
	// - be allocated (state == STATE_IN_USE)
	// - closed permanently (state == STATE_CLOSED)
	public static final int STATE_CREATED = 0;

	//Connection is currently available for use. From here it can
	// - be allocated (state == STATE_IN_USE)
	// - closed permanently (state == STATE_CLOSED)
	public static final int STATE_AVAILABLE = 1;

	//Connection has been allocated (e.g. to a thread). From here,
	// - it can be released for re-use (state == STATE_RECYCLING)
	// - closed permanently (if no longer needed)
	public static final int STATE_IN_USE = 2;

	//Connection has been placed in the recycling pool.
	// - checks are performed to see if connection is still viable
	// - if connection is still valid, status back to STATE_AVAILABLE
	// - if connection is no longer viable, closed it permanently
	public static final int STATE_RECYCLING = 3;

	//Connection has been permanently closed.
	//Connection will be removed from the connection pool.
	public static final int STATE_CLOSED = 4;


	private Connection conn;
	private long created;
	private int timesUsed;				
	private int state;
	private int handle;

	public SConnection(Connection conn)
	{
		this.conn = conn;
		this.created = System.currentTimeMillis();
		this.timesUsed = 0;
		this.state = STATE_CREATED;
		// The handle counter is not synchronized, so handles are unique only if entries are
		// created under the pool lock.
		this.handle = handleCounter++;
	}   

	public boolean isValid()
	{
        if(conn != null)
        {
            try
            {
                // Only checks that the connection is not closed; a thrown SQLException counts as
                // invalid.
                return !conn.isClosed();
            }
            catch(SQLException ex)
            {
            }
        } 
        return false;
	}

	public Connection getConnection() {return conn;}
	public long getCreated() {return created;}
	public int getTimesUsed() {return timesUsed;}
	public int getState() {return state;}
	public void setState(int newState) {state = newState;}
	public int getHandle() {return handle;}

	//Mark this entry as allocated
	public void allocate() 
	{
		state = STATE_IN_USE;
		timesUsed++;
	}

	//Actually close the connection
	public void close()
	{
		// The state is set to closed even if closing the underlying connection fails.
		state = STATE_CLOSED;
		if(conn != null)
			   try
			   {
			       conn.close();
			   }
			   catch(SQLException ex)
			   {
			   }
	}
}
