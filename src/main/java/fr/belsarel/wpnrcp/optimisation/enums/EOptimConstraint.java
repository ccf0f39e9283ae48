package fr.belsarel.wpnrcp.optimisation.enums;

/**
 * 
 * This enum represents the different constraints of the optimisation
 * 
 */
public enum EOptimConstraint {
	
	/**
	 * Each constraint pairs the label used by fromName with the message reported when it is
	 * violated.
	 */
	MEMORY("Backlog less than buffer size", "Backlog exceeds buffer size"),
	DEADLINE("Delay less than deadline", "Delay exceeds deadline"),
	JITTER("Actual destination jitter less than jitter tolerance", "Jitter exceeds maximal jitter");
	
	private String name;
	private String error;

	private EOptimConstraint(String name, String error) {
		this.name = name;
		this.error = error;
	}
	
	/**
	 * Get the name of the constraint
	 * 
	 * @return	The name of the constraint
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the error message associated
	 * 
	 * @return	The error message associated to the constraint
	 */
	public String getError() {
		return error;
	}
	
	/**
	 * Get the {@link EOptimConstraint} corresponding to a name
	 * @param	_name	The name of the constraint
	 * @return	The corresponding {@link EOptimConstraint} or {@link #DEADLINE} if the name is unknown
	 */
	public static EOptimConstraint fromName(String _name) {
		// Only the label is compared, never the error text; a null name matches nothing.
		for (EOptimConstraint ec : values()) {
			if (ec.getName().equals(_name)) {
				return ec;
			}
		}
		// Any unmatched name, including null, yields DEADLINE, so a typo silently changes the
		// constraint.
		return DEADLINE;
	}
}
