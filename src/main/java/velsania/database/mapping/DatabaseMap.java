/*
 * Describes how one persisted class maps onto one table: pairs of object and database field names,
 * the unique id column, and SQL built from the table's actual column order. Callers register pairs
 * with addFieldMap, then ask for insert or update statements; the first such request reads the
 * column order from the live table, and that order and the SQL text are then cached. Lookups
 * between the two naming sides search one flat list of pairs. DatabaseMapper stores instances by
 * class, and DatabaseContainer and DatabaseObject fetch them there to build their queries.
 */
package velsania.database.mapping;

import velsania.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class defines the mapping between a DatabaseObject and a table in the
 * database. This class takes exact knowledge of how to store this type of
 * object in the database. Namely, the field ordering must be exactly the same
 * as specified in the database.
 */
public class DatabaseMap
{
    private String tableName;
    private String classname;
    /**
     * Flat list of pairs: an object field name at each even index, followed by its database field
     * name.
     */
    private ArrayList fieldNames;
    private String uniqueObjectFieldName = "internalId";
    /**
     * Only the object-side name has a setter, so the id column name in generated SQL stays
     * "internalid".
     */
    private String uniqueDatabaseFieldName = "internalid";
    /**
     * Column names in the order the table reports them; filled once, by sortDatabaseFields.
     */
    private ArrayList databaseFieldOrder;
    
    private String insertStatement;
    private String updateStatement;
    
    public DatabaseMap(String classname, String tableName)
        throws ClassNotFoundException
    {
        this.tableName = tableName;
        this.classname = classname;
        // Fails fast with ClassNotFoundException if the class cannot be loaded; the loaded Class
        // itself is not kept.
        Class.forName(classname);
               
        fieldNames = new ArrayList(10);
        
        databaseFieldOrder = new ArrayList(10);
    }
    
    public void addFieldMap(String objectFieldName, String databaseFieldName)
    {
        if (objectFieldName == null || databaseFieldName == null)
            throw new NullPointerException();
        
        // Capitalising the first letter makes addFieldMap("user", "user_id") store "User",
        // "user_id", so later lookups must pass "User".
        fieldNames.add(objectFieldName.substring(0,1).toUpperCase()
                        + objectFieldName.substring(1));
        fieldNames.add(databaseFieldName);
    }
    
    public String getUniqueObjectFieldName()
    {
        return uniqueObjectFieldName;
    }
    
    public void setUniqueObjectFieldName(String newUniqueObjectFieldName)
    {
        this.uniqueObjectFieldName = newUniqueObjectFieldName;    
    }
    
    public String getUniqueDatabaseFieldName()
    {
        return uniqueDatabaseFieldName;
    }
    
    private void sortDatabaseFields()
        throws SQLException
    {
        Connection conn = ConnectionManager.getInstance().getConnection();
        Statement s = null;
        ResultSet rs = null;
        try
        {
            s = conn.createStatement();
            // The query is run only for its result-set metadata, which gives the table's column
            // order without needing any particular row.
            rs = s.executeQuery("select * from " + tableName + " where internalid=0");
            
            int colCount = rs.getMetaData().getColumnCount();
            // JDBC column indexes start at 1, so the loop runs from 1 to colCount inclusive.
            for (int i=1; i<colCount+1; i++)
            {
                databaseFieldOrder.add(rs.getMetaData().getColumnName(i));    
            }
        }
        finally
        {
            try { rs.close(); } catch (Exception ex) {}
            try { s.close(); } catch (Exception ex) {}
            try { ConnectionManager.getInstance().releaseConn(conn); } catch (Exception ex) {}
        }
    }
    
    public synchronized ArrayList getSortedDatabaseFields()
        throws SQLException
    {
        // An empty list means the table has not been read yet, so it is read once and reused;
        // being synchronized keeps two callers from both appending columns.
        if (databaseFieldOrder.size() == 0)
        {
            sortDatabaseFields();    
        }
        
        return databaseFieldOrder;
    }
    
    String getDatabaseFieldNameFor(String objectFieldName)
    {
        // indexOf returns the first match anywhere in the pair list, and the paired database name
        // sits one slot later.
        int index = fieldNames.indexOf(objectFieldName);
        if (index == -1) return null;
        
        return (String)fieldNames.get(index + 1);
    }
    
    String getObjectFieldNameFor(String databaseFieldName)
    {
        int index = fieldNames.indexOf(databaseFieldName);
        if (index == -1) return null;
        
        // Expects a database name, which sits at an odd index, so its object name is one slot
        // earlier.
        return (String)fieldNames.get(index - 1);
    }
    
    ArrayList getFieldNames()
    {
        return fieldNames;    
    }
    
    /**
     * returns the class that this map will map
     */
    String getClassName()
    {
        return classname;    
    }
    
    /**
     * returns the table that this class maps to, aka the table to insert, update, select from
     */
    String getTableName()
    {
        return tableName;   
    }
    
    PreparedStatement getPreparedInsertStatement(Connection conn)
        throws SQLException
    {
        // Any SQLException from reading the column order propagates before any SQL is cached.
        ArrayList fields = getSortedDatabaseFields();
        
        if (insertStatement == null)
        {
            StringBuffer sb = new StringBuffer(1000);
            // For a three-column table this builds "insert into T values(?,?,?)", so values must
            // be bound in table column order.
            sb.append("insert into ").append(tableName).append(" values(");
            for (int i=0; i<fields.size(); i++)
            {
                if (i != 0) sb.append(",");
                sb.append("?");
            }
            sb.append(")");
            
            insertStatement = sb.toString();
        }
        
        
        PreparedStatement ps = conn.prepareStatement(insertStatement);
        return ps;
    }
    
    PreparedStatement getPreparedUpdateStatement(Connection conn)
        throws SQLException
    {
        ArrayList fields = getSortedDatabaseFields();
        
        if (updateStatement == null)
        {
        
            StringBuffer sb = new StringBuffer(1000);
            sb.append("update ").append(tableName).append(" set ");
            
            for (int i=0; i<fields.size(); i++)
            {
                if (i != 0) sb.append(",");
                sb.append(fields.get(i)).append(" = ? ");
            }
            // The id placeholder comes after all column placeholders: with three columns it is
            // parameter 4.
            sb.append(" where ").append(getUniqueDatabaseFieldName()).append("= ? ");
            updateStatement = sb.toString();
        }
        
        PreparedStatement ps = conn.prepareStatement(updateStatement);
        return ps;   
    }
}
