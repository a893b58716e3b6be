/**
 * An example agent that trades like Traveller but bids low and asks high, so it waits for the
 * Travel Agency's price to fall and takes its chances in the hotel auctions.
 */
public class Bargainer extends Traveller {

	public Bargainer() {
	}

	/**
	 * Offers less than Traveller for every good: 450 for a flight, 20 per room, 50 otherwise.
	 */
	protected long buyPrice(String goodName) {
		if (goodName.equals("flight to melbourne")) {
			return 450;
		}
		return goodName.equals("room") ? 20 : 50;
	}

	protected long sellPrice(String goodName) {
		return 70;
	}
}
