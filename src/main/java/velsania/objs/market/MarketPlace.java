/*
 * Keeps one shared registry of markets, market creators and the registered sandbox, and drives the
 * discrete simulation. start runs tick by tick while VelsaniaTime advances. On each tick, creators
 * run their pre-activity hook, then the sandbox runs its clients, then each market's mechanism
 * runs if that market is open or at its closing time. Client-side representations are built lazily
 * from the markets table, and addMarket keeps them current after that. When the loop ends, tickets
 * are resolved and final statistics are printed and written to a file.
 */
package velsania.objs.market;

import velsania.Creator;
import velsania.client.VelsaniaSandbox;
import velsania.client.interfaces.IMarketRepresentation;
import velsania.objs.agent.VelsaniaAgent;
import velsania.server.agent.IMarketCreator;
import velsania.util.VelsaniaTime;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MarketPlace holds all market creators and markets
 * allowing the updating of market clients
 */
public class MarketPlace {

	private ArrayList representations;
	private ArrayList marketCreators;
	private VelsaniaSandbox sandbox;
	private Hashtable markets;

	/**
	 * Created on the first getInstance call from an accepted caller type and reused afterwards.
	 */
	private static MarketPlace marketPlace;

	private MarketPlace() {

		markets = new Hashtable(50);
		marketCreators = new ArrayList(20);

	}

	/**
	 *@param o Creator or VelsaniaAgent or VelsaniaSandbox
	 *@return The shared market place, or null for any other caller
	 */
	public static MarketPlace getInstance(Object o) {
		// Only these three caller types receive the instance. Any other object, including null,
		// gets null, and no instance is created for it.
		if (o instanceof Creator || o instanceof VelsaniaAgent || o instanceof VelsaniaSandbox) {
			if (marketPlace == null) {
				marketPlace = new MarketPlace();
			}
			return marketPlace;
		}
		return null;
	}

	public IMarketRepresentation[] getMarketRepresentations() {
		// Built on first request; until then addMarket does not track representations.
		if (representations == null) {
			redoMarketRepresentations();
		}
		return (IMarketRepresentation[])
			representations.toArray(new IMarketRepresentation[0]);
	}

	public void redoMarketRepresentations() {
		// Rebuilds from scratch, with one entry per market in the table, in Hashtable enumeration
		// order.
		representations = new ArrayList(20);
		Enumeration enumer = markets.elements();
		while (enumer.hasMoreElements()) {
			addMarketRepresentation(
				((Market) enumer.nextElement()).getClientMarketRepresentation());
		}

	}
	private void addMarketRepresentation(MarketRepresentation marketRep) {
		representations.add(marketRep);
	}

	public void registerSandbox(VelsaniaSandbox box) {
		sandbox = box;
	}

	public void addMarketCreator(IMarketCreator marketCreator) {
		// indexOf compares with equals, so a creator already held is not added twice.
		if (marketCreators.indexOf(marketCreator) == -1) {
			marketCreators.add(marketCreator);
		}
	}
	public IMarketCreator[] getMarketCreators() {
		return (IMarketCreator[]) marketCreators.toArray(new IMarketCreator[0]);
	}

	public void removeMarketCreator(IMarketCreator marketCreator) {
		marketCreators.remove(marketCreator);
	}

	public void addMarket(Market market) {
		markets.put(market.getName(), market);
		// Appends only once the list exists. Before that, the next getMarketRepresentations builds
		// the list from the full table, which already includes this market.
		if (representations != null) {
			addMarketRepresentation(market.getClientMarketRepresentation());
		}
	}
	public Market getMarket(String name) {
		if (markets.containsKey(name)) {
			return (Market) markets.get(name);
		} else {
			return null;
		}
	}

	private boolean stop = false;
	/**
	 * Starts true so hasStopped reports a stopped state before start is ever called.
	 */
	private boolean hasStopped = true;

	public void stop() {
		stop = true;
	}

	public boolean hasStopped() {
		return hasStopped;
	}

	public void start(boolean isDescrete) {

		hasStopped = false;
		stop = false;

		if (isDescrete) {
			try {
				// A missing sandbox is only printed, here and on every tick, so the run still ends
				// with tickets resolved and statistics compiled.
				if (sandbox != null) {
					sandbox.initClients();
				} else {
					throw new RuntimeException(
						"No Sandbox registered for the market");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// stop is checked only after the markets run, so a stop request lets the current tick
			// finish all three phases.
			while (VelsaniaTime.getInstance().updateDiscreteIncrement()) {

				IMarketCreator[] creators = getMarketCreators();
				System.out.println("Current Time: "+VelsaniaTime.getInstance().getCurrentTime());

				for (int i = 0; i < creators.length; i++) {
					creators[i].runBeforeAllActivities();
				}

				if (sandbox != null) {
					try {
						sandbox.runClients();
					} catch (Exception re) {
						re.printStackTrace();
					}
				} else {
					new RuntimeException(
						"No Sandbox registered for the market").printStackTrace();
				}

				runMarkets();

				if (stop) {
					break;
				}
			}
			

			// Reset so a later start begins with a clear stop flag.
			stop = false;
			hasStopped = true;

			VelsaniaAgent.resolveAllTickets(this);

			System.out.println("\n\nFINAL STATISTICS");
			String results = VelsaniaAgent.compileAllStatistics(true);
			System.out.println(results);

			//outputting the results to a file in string format.
			try {
				// Any exception from writing is discarded; the statistics have already been
				// printed to standard output.
				try (FileWriter fw = new FileWriter("velsania-output.txt")) {
					fw.write(results);
				}
			} catch (Exception ex) {}

		} else {
			throw new RuntimeException(
				"Non discrete time is not yet implemented");
		}
	}

	private void runMarkets() {
		Enumeration marketsEnum = markets.elements();
		Market mark;

		while (marketsEnum.hasMoreElements()) {
			mark = (Market) marketsEnum.nextElement();

			// With opening 0 and closing 10, ticks 0 to 9 run the regular mechanism, tick 10 runs
			// the close step, and later ticks run nothing. The close step runs only when a tick
			// lands exactly on the closing time.
			if (mark.getOpeningTime()
				<= VelsaniaTime.getInstance().getCurrentTime()
				&& VelsaniaTime.getInstance().getCurrentTime()
					< mark.getClosingTime()) {
				mark.getMarketMechanism().runAtRegularIntervals();
			} else if (
				VelsaniaTime.getInstance().getCurrentTime()
					== mark.getClosingTime()) {
				mark.getMarketMechanism().runAtMarketClose();
			}
		}
	}
	
}
