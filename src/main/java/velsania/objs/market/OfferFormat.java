/*
 * Holds the rules a market applies to incoming bids: which agents may bid, which goods may be
 * traded, and whether negative (sell) amounts are accepted. verifyBid checks a bid against these
 * rules and throws IllegalBidException with a reason code on the first failure. toString renders
 * the same rules as text.
 */
package velsania.objs.market;

import velsania.client.interfaces.IBidException;

import java.util.ArrayList;

public class OfferFormat {
	public static final int SOURCE_ALL_AGENTS = 0;
	public static final int SOURCE_SPECIFIED  = 1;

	private String action;
	/**
	 * Defaults to SOURCE_ALL_AGENTS, since an int field starts at zero.
	 */
	private int source;
	private boolean allowedToPlaceSellBids = false;
	private transient String newLine = "\n".intern();

	private ArrayList specifiedAgentNames = new ArrayList(100);
	/**
	 * Holds good names, not Good objects. Null means no good restriction for verifyBid, though
	 * isGoodAllowed answers false while it is null.
	 */
	private ArrayList goodsAllowed;

	public void addAgentName(String agentName) {
		specifiedAgentNames.add(agentName);
	}

	public String[] getAgentNames() {
		return (String[]) specifiedAgentNames.toArray(new String[0]);
	}

	public void addGoodAllowed(Good newGood) {
		if (goodsAllowed == null) {
			goodsAllowed = new ArrayList(100);
		}
		goodsAllowed.add(newGood.getName());
	}

	public boolean isGoodAllowed(Good good) {
		if(goodsAllowed == null) {
			return false;
		} else {
			return goodsAllowed.contains(good.getName());
		}
	}

	public String[] getGoodsAllowed() {
		if (goodsAllowed == null) {
			// Creates an empty list on the first call. After that, verifyBid rejects every good
			// until one is added.
			goodsAllowed = new ArrayList(100);
		}
		return (String[]) goodsAllowed.toArray(new String[0]);
	}

	/**
	 * Checks run in order agent, good, sign, so a bid failing several rules reports only the
	 * first, with that rule's reason code.
	 */
	public void verifyBid(Bid bid, Market market) throws IllegalBidException {
		// The agent list is consulted only when source is SOURCE_SPECIFIED, and names are matched
		// with String equals.
		if((getSource() != SOURCE_ALL_AGENTS) &&
		   (specifiedAgentNames.contains(bid.getAgentName()) == false) ){
			throw new IllegalBidException("Agent not allowed to bid in market " + market.getName(),
						      bid, IBidException.REASON_AGENT_NOT_PERMITTED_TO_PLACE_ANY_BID,
						      market.getName(), bid.getGoodName());
		} else if(goodsAllowed!= null &&
		   goodsAllowed.contains(bid.getGoodName()) == false) {
			throw new IllegalBidException("Good cannot be bid for in market " + market.getName(),
						      bid, IBidException.REASON_GOOD_NOT_SOLD_IN_MARKET,
						      market.getName(), bid.getGoodName());
		} else if(allowedToPlaceSellBids == false &&
			  bid.getAmount() < 0 && 
			  (market.getSellAgent() == null ||
			   market.getSellAgent().getName().equals(bid.getAgentName()) == false) ) {

			// A negative amount marks a sell bid. With sell bids disallowed, agent A bidding -5 is
			// rejected unless the market's sell agent is named A. If no sell agent is set, every
			// sell bid is rejected.
			throw new IllegalBidException("Sell bids are not allowed in market " + market.getName(),
						      bid, IBidException.REASON_AGENT_NOT_PERMITTED_TO_PLACE_SELL_BID,
						      market.getName(), bid.getGoodName());
		}
	}

	public int getSource(){
		return source;
	}

	public void setSource(int sourceType){
		// Any other value is ignored and the previous source is kept.
		if(sourceType == SOURCE_ALL_AGENTS ||
		   sourceType == SOURCE_SPECIFIED){
			source = sourceType;
		}
	}

	public String getAction(){
		return action;
	}

	public void setAction(String newAction){
		action = newAction;
	}

	public boolean getAllowedToPlaceSellBids(){
		return allowedToPlaceSellBids;
	}

	public void setAllowedToPlaceSellBids(boolean newAllowedToPlaceSellBids){
		allowedToPlaceSellBids = newAllowedToPlaceSellBids;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Offer format =       <action> = ").append(getAction()).append(newLine);

		if(getSource() == SOURCE_ALL_AGENTS) {
			sb.append("              [      <source> = All Agents").append(newLine);
		} else {
			// The specified-agent branch prints only the braced name list, without the source
			// label.
			sb.append("{");
			for(int i = 0; i < specifiedAgentNames.size(); i++) {
				if(i != 0) {
					sb.append(", ");	
				}
				sb.append(specifiedAgentNames.get(i));
			
			}
			sb.append("}").append(newLine);
		}

		sb.append("                     <goods_for_trade> = {");
		if(goodsAllowed != null) {
			for(int i = 0; i < goodsAllowed.size(); i++) {
				if(i != 0) {
					sb.append(", ");
				}
				sb.append(goodsAllowed.get(i));
			}
		}
		sb.append("}").append(newLine);

		sb.append("                     <dollar_amount> = ");
		if(allowedToPlaceSellBids == false) {
			sb.append("Positive amounts (BUY bids only)");
		} else {
			sb.append("Positive and Negative amounts (BUY and SELL bids)");
		}
		sb.append(newLine).append("              ]").append(newLine);

		return sb.toString();
	}
}
