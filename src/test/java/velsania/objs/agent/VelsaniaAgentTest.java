/*
 * Tests VelsaniaAgent on the shared views, market place and clock that MarketFixture sets up. The
 * first test checks which bids each agent may see in a sealed hotel and in an open exchange. The
 * second checks how resolveAllTickets charges an agent for goods it lacks or holds below zero and
 * drops empty ticket assets. The third checks how compileAllStatistics ranks agents by balance and
 * leaves out the creator. The views are emptied before each test, so agents from one test do not
 * show up in the next.
 */
package velsania.objs.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velsania.objs.market.MarketFixture.advance;
import static velsania.objs.market.MarketFixture.agent;
import static velsania.objs.market.MarketFixture.good;
import static velsania.objs.market.MarketFixture.market;

import org.junit.Before;
import org.junit.Test;
import velsania.client.interfaces.IBid;
import velsania.objs.market.Asset;
import velsania.objs.market.Good;
import velsania.objs.market.MarketFixture;
import velsania.objs.market.MarketPlace;
import velsania.objs.market.mechanism.DoubleSidedContinuousMech;
import velsania.objs.market.mechanism.NthPricedMultiUnitMech;

public class VelsaniaAgentTest {

	@Before
	public void newViews() {
		MarketFixture.newViews();
	}

	@Test
	public void showsOnlyTheBidsAnAgentMaySee() throws Exception {
		VelsaniaAgent creator = agent("creator");
		VelsaniaAgent a = agent("a");
		VelsaniaAgent b = agent("b");
		Good room = good("room");
		creator.addAsset(new Asset(creator, room, 10));
		// The sealed hotel refuses sell bids from agents and sells through the creator, while the
		// exchange has no seller and lets any agent sell.
		market("Hotel", new NthPricedMultiUnitMech(), false, creator, room).setIsSealedBid(true);
		market("Exchange", new DoubleSidedContinuousMech(), true, null, good("ticket_1"));
		advance(1);
		// A negative amount submits a sell bid at its absolute value, so the creator offers 2
		// rooms at 1.
		creator.submitBid("Hotel", "room", -1, 2);
		a.submitBid("Hotel", "room", 10, 1);
		b.submitBid("Hotel", "room", 20, 1);
		a.submitBid("Exchange", "ticket_1", 5, 1);
		b.submitBid("Exchange", "ticket_1", 6, 1);
		b.submitBid("Exchange", "ticket_1", -50, 1);

		// In the sealed hotel, a sees no one else's bids, so the list of all buy bids is null, yet
		// its own room bid is still returned.
		assertNull(a.getAllBuyBidsForMarket("Hotel"));
		assertEquals(1, a.getOutstandingBuyBids("Hotel", "room").length);
		assertNull(a.getOutstandingSellBids("Hotel"));
		assertFalse(a.allowedSubmitSellBid("Hotel"));
		// The creator's one offer of 2 rooms shows as 2 outstanding sell bids.
		assertEquals(2, creator.getOutstandingSellBids("Hotel").length);
		assertTrue(creator.allowedSubmitSellBid("Hotel"));

		// On the exchange, a's list of all buy bids leaves out a's own bid of 5 and holds only b's
		// 6. Sell bids show positive amounts, and b, whose sell bid it is, sees none in its list
		// of all sell bids.
		IBid[] othersBuys = a.getAllBuyBidsForMarket("Exchange");
		assertEquals(1, othersBuys.length);
		assertEquals(6, othersBuys[0].getAmount());
		assertEquals(50, a.getAllSellBidsForMarket("Exchange")[0].getAmount());
		assertNull(b.getAllSellBidsForMarket("Exchange"));
		assertTrue(a.allowedSubmitSellBid("Exchange"));
	}

	@Test
	public void resolveAllTicketsChargesEachUnitShortOrBelowZeroAndDropsEmptyAssets() {
		VelsaniaAgent creator = agent("creator");
		creator.addAsset(new Asset(creator, "room", 0, 5));
		VelsaniaAgent a = agent("a");
		a.addAsset(new Asset(a, "flight to melbourne", 6, 8));
		a.addAsset(new Asset(a, "ticket_35", 0, 0));
		a.addAsset(new Asset(a, "ticket_45", 0, 0));
		a.addAsset(new Asset(a, "room", -1, 0));
		a.addAsset(new Asset(a, "ticket_15", 0, 2));
		a.addAsset(new Asset(a, "ticket_25", 3, 1));

		// Called with the agent, resolveAllTickets returns null and leaves the balance at 0; only
		// the call with the market place charges.
		assertNull(VelsaniaAgent.resolveAllTickets(a));
		assertEquals(0, a.getCurrentBalance());
		VelsaniaAgent.resolveAllTickets(MarketPlace.getInstance(a));

		// Worked charge: flights at 6 of the 8 wanted cost 2 × 600, the room at -1 costs 200,
		// ticket_15 at 0 of 2 costs 2 × 100, and ticket_25, 3 held against 1 wanted, costs
		// nothing, for -1600. The creator's room shortfall is not charged.
		assertEquals(-2 * 600 - 200 - 2 * 100, a.getCurrentBalance());
		assertEquals(0, creator.getCurrentBalance());
		Asset[] left = a.getAssets();
		// Of the six assets, the two tickets holding 0 with 0 wanted are dropped, which leaves
		// four.
		assertEquals(4, left.length);
		assertNull(a.getAssetByGood("ticket_35"));
		assertNull(a.getAssetByGood("ticket_45"));
	}

	@Test
	public void compileAllStatisticsRanksByBalanceBestFirstWithoutTheCreator() {
		agent("poor").setCurrentBalance(-50);
		agent("creator").setCurrentBalance(99999);
		agent("rich").setCurrentBalance(300);
		agent("middle").setCurrentBalance(100);

		// The report gives each agent's name and balance, then ranks the agents from the highest
		// balance down; the creator's 99999 appears in neither part.
		String report = VelsaniaAgent.compileAllStatistics(true);

		assertFalse(report, report.contains("creator"));
		assertTrue(report, report.contains("Agent Name: poor\nBank Balance: $-50\n"));
		assertTrue(report, report.endsWith("(in order of success):\n"
				+ "1. \trich\t\t($300)\n2. \tmiddle\t\t($100)\n3. \tpoor\t\t($-50)\n"));
	}
}
