package velsania.client.interfaces;

/**
 * Record of one cleared bid, saying who placed it, where, for how much and when.
 */
public interface IMarketHistoryBid
{
    /**
     * The agent who has initiated this transaction
     */
    public String getAgentName();
    
    /**
     * The name of the market in which this bid was cleared
     */
    public String getMarketName();
    
    /**
     * The name of the good that was sold off by this bid
     */
    public String getGoodName();
    
    /**
     * The amount for which this bid was cleared
     */
    public long getAmountClearedFor();
    
    /**
     * The time at which the good was sold
     */
    public long getTimeGoodWasCleared();
    
    /**
     * Was the good sold off in this bid?
     */
    public boolean goodWasSold();
    
    /**
     * Was the good bought in this bid?
     */
    public boolean goodWasBought();
    
    /**
     * Redeclared so implementors are reminded to give a readable form of the record.
     */
    public String toString();
    
}
