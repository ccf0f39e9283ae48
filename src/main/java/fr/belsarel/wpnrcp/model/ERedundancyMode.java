/*
 * Redundancy modes, each with a display name and a short symbol; both lookups fall back to MAIN
 * when nothing matches.
 */
package fr.belsarel.wpnrcp.model;

public enum ERedundancyMode {

	MAIN("Main redundancy mode", "M"),
	BACKUP("Backup redundancy mode", "B"),
	BOTH("Both Main and Backup modes", "");

	private String name;
	private String symbol;

	public String getName() {
		return name;
	}

	public String getSymbol() {
		return symbol;
	}

	ERedundancyMode(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}
	
	/**
	 * Matches a suffix of the display name and checks constants in declaration order, so
	 * "redundancy mode" returns MAIN before BACKUP.
	 */
	public static ERedundancyMode fromName(String name) {
		for (ERedundancyMode m : values())
			if (m.getName().endsWith(name))
				return m;
		return MAIN;
	}

	/**
	 * Matches the exact constant name, such as "BACKUP".
	 */
	public static ERedundancyMode fromString(String s) {
		for (ERedundancyMode m : values())
			if (m.toString().equals(s))
				return m;
		return MAIN;
	}
}
