package velsania.objs.market;

import velsania.client.IllegalCancelBidException;
import velsania.objs.agent.VelsaniaAgent;

/**
 * Sell side of a bid; only cancellation differs from the base bid.
 */
public final class SellBid extends Bid implements IBidServer{
	
	public SellBid(String offerAction,String agentName, String goodName,long amount, Market market) {
		super(offerAction,agentName, goodName, amount, market);
	}


	
	/**
	 * Only the owning agent may cancel, only in markets whose action is not "Submit", and only
	 * before close; a successful cancel sets status to cancelled. A null client is a programming
	 * error, not a bid error.
	 */
	public void cancelBid(VelsaniaAgent client) throws IllegalCancelBidException {
		if(client !=null){
			if(client.getName().equals(getAgentName())){
				if(!market.getOfferFormat().getAction().equals("Submit")){
					if(!market.isClosed()){
						market.removeBid(this);
						status = STATUS_CANCELLED;
					}else{
						throw new IllegalCancelBidException("Market is already closed: " + toString(),
										  IllegalCancelBidException.REASON_MARKET_HAS_ALREADY_CLOSED, getMarketName(), getGoodName());
					}
				}else{
					throw new IllegalCancelBidException("Market does not support cancelling this bid. " + toString(),
							    IllegalCancelBidException.REASON_REMOVING_SELL_BIDS_NOT_ALLOWED_IN_MARKET,
							    market.getName(), getGoodName());
				}
			}else{
				throw new IllegalCancelBidException(getAgentName() + " does not own this bid and thus cannot cancel it. ",
							    IllegalCancelBidException.REASON_AGENT_NOT_PEMITTED_TO_CANCEL_THIS_BID, getMarketName(), getGoodName());
				}
		}else{
			throw new RuntimeException("?? Improper cancelBid call");
		}
	}
		 
}
