package velsania.database.connection;

import java.sql.Connection;

//It's up to the implementor to supply the factory object with all the 
//information required to create a connection.. ODBC or JDBC etc..
public interface ConnectionFactory       
{
    /**
     * Implementations may return null when no connection can be opened; the pool treats null as
     * failure.
     */
    public Connection createInstance();
}
