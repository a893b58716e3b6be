/*
 * Tests the shared VelsaniaTime singleton in discrete and real time modes; each test puts back the
 * maximum or mode it changed, so later tests see the defaults.
 */
package velsania.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VelsaniaTimeTest {

	private final VelsaniaTime time = VelsaniaTime.getInstance();

	@Test
	public void discreteRoundsRunUpToTheMaximumAndThenStop() {
		long now = time.getCurrentTime();
		// With a maximum of now + 2, two rounds pass and the third is refused, yet time still ends
		// at now + 3.
		time.setMaxDiscreteIncrement(now + 2);
		try {
			assertTrue(time.updateDiscreteIncrement());
			assertTrue(time.updateDiscreteIncrement());
			assertFalse(time.updateDiscreteIncrement());
			assertEquals(now + 3, time.getCurrentTime());
		} finally {
			time.setMaxDiscreteIncrement(Long.MAX_VALUE);
		}
	}

	@Test(timeout = 30000)
	public void realTimeFollowsTheWallClockUntilDiscreteTimeStartsAgain() throws Exception {
		long before = System.currentTimeMillis();
		time.resetTimeType(VelsaniaTime.TIME_REAL);
		try {
			while (time.getCurrentTime() < before) {
				Thread.sleep(10);
			}
			assertTrue(time.getCurrentTime() <= System.currentTimeMillis());
			assertFalse(time.updateDiscreteIncrement());
		} finally {
			time.resetTimeType(VelsaniaTime.TIME_DESCRETE);
		}
		// Back in discrete mode, the clock is expected to restart at zero.
		assertEquals(0, time.getCurrentTime());
	}
}
