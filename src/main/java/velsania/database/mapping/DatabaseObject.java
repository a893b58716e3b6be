package velsania.database.mapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Objects that want to be persisted need to derive from this class. As long
 * as objects maintain their references, and you tell this class that you want
 * to associate an object with a row in the database, any changes in the persistance
 * state of the objects should be handled by the mapper
 */
public abstract class DatabaseObject
{
    private int internalId;
    
    public final static int STATE_NEW = 0;
    public final static int STATE_SAVING = 1;
    public final static int STATE_NORMAL = 2;
    public final static int STATE_TO_DELETE = 3;
    public final static int STATE_DELETING = 4;
    public final static int STATE_DELETED = 5;
    
    private int state = STATE_NEW;
    
    int getState()
    {
        return state;
    }
    
    boolean isDeleted()
    {
        // Any of the three delete-related states counts as deleted, so findObjectByInternalId
        // skips objects queued for deletion too.
        return state == STATE_TO_DELETE || state == STATE_DELETED || state == STATE_DELETING;
    }
    
    /**
     * Called upon a new object to figure out what the rest of the object's data
     * should be set to.
     */
    void pullInObject(Connection conn, long idValue)
        throws DatabaseException
    {
        internalId = (int) idValue;
    }
    
    /**
     * Same as pullInObject(Connection conn, long idValue) except pulls the object out using QBE
     */
    void pullInObject(Connection conn, String uniqueFieldName, Object uniqueFieldValue)
        throws DatabaseException
    {
        
    }
    
    final synchronized void save(PreparedStatement update)
        throws SQLException
    {
        state = STATE_SAVING;
        
        state = STATE_NORMAL;
    }
    
    public final void dbDelete()
        throws DatabaseException, SQLException
    {
        // STATE_TO_DELETE is not rejected here, so an object queued for deletion can still be
        // deleted.
        if (state == STATE_DELETED || state == STATE_DELETING)
            throw new DatabaseException("Object is deleted");
        
        state = STATE_DELETING;
        
        DatabaseMap map = DatabaseMapper.getInstance().getMapping(this.getClass());
        StringBuffer sb = new StringBuffer(1000);
        // The delete SQL is assembled from the map and the unique id, e.g. "delete from t where
        // internalid=7;", and the state ends at STATE_DELETED.
        sb.append("delete from ").append(map.getTableName()).append(" where ");
        sb.append(map.getUniqueDatabaseFieldName()).append("=");
        sb.append(getUniqueFieldValue());
        sb.append(";");
        
        state = STATE_DELETED;
    }
    
    public int getUniqueFieldValue()
    {
        return internalId;
    }
    
    public void postObjectLoad()
    {
        
    }
}
