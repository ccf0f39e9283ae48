package fr.belsarel.wpnbasic.util;

import java.util.ArrayList;

/**
 * Builds the lines ("name: value") used to compare elements
 */
public class CompareBuilder {

	public static void pushIfNotEmpty(String name, String value, ArrayList<String> lines) {
		// A null or empty value adds no line.
		if (value == null || value.isEmpty()) {
			return;
		}
		lines.add(name + ": " + value);
	}

	public static void pushIfNotEmpty(String name, long value, ArrayList<String> lines) {
		// A long always adds a line, 0 included, since its text is never empty.
		pushIfNotEmpty(name, String.valueOf(value), lines);
	}
}
