/*
 * A checked exception that carries only a message string.
 */
package velsania.database.mapping;

public class ContainerException extends Exception
{
    public ContainerException(String message)
    {
        super(message);
    }
}
