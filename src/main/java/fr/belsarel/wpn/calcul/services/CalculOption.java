/*
 * Immutable description of one calculation option that an engine offers: a display name and
 * description, an integer code, a binding kind and a flag for tightest use. Only the constructor
 * sets the fields, and the class exposes just getters.
 */
package fr.belsarel.wpn.calcul.services;

/**
 * This class contains all information to drive calculation with engines.
 */
public class CalculOption {
	private String name;
	private String description;
	private int code;
	private EWoPANetBinding binding;
	
	/**
	 * Exposed by isUseForTightest; nothing in this class reads it.
	 */
	private boolean useForTightest;
	
	
	public String getName() {
		return name;
	}
	
	public boolean isUseForTightest() {
		return useForTightest;
	}

	public String getDescription() {
		return description;
	}



	public int getCode() {
		return code;
	}

	public EWoPANetBinding getBinding() {
		return binding;
	}
	

	public CalculOption(String name, String description, int code, EWoPANetBinding b, boolean useForTightest) {
		this.name = name;
		this.description = description;
		this.code = code;
		this.binding = b;
		this.useForTightest = useForTightest;
	}

}
