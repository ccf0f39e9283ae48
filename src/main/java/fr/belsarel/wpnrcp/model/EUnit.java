/*
 * Units of measure, each with a display symbol, a long name and a factor that converts to a base
 * quantity such as seconds or bits. A NaN factor marks a unit that cannot be converted. The cat
 * helpers append a unit to a label. scaleValue reads an element's property, converts it from the
 * property's declared unit to the requested one, and keeps the result in a static map until
 * initCaches clears it.
 */
package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.element.NetworkElement;

import java.util.HashMap;

public enum EUnit {


	SECOND("s", "seconds", 1.0F),
	MILLI_SECOND("ms", "milli-seconds", 1E-3F),
	MICRO_SECOND("\u00B5s", "micro-seconds", 1E-6F),
	NANO_SECOND("ns", "nano-seconds", 1E-9F),
	CYCLE("cct", "clock cycles", Float.NaN),
	TRAFFIC("Bd", "b/s", 1.0F),
	TRAFFIC_GEN("flit/cct", "flit/cct",Float.NaN),
	/**
	 * One byte is 8 bits, so values in DATA and BIT convert into each other.
	 */
	DATA("bytes", "bytes", 8.0F),
	BIT("bits", "bits", 1.0F),
	CONTROL_FLOW("flits", "flits", Float.NaN),
	NONE("", "no unit", 1.0F),
	STOC("[0,1]", "[0,1]", 1.0F),
	STOC_EXC("]0,1[", "]0,1[", 1.0F),
	COST("$", "dollars", 1.0F),
	COST_EUROS("\u20AC", "euros", 0.9F);

	private String symbol;
	private String name;
	/**
	 * Multiplying a value by this factor gives base units; NaN means no conversion applies.
	 */
	private float faktor;

	public String getSymbol() {
		return symbol;
	}

	public String getName() {
		return name;
	}

	public float getFaktor() {
		return faktor;
	}

	EUnit(String symbol, String name, float faktor) {
		this.symbol = symbol;
		this.name = name;
		this.faktor = faktor;
	}


	public static String cat(String t, EUnit u) {
		if (u.equals(NONE))
			return t;
		return t + u.getSymbol();
	}

	/**
	 * For example, catShort("Period", MILLI_SECOND) gives "Period (ms)".
	 */
	public static String catShort(String t, EUnit u) {
		if (u.equals(NONE))
			return t;
		return t + " (" + u.getSymbol() + ")";
	}

	public static String catLong(String t, EUnit u) {
		if (u.equals(NONE))
			return t;
		return t + " (in " + u.getName() + ")";
	}

	public static long scaleValueLong(NetworkElement elt, String key_id, EUnit unitResult) {
		double value = EUnit.scaleValue(elt, key_id, unitResult);

		return Math.round(value);
	}

	/**
	 * Cached results are never refreshed on their own, so call initCaches after property values
	 * change.
	 */
	private static HashMap<String, Double> kValues = new HashMap<String, Double>();

	private static String kKey(NetworkElement flow, String key_id, EUnit unitResult) {
		// The parts are joined with no separator.
		return flow.getId() + key_id + unitResult.toString();
	}

	public static void initCaches() {
		kValues.clear();
	}

	public static double scaleValue(NetworkElement flow, String key_id, EUnit unitResult) {
		if (flow == null)
			return Double.NaN;
		Double D = kValues.get(kKey(flow, key_id, unitResult));
		if (D != null)
			return D.doubleValue();

		double value = VRConvert.atof(flow.getValue(key_id));

		// Infinite values are returned unconverted and are not cached.
		if (Double.isInfinite(value))
			return value;
		// Anything above 1E300 is treated as infinity and is not cached either.
		if (value > 1E300)
			return Double.POSITIVE_INFINITY;

		EUnit unitKey = Property.getUnit(key_id);
		if (unitKey == null)
			unitKey = EUnit.NONE;

		if (!unitResult.equals(unitKey)) {
			float k1 = unitResult.getFaktor();
			float k2 = unitKey.getFaktor();
			// For example, 5 stored in ms and requested in s gives 5 * 1E-3 / 1 = 0.005. The float
			// factors are widened to double, so results can carry slight rounding. If either
			// factor is NaN, the value keeps its own unit.
			if (!Float.isNaN(k1) && !Float.isNaN(k2))
				value = value * k2 / k1;
		}

		kValues.put(kKey(flow, key_id, unitResult), value);
		return value;
	}


	/**
	 * Converts from base units to the given unit; for example, 2.0 s with MILLI_SECOND gives 2000.
	 * unScaleValue does the reverse.
	 */
	public static double scaleValue(double value, EUnit unit){
		float k1 = unit.getFaktor();
		if (Float.isNaN(k1))
			return value;
		return value / k1;
	} 
	
	public static double unScaleValue(double value, EUnit unit){
		float k1 = unit.getFaktor();
		if (Float.isNaN(k1))
			return value;
		return value * k1;
	} 	

}
