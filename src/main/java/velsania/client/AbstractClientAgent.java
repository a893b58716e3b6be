/*
 * Gives a user-written trading agent its market operations by delegating each call to a
 * VelsaniaAgent record. The sandbox calls init, which logs in by finding the record whose name is
 * this subclass's lowercased fully qualified class name; after that, runAgentTasks runs the user's
 * logic through the protected client calls. Each of those calls needs homeObj, so init must have
 * succeeded first. Bid submissions report every failure as an IllegalClientBidException, while a
 * few queries print the error and return null instead.
 */
package velsania.client;

import velsania.client.interfaces.IAsset;
import velsania.client.interfaces.IBid;
import velsania.client.interfaces.IBidException;
import velsania.client.interfaces.IMarketHistoryBid;
import velsania.client.interfaces.IMarketRepresentation;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.mechanism.SingleSidedContinuousMech;
import velsania.util.Log;

/**
 * An abstract class which the user must extend.
 */
public abstract class AbstractClientAgent {
	
		/**
		 * The agent record found at login; it stays null until login finds a match, and every
		 * client call below uses it.
		 */
		private VelsaniaAgent homeObj;
		protected AbstractClientAgent() {
		}
		
		/**
		 * Set only after a record is found, so it stays null after a failed login.
		 */
		private String name = null;
		
		/**
		 * Gives false both when no record has this name and when the lookup throws, and in either
		 * case leaves name unset.
		 */
		private final boolean login(String name, String password) {
			try {
				// The lookup goes through a freshly built single-sided continuous mechanism.
				homeObj = VelsaniaAgent.findAgentByName(new SingleSidedContinuousMech(), name);
				if (homeObj == null) {
					return (false);
				}
				this.name = name;					
			} catch (Exception ex) {
				ex.printStackTrace();
				return(false);
			}		
			return (true);
		}
		
	  /*
	   * * * * * * * * * * * * * * * * * * 
	   *           Client Calls          *
	   *   * * * * * * * * * * * * * *    
	   */
		
		protected final IMarketRepresentation[] getNoticeBoardDetails()  {
			try {
				return(homeObj.getNoticeBoardDetails());
			} catch (Exception re) {
				re.printStackTrace();
				return(null);
			}
		}
		
		/**
		 * Passes the amount with its sign unchanged, so a negative amount reaches the agent in the
		 * same form submitSellBid produces for a sell.
		 */
		protected final void submitBid(String marketName, String goodname, long amount, int quantity) throws IllegalClientBidException {
			
			try {
				homeObj.submitBid(marketName, goodname, amount, quantity);
			} catch (Exception re) {
				re.printStackTrace();
				throw clientBidException(re, marketName, goodname);
			}
			
		}
	
		protected final void submitBuyBid(String marketName, String goodname, long amount, int quantity) throws IllegalClientBidException {
			// Zero is allowed; only strictly negative amounts are refused before the agent is
			// called.
			if (amount < 0) {
				throw new IllegalClientBidException ("submitBuyBid cannot have amount < 0",IBidException.REASON_SUBMITBID_CANNOT_HAVE_NEGATIVE_AMOUNT,marketName,goodname);
			}
			try {
				homeObj.submitBid(marketName, goodname, amount, quantity);
			} catch (Exception re) {
				re.printStackTrace();
				throw clientBidException(re, marketName, goodname);
			}
			
		}
		protected final void submitSellBid(String marketName, String goodname, long amount, int quantity) throws IllegalClientBidException {
			if (amount < 0) {
				throw new IllegalClientBidException ("submitSellBid cannot have amount < 0",IBidException.REASON_SUBMITBID_CANNOT_HAVE_NEGATIVE_AMOUNT,marketName,goodname);
			}
			try {					
				// A sell is sent as a negated amount; for example, a sell at 30 reaches the agent
				// as -30, so sign is what separates it from a buy.
				homeObj.submitBid(marketName, goodname, (- 1 * amount), quantity);
			} catch (Exception re) {
				re.printStackTrace();
				throw clientBidException(re, marketName, goodname);
			}
		}
		/**
		 * A failure that is not a bid exception, such as an agent that never logged in, is
		 * reported with the reason that this agent may place no bid.
		 */
		private static IllegalClientBidException clientBidException(Exception re, String marketName, String goodname) {
			return re instanceof IBidException ? new IllegalClientBidException((IBidException)re)
				: new IllegalClientBidException(re.toString(), IBidException.REASON_AGENT_NOT_PERMITTED_TO_PLACE_ANY_BID, marketName, goodname);
		}
		/**
		 * Unlike the bid calls, this and the other unwrapped queries let any exception from the
		 * agent reach the caller.
		 */
		protected final long getBankBalance()  {
			return (homeObj.getCurrentBalance());	
					
		}
		protected final IAsset[] getAssets() {
				return (homeObj.getAssets());				
		}
	
		protected final IBid[] getOutstandingBuyBids(String marketName) {
			// Passes null as the good filter, the same thing the two-argument form receives when
			// no good is named.
			return(getOutstandingBuyBids(marketName,null));		
		}
	
		protected final IBid[] getOutstandingBuyBids(String marketName, String limitByGoodName) {
				return (homeObj.getOutstandingBuyBids(marketName,limitByGoodName));						
		}
	
	
		protected final IBid[] getOutstandingSellBids(String marketName) {
			return(getOutstandingSellBids(marketName,null));		
		}
	
		protected final IBid[] getOutstandingSellBids(String marketName, String limitByGoodName) {
			// Unlike the buy-side query, a failure here is printed and turned into a null result.
			try{
			return (homeObj.getOutstandingSellBids(marketName,limitByGoodName));
			} catch (Exception ex) {
				ex.printStackTrace();
				return(null);
			}			
		}
		protected final IBid[] getAllBuyBidsForMarket(String marketName) {
			return (homeObj.getAllBuyBidsForMarket(marketName));
		}
	
		protected final IBid[] getAllSellBidsForMarket(String marketName) {
			return (homeObj.getAllSellBidsForMarket(marketName));
		}
	
		protected final boolean allowedSubmitSellBid(String marketName) {
			return(homeObj.allowedSubmitSellBid(marketName));		
		}
				
		protected final long getCurrentTime() {
			return(homeObj.getCurrentTime());		
		}
		
		protected final void cancelBid(IBid bid) throws IllegalCancelBidException{
		    // An IllegalCancelBidException from the agent passes straight through, with its reason
		    // code intact.
		    homeObj.cancelBid(bid);	
		}
	  final void init() {
			// The name and password match what VelsaniaSandbox stores for each agent record: the
			// lowercased class name and the literal "pass".
			boolean good = login(this.getClass().getName().toLowerCase(), "pass");
			if (!good) {
				// A failed login is only logged; the agent keeps running with no record, so its
				// later client calls cannot reach the market.
				Log.getInstance().println("AbstractClientAgent: Failed Attempt for " +this.getClass().getName().toLowerCase()+ ":pass");
			}
			
		}
		
		//MUST BE IMPLEMENTED BY USER
		public abstract void runAgentTasks();
		
		/**
		 * A static lookup that does not use homeObj, so it works even before login.
		 */
		public final String[] getAllAgentNames() {
			return(VelsaniaAgent.getAllAgentNames());
			
		}
		
		public final IMarketHistoryBid[] getMarketHistoryBidsForMarket(String byMarketName) {
			return (homeObj.getMarketHistoryBidForMarket(byMarketName));
		}
		
		public final IMarketHistoryBid[] getMarketHistoryBidsForMarket(String byMarketName, long forThisTime) {
			return (homeObj.getMarketHistoryBidForMarket(byMarketName,forThisTime));
		}
	
		
}
