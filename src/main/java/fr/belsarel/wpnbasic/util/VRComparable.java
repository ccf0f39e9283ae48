package fr.belsarel.wpnbasic.util;

import java.util.ArrayList;

/**
 * An element that can be compared with another one through its lines
 */
public interface VRComparable {
	String getKey();

	boolean isNotComparable();

	ArrayList<String> toLines();
}
