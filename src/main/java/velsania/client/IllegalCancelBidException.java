package velsania.client;

public class IllegalCancelBidException extends Exception {
	
	/**
	 * Codes share the IBidException numbering; 0 means no reason was given.
	 */
	public static final int REASON_AGENT_NOT_PEMITTED_TO_CANCEL_THIS_BID = 10;
	public static final int REASON_REMOVING_BUY_BIDS_NOT_ALLOWED_IN_MARKET = 6;
	public static final int REASON_REMOVING_SELL_BIDS_NOT_ALLOWED_IN_MARKET = 7;
	public static final int REASON_MARKET_HAS_ALREADY_CLOSED = 8;
	

	/**
	 * Defaults to 0 when no reason code is set.
	 */
	private int reason = 0;
	private String goodName, marketName;
	/*
	 * Constructor for Exception
	 */
	public IllegalCancelBidException(String message, int reason,String marketName, String goodName) {
		super(message);
		this.goodName = goodName;
		this.marketName = marketName;
		this.reason = reason;
	}
	
	/*
	 * @return a code specifying the reason for the bid error. 
	 * A code of zero is defaulted.	 
	 * For more information refer to the static codes in IBidException.java
	 */	
	public final int getReason() {
		return (reason);
	}
	
	/*
	 * @return the good name, as used in the exception.
	 */
	public final String getGoodName() {
		return(goodName);
	}
	
	/*
	 * @return the market name, as used in the exception.
	 */
	public final String getMarketName() {
		return(marketName);
	}
}
