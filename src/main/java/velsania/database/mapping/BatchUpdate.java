/*
 * Runs the mapped SQL for registered classes on one shared connection and commits in batches.
 * Writes run as soon as insert, update or delete is called; a commit follows every 51 calls and
 * each 500 ms pass of the background thread. Every 201 passes the thread also takes a new pooled
 * connection. Only the Good class is registered. The static busy counter and the invoke flag keep
 * commits and statements apart: a commit waits until no statement is running, and new statements
 * wait while a commit is in progress.
 */
package velsania.database.mapping;

import velsania.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;

class BatchUpdate extends Thread
{
    private static BatchUpdate update;

    /**
     * The table is registered and conn taken before start(), so run's first commit finds them set.
     * If setup throws, the error is printed and the thread still starts.
     */
    private BatchUpdate()
    {
        
        try
        {
            updateTable.put("velsania.objs.market.Good"
                                ,new TableUpdate("velsania.objs.market.Good"));

            replenishStatements();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        start();
    }
    
    
    /**
     * Synchronized on the class, so two first callers cannot each build an updater and start two
     * threads.
     */
    public synchronized static BatchUpdate getInstance()
    {
        if(update == null)
        {
            update = new BatchUpdate();
        }
        return update;
    }
    
    /**
     * Keys are fully qualified class names matched against obj.getClass().getName(), so a subclass
     * needs its own entry.
     */
    private Hashtable updateTable = new Hashtable();
    
    private int updateLimit = 50;
    private long intervalInvoke = 500;
    private long intervalUpdate = 100000;
    private int currentUpdate = 0;
    
    private Connection conn;
    
    /**
     * If the class has no TableUpdate, the resulting NullPointerException is ignored and the call
     * still counts toward the commit limit.
     */
    public void insert(DatabaseObject obj) throws SQLException
    {
        try
        {
            ((TableUpdate)updateTable.get(obj.getClass().getName())).insert(obj);
        }
        catch(NullPointerException ne){}
        
        incrementUpdateCounter();
    }
    
    public void update(DatabaseObject obj)throws SQLException            
    {
        try
        {
            ((TableUpdate)updateTable.get(obj.getClass().getName())).update(obj);
        }
        catch(NullPointerException ne){}
        incrementUpdateCounter();
    }
    
    /**
     * The sql text runs as given; obj only chooses which table's Statement runs it.
     */
    public void delete(String sql, DatabaseObject obj) throws SQLException
    {
        try
        {
            ((TableUpdate)updateTable.get(obj.getClass().getName())).addSQL(sql);
        }
        catch(NullPointerException ne){}
        incrementUpdateCounter();
    }
    
    /**
     * The old value is compared before the increment, so with a limit of 50 calls 1 to 50 raise
     * the counter to 50 and call 51 resets it to 0 and commits.
     */
    private synchronized void incrementUpdateCounter() throws SQLException
    {
       if(currentUpdate++ ==  updateLimit)
       {
           currentUpdate = 0;
           invoke();
       }
    }
    
    /**
     * The untimed getConnection waits until the pool has a free connection, or returns null if the
     * manager was never initialised. On the first call there is no old connection, and the
     * exception from commit is swallowed by the empty catch.
     */
    private void replenishStatements() throws SQLException
    {
        Connection oldConn = conn;
        conn = ConnectionManager.getInstance().getConnection();
        for(Iterator iter = updateTable.values().iterator(); iter.hasNext();)
            ((TableUpdate)iter.next()).replenishStatement();
        
        try
        {
            // Writes made on the old connection since the last commit are committed before it
            // goes back to the pool.
            oldConn.commit();
            ConnectionManager.getInstance().releaseConn(oldConn);
        }
        catch(Exception ex)
        {
        }
              
    }
    
    /**
     * True only while conn.commit() runs; the TableUpdate methods wait on it before touching the
     * connection.
     */
    boolean invoke = false;
    
    /**
     * The finally clears the flag and wakes waiters even if commit throws; without it every later
     * write would wait forever.
     */
    public synchronized void invoke() throws SQLException
    {  
        try
        {
            while(busy > 0)
                wait();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        invoke = true;
        
        try
        {
            conn.commit();
        }
        finally
        {
            invoke = false;
            notifyAll();
        }
    }
    
    public void run()
    {   
        // 100000 / 500 gives 200, and the post-increment test fires on pass 201, so statements are
        // rebuilt on a new connection roughly every 100 seconds.
        int rounds = (int)(intervalUpdate/intervalInvoke);
        int currRound = 0;
        
        while(true)
        {   
            try
            {
                invoke();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
            if(currRound++ == rounds)
            {
                currRound = 0;
                try
                {
                    System.out.println("Replenishing... ");
                    replenishStatements(); 
                    
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            
            try
            {
                sleep(intervalInvoke);
            }
            catch(Exception ex)
            {
                // If interrupted, starts a new updater (its constructor starts the thread) and ends
                // this one.
                update = new BatchUpdate();
                return;
            }
        } 
    }
    
    /**
     * Counts statements running across all tables; it is changed only while holding the
     * BatchUpdate monitor, and reaching zero wakes a waiting commit.
     */
    static int busy = 0;
    
    /**
     * Holds one table's statements on the current conn. Its methods are synchronized per table, so
     * one table's statements are never used by two threads at once.
     */
    private class TableUpdate
    {
        private TableUpdate(String classname) throws ClassNotFoundException
        {
            map = DatabaseMapper.getInstance().getMapping(classname);
        }
        synchronized void replenishStatement()throws SQLException
        {
            // The old connection's statements are closed and dropped, so each one is rebuilt on
            // the new connection at its next use.
            try { updateStatement.close(); } catch (Exception ex) {}
            try { insertStatement.close(); } catch (Exception ex) {}
            try { sqlStatement.close(); } catch (Exception ex) {}
            updateStatement = null;
            insertStatement = null;
            sqlStatement = null;
        }
        
        
        private PreparedStatement updateStatement;
        private PreparedStatement insertStatement;
        private Statement sqlStatement;
        
        //Assists in fast lookup of update & insert SQL
        private DatabaseMap map;
        
        
        /**
         * The Statement is built lazily on whatever conn is current, so it follows a connection
         * swap after replenishStatement.
         */
        synchronized void addSQL(String sql) throws SQLException
        {
            if(sqlStatement == null)
                sqlStatement = conn.createStatement();
            
            try
            {
                synchronized(BatchUpdate.this)
                {
                    while(invoke)
                        BatchUpdate.this.wait();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
            synchronized(BatchUpdate.this) { busy++; }
            try
            {
                sqlStatement.executeUpdate(sql);
            }
            catch(SQLException se)
            {
                throw se;
            }
            finally
            {
                // Decrementing in finally keeps busy balanced when the statement fails; a leaked
                // count would block invoke forever.
                synchronized(BatchUpdate.this)
                {
                    busy--;
                    if(busy == 0)
                        BatchUpdate.this.notifyAll();
                }
            } 
        }
        
        synchronized void update(DatabaseObject obj) throws SQLException
        {
            if(updateStatement == null)
            {
                updateStatement = map.getPreparedUpdateStatement(conn);
            }
            
            try
            {
                synchronized(BatchUpdate.this)
                {
                    while(invoke)
                        BatchUpdate.this.wait();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
            // obj fills the prepared update statement's parameters before it runs.
            obj.save(updateStatement);
            synchronized(BatchUpdate.this) { busy++; }
            try
            {
                updateStatement.executeUpdate();
            }
            catch(SQLException se)
            {
                throw se;
            }
            finally
            {
                synchronized(BatchUpdate.this)
                {
                    busy--;
                    if(busy == 0)
                        BatchUpdate.this.notifyAll();
                }
            }
        }
        
        synchronized void insert(DatabaseObject obj) throws SQLException
        {
            if(insertStatement == null)
            {
                insertStatement = map.getPreparedInsertStatement(conn);
            }
            
            try
            {
                synchronized(BatchUpdate.this)
                {
                    while(invoke)
                    {
                        System.out.println("Not Okies..");
                        BatchUpdate.this.wait();
                        System.out.println("Okies..");
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            obj.save(insertStatement);
            // Busy is raised only after the wait, so a commit that has already started finishes
            // before this insert runs.
            synchronized(BatchUpdate.this) { busy++; }
            try
            {
                insertStatement.executeUpdate();
            }
            catch(SQLException se)
            {
                throw se;
            }
            finally
            {
                synchronized(BatchUpdate.this)
                {
                    busy--;
                    if(busy == 0)
                        BatchUpdate.this.notifyAll();
                }
            }
        }
    }
}
