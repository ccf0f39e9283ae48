package fr.belsarel.wpnrcp.optimisation.enums;

/**
 * 
 * This enum represents the different heuristics of the optimisation to select
 * the values of a metric
 * 
 */
public enum EOptimPreferredRange {

	/**
	 * The "None" label is the same in both forms, so UNDEFINED resolves whichever flag is given.
	 */
	UNDEFINED("None", "None"),
	LOW_TO_HIGH("From lowest values to highest", "From the first to the last"), 
	HIGH_TO_LOW("From highest values to lowest", "From the last to the first");
	
	private String name;
	private String nameDiscret;
	
	private EOptimPreferredRange(String name, String nameDiscret) {
		this.name = name;
		this.nameDiscret = nameDiscret;
	}
	
	/**
	 * Get the name of the range order
	 * 
	 * @param	discret	Whether the name for discrete values is wanted
	 * @return	The name of the range order
	 */
	public String getName(boolean discret) {
		// The discrete form names positions in a list of values rather than their magnitude.
		return (discret) ? nameDiscret : name;
	}
	
	/**
	 * Get the {@link EOptimPreferredRange} corresponding to a name
	 * @param	_name	The name of the range order
	 * @param	_discret	Whether the name is the one for discrete values
	 * @return	The corresponding {@link EOptimPreferredRange} or {@link #UNDEFINED} if the name is unknown
	 */
	public static EOptimPreferredRange fromName(String _name, boolean _discret) {
		// Only labels of the requested form are compared, so a continuous label looked up with
		// _discret true returns UNDEFINED.
		for (EOptimPreferredRange epr : values()) {
			if (epr.getName(_discret).equals(_name)) {
				return epr;
			}
		}
		return UNDEFINED;
	}
	
	public static final String TITLE = "Preferred Heuristic:";
	public static final String DESC = "Preferred heuristic to find the best solutions";
}
