package velsania.client.interfaces;

/**
 * Read-only view of an agent's holding of one good, with its quantity and the minimum quantity
 * wanted.
 */
public interface IAsset
{
    /**
     * Gets the quantity of the asset
     */
    public int getQuantity();
    
    /**
     * Gets the name of the good represented by this Asset
     */
    public String getGoodName();
    
    /**
     * Gets the desired minimum quantity to which the agent wishes to
     * have this asset
     */
    public int getDesiredMinimumQuantity();
    
}
