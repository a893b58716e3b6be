/*
 * Builds a random schedule of bed auctions at construction, each with a bed count, start, end and
 * notice post time, in a list kept ordered by post time. getNextBedAutionDetails returns those
 * posted at exactly a given time, or null.
 */
package velsania;

import java.util.ArrayList;

public class RandomBedAuctionAllocator
{
	private ArrayList bedAuctionDetailList = new ArrayList(10);

	/**
	 * 10 players and 3 nights want 30 beds, and 21 to 38 are planned. Each chunk is at least 1, so
	 * the loop ends.
	 */
	public RandomBedAuctionAllocator(final int numberOfPlayers, final int numberOfNights, final int maxDescreteTime)
	{
		int num_night = numberOfNights;
		int num_player = numberOfPlayers;
		int num_bed_req = num_night * num_player;
		int num_bed_sell = num_sale(num_bed_req);
		
		int num_beds_left = num_bed_sell;
		while (num_beds_left > 0) {
		  int num_sell_next = i_rand_between_skew_left(1, num_bed_sell);
		  // With 5 beds left, a draw of 4 would leave one, so the next line raises it to 5.
		  if (num_sell_next > num_beds_left) { num_sell_next = num_beds_left; }
		  if (num_beds_left-num_sell_next == 1) { num_sell_next++; }; // never leave a single bed over
		  num_beds_left -= num_sell_next;
		  
		  // The notice goes up 5 ticks before the start. These ranges stay ordered only when
		  // maxDescreteTime is 10 or more.
		  int sale_starts = i_rand_between(5, maxDescreteTime-5);
		  int sale_ends = i_rand_between(sale_starts+5, maxDescreteTime);
		  int sale_posted = sale_starts - 5;
		  //posting time must be at least 1
		  if (sale_posted == 0) sale_posted = 1;
		  BedAuctionDetail de = new BedAuctionDetail(num_sell_next, sale_starts, sale_ends, sale_posted);
		  boolean added = false;
		  // Inserted before the first later post time, so equal times keep creation order.
		  for (int i=0; i<bedAuctionDetailList.size(); i++) {
		  		BedAuctionDetail d = (BedAuctionDetail)bedAuctionDetailList.get(i);
		  		if (de.getTimeOfNoticeBoardPost() < d.getTimeOfNoticeBoardPost()) {
		  			bedAuctionDetailList.add(i, de);
		  			added = true;
		  			break;
		  		}
		  }
		  if (!added) bedAuctionDetailList.add(de);
		}
	}
	
	public BedAuctionDetail[] getNextBedAutionDetails(int byNoticeBoardPostTime) {
		ArrayList sublist = new ArrayList(3);
		for (int i=0; i<bedAuctionDetailList.size(); i++) {
			BedAuctionDetail de = (BedAuctionDetail)bedAuctionDetailList.get(i);
			if (de.getTimeOfNoticeBoardPost() == byNoticeBoardPostTime) sublist.add(de);
		}
		if (sublist.size() == 0) return null;
		return (BedAuctionDetail[])sublist.toArray(new BedAuctionDetail[0]);
	}
	
	private int num_sale(int num_want)
	{
	  double upper_lim = 0.3, lower_lim = 0.3;
	  return (int) rand_between(num_want*(1-lower_lim),num_want*(1+upper_lim));
	}
	
	private double rand_between(double low, double up)
	{
	  return low + (up-low) * Math.random();
	}
	
	private double rand_between_skew_left(double low, double up)
	{
	  // The product of two uniform draws leans toward low, averaging a quarter of the range.
	  return low + (up-low) * Math.random()*Math.random();
	}
	
	/**
	 * Truncation keeps the upper bound out of reach: the range (1, 4) yields 1, 2 or 3.
	 */
	private int i_rand_between(int i_low, int i_up)
	{
	  return (int) rand_between(i_low,i_up);
	}
	
	private int i_rand_between_skew_left(int i_low, int i_up)
	{
	  return (int) rand_between_skew_left(i_low,i_up);
	}

	class BedAuctionDetail
	{
		private int numberOfBeds;
		private int startTime;
		private int endingTime;
		private int timeOfNoticeboardPost;
		public BedAuctionDetail(int numberOfBeds, int startTime, int endingTime, int timeOfNoticeBoardPost)
		{
			this.numberOfBeds = numberOfBeds;
			this.startTime = startTime;
			this.endingTime = endingTime;
			this.timeOfNoticeboardPost = timeOfNoticeBoardPost;
		}
		
		public int getStartTime() {
			return startTime;
		}

		public int getEndingTime() {
			return endingTime;
		}
		
		public int getTimeOfNoticeBoardPost() {
			return timeOfNoticeboardPost;
		}
		
		public int getNumberOfBeds() {
			return numberOfBeds;
		}
		
		public String toString() {
			return "Number of beds this sale = " + getNumberOfBeds() + "   Notice of sale posted at " + getTimeOfNoticeBoardPost() + "  Sale starts at " + getStartTime() + "  Sale ends at " + getEndingTime();
		}
	}
	
	public static void main(String args[])
	{
		RandomBedAuctionAllocator beds = new RandomBedAuctionAllocator(10, 3, 100);
		for (int i=0; i<100; i++) {
			BedAuctionDetail de[] = beds.getNextBedAutionDetails(i);
			if (de != null) {
				for (int a=0; a<de.length; a++) {
					BedAuctionDetail d = de[a];
					System.out.println(d);
				}
			}
		}
	}
}
