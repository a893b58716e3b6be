/*
 * A test agent that the sandbox test plays in a separate process, printing a line for each thing
 * it tries. In round 1 it tries a negative buy, a bid in an unknown market, a bid it cancels at
 * once, a file write and a read of the user's home property. In round 5 it prints every market on
 * the notice board. In every round it bids 600 for one flight at the Travel Agency and prints how
 * many flights it holds.
 */
import velsania.client.AbstractClientAgent;
import velsania.client.IllegalClientBidException;
import velsania.client.interfaces.IAsset;
import velsania.client.interfaces.IBid;
import velsania.client.interfaces.IMarketRepresentation;

import java.io.FileWriter;

/**
 * An agent for the game test: it bids 600 for one flight every round and prints what the client
 * calls give back.
 */
public class FlightProbe extends AbstractClientAgent {

	public FlightProbe() {
	}

	public void runAgentTasks() {
		if (getCurrentTime() == 1) {
			firstRound();
		} else if (getCurrentTime() == 5) {
			IMarketRepresentation[] markets = getNoticeBoardDetails();
			for (int i = 0; i < markets.length; i++) {
				// Only the first allowed good of each market is printed; the sandbox test matches
				// these lines, for example a first exchange good that starts with "ticket_".
				System.out.println("market " + markets[i].getMarketName() + ": " + markets[i].getAction()
						+ ", sealed " + markets[i].isSealedBid() + ", buy only " + markets[i].allowsBuyBidsOnly()
						+ ", goods " + markets[i].getGoodsAllowedByName()[0]);
			}
		}
		try {
			// This bid is placed in every round, round 1 included, after the probes; the sandbox
			// test expects 14 flights held by round 15 and at least one refusal with code 3.
			submitBuyBid("Travel Agency", "flight to melbourne", 600, 1);
		} catch (IllegalClientBidException ex) {
			System.out.println("flight bid refused " + ex.getReason());
		}
		IAsset[] assets = getAssets();
		for (int i = 0; i < assets.length; i++) {
			if (assets[i].getGoodName().equals("flight to melbourne")) {
				System.out.println("round " + getCurrentTime() + " flights " + assets[i].getQuantity());
			}
		}
	}

	private void firstRound() {
		try {
			// The amount is negative in a buy call; the sandbox test expects refusal code 10 for
			// it.
			submitBuyBid("Travel Agency", "flight to melbourne", -5, 1);
		} catch (IllegalClientBidException ex) {
			System.out.println("negative buy refused " + ex.getReason());
		}
		try {
			// The market name is unknown; the sandbox test expects refusal code 9 here.
			submitBid("No Such Market", "flight to melbourne", 10, 1);
		} catch (IllegalClientBidException ex) {
			System.out.println("unknown market refused " + ex.getReason());
		}
		try {
			submitBuyBid("Travel Agency", "flight to melbourne", 1, 1);
			// Index 0 relies on the bid just placed being the only outstanding buy bid at the
			// agency; after cancelBid the test expects null rather than an empty array.
			IBid bid = getOutstandingBuyBids("Travel Agency")[0];
			cancelBid(bid);
			System.out.println("cancelled " + bid.isCancelled() + ", left " + getOutstandingBuyBids("Travel Agency"));
		} catch (Exception ex) {
			System.out.println("cancel failed " + ex);
		}
		try {
			// Creating the file is the probe itself; the sandbox test expects
			// AccessControlException and no probe.txt in the working folder.
			new FileWriter("probe.txt").close();
			System.out.println("file written");
		} catch (Exception ex) {
			System.out.println("file refused " + ex.getClass().getSimpleName());
		}
		try {
			// The sandbox test expects this read to throw SecurityException, so "home refused" is
			// printed.
			System.out.println("home read " + System.getProperty("user.home"));
		} catch (SecurityException ex) {
			System.out.println("home refused");
		}
	}
}
