/*
 * Checked exception with a message, thrown when mapping or container operations fail.
 */
package velsania.database.mapping;

public class DatabaseException extends Exception
{
    public DatabaseException(String message)
    {
        super(message);    
    }    
}
