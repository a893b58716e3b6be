/*
 * Tests the three market mechanisms by running them directly on markets built with MarketFixture.
 * The single-sided continuous one fills buy bids against a seller's offers, and the double-sided
 * continuous one matches agents' buy and sell bids. The n-th priced multi-unit one clears a sealed
 * hotel auction at close. After each run the tests check balances, assets, bids left and clearing
 * prices. The hotel helper stocks and opens an auction as the Creator does, and close moves the
 * clock to the closing round before clearing.
 */
package velsania.objs.market.mechanism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velsania.objs.market.MarketFixture.advance;
import static velsania.objs.market.MarketFixture.agent;
import static velsania.objs.market.MarketFixture.good;
import static velsania.objs.market.MarketFixture.market;

import org.junit.Before;
import org.junit.Test;
import velsania.client.interfaces.IMarketHistoryBid;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Asset;
import velsania.objs.market.Good;
import velsania.objs.market.Market;
import velsania.objs.market.MarketFixture;
import velsania.objs.market.SellBid;

public class MarketMechanismsTest {

	@Before
	public void newViews() {
		MarketFixture.newViews();
	}

	@Test
	public void singleSidedFillsBuysAtOrAboveThePriceAtTheSellPrice() throws Exception {
		VelsaniaAgent creator = agent("creator");
		VelsaniaAgent high = agent("high");
		VelsaniaAgent exact = agent("exact");
		VelsaniaAgent low = agent("low");
		Good flight = good("flight");
		creator.addAsset(new Asset(creator, flight, 10));
		SingleSidedContinuousMech mechanism = new SingleSidedContinuousMech();
		Market market = market("Agency", mechanism, false, creator, flight, good("other"));
		advance(1);
		// The creator offers 2 flights at 300, so of the three flight bids only 350 and 300 can be
		// filled; the 1000 bid is for a good nobody offers.
		creator.submitBid("Agency", "flight", -300, 2);
		high.submitBid("Agency", "flight", 350, 1);
		exact.submitBid("Agency", "flight", 300, 1);
		low.submitBid("Agency", "flight", 299, 1);
		high.submitBid("Agency", "other", 1000, 1);

		// Each fill pays the sell price, not the buy price: the creator earns 2 × 300 = 600 and
		// drops from 10 flights to 8.
		mechanism.runAtRegularIntervals();

		assertEquals(600, creator.getCurrentBalance());
		assertEquals(8, creator.getAssetByGood("flight").getQuantity());
		// high pays 300 for the flight plus 1 for each of its two buy bids, giving -302. Its bid
		// for the other good and low's bid of 299 stay, leaving 2 buy bids.
		assertEquals(-302, high.getCurrentBalance());
		assertEquals(1, high.getAssetByGood("flight").getQuantity());
		assertEquals(1, exact.getAssetByGood("flight").getQuantity());
		assertNull(low.getAssetByGood("flight"));
		assertEquals(0, market.getAllSellBids().length);
		assertEquals(2, market.getAllBuyBids().length);
		assertEquals(300, market.getLastClearingPrice());
		IMarketHistoryBid[] history = high.getMarketHistoryBidForMarket("Agency");
		assertEquals(1, history.length);
		assertTrue(history[0].goodWasBought() && history[0].getAmountClearedFor() == 300);
		// The buyer gets a history entry with the clearing amount, but the creator, as the seller
		// here, gets none.
		assertEquals(0, creator.getMarketHistoryBidForMarket("Agency").length);

		// A new offer at 250 meets low's still-open bid of 299 on the next run and clears at 250.
		creator.submitBid("Agency", "flight", -250, 1);
		mechanism.runAtRegularIntervals();

		assertEquals(1, low.getAssetByGood("flight").getQuantity());
		assertEquals(250, market.getLastClearingPrice());
	}

	@Test
	public void doubleSidedFillsAMatchAtTheSellPriceWithHistoryForBothSides() throws Exception {
		VelsaniaAgent seller = agent("seller");
		VelsaniaAgent buyer = agent("buyer");
		VelsaniaAgent low = agent("low");
		Good ticket = good("ticket_1");
		seller.addAsset(new Asset(seller, ticket, 2));
		DoubleSidedContinuousMech mechanism = new DoubleSidedContinuousMech();
		Market market = market("Exchange", mechanism, true, null, ticket);
		advance(1);
		// The seller offers 2 tickets at 40; the buyer's 50 is filled at 40, while low's 39 stays
		// below the price.
		seller.submitBid("Exchange", "ticket_1", -40, 2);
		buyer.submitBid("Exchange", "ticket_1", 50, 1);
		low.submitBid("Exchange", "ticket_1", 39, 1);

		mechanism.runAtRegularIntervals();

		// The seller gains 40 and keeps 1 ticket and 1 sell bid, while the buyer pays 40 plus 1
		// for the bid, giving -41.
		assertEquals(40, seller.getCurrentBalance());
		assertEquals(1, seller.getAssetByGood("ticket_1").getQuantity());
		assertEquals(-41, buyer.getCurrentBalance());
		assertEquals(1, buyer.getAssetByGood("ticket_1").getQuantity());
		assertEquals(1, market.getAllSellBids().length);
		assertEquals(1, market.getAllBuyBids().length);
		assertEquals(40, market.getLastClearingPrice());
		// History can be asked for from the market's opening round, and unlike the single-sided
		// case the seller also gets an entry, marked as sold.
		IMarketHistoryBid[] bought = buyer.getMarketHistoryBidForMarket("Exchange", market.getOpeningTime());
		IMarketHistoryBid[] sold = seller.getMarketHistoryBidForMarket("Exchange");
		assertTrue(bought.length == 1 && bought[0].goodWasBought() && bought[0].getAmountClearedFor() == 40);
		assertTrue(sold.length == 1 && sold[0].goodWasSold() && sold[0].getGoodName().equals("ticket_1"));
	}

	@Test
	public void nthPricedGivesTheHighestBidsARoomEachAtTheLowestWinningAmount() throws Exception {
		// Bids of 100, 300 and 200 compete for 2 rooms. The two highest win and each pays 200, the
		// lowest winning amount, so the seller gets 400 and each winner ends at -200 - 1 = -201,
		// while a gets no room.
		Market hotel = hotel(2);
		VelsaniaAgent[] bidders = {agent("a"), agent("b"), agent("c")};
		long[] amounts = {100, 300, 200};
		for (int i = 0; i < bidders.length; i++) {
			bidders[i].submitBid("Hotel", "room", amounts[i], 1);
		}

		close(hotel);

		assertEquals(400, hotel.getSellAgent().getCurrentBalance());
		assertNull(bidders[0].getAssetByGood("room"));
		for (int i = 1; i < bidders.length; i++) {
			assertEquals(1, bidders[i].getAssetByGood("room").getQuantity());
			assertEquals(-201, bidders[i].getCurrentBalance());
		}
	}

	@Test
	public void nthPricedGivesEveryBidARoomForNothingWhenRoomsAreLeft() throws Exception {
		// With 3 rooms for 2 bids, every bid wins at the asking price of 0, so the seller gets
		// nothing and each bidder pays only the charge of 1.
		Market hotel = hotel(3);
		VelsaniaAgent a = agent("a");
		VelsaniaAgent b = agent("b");
		a.submitBid("Hotel", "room", 50, 1);
		b.submitBid("Hotel", "room", 80, 1);

		close(hotel);

		assertEquals(0, hotel.getSellAgent().getCurrentBalance());
		assertEquals(-1, a.getCurrentBalance());
		assertEquals(1, b.getAssetByGood("room").getQuantity());
		assertEquals(1, a.getAssetByGood("room").getQuantity());
	}

	/** A sealed hotel auction of some rooms at 0, set up and opened as the Creator does it. */
	private static Market hotel(int rooms) throws Exception {
		// The creator is stocked with 5000 rooms, far more than any offer here needs.
		VelsaniaAgent creator = agent("creator");
		Good room = good("room");
		creator.addAsset(new Asset(creator, room, 5000));
		Market market = market("Hotel", new NthPricedMultiUnitMech(), false, creator, room);
		market.setIsSealedBid(true);
		// placeBid with -1 puts the rooms up as sell bids, and these are then repriced to 0, which
		// makes the reserve price 0.
		market.placeBid(creator, room, -1L, rooms);
		SellBid[] bids = market.getAllSellBids();
		for (int i = 0; i < bids.length; i++) {
			bids[i].setAmount(0);
		}
		// One round opens the market, so the bidders' submitBid calls are accepted.
		advance(1);
		return market;
	}

	private static void close(Market hotel) {
		// Nine more rounds reach the closing time MarketFixture set, ten rounds after set-up, so
		// runAtMarketClose then clears the sealed bids.
		advance(9);
		((NthPricedMultiUnitMech) hotel.getMarketMechanism()).runAtMarketClose();
	}
}
