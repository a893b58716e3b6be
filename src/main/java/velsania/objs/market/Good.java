/*
 * Persistable record of a tradable good identified only by its name. Its map ties the class to
 * "good" and the name field to "name".
 */
package velsania.objs.market;

import velsania.database.mapping.COViewManager;
import velsania.database.mapping.DatabaseMap;
import velsania.database.mapping.DatabaseObject;

import java.util.Iterator;

/**
 *  Good represents a tradable instance of this good/asset in the Market.
 */

public class Good extends DatabaseObject
{
    // Members

    private String name;

    //////////////////////////////////////////////////////////////////////////
    // Constructors

    public Good()
    {
        super();
    }

    //////////////////////////////////////////////////////////////////////////
    // Public methods

    public static DatabaseMap getMap() throws ClassNotFoundException
    {
        DatabaseMap map = new DatabaseMap( Good.class.getName(), "good");

        map.addFieldMap( "name", "name" );

        return map;
    }

    public String getName() { return name; }

    public void setName( String newName ) { name = newName; }

    public static Good findByName( String name )
    {
        try {
            // Linear search over every Good from the view manager. It returns the first exact,
            // case-sensitive name match. It returns null when nothing matches, and also when the
            // lookup throws, because the exception is only printed.
            Iterator iter = COViewManager.getInstance().iterator( Good.class );

            while( iter.hasNext() )
            {
                Good good = (Good) iter.next();

                if( good.getName().equals( name ) ) { return good; }
            }
        }
        catch( Exception ex )
        {
           ex.printStackTrace();
        }

        return null;
    }
}
