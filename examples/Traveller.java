import velsania.client.AbstractClientAgent;
import velsania.client.IllegalCancelBidException;
import velsania.client.IllegalClientBidException;
import velsania.client.interfaces.IAsset;
import velsania.client.interfaces.IBid;
import velsania.client.interfaces.IMarketRepresentation;

/**
 * An example agent: each round it reads the notice board, buys the flights it still wants at the
 * Travel Agency, bids for the rooms it still wants in every open hotel, and at the Ticket Exchange
 * sells the tickets it holds beyond its wishes and bids for the ones it lacks.
 */
public class Traveller extends AbstractClientAgent {

	public Traveller() {
	}

	/** The amount this agent offers for one unit of a good it wants. */
	protected long buyPrice(String goodName) {
		if (goodName.equals("flight to melbourne")) {
			// the agency's highest price, and the penalty for a flight not bought
			return 600;
		}
		return goodName.equals("room") ? 60 : 80;
	}

	/** The amount this agent asks for one surplus ticket. */
	protected long sellPrice(String goodName) {
		return 40;
	}

	/**
	 * Closed markets are skipped, and a refused bid or cancel is printed so the loop still reaches
	 * the remaining markets.
	 */
	public void runAgentTasks() {
		IMarketRepresentation[] markets = getNoticeBoardDetails();
		// With no notice board details there is nothing to trade on this round.
		if (markets == null) {
			return;
		}
		for (int i = 0; i < markets.length; i++) {
			IMarketRepresentation market = markets[i];
			if (!market.isMarketOpen()) {
				continue;
			}
			String name = market.getMarketName();
			try {
				if (name.equals("Travel Agency")) {
					// a bid the price has run past is cancelled and placed again
					cancelAll(getOutstandingBuyBids(name));
					buy(name, "flight to melbourne", shortfall("flight to melbourne"));
				} else if (name.startsWith("Hotel") && getOutstandingBuyBids(name) == null) {
					buy(name, "room", shortfall("room") - roomsBidFor(markets));
				} else if (name.equals("Ticket Exchange")) {
					tradeTickets(name);
				}
			} catch (IllegalClientBidException ex) {
				System.out.println(getClass().getName() + ": bid refused in " + name + ", reason " + ex.getReason());
			} catch (IllegalCancelBidException ex) {
				System.out.println(getClass().getName() + ": cancel refused in " + name + ", reason " + ex.getReason());
			}
		}
	}

	/**
	 * Only goods named "ticket..." are traded here, and each side waits while a bid on it is
	 * outstanding, so repeated rounds do not stack duplicate bids.
	 */
	private void tradeTickets(String market) throws IllegalClientBidException {
		IAsset[] assets = getAssets();
		for (int i = 0; i < assets.length; i++) {
			String good = assets[i].getGoodName();
			if (!good.startsWith("ticket")) {
				continue;
			}
			int surplus = assets[i].getQuantity() - assets[i].getDesiredMinimumQuantity();
			if (surplus > 0 && getOutstandingSellBids(market, good) == null) {
				submitSellBid(market, good, sellPrice(good), surplus);
			} else if (surplus < 0 && getOutstandingBuyBids(market, good) == null) {
				buy(market, good, -surplus);
			}
		}
	}

	/**
	 * A zero or negative quantity places no bid, so a wish already met or exceeded is a no-op.
	 */
	private void buy(String market, String good, int quantity) throws IllegalClientBidException {
		if (quantity > 0) {
			submitBuyBid(market, good, buyPrice(good), quantity);
		}
	}

	/** How many units of a good this agent still lacks. */
	private int shortfall(String goodName) {
		IAsset[] assets = getAssets();
		for (int i = 0; i < assets.length; i++) {
			if (assets[i].getGoodName().equals(goodName)) {
				return assets[i].getDesiredMinimumQuantity() - assets[i].getQuantity();
			}
		}
		// A good this agent holds no asset for counts as not lacking.
		return 0;
	}

	/**
	 * Counts outstanding room bids, one per bid whatever its quantity, across every market on the
	 * notice board.
	 */
	private int roomsBidFor(IMarketRepresentation[] markets) {
		int bids = 0;
		for (int i = 0; i < markets.length; i++) {
			IBid[] outstanding = getOutstandingBuyBids(markets[i].getMarketName(), "room");
			bids += (outstanding == null) ? 0 : outstanding.length;
		}
		return bids;
	}

	private void cancelAll(IBid[] bids) throws IllegalCancelBidException {
		// A null array means there are no bids, and nothing is cancelled.
		for (int i = 0; bids != null && i < bids.length; i++) {
			cancelBid(bids[i]);
		}
	}
}
