/*
 * Runs a continuous auction on each regular tick like the double-sided one. It matches shuffled
 * buy bids to the first open sell bid for the same good at or below the buy price and settles at
 * the sell price. Unlike the double-sided one, it adds no asset for a seller that lacks one and
 * records only the buyer side in market history. Its close step does nothing.
 */
package velsania.objs.market.mechanism;

import velsania.client.ClientAssetException;
import velsania.database.mapping.DatabaseObjectNotFoundException;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Asset;
import velsania.objs.market.BuyBid;
import velsania.objs.market.IllegalBidException;
import velsania.objs.market.MarketMechanism;
import velsania.objs.market.SellBid;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public  class SingleSidedContinuousMech extends MarketMechanism  {
	private String name = "Continuous single sided auction";

	public String getName() {
		return name;
	}

	private long maxClearingPrice = 0;

	/**
	 * Seeded from the current time, so each run draws from a different seed.
	 */
	private Random rand = new Random(new Date().getTime());

	public  void runAtRegularIntervals() {

		maxClearingPrice = 0;
		//select both the lists of bids for goods, to see if they match.
		ArrayList sellbids = getAllSellBidsList();

		ArrayList oldBuylist = getAllBuyBidsList();
		ArrayList buyBids = new ArrayList(oldBuylist.size());

		//scramble buys
		while(oldBuylist.size() > 0) {
			int index = rand.nextInt(oldBuylist.size());
			Object obj = oldBuylist.get(index);
			oldBuylist.remove(index);

			buyBids.add(obj);
		}
		//match each buy bid with the first open sell bid for the same good at or below its price
		for(int i = 0; i < buyBids.size(); i++) {
			BuyBid bid = (BuyBid)buyBids.get(i);

			for(int sellIndex = 0; sellIndex < sellbids.size(); sellIndex++) {
				SellBid sell = (SellBid) sellbids.get(sellIndex);
				if(sell.isComplete() || sell.isCancelled()) continue;
				if (sell.getGoodName().equals(bid.getGoodName()) &&
				    sell.getAmount() <= bid.getAmount()) {

					try {

						VelsaniaAgent sellingAgent = VelsaniaAgent.findAgentByName(this,sell.getAgentName());
						VelsaniaAgent buyingAgent = VelsaniaAgent.findAgentByName(this, bid.getAgentName());
						// Passed to completeBid as returned, even when the seller holds no asset
						// for the good.
						Asset sellAsset = sellingAgent.getAssetByGood(sell.getGoodName());

						bid.completeBid(sellAsset, sell, buyingAgent);

						//set the maximum clearing price of goods
						maxClearingPrice = Math.max(maxClearingPrice, sell.getAmount());

						if (LOG_MARKET_HISTORY == 1) {
							//set the market history object
							addMarketHistoryBid(bid.getAgentName(), bid.getGoodName(), sell.getAmount(), false);
						}

						// i is decremented because removing buy i shifts the next buy into that
						// slot. A failed settlement keeps both bids available for later buys in
						// the loop.
						sellbids.remove(sellIndex);
						buyBids.remove(i);
						i--;

					} catch (DatabaseObjectNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalBidException be) {
						be.printStackTrace();
					} catch (ClientAssetException ase) {
						ase.printStackTrace();
					}

					break;
				}
			}
		}
	}
	public long getLastClearingPrice() {
		return maxClearingPrice;
	}
	/**
	 * Matching happens only while the market is open; nothing is settled at close.
	 */
	public void runAtMarketClose(){}
}
