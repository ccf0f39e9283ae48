/*
 * Four binding kinds that an option carries through CalculOption.getBinding.
 */
package fr.belsarel.wpn.calcul.services;

public enum EWoPANetBinding {
	
	FASTEST, TIGHTEST, CUSTOM, SMART;

}
