/*
 * Keeps one lazily created, process-wide ConnectionPool and hands out its connections. Until one
 * of the initialise methods has run, both getConnection methods return null and releaseConn does
 * nothing, so callers must initialise first.
 */
package velsania.database;

import velsania.database.connection.ConnectionException;
import velsania.database.connection.ConnectionPool;
import velsania.database.connection.OdbcConnectionFactory;

import java.sql.Connection;

public class ConnectionManager
{
    private boolean initialised = false;
    
    public boolean isInitialised(){ return initialised;}
    private ConnectionManager(){}
    private static ConnectionManager connman;
    
    public static ConnectionManager getInstance()
    {
        if(connman == null)
        {
            connman = new ConnectionManager();
        }
        return connman;
    }
    
    private ConnectionPool pool;
    
    /**
     * Delegates to the pool's untimed getConnection, which waits with no limit when all six pooled
     * connections are busy.
     */
    public Connection getConnection()
    {
        if(initialised)
            return pool.getConnection();
        return null;
    }
        
    /**
     * The timeout is in milliseconds; with 0 the pool returns null at once if it is full and every
     * connection is in use.
     */
    public Connection getConnection(int timeout)
    {
        if(initialised)
            return pool.getConnection(timeout);
        return null;
    }

    /**
     * Each call builds a new pool, which opens four connections at once, and replaces any earlier
     * pool; a driver that cannot load throws before the flag is set.
     */
    public void initialise(String driver, String dataSource) throws ConnectionException
    {
        pool = new ConnectionPool(new OdbcConnectionFactory(driver, dataSource));
        initialised = true;

    }
        
    public void initialise(String driver
                          , String dataSource
                          , String user
                          , String passwd) throws ConnectionException
    {
        pool = new ConnectionPool(new OdbcConnectionFactory(driver, dataSource, user, passwd));
        initialised = true;
    }
    
    public void releaseConn(Connection c)
    {
        if(initialised) pool.releaseConnection(c);
    }
}
