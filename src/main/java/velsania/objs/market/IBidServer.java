package velsania.objs.market;

import velsania.client.IllegalCancelBidException;
import velsania.client.interfaces.IBid;
import velsania.objs.agent.VelsaniaAgent;

/**
 *  IBidServer is the interface exposed to
 *  the client so that it can invoke server side
 *  methods on an IBid
 */

public interface IBidServer extends IBid
{
    /**
     * Lets a client cancel a bid; the agent passed in must be the bid's owner.
     */
    void cancelBid( VelsaniaAgent agent ) throws IllegalCancelBidException;
}
