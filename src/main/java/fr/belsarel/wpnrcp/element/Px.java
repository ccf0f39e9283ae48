/*
 * Stores bend points for links between two nodes in one static string shared by all callers:
 * entries are separated by "@L@", each begins with the from and to node names run together, then
 * "@N@", then its points separated by "@P@". getPointsXY reads the points of one link, setPointXY
 * replaces or appends one point and rewrites the whole string, and clearPointsXY drops one link
 * or, without arguments, everything.
 */
package fr.belsarel.wpnrcp.element;

import java.util.ArrayList;

public class Px {

	private static final String LINK_SEPARATOR = "@L@";
	private static final String PTS_SEPARATOR = "@P@";
	private static final String NAME_END = "@N@";
	
	private static String genericInformation = "";
	
	/**
	 * A null store gives an empty list; points come back in stored order, and every entry matching
	 * the name pair contributes.
	 */
	public static ArrayList<String> getPointsXY(TechNode from, TechNode to) {
		ArrayList<String> res = new ArrayList<String>();
		String s = getGenericInformation();
		if (s == null)
			return res;
		String[] links = s.split(LINK_SEPARATOR);
		// The key is the from-name directly followed by the to-name, so direction matters: A to B
		// and B to A are separate entries.
		String lName = from.getName() + to.getName();
		for (String link : links) {
			String points = getPoints(link, lName);
			if (points != null) {
				String[] pts = points.split(PTS_SEPARATOR);
				for (String pt : pts)
					res.add(pt);
			}
		}

		return res;
	}
	/**
	 * Rebuilds the store, keeping only the entries that do not match the pair.
	 */
	public static void clearPointsXY(TechNode from, TechNode to) {
		String s = getGenericInformation();
		if (s == null)
			s = "";
		String[] links = s.split(LINK_SEPARATOR);
		String lName = from.getName() + to.getName();
		String newS = "";
		for (String link : links) {
			if (getPoints(link, lName) == null) {
				if (!newS.isEmpty())
					newS += LINK_SEPARATOR;
				newS += link;
			}
		}
		setGenericInformation(newS);
	}
	public static void setPointXY(TechNode from, TechNode to, int nb, String xy) {
		String s = getGenericInformation();
		if (s == null)
			s = "";
		String[] links = s.split(LINK_SEPARATOR);
		String lName = from.getName() + to.getName();
		String newS = "";
		boolean linkFound = false;
		for (String link : links) {
			String newLink;
			String points = getPoints(link, lName);
			if (points != null) {
				newLink = lName + NAME_END;
				linkFound = true;
				int ptIdx = 0;
				boolean nbFound = false;
				String[] pts = points.split(PTS_SEPARATOR);
				for (String pt : pts) {
					String newPt;
					if (ptIdx == nb) {
						newPt = xy;
						nbFound = true;
					}
					else
						newPt = pt;
					if (ptIdx > 0)
						newLink += PTS_SEPARATOR;
					newLink += newPt;
					ptIdx++;
				}
				if (!nbFound) {
					if (ptIdx > 0)
						newLink += PTS_SEPARATOR;
					newLink += xy;
				}
			}
			else {
				newLink = link;
			}
			if (!newS.isEmpty())
				newS += LINK_SEPARATOR;
			newS += newLink;
		}
		if (!linkFound) {
			if (!newS.isEmpty())
				newS += LINK_SEPARATOR;
			String newLink = lName + NAME_END + xy;
			newS += newLink;
		}
		setGenericInformation(newS);
	}

	/**
	 * Points of link when it is the link named lName, else null: the names end
	 * with NAME_END, so that another link whose names extend these does not
	 * match; in a line saved without it, the points follow the names
	 */
	private static String getPoints(String link, String lName) {
		if (link.startsWith(lName + NAME_END))
			return link.substring(lName.length() + NAME_END.length());
		if (!link.contains(NAME_END) && link.startsWith(lName))
			return link.substring(lName.length());
		return null;
	}

	/**
	 * Sets the store to null, which getPointsXY treats as empty and the update methods treat as an
	 * empty string.
	 */
	public static void clearPointsXY() {
		setGenericInformation(null);
	}
	public static String getGenericInformation() {
		return genericInformation;
	}
	public static void setGenericInformation(String genericInformation) {
		Px.genericInformation = genericInformation;
	}
}
