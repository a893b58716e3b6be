package velsania.objs.market;

import velsania.client.IllegalCancelBidException;
import velsania.objs.agent.VelsaniaAgent;

/**
 *  Bid represents a client bid on the Market.
 */

abstract class Bid
{

    // Members
    private String bidToString;
    /**
     * Built once in the constructor, so later changes to the amount still show because the amount
     * is appended on each call.
     */
    private String bidString;            // Stores the action, agent and good; the amount is appended on use
    private String offerAction;
    private String agentName;
    private String goodName;
    private long amount;
    protected Market market;

    // A Bid can be in four distinct states:
    // [1] Queued     -> Queued for processing
    // [2] Cancelled  -> Cancelled before execution
    // [3] Complete   -> Bid has cleared the market
    // [4] Processing -> Bid is being processed
    public static final int STATUS_QUEUED = 0;
    /**
     * Only cancelled and completed have query methods; queued and processing are told apart
     * through the protected status field.
     */
    public static final int STATUS_CANCELLED = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_PROCESSING = 3;
    // By default, assume that new bids are queued.
    protected int status = STATUS_QUEUED;

    //////////////////////////////////////////////////////////////////////////
    // Constructors

    protected Bid( String action, String agent, String good, long am, Market market )
    {
        bidString = action + " [" + agent + ", " + good + ", $";
        // The market name is captured at construction; renaming the market later does not change
        // this string.
        bidToString = " Market: " + market.getName() + ", Bid: " + bidString;
        offerAction = action;
        agentName = agent;
        goodName = good;
        amount = am;
        this.market = market;
    }

    //////////////////////////////////////////////////////////////////////////
    // Public methods

    public String getOfferAction() { return offerAction; }
    public String getAgentName() { return agentName; }
    public String getGoodName() { return goodName; }
    public long getAmount() { return amount; }
    public String getBidString() { return bidString + amount + "]"; }

    /**
     * Changing the amount alters both getBidString and toString, since each appends the current
     * amount.
     */
    public void setAmount( long newAmount ) { amount = newAmount; }

    public String toString() { return bidToString + amount + "]"; }

    public boolean isCancelled() { return status == STATUS_CANCELLED; }
    public boolean isComplete() { return status == STATUS_COMPLETED; }

    public abstract void cancelBid( VelsaniaAgent client ) throws IllegalCancelBidException;

    public String getMarketName()
    {
        return market.getName();
    }

}
