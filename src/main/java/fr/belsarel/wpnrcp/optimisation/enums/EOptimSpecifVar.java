/*
 * Lists the specific variables an optimisation can vary, each pairing a description with a label
 * for its sub-items, both set once by the constructor and read through the two getters.
 */
package fr.belsarel.wpnrcp.optimisation.enums;

/**
 * 
 * All different specific variables of the optimisation
 *
 */
public enum EOptimSpecifVar {

	ROOTING_SKIPPING_SWITCHES("Shortest path skipping some switches", "Skipped switches"),
	ROOTING_SKIPPING_EDGES("Shortest path skipping some edges", "Skipped edges"),
	ROOTING_ALL_ROUTES("Enumerate all routes", "Routes"),
	ARCHITECTURE("Architecture", "Architecture"),
	GROUPING_SWITCHES("Grouping switches", "Grouping");
	
	private String desc;
	private String subItems;

	private EOptimSpecifVar(String desc, String subItems) {
		this.desc = desc;
		this.subItems = subItems;
	}
	
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Returns the sub-item label, such as "Skipped edges" for ROOTING_SKIPPING_EDGES.
	 */
	public String getSubItems() {
		return subItems;
	}
	
}
