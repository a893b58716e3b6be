/*
 * Checks RandomBedAuctionAllocator in two ways. Its main must print only lines of one fixed form.
 * Over 50 random games of 16 players, 3 nights and 20 rounds, each bed sale must be posted five
 * rounds before it starts, run at least five rounds, end by round 20 and hold at least one bed.
 * The beds must add up to 70 to 130 percent of the 48 nights.
 */
package velsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import velsania.util.PrintedOutput;

public class RandomBedAuctionAllocatorTest {

	@Test
	public void mainPrintsASampleSchedule() throws Throwable {
		String[] lines = PrintedOutput.of(() -> RandomBedAuctionAllocator.main(new String[0])).split("\n");
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].matches("Number of beds this sale = \\d+   Notice of sale posted at \\d+  Sale starts at \\d+  Sale ends at \\d+"));
		}
	}

	@Test
	public void schedulesAllBedsAsAuctionsNoticedFiveRoundsAhead() {
		for (int game = 0; game < 50; game++) {
			RandomBedAuctionAllocator beds = new RandomBedAuctionAllocator(16, 3, 20);
			assertNull(beds.getNextBedAutionDetails(0));
			int total = 0;
			for (int round = 1; round <= 20; round++) {
				RandomBedAuctionAllocator.BedAuctionDetail[] details = beds.getNextBedAutionDetails(round);
				for (int i = 0; details != null && i < details.length; i++) {
					RandomBedAuctionAllocator.BedAuctionDetail d = details[i];
					assertEquals(round, d.getTimeOfNoticeBoardPost());
					// The posting round is the start minus 5, raised to at least 1: a sale
					// starting at round 3 is posted at round 1, and one starting at 9 at round 4.
					assertEquals(Math.max(1, d.getStartTime() - 5), round);
					assertTrue(d.toString(), d.getEndingTime() - d.getStartTime() >= 5 && d.getEndingTime() <= 20);
					assertTrue(d.toString(), d.getNumberOfBeds() > 0);
					total += d.getNumberOfBeds();
				}
			}
			// 70 to 130% of 16 players for 3 nights, in whole beds
			assertTrue("beds " + total, total >= (int) (0.7 * 48) && total <= 1.3 * 48);
		}
	}
}
