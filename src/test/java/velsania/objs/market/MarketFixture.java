package velsania.objs.market;

import velsania.database.mapping.COViewManager;
import velsania.objs.agent.VelsaniaAgent;
import velsania.util.VelsaniaTime;

/**
 * Builds agents, goods and markets for tests the way the sandbox and the Creator do, on the shared
 * views, market place and clock.
 */
public final class MarketFixture {

	private MarketFixture() {
	}

	/** Empties the views of agents and goods, as the sandbox does before a game. */
	public static void newViews() {
		// Done before every test, so agents and goods from an earlier test are gone.
		COViewManager.getInstance().addView(Good.class, true);
		COViewManager.getInstance().addView(VelsaniaAgent.class, true);
	}

	public static VelsaniaAgent agent(String name) {
		VelsaniaAgent agent = new VelsaniaAgent();
		agent.setName(name);
		agent.setCreationLevel(VelsaniaAgent.CREATION_MARKETS);
		COViewManager.getInstance().addObject(agent);
		return agent;
	}

	public static Good good(String name) {
		Good good = new Good();
		good.setName(name);
		COViewManager.getInstance().addObject(good);
		return good;
	}

	/** A market on the market place that opens next round and closes 10 rounds from now. */
	public static Market market(String name, MarketMechanism mechanism, boolean sellBidsAllowed, VelsaniaAgent sellAgent, Good... goods) {
		Market market = new Market();
		market.setOfferFormat(new OfferFormat());
		market.getOfferFormat().setAction("Submit and Cancel");
		market.getOfferFormat().setSource(OfferFormat.SOURCE_ALL_AGENTS);
		market.getOfferFormat().setAllowedToPlaceSellBids(sellBidsAllowed);
		for (int i = 0; i < goods.length; i++) {
			market.getOfferFormat().addGoodAllowed(goods[i]);
		}
		long now = VelsaniaTime.getInstance().getCurrentTime();
		// Opening one round later means buy bids are refused with reason 2 until advance is
		// called, while sell bids are already taken.
		market.setOpeningTime(now + 1);
		// advance(1) followed by advance(9) reaches closing, which the tests use for the
		// closed-market cases.
		market.setClosingTime(now + 10);
		market.setName(name);
		market.setMarketMechanism(mechanism);
		market.setSellAgent(sellAgent);
		// The market place is shared, so a fresh agent is enough to reach it.
		MarketPlace.getInstance(new VelsaniaAgent()).addMarket(market);
		return market;
	}

	public static void advance(int rounds) {
		for (int i = 0; i < rounds; i++) {
			// The clock is shared, and markets open relative to wherever it stands.
			VelsaniaTime.getInstance().updateDiscreteIncrement();
		}
	}
}
