/*
 * Checked exception that only passes its message to Exception.
 */
package velsania.database.mapping;

public class DatabaseObjectNotFoundException extends Exception
{
    public DatabaseObjectNotFoundException(String message)
    {
        super(message);    
    }    
}
