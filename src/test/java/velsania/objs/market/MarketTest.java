/*
 * Tests Market through agents' submitBid and cancelBid, on markets from MarketFixture that open
 * next round and close ten rounds after set-up. Each refusal is checked by the reason code the
 * test pairs with one case: the round, the quantity, the good, the sign of the amount, the market
 * name, the bidder or the market's action. The tests also check that each buy bid costs its agent
 * one, and that a market not yet added still gives its notice-board text.
 */
package velsania.objs.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static velsania.objs.market.MarketFixture.advance;
import static velsania.objs.market.MarketFixture.agent;
import static velsania.objs.market.MarketFixture.good;
import static velsania.objs.market.MarketFixture.market;

import org.junit.Before;
import org.junit.Test;
import velsania.client.IllegalCancelBidException;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.mechanism.DoubleSidedContinuousMech;
import velsania.objs.market.mechanism.SingleSidedContinuousMech;

public class MarketTest {

	@Before
	public void newViews() {
		MarketFixture.newViews();
	}

	@Test
	public void refusesBidsWithTheMarketsReasonAndChargesOneForEachBuyBid() throws Exception {
		VelsaniaAgent seller = agent("seller");
		VelsaniaAgent buyer = agent("buyer");
		good("room");
		Market market = market("Agency", new SingleSidedContinuousMech(), false, seller, good("flight"));

		// Before the market opens the buyer is refused with code 2, yet the seller's offer of 2
		// flights at 300 is kept as two sell bids.
		assertBidRefused(2, buyer, "Agency", "flight", 10, 1);
		seller.submitBid("Agency", "flight", -300, 2);
		assertEquals(2, market.getAllSellBids().length);

		advance(1);
		// Once the market is open, the test expects these codes: 0 for a quantity of 0, 1 for a
		// good the market does not trade, 4 for a negative amount where agents may not sell, 8 for
		// a good unknown to the views, and 9 for an unknown market.
		assertBidRefused(0, buyer, "Agency", "flight", 10, 0);
		assertBidRefused(1, buyer, "Agency", "room", 10, 1);
		assertBidRefused(4, buyer, "Agency", "flight", -10, 1);
		assertBidRefused(8, buyer, "Agency", "no such good", 10, 1);
		assertBidRefused(9, buyer, "No Such Market", "flight", 10, 1);
		// A bid for 3 units becomes three buy bids and a charge of 3, one for each unit.
		buyer.submitBid("Agency", "flight", 10, 3);
		assertEquals(3, market.getAllBuyBids().length);
		assertEquals(-3, buyer.getCurrentBalance());

		// Ten rounds after set-up the market has reached its closing time, so the bid is refused
		// with code 3, and the three bids already placed stay.
		advance(9);
		assertBidRefused(3, buyer, "Agency", "flight", 10, 1);
		assertEquals(3, market.getAllBuyBids().length);
	}

	@Test
	public void cancelsOnlyTheOwnersBidWhileTheMarketAllowsIt() throws Exception {
		VelsaniaAgent owner = agent("owner");
		VelsaniaAgent other = agent("other");
		Market market = market("Exchange", new DoubleSidedContinuousMech(), true, null, good("ticket_1"));
		advance(1);
		owner.submitBid("Exchange", "ticket_1", 5, 2);
		owner.submitBid("Exchange", "ticket_1", -50, 1);
		BuyBid buy = market.getAllBuyBids()[0];
		SellBid sell = market.getAllSellBids()[0];

		// Only the owner may cancel a bid; another agent gets code 10 for a bid on either side.
		assertCancelRefused(10, other, buy);
		assertCancelRefused(10, other, sell);
		// With the action set to plain "Submit", cancelling a buy bid gives code 6 and cancelling
		// a sell bid gives code 7.
		market.getOfferFormat().setAction("Submit");
		assertCancelRefused(6, owner, buy);
		assertCancelRefused(7, owner, sell);
		market.getOfferFormat().setAction("Submit and Cancel");

		// Cancelled bids are marked and leave the market's lists: of the 2 buy bids one is left,
		// and the only sell bid is gone.
		owner.cancelBid(buy);
		owner.cancelBid(sell);
		assertTrue(buy.isCancelled() && sell.isCancelled());
		assertEquals(1, market.getAllBuyBids().length);
		assertEquals(0, market.getAllSellBids().length);

		advance(9);
		// Once the market has closed, a cancel that would otherwise pass gives code 8.
		assertCancelRefused(8, owner, market.getAllBuyBids()[0]);
	}

	@Test
	public void givesTheNoticeBoardTextOfAMarketNotYetShownToTheAgents() {
		Market market = new Market();
		market.setName("Agency");
		market.setOfferFormat(new OfferFormat());
		market.setMarketMechanism(new SingleSidedContinuousMech());

		// A market never added to the market place, with no times or goods set, still gives text
		// that starts with its name line.
		assertTrue(market.getNoticeBoardRepresentation().startsWith("Market Name = Agency\n"));
	}

	/**
	 * Expects submitBid to throw IllegalBidException with the given code; the exception's message
	 * is shown if the code differs.
	 */
	private static void assertBidRefused(int reason, VelsaniaAgent agent, String market, String good, long amount, int quantity) {
		try {
			agent.submitBid(market, good, amount, quantity);
			fail("bid accepted");
		} catch (IllegalBidException ex) {
			assertEquals(ex.getMessage(), reason, ex.getReason());
		}
	}

	private static void assertCancelRefused(int reason, VelsaniaAgent agent, IBidServer bid) {
		try {
			agent.cancelBid(bid);
			fail("cancel accepted");
		} catch (IllegalCancelBidException ex) {
			assertEquals(ex.getMessage(), reason, ex.getReason());
		}
	}
}
