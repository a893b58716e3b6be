package velsania.objs.market;

import java.util.ArrayList;

/**
 *  MarketMechanism represents a possible Market Mechanism. Some of the rules of
 *  the different mechanisms can be established through OfferFormat.
 *  How a Market responds to a bid is defined by what kind of 'MarketMechanism'
 *  is used.
 *  A Market has only one MarketMechanism, but the MarketMechanism class is public
 *  to allow extensibility, and different Markets can have different market mechanisms.
 */

public abstract class MarketMechanism
{

    // Statics
    public static int LOG_MARKET_HISTORY = 1;

    // Members
    protected Market market;

    /**
     * Final and protected so only Market.setMarketMechanism links a mechanism to its market; every
     * other method here needs that link first.
     */
    protected final void setMarket( Market market )
    {
        this.market = market;
    }

    //////////////////////////////////////////////////////////////////////////
    // Public methods

    protected final BuyBid[] getAllBuyBids()
    {
        return market.getAllBuyBids();
    }

    protected final SellBid[] getAllSellBids()
    {
        return market.getAllSellBids();
    }

    protected final ArrayList getAllSellBidsList()
    {
	    return market.getAllSellBidsList();
    }

    protected final ArrayList getAllBuyBidsList()
    {
    	return market.getAllBuyBidsList();
    }

    public abstract long getLastClearingPrice();
    protected abstract String getName();

    /**
     * Empty hooks; subclasses override them to clear bids periodically or when the market closes.
     */
    protected void runAtRegularIntervals() {}

    protected void runAtMarketClose() {}

    protected void addMarketHistoryBid( String agentName, String goodName,
    		long amountSold, boolean wasSold )
    {
		market.addMarketHistoryBid( agentName, goodName, amountSold, wasSold );
    }

 }
