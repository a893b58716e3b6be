package velsania.client.interfaces;

/**
 * Exception raised when a bid is rejected; getReason returns one of the REASON constants below.
 */
public interface IBidException
{
    /**
     * The quantity of the bid was either a negative number or zero
     */
    public static final int REASON_QUANTITY_MUST_BE_POSITIVE_NUMBER = 0;

    /**
     * The requested good is not traded in the requested market
     */
    public static final int REASON_GOOD_NOT_SOLD_IN_MARKET = 1;

    /**
     * The requested market hasn't opened yet
     */
    public static final int REASON_MARKET_NOT_OPENED_YET = 2;

    /**
     * The requested market has closed already
     */
    public static final int REASON_MARKET_IS_CLOSED = 3;

    /**
     * The agent is trying to submit a sell bid but it is not permitted to do so in this market
     */
    public static final int REASON_AGENT_NOT_PERMITTED_TO_PLACE_SELL_BID = 4;

    /**
     * The agent is trying to submit a (buy or sell) bid but it is not permitted to do so in this market
     */
    public static final int REASON_AGENT_NOT_PERMITTED_TO_PLACE_ANY_BID = 5;

    /**
     * The good by the request name does not exist
     */
    public static final int REASON_GOOD_BY_THIS_NAME_DOES_NOT_EXIST = 8;

    /**
     * The market by the request name does not exist
     */
    public static final int REASON_MARKET_BY_THIS_NAME_DOES_NOT_EXIST = 9;
    
    /**
     * In submitBid, the amount cannot be a negative number.
     */
    public static final int REASON_SUBMITBID_CANNOT_HAVE_NEGATIVE_AMOUNT = 10;
    
    /**
     * Get the name of the market
     */
    public String getMarketName();
    
    /**
     * Get the name of the good
     */
    public String getGoodName();
    
    /**
     * Return the reason why this bid was rejected
     */
    public int getReason();
    
    /**
     * Return an accompanying explanatory message for this exception
     */
    public String getMessage();
    
}
