/*
 * Holds one market's opening and closing times, its pending buy and sell bids, and a per-agent
 * history of cleared trades. placeBid checks timing, quantity and the good against the offer
 * format, then expands a request into one single-unit bid per unit, with the sign of the amount
 * choosing buy or sell. The attached mechanism reads the bid lists through copies and records
 * history through addMarketHistoryBid, while bids remove themselves through the package-private
 * removeBid. The text and client representations are built lazily from the offer format and
 * mechanism, so both must be set before either is requested.
 */
package velsania.objs.market;

import velsania.client.interfaces.IBidException;
import velsania.objs.agent.VelsaniaAgent;
import velsania.util.VelsaniaTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 *  Market represents a market where goods can be traded by Agents.
 *  Market is closely integrated in the architecture to MarketPlace, OfferFormat and MarketMechanism. 
 *  MarketMechanism is an abstract Market resolution model which implements details of how the
 *  Market responds to bids. A market can have only one Market Mechanism. However
 *  different Markets can have different Market Mechanisms.
 *  OfferFormat allows a Market to restrict bids to certain Agents and Goods.
 *  Each Market keeps a reference to the agent that acts as its sell agent.
 */

public class Market
{
    // Members
    private String name;
    private long openingTime;
    private long closingTime;
    private String noticeBoardRepresentation;  // Simple text description, for initial testing 
                                               // and perhaps for text interfaces
    private MarketRepresentation clientMarketRepresentation; 
    private boolean isSealedBid = false;

    private transient OfferFormat offerFormat;
    private transient MarketPlace marketPlace;
    private transient ArrayList buyBids;
    private transient ArrayList sellBids;
    private transient Date openingDate;
    private transient Date closingDate;
    private transient MarketMechanism mechanism;
    private transient VelsaniaAgent sellAgent;
    private transient Hashtable marketHistory;   // hashed by agent's name
    private transient String newLine = "\n".intern();

    //////////////////////////////////////////////////////////////////////////
    // Public methods

    public void placeBid( VelsaniaAgent agent, Good good, long amount, int quantity ) throws IllegalBidException {
        // Before opening, only the sell agent may bid; the condition reduces to sellAgent being
        // null or a different agent. For example, with openingTime 1000 and a current time of 900,
        // the sell agent passes and every other agent is refused.
        if( isBeforeOpened() && ( sellAgent==null || ((sellAgent != null) && ! (sellAgent.equals(agent))) ) ) {
            throw new IllegalBidException( "Market has not opened: " + getName(), IBidException.REASON_MARKET_NOT_OPENED_YET, getName(), good.getName() );
        }

        if( isClosed() ) {
            throw new IllegalBidException( "Market has already closed: " + getName(), IBidException.REASON_MARKET_IS_CLOSED, getName(), good.getName() );
        }

        if (quantity < 1) {
            throw new IllegalBidException( "Quantity must be greater than zero.", IBidException.REASON_QUANTITY_MUST_BE_POSITIVE_NUMBER, getName(), good.getName());
        }

        if( ! offerFormat.isGoodAllowed( good ) ) {
            throw new IllegalBidException( "Bid for good " + good.getName() + " cannot be placed here", IBidException.REASON_GOOD_NOT_SOLD_IN_MARKET, getName(), good.getName() );
        }

        // non-negative amounts are buy bids, negative amounts are sell bids
        if (amount >= 0) {
            for (int i = 0; i < quantity; i++) {
                placeBuyBid( agent, good, amount );
            }
        } else {
            // Sell requests are also repeated once per unit: an amount of -50 with quantity 2
            // queues two SellBids of 50 each. If a later unit fails verification, the units
            // already queued stay in the list.
            for (int i = 0; i < quantity; i++) {
                placeSellBid( agent, good, amount );
            }
        }
    }

    public boolean isBeforeOpened()
    {
        // Both checks use the shared VelsaniaTime clock, and the window is half-open: at exactly
        // openingTime the market is open, and at exactly closingTime it is closed.
        return VelsaniaTime.getInstance().getCurrentTime() < openingTime;
    }

    public boolean isClosed()
    {
        return VelsaniaTime.getInstance().getCurrentTime() >= closingTime;
    }

    public boolean isOpen()
    {
        return ( ! isBeforeOpened() ) && ( ! isClosed() );
    }

    private void placeSellBid( VelsaniaAgent agent, Good good, long amount ) throws IllegalBidException {
        // A sell bid needs either the offer format's permission or the caller being the sell
        // agent.
        if( ! offerFormat.getAllowedToPlaceSellBids() &&
            ( sellAgent==null || ((sellAgent != null) && ! (sellAgent.equals(agent)) ) ) ) {
            throw new IllegalBidException( agent.getName() + " is not allowed to place a sell bid", IBidException.REASON_AGENT_NOT_PERMITTED_TO_PLACE_SELL_BID, getName(), good.getName() );
        }

        // The stored amount is positive; the negative sign only told placeBid this was a sell.
        SellBid bid = new SellBid( "Submit", agent.getName(), good.getName(), Math.abs( amount ), this );

        // verifyBid runs before the add, so a bid it rejects never reaches the list.
        offerFormat.verifyBid( bid, this );
        sellBids.add( bid );
    }

    private void placeBuyBid( VelsaniaAgent agent, Good good, long amount ) throws IllegalBidException {
        BuyBid bid = new BuyBid( "Submit", agent.getName(), good.getName(), amount, this );

        offerFormat.verifyBid( bid, this );
        // Each accepted buy bid lowers the agent's balance by exactly one, whatever its amount, so
        // quantity 3 lowers it by 3.
        agent.setCurrentBalance( agent.getCurrentBalance() - 1 );
        buyBids.add( bid );
    }

    public BuyBid[] getAllBuyBids()
    {
        // Returns a new array each time; changing it does not touch the market's list.
        return (BuyBid[]) buyBids.toArray( new BuyBid[0] );
    }

    public SellBid[] getAllSellBids()
    {
        return (SellBid[]) sellBids.toArray( new SellBid[0] );
    }

    public ArrayList getAllBuyBidsList()
    {
        // Shallow copy: bids removed from the market later stay in the returned list, though the
        // bid objects themselves are shared.
        return new ArrayList( buyBids );
    }

    public ArrayList getAllSellBidsList()
    {
        return new ArrayList( sellBids );
    }

    public BuyBid[] getOutstandingBuyBidsFor( VelsaniaAgent agent, Good good )
    {
		ArrayList outstandingBuyBids = new ArrayList( 1000 );

		for( int i = 0; i < buyBids.size(); i++ ) {
			BuyBid currBid = (BuyBid) buyBids.get( i );
			// Matches on agent and good name strings, not on object identity.
			if( currBid.getAgentName().equals( agent.getName() ) && good.getName().equals( currBid.getGoodName() ) ) {
				outstandingBuyBids.add( currBid );
			}
		}

		return (BuyBid[]) outstandingBuyBids.toArray( new BuyBid[0] );
    }

        public BuyBid[] getOutstandingBuyBidsFor( VelsaniaAgent agent )
    {
		ArrayList outstandingBuyBids = new ArrayList( 1000 );

		for( int i = 0; i < buyBids.size(); i++ ) {
			BuyBid currBid = (BuyBid) buyBids.get( i );
			if( currBid.getAgentName().equals( agent.getName() ) ) {
				outstandingBuyBids.add( currBid );
			}
		}

		return (BuyBid[]) outstandingBuyBids.toArray( new BuyBid[0] );
    }

    public SellBid[] getOutstandingSellBidsFor( VelsaniaAgent agent, Good good )
    {
		// Returns null, not an empty array, when this agent may not place sell bids here, so
		// callers must check for null.
		if( ( ! getOfferFormat().getAllowedToPlaceSellBids() ) &&
		 	( getSellAgent() == null || ! getSellAgent().equals( agent ) ) ) { return null; }

		ArrayList outstandingSellBids = new ArrayList( 100 );

		for( int i = 0; i < sellBids.size(); i++ ) {
			SellBid currBid = (SellBid) sellBids.get( i );
			if( currBid.getAgentName().equals( agent.getName() ) && good.getName().equals( currBid.getGoodName() ) ) {
				outstandingSellBids.add( currBid );
			}
		}

		return (SellBid[]) outstandingSellBids.toArray( new SellBid[0] );
    }

    public SellBid[] getOutstandingSellBidsFor( VelsaniaAgent agent )
    {
		// Follows the same null-return rule as the overload that also filters by good.
		if( ( ! getOfferFormat().getAllowedToPlaceSellBids() ) &&
		 	( getSellAgent() == null || ! getSellAgent().equals( agent ) ) ) { return null; }

		ArrayList outstandingSellBids = new ArrayList( 100 );

		for( int i = 0; i < sellBids.size(); i++ ) {
			SellBid currBid = (SellBid) sellBids.get( i );
			if( currBid.getAgentName().equals( agent.getName() ) ) {
				outstandingSellBids.add( currBid );
			}
		}

		return (SellBid[]) outstandingSellBids.toArray( new SellBid[0] );
    }

    public long getOpeningTime() { return openingTime; }

    public void setOpeningTime( long newOpeningTime ) {
        openingTime = newOpeningTime;
        // Keeps openingDate in step with openingTime.
        openingDate = new Date( openingTime );
    }

    public long getClosingTime() { return closingTime; }

    public void setClosingTime( long newClosingTime ) {
        closingTime = newClosingTime;
        closingDate = new Date( closingTime );
    }

    public String getName() { return name; }

    public void setName( String newName ) { name = newName; }

    public String getNoticeBoardRepresentation( boolean refresh )
    {
        // Clearing the cached text forces a rebuild, which also refreshes the client
        // representation.
        if( refresh ) { noticeBoardRepresentation = null; }
        return getNoticeBoardRepresentation();
    }

    public MarketRepresentation getClientMarketRepresentation()
    {
    	// Built lazily; redoRepresentation creates and fills it and requires the offer format and
    	// mechanism to be set first.
    	if( clientMarketRepresentation == null )
    	{
    		redoRepresentation();
    	}

    	return clientMarketRepresentation;
    }

    public String getNoticeBoardRepresentation()
    {
        // Once built, the text stays cached until getNoticeBoardRepresentation(true) or
        // setNoticeBoardRepresentation(null) clears it.
        if( noticeBoardRepresentation == null ) { redoRepresentation(); }

        return noticeBoardRepresentation;
    }

    public void setNoticeBoardRepresentation(String newNoticeBoardRepresentation) { noticeBoardRepresentation = newNoticeBoardRepresentation; }

    /**
     * Creates the client representation if it does not exist yet, then fills it and the notice
     * board text.
     */
    public void redoRepresentation() {
        StringBuffer sb = new StringBuffer( 2000 );
        sb.append( "Market Name = ").append( getName() ).append( newLine );
        sb.append( "Opening Time = ").append( getOpeningTime() ).append( newLine );
        sb.append( "Closing time = ").append( getClosingTime() ).append( newLine );

        sb.append( getOfferFormat().toString() );

        sb.append( "Market Mechanism = \"" + mechanism.getName() + "\"" );

        noticeBoardRepresentation = sb.toString();

        boolean allAgents = false;
        // A source of all agents is sent to the client as a null agent list.
        if( getOfferFormat().getSource() == OfferFormat.SOURCE_ALL_AGENTS ) { allAgents = true; }

        // The client representation is created once and then updated in place, so holders of the
        // object see each rebuild.
        if( clientMarketRepresentation == null ) { clientMarketRepresentation = new MarketRepresentation( this ); }
        clientMarketRepresentation.setGoodsAllowedByName( getOfferFormat().getGoodsAllowed() );
        // A null agent list tells the client that every agent may take part.
        clientMarketRepresentation.setAgentsByName( allAgents ? null : getOfferFormat().getAgentNames() );
        clientMarketRepresentation.setAction( getOfferFormat().getAction() );
        clientMarketRepresentation.setAllowsBuyBidsOnly( ! getOfferFormat().getAllowedToPlaceSellBids() );
    }

    public VelsaniaAgent getSellAgent() { return sellAgent; }
    public void setSellAgent( VelsaniaAgent newSellAgent ) { sellAgent = newSellAgent; }

    public MarketMechanism getMarketMechanism() { return mechanism; }
    public void setMarketMechanism( MarketMechanism newMechanism ) { mechanism = newMechanism;
      // Also points the mechanism back at this market, so its bid accessors and history calls
      // reach this instance; a null mechanism throws NullPointerException here.
      mechanism.setMarket( this );
    }

    public OfferFormat getOfferFormat() { return offerFormat; }
    public void setOfferFormat( OfferFormat newOfferFormat ) { offerFormat = newOfferFormat; }

    public boolean isSealedBid() { return isSealedBid; }

    public boolean getIsSealedBid() { return isSealedBid; }
    public void setIsSealedBid( boolean newIsSealedBid ) { isSealedBid = newIsSealedBid; }

    public long getLastClearingPrice()
    {
        // The price comes from the mechanism, not from the bids held here.
        return mechanism.getLastClearingPrice();
    }

    public MarketHistoryBid[] getMarketHistoryBid( String byAgent, long byTime )
    {
        // if doesnt contain key, return with a zero-length array.
        if( ! marketHistory.containsKey( byAgent ) ) { return new MarketHistoryBid[ 0 ]; }

        ArrayList temp = new ArrayList( 100 );

        ArrayList mh = (ArrayList) marketHistory.get( byAgent );
        for( int i = 0; i < mh.size(); i++ ) {
            MarketHistoryBid hist = (MarketHistoryBid) mh.get( i );
            // Keeps only entries cleared at exactly byTime. For example, history at times 10, 20
            // and 20 with byTime 20 yields two entries.
            if( hist.getTimeGoodWasCleared() == byTime ) { temp.add( hist ); }
        }

        return (MarketHistoryBid[]) temp.toArray( new MarketHistoryBid[0] );
    }

    public MarketHistoryBid[] getMarketHistoryBid( String byAgent )
    {
        // if doesnt contain key, return with a zero-length array.
        if( ! marketHistory.containsKey( byAgent ) ) { return new MarketHistoryBid[ 0 ]; }

        // Returns the agent's whole history as a new array in insertion order.
        return (MarketHistoryBid[]) ((ArrayList) marketHistory.get( byAgent )).toArray( new MarketHistoryBid[0] );
    }

    public void addMarketHistoryBid( String agentName, String goodName, long amount, boolean wasSold )
    {
        ArrayList mh = (ArrayList) marketHistory.get( agentName );

        if( mh == null )
        {
           // An agent's list is created on its first record; each entry is stamped with the
           // current clock time, not a time supplied by the caller.
           mh = new ArrayList( 500 );
           marketHistory.put( agentName, mh );
        }

        mh.add( new MarketHistoryBid(agentName, getName(), amount, goodName, VelsaniaTime.getInstance().getCurrentTime(), wasSold) );
    }

    public void clearMarketHistoryBid( String byAgent )
    {
    	if( marketHistory.containsKey( byAgent ) )
    	{
        	((ArrayList) marketHistory.get(byAgent)).clear();
        	// The old list is emptied and then replaced with a fresh one; an agent with no
        	// recorded history is left absent.
        	marketHistory.put( byAgent, new ArrayList( 500 ) );
        }
    }

    synchronized void removeBid( BuyBid removeThisBid )
    {
        // Bid defines no equals, so this removes this exact object; a bid that is not in the list
        // is ignored.
        buyBids.remove( removeThisBid );
    }

    synchronized void removeBid( SellBid removeThisBid )
    {
        sellBids.remove( removeThisBid );
    }

	public Market()
	{
        // The lists and history table exist from construction, while the times default to 0 and
        // the offer format, mechanism and sell agent stay unset until their setters run.
        buyBids = new ArrayList( 100000 );
        sellBids = new ArrayList( 100000 );
        marketHistory = new Hashtable( 50 );
	}
}
