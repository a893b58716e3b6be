package velsania.client.interfaces;

/**
 * Read-only summary of a market's rules, schedule, participants and pricing.
 */
public interface IMarketRepresentation
{
    /**
     * Possible values returned by getAction.
     */
    public static final String ACTION_SUBMIT = "Submit";
    public static final String ACTION_SUBMIT_AND_CANCEL = "Submit and Cancel";
    
    /**
     * Retrive the name of the market
     */
    public String getMarketName();
    
    /**
     * Retrive the action for the bid (submit, submit and cancel etc.) 
     */
    public String getAction();
    
    /**
     * Get the summary blurb of the market
     */
    public String getSummary();
    
    /**
     * Get the market opening time
     */    
    public long getOpeningTime();
    
    /**
     * Get the market closing time
     */    
    public long getClosingTime();
        
    /**
     * Is this market open for all agents
     */
    public boolean allAgentsAllowed();
    
    /**
     * Get the names of the agents participating in this market.
     */
    public String[] getAgentsByName();
    
    /**
     * Get titles of the goods being traded in this market
     */
    public String[] getGoodsAllowedByName();
    
    /**
     * Does this market allow buy bids only ?
     */
    public boolean allowsBuyBidsOnly();
    
    /**
     * Is this market open ?
     */
    public boolean isMarketOpen();
    
    /**
     * Is this market closed ?
     */
    public boolean isMarketClosed();
    
    /**
     * Is this market a sealed bid one ?
     */
    public boolean isSealedBid();
        
    /**
     * Get the amount of goods offered in this market
     */
    public int getQuantityGoodsOffered();
    
    /**
     * Get the last clearing price for the goods in this market
     */
    public long getLastClearingPrice();
    
}
