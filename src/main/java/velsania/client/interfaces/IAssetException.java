package velsania.client.interfaces;

/**
 * Exception raised when an asset action fails; getReason returns one of the REASON constants
 * below.
 */
public interface IAssetException
{
    /**
     * When the agent executes a bid, the result of the transaction
     * might have cascading effects, thereby invoking the agent to execute
     * another bid resulting in the execution of the very first bid
     */
    public static final int REASON_AGENT_NO_LONGER_CONTAINS_ASSET = 0;
    
    /**
     * When the agent executes a bid, the result of the transaction
     * might have cascading effects, thereby invoking the agent to execute
     * another bid resulting in the same asset being sold off, resulting
     * in the execution of a sell bid on an Asset who's quantity has been
     * depleted
     */
    public static final int REASON_AGENT_DEBT_ASSET_HAS_BEEN_FULFILLED = 1;
  
    /**
     * Get reason code behavior
     */
    public int getReason();
  
    /**
     * Get description of this exception
     */
    public String getMessage();

}
