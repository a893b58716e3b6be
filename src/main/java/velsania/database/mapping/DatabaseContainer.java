package velsania.database.mapping;

import velsania.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A DatabaseContainer holds velsania.database.DatabaseObjects. This adds an extra
 * layer of functionality on top of a normal Sun container object. You can, for
 * instance, specify that a DatabaseContainer should hold only objects with a
 * certain field value; analogous to a table with an entry for CUSTOMER_ID. Naturally,
 * it performs a variety of database operations and handles all of the mapping.
 */
class DatabaseContainer
{
    private Class contentClass;
    private String narrowByFieldName;
    private Object narrowBy;
    private ArrayList contents;
    
    public Iterator iterator()
    {
        return contents.iterator();    
    }
    
    /**
     * Constructs a database container. When repopulate is called, the container
     * will be filled in with DatabaseObjects for which the value of the narrowByFieldName
     * is equal to the parameter provided by narrowBy
     *
     * @param contentClass the class that this container contains. This class must be derivitive (though need not be an immediate child of) velsania.database.DatabaseObject
     * @param narrowByFieldName the field name in the contentClass that you want to limit results by, i.e. "user"
     * @param narrowBy the object that you want to limit the results by, i.e. a specific velsania.bizlogic.user.User object
     */
    public DatabaseContainer(Class contentClass, String narrowByFieldName, Object narrowBy) 
            throws DatabaseException
    {
        this.contentClass = contentClass;
        this.narrowBy = narrowBy;
        
        // The field name is stored with its first letter upper-cased, matching how DatabaseMap
        // stores object field names, so lookups in repopulate find it; "user" becomes "User".
        if (narrowByFieldName != null)
            this.narrowByFieldName = narrowByFieldName.substring(0,1).toUpperCase()
                                        + narrowByFieldName.substring(1);
                                        
        contents = new ArrayList(100);
        
        //we need to verify that this class will work, grr slow....
        Object obj = null;
        
        // A throwaway instance is built only to check the class type; newInstance needs a public
        // no-argument constructor, and a null class surfaces here as a NullPointerException.
        try { obj = contentClass.newInstance(); }
        catch (NullPointerException n)
        {
            throw new DatabaseException("ContentClass cannot be null");    
        }
        catch (IllegalAccessException ex)
        {
            throw new DatabaseException("Cannot instantiate " + contentClass + ". A base constructor should be public and have no parameters");
        }
        catch (InstantiationException ex)
        {
            throw new DatabaseException("Cannot instantiate " + contentClass + ". A base constructor should be public and have no parameters");
        }
        catch (Exception ex) { ex.printStackTrace(); }
        
        // If instantiation failed with some other exception, obj stays null and this check rejects
        // the class as well.
        if (!(obj instanceof DatabaseObject))
            throw new DatabaseException("Container must contain velsania.database.DatabaseObject objects");
    }
    
    /**
     * Constructs a database container that will contain every DatabaseObject of
     * type contentClass
     *
     * @param contentClass the class that this container contains. Must be derivitive of velsania.database.DatabaseObject
     */
    public DatabaseContainer(Class contentClass) throws DatabaseException
    {
        this(contentClass, null, null);
    }
    
    /**
     * Instructs the container to repopulate. This retrieves the unique field
     * values from the database via the mapper and adds a new DatabaseObject for
     * each of them, loaded through pullInObject.
     */
    public void repopulate() throws DatabaseException, SQLException
    {
        DatabaseMap map = DatabaseMapper.getInstance().getMapping(contentClass);
        String narrowByDatabaseName = map.getDatabaseFieldNameFor(narrowByFieldName);
        
        PreparedStatement s = null;
        ResultSet rs = null;
        
        String tableName = null;
        
        try { tableName = map.getTableName();
        }
        catch (Exception ex)
        {
            throw new DatabaseException("No mapping exists for " + contentClass);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("select ").append(map.getUniqueDatabaseFieldName())
            .append(" from ").append(tableName);
        
        // With no narrowBy value the query selects every row of the table, as the one-argument
        // constructor intends.
        if (narrowBy != null)
        {
            sb.append(" where ")
                .append(narrowByDatabaseName).append("=");
                
            // Only String values are bound as parameters; any other value is written into the SQL
            // as its toString text, e.g. a Long 42 gives "where customer_id=42".
            if (narrowBy instanceof String)
                sb.append("?");
            else
                sb.append(narrowBy);
        }
        
        Connection c = ConnectionManager.getInstance().getConnection();
        try
        {
            s = c.prepareStatement(sb.toString());
            // The parameter is bound under the same test used when building the text, so the
            // placeholder count always matches.
            if (narrowBy instanceof String)
                s.setString(1, (String) narrowBy);
            
            rs = s.executeQuery();
            
            // The rows replace what an earlier repopulate loaded.
            contents.clear();
            while (rs.next())
            {
                // Each row yields only the unique id; the rest of the object is filled by
                // pullInObject on the same connection.
                long fieldValue = rs.getLong(map.getUniqueDatabaseFieldName());
                
                DatabaseObject obj = null;
                try { obj = (DatabaseObject) contentClass.newInstance(); }
                catch (Exception e) {}
                    
                    
                obj.pullInObject(c, fieldValue);
                contents.add(obj);
            }
        }
        finally
        {
            // The result set, the statement and the connection are released on every path.
            try { rs.close(); } catch (Exception ex) {}
            try { s.close(); } catch (Exception ex) {}
            ConnectionManager.getInstance().releaseConn(c);
        }
    }
    
    private static int STATE_NORMAL = 0;
    private static int STATE_ADDING = 1;
    private static int STATE_DELETING = 2;
    private int state = STATE_NORMAL;
    
    /**
     * returns the state of this container
     */
    public int getState()
    {
        return state;
    }
    
    public int getObjectCount()
    {
        return contents.size();    
    }
    
    /**
     * returns the object at the given index
     */
    public DatabaseObject getObject(int index)
    {
        return (DatabaseObject) contents.get(index);
    }
    
    /**
     * returns the size of this container (how many objects it contains)
     */
    public int getSize()
    {
        return contents.size();
    }
    
    public synchronized boolean addObject(DatabaseObject obj) throws ContainerException
    {
        state = STATE_ADDING;
        // The class must match exactly, so a subclass of contentClass is refused.
        if (!obj.getClass().equals(contentClass))
            throw new ContainerException(contentClass + " has been specified for this container. Attempted to add " + obj.getClass());
        
        // Two checks reject duplicates: the same reference, then any object with an equal unique
        // field value.
        if (!contents.contains(obj))
        {
            for (int i=0; i<contents.size(); i++)
            {
                if (getObject(i).getUniqueFieldValue() == obj.getUniqueFieldValue())
                {
                    state = STATE_NORMAL;
                    return false;
                }
            }
            
            contents.add(obj);
            state = STATE_NORMAL;
            return true;
        }
        
        state = STATE_NORMAL;
        return false;
    }
    
    public DatabaseObject findObjectByInternalId(int internalId)
    {
        Iterator iter = contents.iterator();
        while (iter.hasNext())
        {
            DatabaseObject obj = (DatabaseObject)iter.next();
            // Objects marked as deleted or being deleted are treated as absent even while still
            // held.
            if (obj.getUniqueFieldValue() == internalId && !obj.isDeleted())
                return obj;
        }
        return null;
    }
    
    public void removeAndDeleteObject(DatabaseObject obj)
    {
        int index = contents.indexOf(obj);
        if (index == -1)
            return;
        removeAndDeleteObject(index);
    }
    
    /**
     * removes the object, which implies a delete from the database as well as
     * removing the reference to the object in the container
     */
    public void removeAndDeleteObject(int index)
    {
        state = STATE_DELETING;
        _removeAndDeleteObject(index);
        state = STATE_NORMAL;
    }
    
    private void _removeAndDeleteObject(int index)
    {
        // Out-of-range indexes, including -1 from a failed indexOf, are ignored.
        if (index <= -1 || index >= contents.size())
            return;
            
        DatabaseObject obj = getObject(index);
        
        // Removal from the list goes ahead even when the database delete throws.
        try { obj.dbDelete(); }
        catch (Exception ex) {}
            
        contents.remove(index);
    }
    
    /**
     * removes all the objects in the container and deletes them from the database.
     * There isn't much you can do with this container once you remove all the
     * objects from the container.
     */
    public void removeAndDeleteAll()
    {
        state = STATE_DELETING;
        Connection conn = ConnectionManager.getInstance().getConnection();
        
        // Always removing index 0 avoids the shifting that forward iteration over indexes would
        // cause.
        while (contents.size() > 0)
            _removeAndDeleteObject(0);
        
        try { conn.commit(); }
        catch (Exception ex) { ex.printStackTrace(); }
        finally { ConnectionManager.getInstance().releaseConn(conn); }
        state = STATE_NORMAL;
    }
}
