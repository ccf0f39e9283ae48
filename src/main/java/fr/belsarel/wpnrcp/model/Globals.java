/*
 * Process-wide static state for optimisation: a contingency flag and the best objective value
 * found so far, where NaN means none yet. initOptimSpecial restores both defaults and is meant to
 * be called before a new run.
 */
package fr.belsarel.wpnrcp.model;

public class Globals {
 	
 	private static boolean optimSpecialContingency = false;
 	
 	public static boolean isOptimSpecialContingency() {
		return optimSpecialContingency;
	}

	public static void setOptimSpecialContingency(boolean optimSpecialContingency) {
		Globals.optimSpecialContingency = optimSpecialContingency;
	}
	
	private static double optimOjectiveBest = Double.NaN;
	
	public static double getOptimOjectiveBest() {
		return optimOjectiveBest;
	}

	public static void setOptimOjectiveBest(double optimOjectiveBest) {
		Globals.optimOjectiveBest = optimOjectiveBest;
	}
	
	public static void initOptimSpecial() {
		optimSpecialContingency = false;
		optimOjectiveBest = Double.NaN;
	}

}
