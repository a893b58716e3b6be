/*
 * Keeps one shared registry from class name to DatabaseMap and hands out new internal ids.
 * getInstance creates the single instance the first time it is called, putMapping and getMapping
 * store and find maps by Class.getName(), and getNextInternalid reads and advances a per-class
 * counter held in the internalidtable table.
 */
package velsania.database.mapping;

import velsania.database.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

public class DatabaseMapper
{
    private Hashtable classMaps;
    private static DatabaseMapper dmapper;
    
    private DatabaseMapper()
    {
        classMaps = new Hashtable();
    }
    
    public static DatabaseMapper getInstance()
    {
        if (dmapper == null)
        {
            dmapper = new DatabaseMapper();
        }
        return dmapper;
    }
    
    public void putMapping(Class clazz, DatabaseMap map)
    {
        classMaps.put(clazz.getName(), map);
    }
    
    public DatabaseMap getMapping(Class clazz)
    {
        // Keyed by class name, so a Class and its name string find the same map; an unregistered
        // class returns null.
        if (classMaps.containsKey(clazz.getName()))
        {
            return (DatabaseMap) classMaps.get(clazz.getName());
        }
        return null;
    }
    
    public DatabaseMap getMapping(String clazz)
        throws ClassNotFoundException
    {
        return getMapping(Class.forName(clazz));
    }
    
    
    /**
     * Example: a stored nextid of 7 makes this return 7 and write 8. Any failure, such as no row
     * for the class, makes the read throw and returns -1. Synchronization keeps calls on this
     * instance from interleaving their read and update.
     */
    synchronized int getNextInternalid(Class cls)
    {
        Connection conn = ConnectionManager.getInstance().getConnection();
        ResultSet rs = null;
        Statement s = null;
        try
        {
            s = conn.createStatement();
            rs = s.executeQuery("select nextid from internalidtable where classname='" + cls.getName() + "'");
            rs.next();
            int result = rs.getInt("nextid");
            s.executeUpdate("update internalidtable set nextid=" + (result+1) + " where classname='" + cls.getName() + "'");
            return result;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
        finally
        {
            // The commit runs on both the success and failure paths, before the result set and
            // statement are closed.
            try { conn.commit(); } catch (Exception ex) {}
            try { rs.close(); } catch (Exception ex) {}
            try { s.close(); } catch (Exception ex) {}
            ConnectionManager.getInstance().releaseConn(conn);
        }
    }
}
