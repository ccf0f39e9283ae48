/*
 * Summarizes a set of doubles as float minimum, maximum, average and median. Both collection
 * constructors pass an array to init, which scans once for the extremes and the sum, then sorts a
 * float copy to pick the median. Empty input leaves all four at zero.
 */
package fr.belsarel.wpnbasic.results;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Minimum, maximum, median and average of a set of values
 * 
 */
public class MMM {

	private float min;
	private float max;
	private float med;
	private float avg;

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public float getMed() {
		return med;
	}

	public float getAvg() {
		return avg;
	}

	public MMM( float min,  float max,  float med,  float avg) {
		this.min = min;
		this.max = max;
		this.med = med;
		this.avg = avg;
	}

	public MMM( ArrayList<Double> values) {
		double[] values2 = new double[values.size()];
		int len = values2.length;
		for (int i = 0; i < len; i++) {
			values2[i] = values.get(i);
		}
		init(values2);
	}

	public MMM( double[] values) {
		init(values);
	}

	private void init( double[] values) {
		int len = values.length;
		if (len > 0) {
			// Infinite start values make the first element replace both bounds.
			min = Float.POSITIVE_INFINITY;
			max = Float.NEGATIVE_INFINITY;
			avg = 0;

			ArrayList<Float> tab = new ArrayList<Float>();

			for (int i = 0; i < len; i++) {
				float val = (float) values[i];
				tab.add(val);
				if (val > max) {
					max = val;
				}
				if (val < min) {
					min = val;
				}
				avg += val;
			}

			avg /= len;
			tab.sort(new Comparator<Float>() {

				public int compare( Float o1,  Float o2) {
					// Signum keeps a gap such as 0.5 at 1 rather than truncating it to equal.
					return (int) Math.signum(o1.floatValue() - o2.floatValue());
				}

			});
			// For an even count the upper middle is taken: with four values, index 2 holds the
			// third smallest, with no averaging.
			med = tab.get(len / 2);
		}
	}
}
