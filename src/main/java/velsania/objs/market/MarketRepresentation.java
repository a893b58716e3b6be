/*
 * Gives clients a view of one market. The agent list, goods list, action and buy-only flag are
 * stored values set from outside, while name, times, summary, open state, sell-bid count and
 * clearing price are read from the market on each call.
 */
package velsania.objs.market;

import velsania.client.interfaces.IMarketRepresentation;

public class MarketRepresentation implements IMarketRepresentation {

	private String[] goodsAvailableByName;
	private String[] source;
	private String action;
	private boolean requiredPositiveAmount;
	
	private Market market;


	public MarketRepresentation(Market market) {
		this.market = market;
	}

	public String[] getAgentsByName() {
		return source;
	}

	public void setAgentsByName(String[] newSourcesByName) {
		source = newSourcesByName;
	}

	public String[] getGoodsAllowedByName() {
		return goodsAvailableByName;
	}

	public void setGoodsAllowedByName(String[] newGoodsAllowedByName) {
		goodsAvailableByName = newGoodsAllowedByName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String newAction) {
		action = newAction;
	}

	public boolean allowsBuyBidsOnly() {
		// Returns the stored flag as set through setAllowsBuyBidsOnly; nothing here reads it from
		// the market.
		return requiredPositiveAmount;
	}

	public void setAllowsBuyBidsOnly(boolean newAllowedBuyBidsOnly) {
		requiredPositiveAmount = newAllowedBuyBidsOnly;
	}

	public String getMarketName() {
		return market.getName();
	}

	public long getOpeningTime() {
		return market.getOpeningTime();
	}

	public long getClosingTime() {
		return market.getClosingTime();
	}

	public String getSummary() {
		return market.getNoticeBoardRepresentation();
	}

	public boolean isSealedBid() {
		return market.isSealedBid();
	}

	public boolean isMarketOpen() {
		return market.isOpen();
	}

	public boolean isMarketClosed() {
		return market.isClosed();
	}
	public boolean allAgentsAllowed() {
		// A null agent list, the state before any setAgentsByName call, means no agent
		// restriction.
		return (source == null);
	}

	public int getQuantityGoodsOffered() {
		// Counts the sell bids the market currently returns.
		return market.getAllSellBids().length;
	}

	public long getLastClearingPrice() {
		return market.getLastClearingPrice();
	}
	
}
