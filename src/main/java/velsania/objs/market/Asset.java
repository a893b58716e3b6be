/*
 * Holds one agent's stock of a single named good: the owning agent, the good's name, a unit count
 * and a desired minimum count. Trades move units one at a time through the synchronized increment
 * and decrement. Two assets are equal when they have the same owner and good name, whatever their
 * quantities.
 */
package velsania.objs.market;

import velsania.client.ClientAssetException;
import velsania.client.interfaces.IAsset;
import velsania.objs.agent.VelsaniaAgent;

/**
 *  Asset represents an asset owned by a VelsaniaAgent.
 */

public class Asset implements IAsset
{

    // Members
    private VelsaniaAgent agentOwner;
    private String goodName;
    private int quantity;
    private int desiredMinimumQuantity;

    //////////////////////////////////////////////////////////////////////////
    // Constructors

    public Asset( VelsaniaAgent ag, String good, int quantity, int DMinQuantity ) {
        // Owner and good name are required because toString and equals dereference both; quantity
        // and desired minimum are stored without range checks.
        if( ag == null ) { throw new NullPointerException("VelsaniaAgent cannot be null"); }
        if( good == null ) { throw new NullPointerException("Good cannot be null"); }
        agentOwner = ag;
        goodName = good;
        this.quantity = quantity;
        desiredMinimumQuantity = DMinQuantity;
    }

	/**
	 * Delegates with a desired minimum of 0. Only the good's name is kept, so the Asset holds no
	 * reference to the Good object.
	 */
	public Asset( VelsaniaAgent ag, Good good, int quantity ) {
		this( ag, good.getName(), quantity, 0 );
	}
	public Asset( VelsaniaAgent ag, Good good, int quantity, int DMinQuantity ) {
		this( ag, good.getName(), quantity, DMinQuantity );
	}

    //////////////////////////////////////////////////////////////////////////
    // Public methods

    public int getQuantity() { return quantity; }
    public String getGoodName() { return goodName; }
    public int getDesiredMinimumQuantity() { return desiredMinimumQuantity; }
    public void setDesiredMinimumQuantity( int newMinimumQuantity ) { desiredMinimumQuantity = newMinimumQuantity; }
    public VelsaniaAgent getAgentOwner() { return agentOwner; }

    /**
     * Synchronized so that concurrent trades on the same asset object do not lose an update to the
     * count.
     */
    public synchronized void addSingleQuantity() throws ClientAssetException {
        quantity++;
    }

    public synchronized void subtractSingleQuantity() throws ClientAssetException {
        quantity--;
    }

    public String toString() {
        return "Asset: Agent: " + agentOwner.getName() + ", Good: " + goodName + ", Quantity: " + quantity;
    }

    public boolean equals( Object obj )
    {
        if( ! (obj instanceof Asset) ) { return false; }
        Asset as = (Asset) obj;
        // Quantity and desired minimum are ignored, so an agent's asset of 5 apples and another of
        // 2 apples compare equal.
        return as.agentOwner.equals( agentOwner ) && as.getGoodName().equals( getGoodName() );
    }

}
