/*
 * Holds one shared comparator that orders network elements by String.compareTo on their names, so
 * the order is case-sensitive.
 */
package fr.belsarel.wpnbasic.util;

import fr.belsarel.wpnrcp.element.NetworkElement;

import java.util.Comparator;

public class VRMisc {

	/**
	 * Orders network elements by name
	 */
	public static final Comparator<NetworkElement> compareNames = new Comparator<NetworkElement>() {
		@Override
		public int compare(NetworkElement o1, NetworkElement o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};
}
