/*
 * Draws 10000 prices from a RandomTravelAgencyPrice built with 600 and 200 and checks that each
 * lies from 200 to 600 inclusive.
 */
package velsania;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomTravelAgencyPriceTest {

	@Test
	public void staysBetweenItsLowAndHighValue() {
		RandomTravelAgencyPrice price = new RandomTravelAgencyPrice(600, 200);
		for (int i = 0; i < 10000; i++) {
			int next = price.nextPrice();
			assertTrue("price " + next, next >= 200 && next <= 600);
		}
	}
}
