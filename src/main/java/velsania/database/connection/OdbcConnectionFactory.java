package velsania.database.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections through DriverManager, with or without user credentials.
 */
public class OdbcConnectionFactory implements ConnectionFactory 
{
  	protected String dataSource;
	protected String user   = null;
	protected String passwd = null;
	

	//Following constructor is used for creating connections
	//that don't require a user name & password
	public OdbcConnectionFactory(String driver, String dataSource) throws ConnectionException
	{
		this.dataSource = dataSource;

		try 
		{
			// Loading and creating the driver class registers it with DriverManager, so
			// getConnection can find it.
			Class.forName(driver).newInstance();
		} 
		catch (Exception e) 
		{
			throw new ConnectionException("Could not load driver: " + driver);
		}
	}

	//Following constructor is used for creating connections
	//that require a user name & password
	public OdbcConnectionFactory(String driver, String dataSource, String user, String passwd) throws ConnectionException
	{
		this.dataSource = dataSource;
		this.user 		= user;
		this.passwd		= passwd;

		try 
		{
			Class.forName(driver).newInstance();
		} 
		catch (Exception e) 
		{
			throw new ConnectionException("Could not load driver: " + driver);
		}
	}
	
	

	//-----------------------------------------------------
	// Create a new connection and return it to the caller
	//
	public Connection createInstance() 
	{
		Connection conn = null;
		try 
		{
			// Credentials are used only when both user and password are non-null.
			if (user != null && passwd != null)
				conn = DriverManager.getConnection(dataSource, user, passwd);
			else
				conn = DriverManager.getConnection(dataSource);
			
			// Auto-commit is turned off, so work on these connections needs an explicit commit.
			conn.setAutoCommit(false);
		}
		catch (SQLException ex)
		{
		    // On failure the error is printed, a connection already opened is closed, and null
		    // is returned to the caller.
		    ex.printStackTrace();
		    try { conn.close(); } catch (Exception e) {}
		    conn = null;
		}

		return conn;
	}
}
