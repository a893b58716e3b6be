/*
 * Keeps an in-memory list of objects for each class, keyed by class name, in a lazily created
 * singleton. Objects are added to and removed from these lists; no database call happens here.
 */
package velsania.database.mapping;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class COViewManager
{
    private COViewManager(){}
    private Hashtable views = new Hashtable(10);
    private static COViewManager manager;
    
    public static COViewManager getInstance()
    {
        if(manager == null)
            manager = new COViewManager();
            
        return manager;
    }
    
    /**
     * Unknown classes throw, unlike getContainerSize, which returns -1.
     */
    private ArrayList getView(Class clazz) throws DatabaseObjectNotFoundException
    {
        if(views.containsKey(clazz.getName()))
            return (ArrayList)views.get(clazz.getName());
        
        throw new DatabaseObjectNotFoundException("Class type " 
                                                  + clazz.getName() 
                                                  + " not found within the COView\n"
                                                 );
    }        
    
    /**
     * The same object can be added twice and then appears twice in its list.
     */
    public void addObject(DatabaseObject obj)
    {
        //Create a new container for this type
        if(!views.containsKey(obj.getClass().getName()))
        {
            addView(obj.getClass(), true);
        }
        
        try
        {
            getView(obj.getClass()).add(obj);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Calling this for a class that already has a view replaces its list with an empty one,
     * dropping the objects it held.
     */
    public void addView(Class clazz, boolean populate)
    {
        //Create a new container for this type
        ArrayList cont = new ArrayList(10);
        views.put(clazz.getName(), cont);
        
        //The populate flag is not used; the view starts out empty
    }
    
    public Iterator iterator(Class clazz) throws DatabaseObjectNotFoundException
    {
        return getView(clazz).iterator();
    }
    
    public int getContainerSize(Class clazz)
    {
		try 
		{
			return getView(clazz).size();            
		}
		catch(Exception e)
		{
			return -1;
		}
    }
    
    /**
     * ArrayList.remove drops only the first element equal to obj; an unknown class prints the
     * exception and changes nothing.
     */
    public void removeAndDeleteObject(DatabaseObject obj)
    {
        try
        {
            getView(obj.getClass()).remove(obj);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
