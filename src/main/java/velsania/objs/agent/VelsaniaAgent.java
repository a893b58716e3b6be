/*
 * Represents one market participant as a database-backed object that holds a name, password hash,
 * creation level and balance, plus an in-memory list of Asset holdings. Client-facing methods look
 * markets up through MarketPlace.getInstance(this) and return null, not an empty array, when a
 * market is missing or closed or nothing matches. Static helpers walk every stored agent via
 * COViewManager to list agent names, build a statistics report, and apply penalties through
 * resolveTickets, which lowers balances according to each agent's assets. getMap declares which
 * fields are persisted: name, password hash and creation level, but not the balance or assets.
 */
package velsania.objs.agent;

import velsania.client.IllegalCancelBidException;
import velsania.client.interfaces.IBid;
import velsania.client.interfaces.IBidException;
import velsania.client.interfaces.IMarketHistoryBid;
import velsania.client.interfaces.IMarketRepresentation;
import velsania.database.mapping.COViewManager;
import velsania.database.mapping.DatabaseMap;
import velsania.database.mapping.DatabaseObject;
import velsania.database.mapping.DatabaseObjectNotFoundException;
import velsania.objs.market.Asset;
import velsania.objs.market.BuyBid;
import velsania.objs.market.Good;
import velsania.objs.market.IBidServer;
import velsania.objs.market.IllegalBidException;
import velsania.objs.market.Market;
import velsania.objs.market.MarketMechanism;
import velsania.objs.market.MarketPlace;
import velsania.objs.market.SellBid;
import velsania.util.VelsaniaTime;

import java.util.ArrayList;
import java.util.Iterator;

public class VelsaniaAgent extends DatabaseObject
{
    /**
     * Creation levels: only agents whose level equals CREATION_MARKETS are listed by
     * getAllAgentNames.
     */
    public static final int CREATION_NONE = 0;
    public static final int CREATION_MARKETS = 1;
    
    private String name;

    private String passwordHash;
    
    private int creationLevel;
    
    /**
     * Balance in whole currency units; getMap does not map it, so it is not among the persisted
     * fields. It is changed by the setter, by add/subtract and by resolveTickets, with no lower
     * bound.
     */
    private long currentBalance;
    
    /**
     * NOT persisted
     */
    private ArrayList assets;
    
    /**
     * NOT persisted
     * Records when this agent 'logged in'.
     */
    private transient long loginTime = 0;
    
    /**
     * NOT persisted
     * Buy bids placed (i.e. bids with a non-negative amount), counted by quantity.
     * @see submitBid
     */
    private int statsTotalBidsPlaced = 0;
    
    /**
     * NOT persisted
     * Buy bids cancelled.  Not currently incremented anywhere.
     */
    private int statsTotalBidsCancelled = 0;

    /**
     * Attempts a bid.  Bids with a non-negative amount are counted
     * in statsTotalBidsPlaced here, not in the bid.
     */
    public void submitBid(String marketName, String goodName, long amount, int quantity) throws IllegalBidException
    {
        // The good is looked up first, but the market is checked first, so if both names are
        // unknown the market error is the one thrown.
        Good good = Good.findByName(goodName);
        if (MarketPlace.getInstance(this).getMarket(marketName) == null)
        {
            throw new IllegalBidException("Market has been closed: "+marketName, IBidException.REASON_MARKET_BY_THIS_NAME_DOES_NOT_EXIST, marketName, goodName);
        }
        if (good == null)
        {
            throw new IllegalBidException("Good does not exist in this velsania: "+goodName, IBidException.REASON_GOOD_BY_THIS_NAME_DOES_NOT_EXIST, marketName, goodName);
        }
        
        // The market is fetched again here. If placeBid throws, the method exits before the
        // counter below, so rejected bids are not counted.
        MarketPlace.getInstance(this).getMarket(marketName).placeBid(this, good, amount, quantity);
        
        if (amount >= 0)
            statsTotalBidsPlaced += quantity;
    }
    
    public synchronized boolean addAsset(Asset newAsset)
    {
        // Duplicates are detected with Asset.equals; the method returns true only when the asset
        // was actually appended.
        int index = assets.indexOf(newAsset);
        if (index == -1)
        	assets.add(newAsset);
        
        return (index == -1);
    }
    
    /**
     * Admin visibility only!  Not for use by clients!
     */
    public Asset[] getAssets()
    {
        // Returns a new array, so reordering it leaves the list alone, but the Asset objects
        // inside are the ones the agent holds.
        return (Asset[])assets.toArray(new Asset[0]);
    }
    
    //crude!
    public synchronized void removeAsset(String goodName)
    {
    	// Matches on exact good name and removes only the first matching asset; nothing happens if
    	// none matches.
    	for (int i = 0; i < assets.size(); i++)
    	{
    		Asset as = (Asset)assets.get(i);
    		if (as.getGoodName().equals(goodName))
    		{
    			assets.remove(i);
    			return;
    		}
    	}
    }
    
    //crude!
    public Asset getAssetByGood(String goodName)
    {
    	// Linear scan returning the first asset for that good name, or null if there is none.
    	for (int i = 0; i < assets.size(); i++)
    	{
    		Asset as = (Asset)assets.get(i);
    		if (as.getGoodName().equals(goodName))
    			return as;
    	}
    	return null;
    }
    
    public VelsaniaAgent()
    {
        // Capacity 40 is only a starting size; the list grows as assets are added.
        assets = new ArrayList(40);
    }

    //Getters, setters and action stuff follows
    public String getName()
    {
        return this.name;
    }

    public void setName(String newName)
    {
        this.name = newName;
    }
    
    /**
     * Does not decrypt
     */
    public String getPasswordHash()
    {
        return this.passwordHash;
    }

    public void setPasswordHash(String newPasswordHash)
    {
        this.passwordHash = newPasswordHash;
    }

    public int getCreationLevel()
    {
        return this.creationLevel;
    }

    public void setCreationLevel(int newCreationLevel)
    {
        this.creationLevel = newCreationLevel;
    }

    void setLoginTime(long newTime)
    {
        loginTime = newTime;
    }
    
    public String getBankBalance()
    {
        // Formats the balance with a dollar prefix, e.g. a balance of 1500 gives "$1500" and -20
        // gives "$-20".
        return "$" + this.getCurrentBalance();
    }
    
    public long getCurrentBalance ()
    {
        return this.currentBalance;
    }

    public void setCurrentBalance (long newCurrentBalance)
    {
        this.currentBalance = newCurrentBalance;
    }
    
    public long addCurrentBalance (long addAmount)
    {
        // Returns the updated balance; e.g. 1000 plus 250 gives 1250. Negative amounts are
        // accepted and subtract instead.
        currentBalance += addAmount;
        setCurrentBalance(currentBalance);
        return getCurrentBalance();
    }

    public long subtractCurrentBalance (long subtractAmount)
    {
        // Mirror of addCurrentBalance: 1000 minus 1250 gives -250, since nothing stops the balance
        // going below zero.
        currentBalance -= subtractAmount;
        setCurrentBalance(currentBalance);
        return getCurrentBalance();
    }

    //Following for client use ///////////////////////////////////////////////
    public Asset[] getAssetsWithoutDesiredQuantities()
    {
    	//TODO: expensive
        ArrayList assetsDesired = new ArrayList(assets.size());
        // Keeps only assets whose desired minimum is exactly 0. Together with the "> 0" filter in
        // getAssetsWithDesiredQuantities this splits assets by desire; an asset with a negative
        // desired minimum falls in neither list.
        for (int i = 0; i < assets.size(); i ++)
            if (((Asset)assets.get(i)).getDesiredMinimumQuantity() == 0)
                assetsDesired.add(assets.get(i));

        return (Asset[]) assetsDesired.toArray(new Asset[0]);
    }

    public Asset[] getAssetsWithDesiredQuantities()
    {
        ArrayList assetsDesired = new ArrayList(assets.size());
        for (int i = 0; i < assets.size(); i ++)
            if (((Asset)assets.get(i)).getDesiredMinimumQuantity() > 0)
                assetsDesired.add(assets.get(i));

        return (Asset[]) assetsDesired.toArray(new Asset[0]);
    }

    public Asset[] getAssetsWithNegativeQuantities()
    {
    	//TODO: expensive
        ArrayList assetsDesired = new ArrayList(assets.size());
        for (int i = 0; i < assets.size(); i ++)
        {
            // Selects by held quantity alone, so an asset can appear here and also in one of the
            // desired/undesired lists.
            if (((Asset)assets.get(i)).getQuantity() < 0)
                assetsDesired.add(assets.get(i));
        }
        return (Asset[]) assetsDesired.toArray(new Asset[0]);
    }

    public IMarketRepresentation[] getNoticeBoardDetails()
    {
        return MarketPlace.getInstance(this).getMarketRepresentations();
    }
    
    /**
     * @see VelsaniaTime
     */
    public long getCurrentTime()
    {   
        return VelsaniaTime.getInstance().getCurrentTime();
    }
    
    public boolean allowedSubmitSellBid(String marketName)
    {
    	//initial checks
    	Market mark = MarketPlace.getInstance(this).getMarket(marketName);
    	if (mark == null)
    		return false;
    	if (!mark.isOpen())
    		return false;
    	
    	//check offer format
    	if (mark.getOfferFormat().getAllowedToPlaceSellBids())
    		return true;
    	else
    	{
	    	// The null check comes first because a market may have no sell agent at all.
	    	if (mark.getSellAgent() != null && mark.getSellAgent().equals(this))
	    		return true;
	    	
	    	return false;
    	}
    }

    public IBid[] getOutstandingBuyBids(String market)
    {
    	return getOutstandingBuyBids(market, null);
    }

    public IBid[] getOutstandingBuyBids(String market, String goodName)
    {
    	//initial checks
    	Market mark = MarketPlace.getInstance(this).getMarket(market);
    	// Missing or closed markets give null rather than throwing.
    	if (mark == null)
    		return null;
    	if (!mark.isOpen())
    		return null;
    	
    	//proceed
    	BuyBid[] bids = null;
    	// A null good name means bids for every good in the market; a non-null name that matches
    	// no good gives null.
    	if (goodName == null)
    		bids = mark.getOutstandingBuyBidsFor(this);
    	else
    	{
    		Good g = Good.findByName(goodName);
    		if (g == null)
    			return null;
    		bids = mark.getOutstandingBuyBidsFor(this, g);
    	}
    	
        // Callers must expect null for "no bids": an empty result is never returned as a
        // zero-length array.
        if (bids == null || bids.length == 0)
            return null;
        // Copies the BuyBid array into an IBid array so the client-facing type is returned.
        IBid[] rmis = new IBid[bids.length];
        for (int i= 0; i < bids.length; i++)
            try
            {
                rmis[i] = bids[i];
            }
            catch (Exception e)
            {}
        return rmis;
    }
    
    public IBid[] getOutstandingSellBids(String market)
    {
    	return getOutstandingSellBids(market, null);
    }

    public IBid[] getOutstandingSellBids(String market, String goodName)
    {
    	//initial checks
    	Market mark = MarketPlace.getInstance(this).getMarket(market);
    	// Same null rules as the buy-bid variant: missing or closed market, unknown good, or no
    	// bids all give null.
    	if (mark == null)
    		return null;
    	if (!mark.isOpen())
    		return null;
    	
    	//proceed
    	SellBid[] bids = null;
    	if (goodName == null)
    		bids = mark.getOutstandingSellBidsFor(this);
    	else
    	{
    		Good g = Good.findByName(goodName);
    		if (g == null)
    			return null;
    		bids = mark.getOutstandingSellBidsFor(this, g);
    	}
    	
        if (bids == null || bids.length == 0)
            return null;
        IBid[] rmis = new IBid[bids.length];
        for (int i = 0; i < bids.length; i++)
            try
            {
                rmis[i] = bids[i];
            }
            catch (Exception e)
            {}
        return rmis;
    }
    
    public IBid[] getAllBuyBidsForMarket(String marketName)
    {
    	//initial checks
        Market market = MarketPlace.getInstance(this).getMarket(marketName);
        if (market == null)
            return null;
        if (!market.isOpen())
            return null;
        // Sealed-bid markets hide other agents' buy bids, so null is returned before any bids are
        // fetched.
        if (market.isSealedBid())
            return null;
        
        //proceed
        BuyBid[] bids = market.getAllBuyBids();
        if (bids == null)
            return null;
        
        //leave out this agent's own bids; they are available via getOutstandingBuyBids
        ArrayList rmis = new ArrayList(bids.length);
        // Bids are matched to this agent by comparing agent names, not object identity.
        for (int i = 0; i < bids.length; i++)
        	if (!bids[i].getAgentName().equals(getName()))
	            try
	            {
	                rmis.add(bids[i]);
	            }
	            catch (Exception e)
	            {}
            
        if (rmis.size() == 0)													//null if all own trades
        	return null;
        return (IBid[]) rmis.toArray(new IBid[0]);
    }
    
    public IBid[] getAllSellBidsForMarket(String marketName)
    {
        Market market = MarketPlace.getInstance(this).getMarket(marketName);
        if (market == null)
            return null;
        if (!market.isOpen())
            return null;
        // Sell bids are returned for open markets without a sealed-bid check; this agent's own
        // bids are filtered out below in the same way as for buy bids.
        SellBid[] bids = market.getAllSellBids();
        if (bids == null)
            return null;
        
        ArrayList rmis = new ArrayList(bids.length);
        for (int i = 0; i < bids.length; i++)
        	if (!bids[i].getAgentName().equals(getName()))
	            try
	            {
	                rmis.add(bids[i]);
	            }
	            catch (Exception e)
	            {}
            
        if (rmis.size() == 0)													//null if all own trades
        	return null;
        return (IBid[]) rmis.toArray(new IBid[0]);	
    }
    
    public IMarketHistoryBid[] getMarketHistoryBidForMarket(String marketName)
    {
        Market market = MarketPlace.getInstance(this).getMarket(marketName);
    	if (market == null)
    		return null;
        // Unlike the bid queries, history is returned even when the market is closed; it is
        // requested for this agent's name.
        return market.getMarketHistoryBid(getName());
    }
    
    public IMarketHistoryBid[] getMarketHistoryBidForMarket(String marketName, long byTime)
    {
        Market market = MarketPlace.getInstance(this).getMarket(marketName);
    	if (market == null)
    		return null;
        return market.getMarketHistoryBid(getName(), byTime);
    }
    
    public void cancelBid(IBid bid) throws IllegalCancelBidException
    {
        // The bid must also implement IBidServer; any other IBid causes a ClassCastException here.
        IBidServer bs = (IBidServer)bid;
        bs.cancelBid(this);
    }
    
    /**
     * Cache of agent names, built on the first call to getAllAgentNames and shared by all callers.
     */
    private static String[] allAgentNames;

    public static String[] getAllAgentNames()
    {
        // The list is built once; agents stored afterwards are not added. If iteration throws,
        // whatever names were gathered so far are cached.
        if (allAgentNames == null)
        {
            ArrayList list = new ArrayList(20);
            try
            {
                Iterator iter = COViewManager.getInstance().iterator(VelsaniaAgent.class);
                while (iter.hasNext())
                {
                    VelsaniaAgent agent = (VelsaniaAgent)iter.next();
                   if (agent.getCreationLevel() == VelsaniaAgent.CREATION_MARKETS)
                        list.add(agent.getName());
                }
                
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            allAgentNames = (String[])list.toArray(new String[0]);
        }
        
        return allAgentNames;
    }
    
    public static String compileAllStatistics(boolean includeBestAgents)
    {
    	ArrayList bestAgents = new ArrayList(100);
    	try
    	{
	        Iterator iter = COViewManager.getInstance().iterator(VelsaniaAgent.class);
	        StringBuffer sb = new StringBuffer(10000);
	        while (iter.hasNext())
	        {
	            VelsaniaAgent agent = (VelsaniaAgent)iter.next();
	            // The agent named "creator" is left out of both the per-agent report and the
	            // ranking.
	            if (agent.getName().equals("creator"))
	            	continue;
	                
	            sb.append("==========================================").append(newline);
	            sb.append(agent.compileStatistics());
	            sb.append(newline);
	           
	            //working out the best of this velsania
	            if (includeBestAgents)
	            {
	            	boolean added = false;
	            	// Keeps bestAgents sorted by balance, highest first: balances [500, 300] plus
	            	// a new 400 insert at index 1, giving [500, 400, 300]. Because the comparison
	            	// is strict, an equal balance goes after the existing one.
	            	for (int i = 0; i < bestAgents.size(); i++)
	            	{
	            		VelsaniaAgent a = (VelsaniaAgent)bestAgents.get(i);
	            		if (a.getCurrentBalance() < agent.getCurrentBalance())
	            		{
	            			bestAgents.add(i, agent);
	            			added = true;
	            			break;
	            		}
	            	}
	            	if (!added)
	            		bestAgents.add(agent);
	            }
	        }
	
	        if (includeBestAgents)
	        {
	        	sb.append("\n\nMost successful agents in the Velsania climate are (in order of success):\n");
	        	for (int i = 0; i < bestAgents.size(); i++)
	        	{
	        		VelsaniaAgent a = (VelsaniaAgent)bestAgents.get(i);
	        		// Rank is 1-based, e.g. "1. \tname\t\t($500)".
	        		sb.append((i+1) + ". \t" + a.getName() + "\t\t($" + a.getCurrentBalance() + ")\n");
	        	}
	        }
	 
	        return sb.toString();
    	}
        catch (Exception ex)
        {
        }
        
        // Any exception during iteration discards the partial report and the method returns null.
        return null;
    }
    
    private static String newline = "\n";
    
    /**
     * Builds one agent's report in three sections: desired assets, negative undesired assets, and
     * remaining positive undesired assets.
     */
    String compileStatistics()
    {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("Agent Name: ").append(this.getName()).append(newline);
        sb.append("Bank Balance: $" + this.getCurrentBalance()).append(newline);
        sb.append("Buy bids placed: " + statsTotalBidsPlaced).append(newline);

        sb.append("Desired assets -- ").append(newline);
        Asset[] assets = this.getAssetsWithDesiredQuantities();
        if (assets == null || assets.length <= 0)
            sb.append("  None").append(newline);
        else
        {
            for (int i = 0; i < assets.length; i++)
            {
                Asset a = assets[i];
    			sb.append("  ");
                sb.append(a.getGoodName()).append(": Quantity(").append(a.getQuantity()); 
                sb.append("),  Desired Quantity(").append(a.getDesiredMinimumQuantity()).append(")");
                sb.append(newline);
            }
        }
        sb.append("Negative quantity assets -- ").append(newline);
        assets = this.getAssetsWithNegativeQuantities();
        if (assets == null || assets.length <= 0)
            sb.append("  None").append(newline);
        else
        {
        	for (int i = 0; i < assets.length; i++)
            {
                Asset a = assets[i];
                // Negative assets with a desired minimum above zero were already listed under
                // desired assets, so only those with no desire are printed here.
                if (a.getDesiredMinimumQuantity() == 0)
                {
	    			sb.append("  ");
	                sb.append(a.getGoodName()).append(": Quantity(").append(a.getQuantity()); 
	                sb.append(")").append(newline);
                }
            }
        }

        sb.append("Remaining assets --").append(newline);
        assets = this.getAssetsWithoutDesiredQuantities();
        if (assets == null || assets.length <= 0)
            sb.append("  None").append(newline);
        else
        {
        	for (int i = 0; i < assets.length; i++)
        	{
                Asset a = assets[i];
                // Zero and negative quantities are skipped here; negatives were reported in the
                // previous section.
                if (a.getQuantity() > 0)
                {
	    			sb.append("  ");
	                sb.append(a.getGoodName()).append(": Quantity(").append(a.getQuantity()); 
	                sb.append(")").append(newline);                        
                }
        	}
        }

        return sb.toString();
    }
    
    public static String resolveAllTickets(Object o)
    {
    	// Only a MarketPlace may trigger resolution; any other caller gets null and nothing
    	// changes. The method returns null in every case.
    	if (!(o instanceof MarketPlace))
    		return null;
    	
        try
        {
	        Iterator iter = COViewManager.getInstance().iterator(VelsaniaAgent.class);
	        while (iter.hasNext())
	        {
	            VelsaniaAgent agent = (VelsaniaAgent)iter.next();
	            
	            if (agent.getName().equals("creator"))
	            	continue;
	            
	            // Each agent other than "creator" has its own penalties applied; an exception
	            // stops the loop and leaves later agents unresolved.
	            agent.resolveTickets();
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Charges this agent penalties for desired assets it did not obtain and for
     * negative quantities, and drops assets with neither quantity nor desire.
     */
    void resolveTickets()
    {
    	final int PENALTY_FLIGHT_TO_MELBOURNE = 600;
    	final int PENALTY_ROOM = 200;
    	final int PENALTY_TICKET = 100;		//to all the tickets
    	
        // The asset list is edited while it is walked, so the index is managed by hand.
        for (int i = 0; i < assets.size(); i++)
        {
            Asset a = (Asset)assets.get(i);
            if (a.getQuantity() == 0 && a.getDesiredMinimumQuantity() == 0)
            {
                // After removal the next asset shifts into slot i; stepping i back keeps it from
                // being skipped.
                assets.remove(i);
                i--;
            }
            else if (a.getGoodName().equals("room"))
            {
            	// Shortfall is charged per missing unit: desired 2, held 0 gives (2 - 0) * 200 =
            	// 400 deducted. With desired 0 and held -1, this branch also applies: (0 - -1) *
            	// 200 = 200.
            	if (a.getQuantity() < a.getDesiredMinimumQuantity())
            	{
            		int over = a.getDesiredMinimumQuantity() - a.getQuantity();
            		over *= PENALTY_ROOM;
            		setCurrentBalance(getCurrentBalance() - over);
            	}
            	else if (a.getQuantity() < 0)
            	{
            		int over = 0 - a.getQuantity();
            		over *= PENALTY_ROOM;
            		setCurrentBalance(getCurrentBalance() - over);
            	}
            }
            else if (a.getGoodName().equals("flight to melbourne"))
            {
        	   	// Same shortfall rule at 600 per unit: desired 1, held 0 deducts 600.
        	   	if (a.getQuantity() < a.getDesiredMinimumQuantity())
        	   	{
        	   		int over = a.getDesiredMinimumQuantity() - a.getQuantity();
        	   		over *= PENALTY_FLIGHT_TO_MELBOURNE;
        	   		setCurrentBalance(getCurrentBalance() - over);
        	   	}
        	   	else if (a.getQuantity() < 0)
            	{
            		int over = 0 - a.getQuantity();
            		over *= PENALTY_FLIGHT_TO_MELBOURNE;
            		setCurrentBalance(getCurrentBalance() - over);
            	}
            }
            else if (a.getGoodName().startsWith("ticket"))
            {
            	if (a.getQuantity() < a.getDesiredMinimumQuantity())
            	{
            		int over = a.getDesiredMinimumQuantity() - a.getQuantity();
            		over *= PENALTY_TICKET;
            		setCurrentBalance(getCurrentBalance() - over);
            	}
            	else if (a.getQuantity() < 0)
            	{
            		int over = 0 - a.getQuantity();
            		over *= PENALTY_TICKET;
            		setCurrentBalance(getCurrentBalance() - over);
            	}
            }
        }
    }
    
    public static final VelsaniaAgent findAgentByName(Object o, String name)
    throws DatabaseObjectNotFoundException
	{
    	//only allow the marketmechanism
    	if (!(o instanceof MarketMechanism))
    		throw new RuntimeException();
    	
    	if (name == null)
    		return null;

        Iterator iter = COViewManager.getInstance().iterator(VelsaniaAgent.class);
        while (iter.hasNext())
        {
            VelsaniaAgent agent = (VelsaniaAgent)iter.next();
            // Linear scan over all stored agents; the first with an equal name is returned, or
            // null after the loop if none matches.
            if (agent.getName().equals(name))
                return agent;
        }
        
        return null;
	}
    
    public static final DatabaseMap getMap () throws ClassNotFoundException
    {
        // Maps this class to the "emarketagent" table; name is stored in the "login" column, and
        // the other two fields in lower-case columns.
        DatabaseMap map = new DatabaseMap(VelsaniaAgent.class.getName(), "emarketagent");
        map.addFieldMap("name", "login");
        map.addFieldMap("passwordHash", "passwordhash");
        map.addFieldMap("creationLevel", "creationlevel");
        return map;
    }
}
