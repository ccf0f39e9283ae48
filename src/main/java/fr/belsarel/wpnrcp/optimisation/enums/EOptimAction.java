package fr.belsarel.wpnrcp.optimisation.enums;

/**
 * 
 * This enum represents the different objectives of the optimisation
 * 
 */
public enum EOptimAction {

	
	ALWAYS("Objectif always reached (when no metric selected)"),
	ALMOST("Objectif almost reached (when almost selected)"),
	MINIMIZE("Minimize the result"),
	MAXIMIZE("Maximize the result"), 
	TARGET("As close as possible to the target, but less than this target");

	private String name;
	
	private EOptimAction(String name) {
		this.name = name;
	}
	
	/**
	 * Get the name of the objective
	 * 
	 * @return	The name of the objective
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the {@link EOptimAction} corresponding to a name
	 * @param	_name	The name of the action
	 * @return	The corresponding {@link EOptimAction} or {@link #MINIMIZE} if the name is unknown
	 */
	public static EOptimAction fromName(String _name) {
		// Matching is exact and case-sensitive on the display label, so changing a label text
		// breaks lookup of names saved earlier.
		for (EOptimAction ea : values()) {
			if (ea.getName().equals(_name)) {
				return ea;
			}
		}
		// An unknown or null name falls back silently to MINIMIZE rather than failing.
		return MINIMIZE;
	}
}
