/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package fr.belsarel.wpn.util;

public class WoPANetsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WoPANetsException(String string) {
		super(string);
	}
	

}
