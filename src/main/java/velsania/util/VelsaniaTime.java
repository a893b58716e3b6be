/*
 * Keeps one shared clock in discrete or real mode. In discrete mode callers advance it one tick at
 * a time until it passes a ceiling. In real mode a background thread writes wall-clock
 * milliseconds about once a minute. resetTimeType switches modes, zeroes the clock and starts or
 * stops that thread.
 */
package velsania.util;

public class VelsaniaTime {
    
    public static final int TIME_DESCRETE = 0;
    
    public static final int TIME_REAL = 1;
    
    private int timeType = TIME_DESCRETE;

    private static VelsaniaTime time = null;

    /**
     * The field is volatile so getCurrentTime sees values written by the background thread.
     */
    private volatile long currentTime;
    
    private long maxDiscreteIncrement = 400;
    
    private CurrentTimeThread currentTimeUpdate;

    public long getCurrentTime() {
        return this.currentTime;
    }

    public static VelsaniaTime getInstance() {
        if (time == null) {
            time = new VelsaniaTime();
        }
        return time;
    }
    
    public boolean updateDiscreteIncrement() {
        if (timeType == TIME_DESCRETE) {
            currentTime ++;
            // With the default ceiling of 400, the tick that moves the clock from 400 to 401
            // returns false.
            if (currentTime > maxDiscreteIncrement) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    public void setMaxDiscreteIncrement(long newMaxDiscreteIncrement) {
        this.maxDiscreteIncrement = newMaxDiscreteIncrement;
    }
    
    public void resetTimeType(int newTimeType) {
        // Unknown values and the current mode are ignored, so the clock keeps its value and the
        // thread keeps running.
        if (newTimeType < TIME_DESCRETE || newTimeType > TIME_REAL) {
            return;
        }
        if (this.timeType == newTimeType) {
            return;
        }
        this.timeType = newTimeType;
        this.currentTime = 0;
        if (timeType == TIME_DESCRETE) {
            if (this.currentTimeUpdate != null) {
                // Setting stop before the interrupt lets the thread, woken from sleep, see the
                // flag and return.
                this.currentTimeUpdate.stop = true;
                this.currentTimeUpdate.interrupt();
                this.currentTimeUpdate = null;
            }
        } else if (timeType == TIME_REAL) {
            if (this.currentTimeUpdate == null) {
                this.currentTimeUpdate = new CurrentTimeThread();
                this.currentTimeUpdate.start();
            }
        }
    }
    
    private class CurrentTimeThread extends Thread
    {
        public boolean stop = false;
        
    	public void run()
    	{
    		do
    		{
    			currentTime = System.currentTimeMillis();
    			try
    			{
    				sleep(60000);
    			}
    			catch(Exception x) {
    			    if (this.stop) {
    			        return;
    			    }
    			}
    		
    			
    		} while (!this.stop);
    	}
    }
    
}
