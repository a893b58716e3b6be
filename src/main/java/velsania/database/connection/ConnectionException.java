/*
 * Checked exception thrown when a database driver cannot be loaded.
 */
package velsania.database.connection;

public class ConnectionException extends Exception
{
    public ConnectionException(){}
    
    public ConnectionException(String message)
    {
        super(message);
    }
}
