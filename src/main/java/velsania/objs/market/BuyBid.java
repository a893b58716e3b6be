/*
 * Represents one single-unit buy offer and provides the two server-side ways it leaves its market:
 * cancellation by its owner and completion against a matching SellBid. Completion removes both
 * bids from the market and moves the sell bid's price from the buyer to the seller. It then moves
 * one unit of the good to the buyer and marks both bids completed.
 */
package velsania.objs.market;

import velsania.client.ClientAssetException;
import velsania.client.IllegalCancelBidException;
import velsania.objs.agent.VelsaniaAgent;

/**
 *  BuyBid represents a client bid to buy on the Market.
 */

public final class BuyBid extends Bid implements IBidServer
{
    //////////////////////////////////////////////////////////////////////////
    // Constructors

    public BuyBid( String action, String agent, String good, long amount, Market market ) {
        super( action, agent, good, amount, market );
    }

    //////////////////////////////////////////////////////////////////////////
    // Public methods

    public void cancelBid( VelsaniaAgent client ) throws IllegalCancelBidException
    {
        // A null client is treated as a call error rather than a refused cancellation, so it is
        // not reported as IllegalCancelBidException.
        if( client == null ) { throw new RuntimeException("!! Improper cancelBid call"); }

        // The checks run in order: ownership, then market action, then closed market. A non-owner
        // therefore gets the ownership reason even when the market is closed.
        if( ! client.getName().equals( getAgentName() ) ) {
            throw new IllegalCancelBidException( getAgentName() + " does not own this bid and thus cannot cancel it. ", IllegalCancelBidException.REASON_AGENT_NOT_PEMITTED_TO_CANCEL_THIS_BID, getMarketName(), getGoodName() );
        }

        // Markets whose offer format action is "Submit" do not let buy bids be withdrawn.
        if( market.getOfferFormat().getAction().equals("Submit") ) {
            throw new IllegalCancelBidException( "Market does not support cancelling this bid. " + toString(), IllegalCancelBidException.REASON_REMOVING_BUY_BIDS_NOT_ALLOWED_IN_MARKET, market.getName(), getGoodName());
        }

        if( market.isClosed() ) {
            throw new IllegalCancelBidException( "Market is already closed: " + toString(), IllegalCancelBidException.REASON_MARKET_HAS_ALREADY_CLOSED, getMarketName(), getGoodName() );
        }

        // bid is OK:
        market.removeBid( this );
        status = STATUS_CANCELLED;
    }

    public synchronized void completeBid( Asset sellingAsset, SellBid sell, VelsaniaAgent newAgentOwner ) throws IllegalBidException, ClientAssetException
    {
        // remove bids from market:
        market.removeBid( this );
        market.removeBid( sell );

        // transfer funds:
        sellingAsset.getAgentOwner().addCurrentBalance( sell.getAmount() );
        // The price paid is the sell bid's amount, not this bid's. For example, a buy at 120
        // matched with a sell at 100 moves 100 from the buyer to the seller.
        newAgentOwner.subtractCurrentBalance( sell.getAmount() );

        // transfer asset:
        sellingAsset.subtractSingleQuantity();
        Asset newAsset = new Asset( newAgentOwner, sellingAsset.getGoodName(), 1, 0 );
        // When addAsset returns false, the buyer's existing asset for this good is incremented
        // instead of adding the new one-unit asset.
        if( ! newAgentOwner.addAsset( newAsset ) )
        {
            Asset a = newAgentOwner.getAssetByGood( sellingAsset.getGoodName() );
            a.addSingleQuantity();
        }

        // complete bid
        sell.status = STATUS_COMPLETED;
        status = STATUS_COMPLETED;
    }
}
