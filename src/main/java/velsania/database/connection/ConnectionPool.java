package velsania.database.connection;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

/**
Maintains a pool of connections.<br><br>
Sample Usuage:<br>
<code><pre>
   ConnectionFactory cf = new OdbcConnectionFactory(driver, dataSource);<br/>
   ConnectionPool cp = new ConnectionPool(cf);<br/>
   while (someCondition) {<br/>
	   Connection conn = cp.getConnection();<br/>
	   //do stuff with conn<br/>
	   cp.releaseConnection(conn);<br/>
   }<br/>
   cp.close();
</pre></code>
*/

public class ConnectionPool extends Thread
{
	private ConnectionFactory factory;
	private int minEntries;
	private int maxEntries;
	private int maxTimesUsed;
	private int maxAge;
	private int refreshFrequency;
	private boolean closed;
	private int nWaiting;
	private boolean trace;
	private Vector pool;

    /**
     * Fixed settings: 4 to 6 connections, up to 10 uses each, maximum age 1000000 seconds, refresh
     * every 500000 seconds.
     */
    public ConnectionPool(ConnectionFactory factory) throws ConnectionException

	{
		this.factory = factory;
		
		minEntries = 4;
		maxEntries = 6;
		maxTimesUsed = 10;
		maxAge = 1000000;
		refreshFrequency = 500000;
		trace = false;

		pool = new Vector();
		closed = false;

		// Daemon so this background refresher never keeps the JVM alive on its own.
		setPriority(MIN_PRIORITY);
		setDaemon(true);	//this is a daemon thread
		System.out.println("pool created.. ");
		
		//Pre-allocate minimum number of connections
		refresh();		

		//Start background thread
		start();
	}

	//----------------------------
	// Close the connection-pool.
	//----------------------------
	public synchronized void close() 
	{
		// Idle connections are closed now; in-use ones stay listed so a later refresh can close
		// them on return.
		if (closed)
			return;

		closed = true;

		//Close all idle connections immediately
		Vector tempPool = (Vector) pool.clone();
		pool = new Vector();

		Enumeration epool = tempPool.elements();
		while (epool.hasMoreElements())
		{
			SConnection entry = (SConnection) epool.nextElement();
			//If connection is in use, add to temporary pool
			//so that it can be reclaimed on the next refresh
			if (entry.getState() == SConnection.STATE_IN_USE)
				pool.addElement(entry);
			else
				entry.close();
		}
	}

	//---------------------------------------------------------
	// Return a Connection from the pool. If none available, then
	// - wait for specified length of time
	//---------------------------------------------------------
	public synchronized Connection getConnection(long timeout) 
	{
		if (closed)
			return null;
		Connection con = null;

		// A timeout of -1 waits forever, 0 fails at once, and a positive value waits about that
		// many milliseconds.
		while (timeout >= -1)
		{
			//Search for available connection in the pool
			Enumeration epool = pool.elements();
			while (epool.hasMoreElements())
			{
				SConnection entry = (SConnection) epool.nextElement();
				
				//If connection is available, allocate and return it
				if (entry.getState() == SConnection.STATE_AVAILABLE)
				{
					entry.allocate();
					return (entry.getConnection());
				}
			}

			//No available entry; create new if currently <max
			if (pool.size() != maxEntries)
			{
				//Create a new connection. 
				con = factory.createInstance();

				// A failed factory call ends the request with null at once, without waiting.
				if (con == null)
					return null;

				SConnection entry = new SConnection(con);
				pool.addElement(entry);

				entry.allocate();

				return (entry.getConnection());
			}

			//All entries active, and pool is at max capacity
			//Wait for a connection to be released
			try
			{
				if (timeout == -1)
				{
					nWaiting++;
					this.wait();
					nWaiting--;
				}
				else if (timeout > 0)
				{
					long stime = System.currentTimeMillis();

					nWaiting++;
					this.wait(timeout);
					nWaiting--;

					long etime = System.currentTimeMillis();
					// What is left of the timeout; once it is used up the loop ends with null.
					timeout -= (etime - stime);
					if (timeout == -1)
						timeout = 0;
				}
				else 
				{
					//No timeout, just return null.
					return null;
				}
			}
			catch (InterruptedException ex)
			{
				return null;
			}
		}
		return null;
	}

	//---------------------------------
	// Return a Connection from pool. 
	// If none available, then wait for ever.
	//---------------------------------
	public synchronized Connection getConnection() 
	{
		// Waits without limit until a connection is released or the thread is interrupted.
		return getConnection(-1);
	}

	//--------------------------------------------------
	// Refresh the connection-pool.
	// Creates minimum number of connections if needed.
	//--------------------------------------------------
	public synchronized void refresh() 
	{
		// Rebuilds the list so discarded entries drop out while surviving entries are re-added in
		// their original order.
		Vector tempPool = (Vector) pool.clone();
		pool = new Vector();
		
		Enumeration epool = tempPool.elements();

		long now = System.currentTimeMillis();
		while (epool.hasMoreElements())
		{
			SConnection entry = (SConnection) epool.nextElement();
			// Age in whole seconds, which is what maxAge is compared with.
			int age = (int)(now - entry.getCreated()) / 1000;

			switch (entry.getState())
			{
				//If connection is available, check for suitability
				case SConnection.STATE_AVAILABLE:
					//If we are closing down, junk the connection.
					if (closed)
					{
						entry.close();
						continue;
					}

					//If connection is too old, remove and discard
					if (age > maxAge)
					{
						entry.close();
						continue;
					}

					//else add back to the efficient pool
					pool.addElement(entry);
					break;

				//If connection is in use, just add it to temporary pool
				//(do not check for suitability yet)
				case SConnection.STATE_IN_USE:
					pool.addElement(entry);
					break;

				//If connection is being recycled, perform suitability check
				//and move back to the efficient pool
				case SConnection.STATE_RECYCLING:
					//If we are closing down, junk the connection.
					if (closed)
					{
						entry.close();
						continue;
					}

					//If connection is invalid, remove and discard
					if (!entry.isValid())
					{
						entry.close();
						continue;
					}

					//If connection is overused, remove it and discard
					if (entry.getTimesUsed() > maxTimesUsed)
					{
						entry.close();
						continue;
					}

					//Else add back to the efficient pool, and notify any waiting threads
					entry.setState(SConnection.STATE_AVAILABLE);
					pool.addElement(entry);

					// Wakes one waiter per recycled connection, since each now has one free slot.
					this.notify();
					break;
			}
		}

		// If we're not closing down,
		// Create minimum number of connections
		if (!closed)
		{
			// Tops the pool back up to minEntries; failed creations are skipped, so the pool may
			// stay below the minimum.
			int deficit = minEntries - pool.size();
			if (deficit > 0)
			{
				for (int i=0; i< deficit; i++)
				{
					Connection con = factory.createInstance();
					if (con != null)
					{
						SConnection entry = new SConnection(con);
						entry.setState(SConnection.STATE_AVAILABLE);
						pool.addElement(entry);
						this.notify();
					}
				}
			}
		}		

	}


	//----------------------------------------------------------------
	// Release a connection, returning it to the pool for re-use
	// by other threads.
	// The connection is put in the "recycling" state and the pool
	// is refreshed immediately.
	//----------------------------------------------------------------
	public synchronized void releaseConnection(Connection con) 
	{
		// A connection not found in the pool is ignored without any message.
		Enumeration epool = pool.elements();
		while (epool.hasMoreElements())
		{
			SConnection entry = (SConnection) epool.nextElement();
			if (con.equals(entry.getConnection()))
			{
				entry.setState(SConnection.STATE_RECYCLING);
				// Refreshing at once checks the returned connection and hands it to a waiting
				// thread.
				refresh();
				return;
			}
		}

	}

	//---------------------------------------------------------------
	// Periodically refresh pool. This thread runs in background and
	// is started when the connection-pool is created.
	//---------------------------------------------------------------
	public void run() 
	{
		// refreshFrequency is in seconds, so this gives the sleep time in milliseconds.
		long delay = refreshFrequency * 1000;
		while (!closed)
		{
			try 
			{
				sleep(delay);
				if (!closed)
				{
					refresh();
				}
				
			} 
			catch (InterruptedException ex) 
			{
				break;
			}
		}
	}

	public synchronized String toString() 
	{
		return "Connection Pool..... ";
	}

	
}
