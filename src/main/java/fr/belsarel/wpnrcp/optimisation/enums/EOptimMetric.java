package fr.belsarel.wpnrcp.optimisation.enums;

import fr.belsarel.wpnrcp.model.EUnit;

/**
 * 
 * This enum represents the different metrics of the optimisation
 * 
 */
public enum EOptimMetric {

	/**
	 * The unit tells how to read a metric's value: data amounts for backlogs, microseconds for
	 * delays and jitters, and no unit for usage, cost, loss and these two.
	 */
	NONE("No metric (only match the constraints)", EUnit.NONE),
	ALMOST_CONSTRAINTS("Almost match the constraints", EUnit.NONE),
	BACKLOG_MAX("Maximal backlogs", EUnit.DATA),
	BACKLOG_MARGIN("Backlogs margin", EUnit.DATA), 
	BACKLOG_AVG("Backlogs average", EUnit.DATA),
	BACKLOG_SCOPE("Scope maximal backlogs", EUnit.DATA),
	DELAY_MAX("Maximal delays", EUnit.MICRO_SECOND),
	DELAY_MARGIN("Delay margins", EUnit.MICRO_SECOND),
	DELAY_AVG("Delays average", EUnit.MICRO_SECOND),
	DELAY_SCOPE("Scope maximal delays", EUnit.MICRO_SECOND),
	JITTER_MAX("Maximal jitters", EUnit.MICRO_SECOND),
	JITTER_AVG("Jitters average", EUnit.MICRO_SECOND),
	USAGE_MAX("Maximal usage rate", EUnit.NONE),
	USAGE_AVG("Usage rate average", EUnit.NONE),
	COST("Cost", EUnit.NONE),
	LOSS("Loss Rate", EUnit.NONE);

	private String name;
	private EUnit unit;
	
	private EOptimMetric(String name, EUnit unit) {
		this.name = name;
		this.unit = unit;
	}
	
	/**
	 * Get the name of the metric
	 * 
	 * @return	The name of the metric
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the {@link EUnit} of this metric
	 * @return	The unit
	 */
	public EUnit getUnit() {
		return unit;
	}

	/**
	 * Get the {@link EOptimMetric} corresponding to a name
	 * @param	_name	The name of the metric
	 * @return	The corresponding {@link EOptimMetric} or {@link #BACKLOG_MAX} if the name is unknown
	 */
	public static EOptimMetric fromName(String _name) {
		// The lookup compares exact labels, so a null name matches nothing.
		for (EOptimMetric em : values()) {
			if (em.getName().equals(_name)) {
				return em;
			}
		}
		// The fallback is BACKLOG_MAX, not NONE, so an unknown name still selects a real metric.
		return BACKLOG_MAX;
	}
}
