/*
 * Declares the single method through which an element supplies its help text.
 */
package fr.belsarel.wpnrcp.element;

public interface Helpable {
	String getHelpString();
}
