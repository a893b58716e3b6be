package velsania.objs.market;

import velsania.client.interfaces.IMarketHistoryBid;

/**
 *  MarketHistoryBid is not a bid in the market sense but the history of
 *  how a good was transacted in the market. It can be bid Array'ed
 *  and returned to the client.
 */

public class MarketHistoryBid implements IMarketHistoryBid
{
    /**
     * One record is kept for each party to a trade, stored under that agent's name in the market
     * history.
     */
    private String agentName;
    private String marketName;
    private long soldFor;
    private String goodName;
    private long timeSold;
    private boolean wasSold;

    public MarketHistoryBid( String agentName, String marketName, long soldFor, String goodName, long time, boolean wasSold )
    {
        this.agentName = agentName;
        this.marketName = marketName;
        this.soldFor = soldFor;
        this.goodName = goodName;
        this.timeSold = time;
        this.wasSold = wasSold;
    }

    public String getAgentName()
    {
        return agentName;
    }

    // NOTE: Note, this is no generic agent-market history of transactions. It is from the vantage point of one agent.

    public String getMarketName()
    {
        return marketName;
    }

    public String getGoodName()
    {
        return goodName;
    }

    /**
     * For a buyer this is still the price paid, since the same field holds both sides' amounts.
     */
    public long getAmountClearedFor()
    {
        return soldFor;
    }

    public long getTimeGoodWasCleared()
    {
        return timeSold;
    }

    public boolean goodWasSold()
    {
        return wasSold;
    }

    /**
     * Bought is simply the opposite of sold; no record can be neither.
     */
    public boolean goodWasBought()
    {
        return ! wasSold;
    }

    public String toString()
    {
        // The agent name appears twice, as the record's owner and as the party who sold or bought.
        return "[" + agentName + "] MarketHistoryBid: '" + goodName + "' " + (wasSold ? "was sold" : "was bought") + " by '" + agentName + "' for '$" + soldFor + "' at time '" + timeSold + "' in market '" + marketName + "';";
    }
}
