package velsania;

public class RandomTravelAgencyPrice
{
	public RandomTravelAgencyPrice(double highvalue, double lowvalue)
	{
		highval = highvalue;
		lowval = lowvalue;
		xvalue = init_x();
		goingup = init_dir();
		stability = init_stab();
		increment = init_inc();
		flutter = init_flut();
	}

	private double	highval;
	private double	lowval;
	private double	xvalue;					/* value of x going in */
	private boolean	goingup;
	private double	stability;
	private double	increment;
	private double	flutter;

	// Produces a drifting price between the low and the high value.
	// The value of x varies between 0 and 1 and the price is
	// interpolated from the current x value.
	
	public int nextPrice() {
		// With stability 0.92 to 0.98 the trend usually continues; otherwise all parameters are
		// drawn fresh.
		if (Math.random() < stability) {
			/* Keep the current trend */
			if (goingup) {
			  xvalue += increment*Math.random();
			}
			else {
			  xvalue -= increment*Math.random();
			}

			xvalue += flutter*(0.5-Math.random());	/* Small up and down change each bid */
			// Values past either end are reflected back into 0 to 1 and the direction is reversed.
			if (xvalue > 1)
			{
			  xvalue = 2-xvalue;
			  goingup = false;
			}
			if (xvalue <0)
			{
			  xvalue = -xvalue;
			  goingup = true;
			}
		}
		else {
			xvalue = init_x();
			goingup = init_dir();
			stability = init_stab();
			increment = init_inc();
			flutter = init_flut();
		}
		double yvalue = func(xvalue, highval, lowval);
		// With high 600 and low 200, x of 0.75 gives 500.
		return (int)Math.floor(yvalue);
	}
	
	
	private double init_flut() {
		return Math.random()*(0.1);
	}

	private double init_inc() {
		return Math.random()*(0.025);
	}

	private double init_stab() {		
	  double x;
		
	  x = 0.92;		/* Stability lower limit */
	  x += 0.06*Math.random();	/* Plus up to 0.06 */
	  return x;
	}

	private boolean init_dir() {
		if (Math.random()<0.5) { 
			return false;
		}
		return true;
	}

	private double init_x() {
		// A fresh x starts in the upper half, so a new trend begins at or above the midpoint
		// price.
		return 0.5*Math.random()+0.5;
	}

	private double func(double vx, double hv, double lv)
	{
	  return lv+vx*(hv-lv);
	}
}
