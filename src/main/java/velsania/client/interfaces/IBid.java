package velsania.client.interfaces;

/**
 * Read-only view of a bid placed on one good in one market, with its amount and status.
 */
public interface IBid
{
    /**
     * Get the name of the market
     */
    public String getMarketName();
    
    /**
     * Get the name of the good
     */
    public String getGoodName();
    
    /**
     * Get amount offered for this Bid
     */
    public long getAmount();
    
    /**
     * Get completion status of this bid
     */  
    public boolean isComplete();    
    
    /**
     * Get cancellation status of this bid
     */
    public boolean isCancelled();
}
