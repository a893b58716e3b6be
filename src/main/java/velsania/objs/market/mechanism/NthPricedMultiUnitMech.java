package velsania.objs.market.mechanism;

import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Asset;
import velsania.objs.market.BuyBid;
import velsania.objs.market.MarketMechanism;
import velsania.objs.market.SellBid;

import java.util.ArrayList;
import java.util.Random;

/**
 * A sealed bid multi-unit auction with nth price settlements.
 * Only as many of the highest buy bids as there are goods to sell
 * are settled, all at the price of the lowest of them.
 */
public class NthPricedMultiUnitMech extends MarketMechanism  {
	
	private String name = "N'th Priced Multi-Unit Auction";
	
	public String getName() {
		return name;
	}
	
	private long maxClearingPrice = 0;

	Random rand = new Random();

	/**
	 * Settles once at close. Buy bids are shuffled and then stably sorted ascending, so equal
	 * amounts stay in random order.
	 */
	public void runAtMarketClose() {
		
		maxClearingPrice = 0;
		
		BuyBid[] bids = getAllBuyBids();
		ArrayList selllist = getAllSellBidsList();

		//no bids to process
		if (bids.length == 0) {
			return;
		}

		//no goods to sell
		if (selllist.size() == 0) {
			return;
		}

		ArrayList oldBuylist = getAllBuyBidsList();

		ArrayList buylist = new ArrayList(bids.length);

		//scramble existing bids
		while(oldBuylist.size() > 0) {
			int index = rand.nextInt(oldBuylist.size());
			Object obj = oldBuylist.get(index);
			oldBuylist.remove(index);

			buylist.add(obj);
		}
		bids = (BuyBid[])buylist.toArray(new BuyBid[0]);

		//sort the bids by ascending amount
		buylist = new ArrayList(bids.length);
		for(int i = 0; i < bids.length; i++) {
			BuyBid buy = bids[i];
			for(int buyIndex = 0; buyIndex < buylist.size(); buyIndex++) {								
				BuyBid sortedBuy = (BuyBid)buylist.get(buyIndex); 
				if(buy.getAmount() <= sortedBuy.getAmount()) {
					buylist.add(buyIndex, buy);
					buy=null;
					break;
				}
			}
			if(buy!= null) {
				buylist.add(buy);
			}
		}

		// With 5 buy bids and 2 sell bids, nthIndex is 3: the top two bids win, both paying
		// bids[3]'s amount, the lower of the two winners.
		int nthIndex = buylist.size() - selllist.size();

		// With fewer buyers than sellers every buyer wins, and amount stays 0, so goods are
		// settled at price 0.
		if (nthIndex < 0) {
			nthIndex = 0;
		}

		BuyBid nthBid = (BuyBid) buylist.get(nthIndex);
		
		long amount=0;
		
		if(buylist.size() >= selllist.size()) {
			amount = nthBid.getAmount();
		} 


		// Sell bids are taken in list order, each buyer getting the next one; both bids are
		// rewritten to the common amount first.
		for (int i = nthIndex; i < buylist.size(); i++) {
			BuyBid bid = (BuyBid) buylist.get(i);
			bid.setAmount(amount);
			SellBid sb = (SellBid)selllist.get(0);
			selllist.remove(0);
			sb.setAmount(amount);
			
			//set the maximum clearing price of goods			
			maxClearingPrice = Math.max(amount, maxClearingPrice);
			
			try{
				
				VelsaniaAgent agent = VelsaniaAgent.findAgentByName(this, bid.getAgentName());
				VelsaniaAgent seller = VelsaniaAgent.findAgentByName(this, sb.getAgentName());
				Asset as = seller.getAssetByGood(bid.getGoodName());				
				
				bid.completeBid(as, sb, agent);

				if (LOG_MARKET_HISTORY == 1) {
					//set the market history object
					addMarketHistoryBid(bid.getAgentName(), bid.getGoodName(), sb.getAmount(), false);
				}

			} catch (Exception ex) {	
				// Any failure is printed and the loop moves on, so that sell bid is already
				// consumed.
				ex.printStackTrace();
			}
		}
		
	}
	public long getLastClearingPrice() {
		return maxClearingPrice;
	}
}
