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
	 * before close; a successful cancel sets status to 1. A null client is a programming error,
	 * not a bid error.
	 */
	public void cancelBid(VelsaniaAgent client) throws IllegalCancelBidException {
		if(client !=null){
			if(client.getName().equals(getAgentName())){
				if(!market.getOfferFormat().getAction().equals("Submit")){
					if(!market.isClosed()){
						market.removeBid(this);
						status = 1;
					}else{
						throw new IllegalCancelBidException("Market is already closed: " + toString(),
										  8, getMarketName(), getGoodName());
					}
				}else{
					throw new IllegalCancelBidException("Market does not support cancelling this bid. " + toString(),
							    7,
							    market.getName(), getGoodName());
				}
			}else{
				throw new IllegalCancelBidException(getAgentName() + " does not own this bid and thus cannot cancel it. ",
							    10, getMarketName(), getGoodName());
				}
		}else{
			throw new RuntimeException("?? Improper cancelBid call");
		}
	}
		 
}
