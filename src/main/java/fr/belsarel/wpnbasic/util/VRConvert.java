package fr.belsarel.wpnbasic.util;

/**
 * Lenient conversions of the model's string values: junk or empty gives 0
 */
public class VRConvert {

	public static double atof(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// Trimmed first, so surrounding spaces still parse. Forms such as "1e3" or "NaN" are
			// accepted by Double.parseDouble.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the value rounded to a long ("1000.6" gives 1001)
	 */
	public static long atofl(String s) {
		return Math.round(atof(s));
	}

	public static long atol(String s) {
		// Truncates toward zero: "1000.6" gives 1000 and "-2.7" gives -2. Out-of-range values
		// saturate at the type's bounds, and so does atoi.
		return (long) atof(s);
	}

	public static int atoi(String s) {
		return (int) atof(s);
	}
}
