package velsania.client;

import velsania.client.interfaces.IBidException;

public final class IllegalClientBidException extends Exception implements IBidException {
	/**
	 * Stays 0 unless a constructor sets a code.
	 */
	private int reason = 0;
	private String goodName, marketName;
	/*
	 * Constructor for Exception
	 */
	public IllegalClientBidException(String message, int reason,String marketName, String goodName) {
		super(message);
		this.goodName = goodName;
		this.marketName = marketName;
		this.reason = reason;
	}
	
	/**
	 * Copies message, names and reason from another bid exception, so the client sees the same
	 * code the market raised.
	 */
	public IllegalClientBidException(IBidException exception) {
			super(exception.getMessage());
			this.goodName = exception.getGoodName();
			this.marketName = exception.getMarketName();						
			this.reason = exception.getReason();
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
