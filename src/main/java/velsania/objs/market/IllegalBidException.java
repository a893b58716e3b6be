/*
 * Checked exception carrying a numeric reason code and the names of the market and good involved
 * alongside the message, so callers can react without parsing text.
 */
package velsania.objs.market;

import velsania.client.interfaces.IBidException;

/**
 *  IllegalBidException is thrown by the market when an invalid bid is placed
 */

public class IllegalBidException extends Exception implements IBidException
{

    // Members
    private int reason = 0;
    private String marketName = null;
    private String goodName = null;


    //////////////////////////////////////////////////////////////////////////
    // Constructors

    public IllegalBidException(String msg, int reason, String marketName, String goodName) {
        super(msg);
        this.reason = reason;
        this.marketName = marketName;
        this.goodName = goodName;
    }

    public IllegalBidException( String msg, Bid bid, int reason, String marketName, String goodName) {
        // Appends the bid's toString to the message. For example, "Too low:" with a bid becomes
        // "Too low: Market: M, Bid: Submit [a, g, $5]".
        this( msg + bid.toString(), reason, marketName, goodName );
    }

    //////////////////////////////////////////////////////////////////////////
    // Public methods
    public int getReason()
    {
        return reason;
    }

    public String getMarketName()
    {
		return marketName;
    }

    public String getGoodName()
    {
		return goodName;
    }

}
