package velsania.client;

import velsania.client.interfaces.IAssetException;

/**
 * Raised when an asset cannot change as asked; the reason is one of the codes in IAssetException.
 */
public final class ClientAssetException extends Exception implements IAssetException {
	/**
	 * Stays 0 until the constructor sets it; getReason gives back the caller's code as passed.
	 */
	private int reason = 0;
	/*
	 * Constructor for Exception
	 */
	public ClientAssetException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	/*
	 * @return a code specifying the reason for the asset error.
	 * For more information refer to the static codes in IAssetException.java
	 */
	public final int getReason() {
		return (reason);
	}
}
