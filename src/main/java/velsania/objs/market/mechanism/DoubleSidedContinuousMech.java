/*
 * Runs a continuous double auction on each regular tick. Buy bids are shuffled, then each is
 * matched against the first open sell bid for the same good priced at or below it, and the pair is
 * settled at the sell price. getLastClearingPrice reports the highest settled price of the latest
 * tick.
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
import java.util.Random;

public  class DoubleSidedContinuousMech extends MarketMechanism  {
	private String name = "Continuous double sided auction";

	public String getName() {
		return name;
	}

	private long maxClearingPrice = 0;

	private Random rand = null;

	public  void runAtRegularIntervals() {
		
		maxClearingPrice = 0;
		// Created on the first run and reused across ticks.
		if(rand == null) rand = new Random();

		//select both the lists of bids for goods, to see if they match.
		ArrayList sellbids = getAllSellBidsList();

		ArrayList oldBuylist = getAllBuyBidsList();
		// Moving random elements into a new list shuffles the buys, so no bidder gets fixed
		// priority when several compete for one cheap sell.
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
						Asset sellAsset = sellingAgent.getAssetByGood(sell.getGoodName());
						// A seller holding no asset for the good gets a new Asset built with
						// arguments 1 and 1, so completeBid is not given null.
						if(sellAsset == null) {
							sellAsset = new Asset(sellingAgent, sell.getGoodName(),
									      1,
									      1);
							sellingAgent.addAsset(sellAsset);
						}

						bid.completeBid(sellAsset, sell, buyingAgent);

						//set the maximum clearing price of goods
						maxClearingPrice = Math.max(maxClearingPrice, sell.getAmount());

						if (LOG_MARKET_HISTORY == 1) {
							//set the market history object
							addMarketHistoryBid(bid.getAgentName(), bid.getGoodName(), sell.getAmount(), false);
						}

						if (LOG_MARKET_HISTORY == 1) {
							//set the market history object
							addMarketHistoryBid(sell.getAgentName(), sell.getGoodName(), -1*sell.getAmount(), true);
						}

						// Both matched bids leave the working lists, and i steps back so the next
						// buy, now at index i, is not skipped. If settlement throws, neither bid
						// is removed and the loop moves on to the next buy.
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
}
