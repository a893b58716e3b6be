package velsania;

import velsania.database.mapping.COViewManager;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Asset;
import velsania.objs.market.Good;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Builds wanted and owned ticket assets for every agent except the creator and registers a Good
 * for each ticket name used.
 */
public class RandomTicketAllocator	
{
	private static Random rand = new Random();
	private int want[];
    private int have[];
    
	/**
	 * Hands out wanted and owned tickets to all agents except the creator
	 * and registers a good for every ticket used.
	 * @param numberOfClients
	 * @param numberOfDays
	 */
	public RandomTicketAllocator(int numberOfClients, int numberOfDays) {
	    
	    initialiseTicketDistribution(numberOfClients);
	    
	    //get the number of agents
	    Iterator iter = null;
	    try {
	        iter = COViewManager.getInstance().iterator(VelsaniaAgent.class);
	    } catch (Exception ex) {
	        return;
	    }
	    
	    //collect the agents
	    ArrayList agents = new ArrayList(50);
	    while(iter.hasNext()) {
	        VelsaniaAgent agent = (VelsaniaAgent)iter.next();	        
	        if (!agent.getName().equals("creator")) {
				agents.add(agent);
			}
	    }
	    // With fewer than two agents no tickets are handed out and no ticket goods are made.
	    if (agents.size() < 2) {
	        return;
	    }
	    
	    //set up some tickets
	    int totalTicketsAllowable = numberOfClients * numberOfDays * agents.size();
	    ArrayList goodsNames = new ArrayList(1000);
	    //initial creation of ticket collection
	    randomiseTicketNames(goodsNames, totalTicketsAllowable);

	    //have the vars for the non zero asset quantities
	    int assetDistributionVars[] = new int[numberOfClients * numberOfDays];
	    //assign each quantity a spread
	    if (agents.size() == 2) {
	        for (int i=0; i<numberOfClients * numberOfDays; i++) {
		        assetDistributionVars[i] = 1;
	        }   
	    } else {
		    for (int i=0; i<numberOfClients * numberOfDays; i++) {
		        // Offsets run from 1 to agents minus 1, so an owned ticket always goes to some
		        // other agent than the one wanting it.
		        assetDistributionVars[i] = rand.nextInt(agents.size() - 1) + 1;
	        }
	    }
	    
	    //create the goods as they are allocated
	    ArrayList realGoods = new ArrayList(goodsNames.size());
	    int currentGood = 0;
	    //for every agent
	    for (int i=0; i<agents.size(); i++) {
	        VelsaniaAgent agent = (VelsaniaAgent)agents.get(i);
	        //for every day
	        for (int a=0; a<numberOfDays; a++) {	         
	            //distribution is according to the want and have arrays
	            //first distribute the wanted assets
	            int maxNum = Math.max(want[want.length - 1], have[have.length - 1]);	            
	            try {
		            for (int j=0; j<want.length; j++) {
				        // The want value is both an offset into the name block and a suffix, so
				        // equal values within a day share one good.
				        String oldName = (String)goodsNames.get(currentGood + want[j]);    
				        String newName = oldName + want[j];
				        
				        // When the asset already exists, the desired quantity is raised by one
				        // instead of adding a duplicate.
				        if (!agent.addAsset(new Asset(agent, newName, 0, 1))) {
				            Asset as = agent.getAssetByGood(newName);
				            as.setDesiredMinimumQuantity(as.getDesiredMinimumQuantity() + 1);
				        }; 
				        
						if (!realGoods.contains(newName)) realGoods.add(newName);
		            }    	            
		            //now allocate the available assets to random agents
		            for (int j=0; j<have.length; j++) {
				        String oldName = (String)goodsNames.get(currentGood + have[j]);				        
				        String newName = oldName + have[j];
				        // The spread index uses a times clients plus j, which stays within the
				        // array because j is below clients.
				        int agentIndex = i + assetDistributionVars[(a*numberOfClients)+j];
				        if (agentIndex >= agents.size()) {
				            // Wrapping by one agent count is enough because the offset is below
				            // the agent count.
				            agentIndex = agentIndex - agents.size();
				        }				        
				        VelsaniaAgent hasAgent = (VelsaniaAgent)agents.get(agentIndex);
				        
				        if (!hasAgent.addAsset(new Asset(hasAgent, newName, 1, 0))) {
				            Asset as = hasAgent.getAssetByGood(newName);
				            as.addSingleQuantity();				            
				        }; 
				        
						if (!realGoods.contains(newName)) realGoods.add(newName);
		            }
		        } catch (Exception ex) {
		            ex.printStackTrace();
		        }
	            
		        // Each agent day takes its own block of names, as wide as the largest sorted want
		        // or have value plus one.
		        currentGood += (maxNum + 1);	             
            }
        }

        //create a good for each one of these goods
        
        for (int i=0; i<realGoods.size(); i++) {
            Good go = new Good();
            go.setName((String)realGoods.get(i));
            
			COViewManager.getInstance().addObject(go);
        }
	}

    /**
     * Method calcUsedTicketsPercentage.
     * Calculates an arbitrary percentage of used tickets.
     * @return double
     */
    private static double calcUsedTicketsPercentage(){
        // The sine argument runs from 0.5625 to 2.0625, giving roughly 0.50 to 0.97 after
        // subtracting 0.03.
        return Math.sin( rand.nextDouble() * 1.5 + 0.5625  ) -0.03;
    }
    
    /**
     * Method randomiseTicketNames.
     * @param goods
     * @param totalTickets
     */
    private void randomiseTicketNames(ArrayList goods, int totalTickets)
    {
        int increment = 0;
        int range = 10;
        for (int i=0; i<totalTickets; i++) {
            increment += range;
            // Names rise by 10 per slot plus a random 0 to 9, so each slot gets a distinct name in
            // its own band of ten.
            goods.add("ticket_" + (increment + rand.nextInt(range)));
        }
    }
    
    /**
     * Method regenerateTickets.
     * @param goods
     * @param totalTicketsAllowable
     */    
    private void regenerateTickets(ArrayList goods, int totalTicketsAllowable){
	    //regenerate the current tickets list
	    if (goods.size() > totalTicketsAllowable) {
	        //need to take some goods out
	        for (int i=totalTicketsAllowable; i < goods.size(); i--, i++) {
	            COViewManager.getInstance().removeAndDeleteObject((Good)goods.get(i));
	            goods.remove(i);
	        }
	    } else {
	        //add some new ones
	        int total = totalTicketsAllowable - goods.size();
	        for (int i=0; i < total; i++) {
	            Good good = new Good();
	            good.setName("");
	            goods.add(good);
	        }
	    }
	}

    /**
     * Method initialiseTicketDistribution.
     * @param num_clients
     */
	private void initialiseTicketDistribution(int num_clients) {
	    want = new int[num_clients];
	    have = new int[num_clients];

	    // Values fall in 0 up to upper, which itself lies from half the clients up to the client
	    // count.
	    int upper = i_rand_between(num_clients/2, num_clients);

	  	//allocate the random objects
	    for (int i=0; i < num_clients; i++) {
		    want[i] = i_rand_between(0,upper);
		    have[i] = i_rand_between(0,upper);
		}

	    //sort the clients;
	    want = sort(want, num_clients);
	    have = sort(have, num_clients);
	    
	    boolean[] want_sold = new boolean[num_clients];
	    boolean[] have_sold = new boolean[num_clients];
	    for (int i=0; i < num_clients; i++) {
	    	want_sold[i] = false;
		    have_sold[i] = false;
		}
		    
	    int num_sales = 0;

	    for (int i=0; i < num_clients; i++) {
		    for (int j=0; j < num_clients; j++) {
			    if ((have[i] == want[j]) & 
			    	(!have_sold[i]) & (!want_sold[j])) {
			      num_sales++;
				  have_sold[i] = true;
				  want_sold[j] = true;
				}				
			}
		}
	}
	
	/**
	 * Sorts in place; the returned array is the same one that was passed in.
	 */
	private int[] sort(int[] raw, int size) {
		int[] sorted = raw;
		for (int i=0; i<size-1; i++) {
			for (int j=i+1; j<size; j++) {
				if (sorted[i] > sorted[j]) {
					int t = sorted[i];
					sorted[i] = sorted[j];
					sorted[j] = t;
				}
			}
		}
		
		return sorted;
	}
	
	private double rand_between(double low, double up)
	{
	  return low + (up-low) * Math.random();
	}
	
	private int i_rand_between(int i_low, int i_up)
	{
	  return (int) rand_between(i_low,i_up);
	}
}
