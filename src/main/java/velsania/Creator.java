/*
 * Sets up a simulated market place and its markets. establishMarketPlace, run from the
 * constructor, registers the goods "flight to melbourne" and "room" and a seller agent named
 * "creator". It then has RandomTicketAllocator hand out tickets, gives every other agent wanted
 * flights and rooms, and registers this object as market creator before starting the market place.
 * Each call of runBeforeAllActivities runs the three do-methods and shares the start flag with
 * them. On the first call that flag builds the Travel Agency, the Ticket Exchange and the
 * bed-auction schedule; later calls reprice the agency and open any hotel auctions posted at the
 * current time.
 */
package velsania;

import velsania.client.VelsaniaSandbox;
import velsania.database.mapping.COViewManager;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Asset;
import velsania.objs.market.Good;
import velsania.objs.market.Market;
import velsania.objs.market.MarketPlace;
import velsania.objs.market.OfferFormat;
import velsania.objs.market.SellBid;
import velsania.objs.market.mechanism.DoubleSidedContinuousMech;
import velsania.objs.market.mechanism.NthPricedMultiUnitMech;
import velsania.objs.market.mechanism.SingleSidedContinuousMech;
import velsania.server.agent.IMarketCreator;
import velsania.util.VelsaniaTime;

import java.util.ArrayList;
import java.util.Iterator;

public class Creator
	implements IMarketCreator {

    /** the creator agent for this market */
    private VelsaniaAgent creatorAgent;
    
    public Creator(){
		establishMarketPlace();
    }
    
	/**
	 * This method will create the market place, some goods and the creator agent.
	 * After that it will hand out assets to the agents and start the market place.
	 */
	public void establishMarketPlace() {
		MarketPlace marketPlace = MarketPlace.getInstance(this);

		//mark time
		VelsaniaTime.getInstance().getCurrentTime();

		//create goods
		Good flight = new Good();
		flight.setName("flight to melbourne");		
		COViewManager.getInstance().addObject(flight);
		Good room = new Good();
		room.setName("room");		
		COViewManager.getInstance().addObject(room);

		//create agent "Creator"

		try {
			creatorAgent = new VelsaniaAgent();

			creatorAgent.setName("creator");

			creatorAgent.setCreationLevel(VelsaniaAgent.CREATION_NONE);
			COViewManager.getInstance().addObject(creatorAgent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		// Must run after the creator agent is registered, since it skips agents named "creator",
		// and before doEntertainmentTickets, which admits the goods starting with "ticket" that
		// are registered here.
		new RandomTicketAllocator(8, 3);
		
		//create base agents with a few things
		try {
			Iterator i = COViewManager.getInstance().iterator(VelsaniaAgent.class);
			while(i.hasNext()) {
				VelsaniaAgent agent = (VelsaniaAgent)i.next();
				if (!agent.getName().equals("creator")) {
					Asset a;
					//add trip to melbourne		
					a = new Asset(agent, "flight to melbourne", 0, 8);  
					agent.addAsset(a);    
					
					//add rooms
					a = new Asset(agent, "room", 0, 24);
					agent.addAsset(a);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		//now start the market place		
		marketPlace.addMarketCreator(this);
		marketPlace.start(true);
	}
	
	public void runBeforeAllActivities() {
		doTravelAgency();
		doHotels();
		doEntertainmentTickets();
		
		// Cleared only after all three do-methods, so each sees start as true exactly once.
		start = false;
	}

	boolean start = true;
	RandomTravelAgencyPrice agencyPrice;
	RandomBedAuctionAllocator beds;
	
   	public void doTravelAgency() {
		if (start) {
			// Each nextPrice floors 200 + x * 400 with x between 0 and 1, so x = 0.75 gives 500.
			agencyPrice = new RandomTravelAgencyPrice(600, 200);
		}
		// set up the travel agency on the first activity		
		Market market;  
		if (start) {
			market = new Market();  
			market.setOfferFormat(new OfferFormat());
			market.getOfferFormat().setAction("Submit and Cancel");
			market.getOfferFormat().setSource(OfferFormat.SOURCE_ALL_AGENTS);
			market.getOfferFormat().setAllowedToPlaceSellBids(false);
			market.getOfferFormat().addGoodAllowed(Good.findByName("flight to melbourne"));
			market.setClosingTime(VelsaniaSandbox.maxMarketPlaceTime);
			market.setOpeningTime(1);
			market.setName("Travel Agency");
			market.setMarketMechanism(new SingleSidedContinuousMech());
			try {
				market.setSellAgent(creatorAgent);
				// The seller gets 10000 flights, and the first sell bid is placed only if the
				// market is already open.
				creatorAgent.addAsset( new Asset(creatorAgent, "flight to melbourne", 10000, 0));
				if (market.isOpen()) {
					market.placeBid(creatorAgent, Good.findByName("flight to melbourne"), -1L, 500);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			MarketPlace.getInstance(this).addMarket(market);
		}
		
		// Runs on every call: every sell bid gets the same fresh price, and any exception is
		// ignored.
		market = MarketPlace.getInstance(this).getMarket("Travel Agency");
		try {
			long price = agencyPrice.nextPrice();
					
		    SellBid[] sell = market.getAllSellBids();
		    for (int i=0;i<sell.length;i++) {
		        sell[i].setAmount(price);
		    }
		} catch (Exception ex) {}

	    
	}
	
	ArrayList hotelMarketNames = new ArrayList(10);
   	public void doHotels() {
   		int agentsSize;
   		if (start) {
   			//initialise the bed auctions once, the first time this method runs
   			agentsSize = COViewManager.getInstance().getContainerSize(VelsaniaAgent.class);
			// The container count includes the seller, so 6 agents give 5 traders.
			agentsSize--; //because of "creator" agent
			
			// Each trader counts as 8 players over 3 nights, so 5 traders give 40 players wanting
			// 120 beds, from which 84 to 155 beds are planned.
			beds = new RandomBedAuctionAllocator((agentsSize * 8), 3, VelsaniaSandbox.maxMarketPlaceTime);
   			
			//now give the seller the rooms needed to do the selling
			Good good = Good.findByName("room");
			try {
				creatorAgent.addAsset(new Asset(creatorAgent, good, 5000));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		//get the starting details for each hotel
		RandomBedAuctionAllocator.BedAuctionDetail de[] = beds.getNextBedAutionDetails((int)VelsaniaTime.getInstance().getCurrentTime());
		if (de != null) {
			//start up the hotels
			Good good = Good.findByName("room");
			for (int i=0; i<de.length; i++) {
				Market market = new Market();
				// Named from the growing list size, so hotels run Hotel 0, Hotel 1 and so on
				// across calls without repeats.
				market.setName("Hotel " + hotelMarketNames.size()); 
				hotelMarketNames.add(market.getName());
				market.setOfferFormat(new OfferFormat());
				market.getOfferFormat().setAction("Submit and Cancel");
				market.getOfferFormat().setAllowedToPlaceSellBids(false);
				market.getOfferFormat().setSource(OfferFormat.SOURCE_ALL_AGENTS);
				market.getOfferFormat().addGoodAllowed(good);
				// Added at its notice time but opens at the start time, usually five ticks later
				// and four when the start is 5.
				market.setOpeningTime(de[i].getStartTime());
				market.setClosingTime(de[i].getEndingTime());
				market.setSellAgent(creatorAgent);
				market.setMarketMechanism(new NthPricedMultiUnitMech());
				market.setIsSealedBid(true);
				MarketPlace.getInstance(this).addMarket(market);
				try {
					market.placeBid(creatorAgent, Good.findByName("room"), -1L, de[i].getNumberOfBeds());
					//set all the sell prices to 0
					SellBid bids[] = market.getAllSellBids();
					for (int a=0; a<bids.length; a++) {
						bids[a].setAmount(0);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
					
	}
	
	
    /**
     * Builds the Ticket Exchange on the first call only. It lets agents place sell bids, sets no
     * seller agent and allows every registered good named with a leading "ticket".
     */
    public void doEntertainmentTickets() {
    	//this is a double sided continuous auction
		if (start) {
			Market market = new Market();  
			market.setOfferFormat(new OfferFormat());
			market.getOfferFormat().setAction("Submit and Cancel");
			market.getOfferFormat().setSource(OfferFormat.SOURCE_ALL_AGENTS);
			market.getOfferFormat().setAllowedToPlaceSellBids(true);
			try {
			    Iterator iter = COViewManager.getInstance().iterator(Good.class);
			    while(iter.hasNext()) {
			        Good g = (Good) iter.next();
			        if (g.getName().startsWith("ticket")) {
			            market.getOfferFormat().addGoodAllowed(g);			            
			        }
			    }
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
			market.setClosingTime(VelsaniaSandbox.maxMarketPlaceTime);
			market.setOpeningTime(1);
			market.setName("Ticket Exchange");
			market.setMarketMechanism(new DoubleSidedContinuousMech());
			MarketPlace.getInstance(this).addMarket(market);
		}
	    
	}

    
    private void memoryThread() {
        new Thread() {
            public void run() {
                while(true) {
                    System.out.println("MEMORY USED: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
                    try {
                        sleep(2000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
