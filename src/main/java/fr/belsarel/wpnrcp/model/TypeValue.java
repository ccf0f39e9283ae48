/*
 * Describes the kind of value a property holds: its type tag, default text, numeric range,
 * rounding step, display format and enumerated choices. Static factories fill these fields once,
 * and the instance methods read them. getXXXValue turns a number into display text, and
 * getCheckedValue clamps, rounds or matches raw input against the same rules. getPossibleValues
 * can also work out free port numbers for an edge from the project's other edges, and two static
 * helpers map between short capacity labels and plain digit strings.
 */
package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.element.NetworkElement;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechNode;

import java.util.ArrayList;

public class TypeValue {
	/**
	 * Set by every factory; the switches in getXXXValue, getCheckedValue, isNumeric and isInteger
	 * branch on it.
	 */
	private ETypeValue type;

	private String defaultValue = null;
	private double min = Double.NEGATIVE_INFINITY;
	private double max = Double.POSITIVE_INFINITY;
	private static final double RESOLUTION_1 = 1;
	/**
	 * Step that trunc rounds numbers to; the value 1 means no rounding is applied.
	 */
	private double resolution = 1;
	private int nbDecimal = 0;
	/**
	 * Format used for DOUBLE values; createDouble derives it from the resolution.
	 */
	private String decimalFormat = "%.0f";
	private String[] possibleValues = null;
	/**
	 * When set, these replace possibleValues as the strings that indexes and input are matched
	 * against.
	 */
	private String[] actualValues = null;

	public static final String CAPACITY_100Mbps = "100Mbps";
	public static final String CAPACITY_1Gbps = "1Gbps";
	public static final TypeValue TRANS_CAPACITY = createDiscrete(
			CAPACITY_100Mbps, new String[] { CAPACITY_100Mbps, CAPACITY_1Gbps });

	/**
	 * Instances come only from the static factories.
	 */
	private TypeValue() {
	}

	public static TypeValue createString(String defaultValue) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.STRING;
		res.defaultValue = defaultValue;
		return res;
	}

	public static TypeValue createInteger(int def, int min, int max) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.INTEGER;
		res.defaultValue = String.valueOf(def);
		res.min = min;
		res.max = max;
		return res;
	}

	public static TypeValue createInteger(int def, int min, int max,
			int resolution) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.INTEGER;
		res.defaultValue = String.valueOf(def);
		res.min = min;
		res.max = max;
		res.resolution = resolution;
		return res;
	}

	public static TypeValue createLong(long def, long min, long max) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.LONG;
		res.defaultValue = String.valueOf(def);
		res.min = min;
		res.max = max;
		return res;
	}

	public static TypeValue createColor(long def) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.COLOR;
		res.defaultValue = String.valueOf(def);
		res.min = 0;
		// Colour range covers 24-bit RGB values, 0 to 0xFFFFFF.
		res.max = 0xFFFFFF;
		return res;
	}

	public static TypeValue createDouble(double def, double min, double max,
			double resolution) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.DOUBLE;
		res.defaultValue = String.valueOf(def);
		res.min = min;
		res.max = max;
		res.resolution = resolution;
		// Only steps below 1 need decimals. For example, 0.01 gives log10 of -2, so nbDecimal is 2
		// and the format is "%.2f"; 0.5 gives -0.301, which rounds to 0 and stays "%.0f".
		if (resolution < 1) {
			res.nbDecimal = (int) Math.round(Math.abs(Math.log10(resolution)));
			res.decimalFormat = new StringBuilder("%.").append(res.nbDecimal)
					.append("f").toString();
		}
		return res;
	}

	public static TypeValue createBoolean(boolean def) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.BOOLEAN;
		res.defaultValue = def ? "true" : "false";
		// The order matters: index 0 reads "false" and index 1 reads "true".
		res.possibleValues = new String[] { "false", "true" };
		return res;
	}

	public ETypeValue getType() {
		return type;
	}

	public double getResolution() {
		return resolution;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getMinAsString() {
		return getXXXValue(min);
	}

	public String getMaxAsString() {
		// Any maximum of 1e12 or more, including the default positive infinity, is shown as
		// unbounded.
		if (max >= 1e12)
			return "Not bound";
		return getXXXValue(max);
	}

	private double trunc(double x) {
		// With a step of 1 the value passes through unchanged. Otherwise it snaps to the nearest
		// multiple: x=7.3 with resolution 0.5 gives 14.6, which rounds to 15, giving 7.5.
		if (resolution == RESOLUTION_1)
			return x;
		double q = Math.round(x / resolution);
		return q * resolution;
	}

	public String[] getPossibleValues() {
		return getPossibleValues(null, null);
	}

	public String[] getPossibleValues(NetworkElement networkElement,
			String key_id) {

		// Without an element, the fixed list is returned.
		if (networkElement == null) {
			return possibleValues;
		} else {
			if (networkElement instanceof TechEdge) {
				// Only the source and target port keys of an edge get a computed list.
				if (key_id.equals(Key.PORT_FROM.toString())
						|| key_id.equals(Key.PORT_TO.toString())) {
					TechEdge edge = (TechEdge) networkElement;
					TechNode node = null;
					// A node that is not a switch offers a single port, "0"; a switch offers as
					// many ports as its NODE_PORT_NUMBER value.
					int nbPorts = 1;
					if (key_id.equals(Key.PORT_FROM.toString())) {
						node = edge.getSource();
						if (node.isSwitch()) {
							nbPorts = VRConvert.atoi(node
									.getValue(Key.NODE_PORT_NUMBER));
						}
					} else if (key_id.equals(Key.PORT_TO.toString())) {
						node = edge.getTarget();
						if (node.isSwitch()) {
							nbPorts = VRConvert.atoi(node
									.getValue(Key.NODE_PORT_NUMBER));
						}
					}
					ArrayList<String> unUsed = new ArrayList<String>();
					for (int i = 0; i < nbPorts; i++) {
						unUsed.add(String.valueOf(i));
					}
					if (node != null) {
						// remove used ports
						Project prj = networkElement.getProject();
						// The edge being edited is skipped so that its current port stays
						// selectable. Every other edge touching this node removes the port it
						// occupies on that side. Example: a 4-port switch with another edge
						// leaving from port 2 yields {"0","1","3"}.
						for (TechEdge edge0 : prj.getNetwork().getEdges()) {
							if (edge0.equals(edge)) {
								continue;
							} else {
								if (edge0.getSource().equals(node)) {
									unUsed.remove(edge0.getPortSource());
								} else if (edge0.getTarget().equals(node)) {
									unUsed.remove(edge0.getPortTarget());
								}
							}
						}
					}

					String[] values = new String[unUsed.size()];
					for (int i = 0; i < unUsed.size(); i++) {
						values[i] = unUsed.get(i);
					}
					return values;

				} else {
					return possibleValues;
				}
			} else {
				return possibleValues;
			}
		}
	}

	/**
	 * Falls back to possibleValues for types that do not set separate actual values.
	 */
	public String[] getActualValues() {
		if (actualValues == null) {
			return possibleValues;
		}
		return actualValues;
	}

	public static TypeValue createDiscrete(String def, String... possible) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.DISCRET;
		res.defaultValue = def;
		res.possibleValues = possible;
		return res;
	}

	/**
	 * The visible labels stay in possibleValues, while an index resolves to "false" or "true"
	 * through actualValues.
	 */
	public static TypeValue createDiscreteToBoolean(String def,
			String[] possible) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.DISCRET_TO_BOOLEAN;
		res.defaultValue = def;
		res.possibleValues = possible;
		res.actualValues = new String[] { "false", "true" };
		return res;
	}

	/**
	 * The integer choices are stored as their decimal strings.
	 */
	public static TypeValue createDiscreteToInteger(String def, int[] possible) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.DISCRET_TO_INTEGER;
		res.defaultValue = def;
		res.possibleValues = new String[possible.length];
		for (int i = 0; i < possible.length; i++) {
			res.possibleValues[i] = String.valueOf(possible[i]);
		}
		return res;
	}

	public static TypeValue createImageType(TechNode techNode) {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.DISCRET;
		res.possibleValues = techNode.getImages();

		// Without images the default is the NONE marker; otherwise it is the first image.
		if (res.possibleValues == null || res.possibleValues.length == 0) {
			res.defaultValue = EStdV.NONE.toString();
		} else {
			res.defaultValue = res.possibleValues[0];
		}
		return res;
	}

	public static TypeValue createPriority() {
		TypeValue res = new TypeValue();
		res.type = ETypeValue.DISCRET;
		res.defaultValue = PrioUtil.getDefault().getLowestPrio();
		res.possibleValues = PrioUtil.getDefault().getValues();
		return res;
	}

	/**
	 * Uses the element-specific list, so for port keys n indexes only the currently free ports; an
	 * out-of-range n gives "?".
	 */
	public String getPossibleValue(NetworkElement element, Key key, int n) {
		String[] vals = getPossibleValues(element, key.toString());
		if (n < 0 || n >= vals.length) {
			return "?";
		} else {
			return vals[n];
		}
	}

	/**
	 * Converts a stored number to display text according to the type.
	 */
	public String getXXXValue(double f) {
		switch (getType()) {
		case INTEGER:
		case LONG:
			return String.format("%.0f", trunc(f));
		case DOUBLE: // TODO: change for something generic and smart
			return String.format(decimalFormat, trunc(f));
		case COLOR:
			// Shown as hexadecimal with a "#" prefix, e.g. 16711680 gives "#FF0000".
			long color = (long) Math.floor(f);
			return String.format("#%X", color);
		case DISCRET_TO_BOOLEAN:
		case DISCRET_TO_INTEGER:
		case DISCRET: {
			// The number is used as an index into the actual values, so 1.0 gives "true" for a
			// DISCRET_TO_BOOLEAN type.
			int n = (int) f;
			String[] vals = getActualValues();
			if (n < 0 || n >= vals.length) {
				return "?";
			} else {
				return vals[n];
			}
		}
		case STRING:
		default:
			return String.valueOf(f);
		}
	}

	public String getCheckedValue(Object val) {
		switch (getType()) {
		case INTEGER:
		case LONG:
		case COLOR:
			// The literal "Infinity" is returned unclamped. Other input is parsed, clamped to
			// [min, max] and snapped to the resolution. Example: createInteger(5, 0, 10, 5) turns
			// "12" into 10, and "7" into 5 because 7/5 = 1.4 rounds to 1.
			if (val.equals("Infinity")) {
				return val.toString();
			} else {
				double l = VRConvert.atof(val.toString());
				if (l < min)
					l = min;
				else if (l > max)
					l = max;
				// COLOR values also come out here as decimal text, not hex.
				return String.format("%.0f", trunc(l));
			}

		case DOUBLE:
			if (val.equals("Infinity")) {
				return val.toString();
			} else {
				double f = VRConvert.atof(val.toString());
				if (f < min)
					f = min;
				else if (f > max)
					f = max;
				return String.format(decimalFormat, trunc(f));
			}

		case DISCRET_TO_BOOLEAN:
		case DISCRET_TO_INTEGER:
		case DISCRET: {
			String[] vals = getActualValues();
			for (String s : vals) {
				// The match ignores case but returns the stored spelling; val is cast to String,
				// so a non-String input throws ClassCastException.
				if (s.equalsIgnoreCase((String) val)) {
					return s;
				}
			}
			return "?";
		}

		case STRING:
		default:
			return String.valueOf(val);
		}
	}

	/**
	 * Maps a null value or a known label to a digit string. Other values ending in Mbps or Gbps
	 * get six or nine zeros appended to their prefix, e.g. "10Mbps" becomes "10000000"; anything
	 * else is returned unchanged.
	 */
	public static String capacityCompact2Value(String transCapacity) {
		if (transCapacity == null)
			return "100000000";
		if (transCapacity.equals(CAPACITY_100Mbps))
			return "100000000";
		if (transCapacity.equals(CAPACITY_1Gbps))
			return "1000000000";

		if (transCapacity.endsWith("Mbps")) {
			return new StringBuilder().append(
					transCapacity.substring(0, transCapacity.length() - 4))
					.append("000000").toString();
		} else if (transCapacity.endsWith("Gbps")) {
			return new StringBuilder().append(
					transCapacity.substring(0, transCapacity.length() - 4))
					.append("000000000").toString();
		}
		return transCapacity;
	}

	/**
	 * Only the two standard digit strings map back to labels, so "10000000" stays as it is rather
	 * than becoming "10Mbps".
	 */
	public static String capacityValue2Compact(String transCapacity) {
		if (transCapacity == null)
			return CAPACITY_100Mbps;
		if (transCapacity.equals("100000000"))
			return CAPACITY_100Mbps;
		if (transCapacity.equals("1000000000"))
			return CAPACITY_1Gbps;
		return transCapacity;
	}

	/**
	 * DISCRET_TO_INTEGER counts as numeric, while COLOR, BOOLEAN, STRING and the other discrete
	 * types do not.
	 */
	public boolean isNumeric() {
		switch (getType()) {
		case INTEGER:
		case LONG:
		case DOUBLE:
		case DISCRET_TO_INTEGER:
			return true;
		}

		return false;
	}

	/**
	 * Same set as isNumeric except DOUBLE.
	 */
	public boolean isInteger() {
		switch (getType()) {
		case INTEGER:
		case LONG:
		case DISCRET_TO_INTEGER:
			return true;
		}

		return false;
	}
}
