/*
 * Lists the shortest-path policies, each with a display description, and maps a constant name or a
 * description back to a policy, falling back to NONE when nothing matches.
 */
package fr.belsarel.wpnrcp.element;

public enum EShortestPathPolicy {
	NONE ("None"), 
	DIJKSTRA ("Dijkstra A*"), 
	X_Y		("X then Y approach"),
	Y_X		("Y then X approach"),
	WIZE	("Wize dedicated approach"),
	CUSTOM	("Custom approach");
	
	private String desc;
	
	public String getDescription() {
		return desc;
	}
	
	EShortestPathPolicy(String desc) {
		this.desc = desc;
	}
	/**
	 * Matches the constant name, e.g. "X_Y"; a null or unknown name gives NONE rather than an
	 * exception.
	 */
	public static EShortestPathPolicy fromName(String policy) {
		for (EShortestPathPolicy p : EShortestPathPolicy.values())
			if (p.toString().equals(policy))
				return p;
		return NONE;
	}
	public static EShortestPathPolicy fromDescription(String desc) {
		for (EShortestPathPolicy p : EShortestPathPolicy.values())
			if (p.getDescription().equals(desc))
				return p;
		return NONE;
	}
	/**
	 * True only for X_Y, Y_X and WIZE.
	 */
	public boolean isMeshBased() {
		return this == X_Y || this == Y_X || this == WIZE;
	}
};
