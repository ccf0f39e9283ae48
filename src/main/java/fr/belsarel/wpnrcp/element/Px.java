package fr.belsarel.wpnrcp.element;

import java.util.ArrayList;

public class Px {

	private static final String LINK_SEPARATOR = "@L@";
	private static final String PTS_SEPARATOR = "@P@";
	
	private static String genericInformation = "";
	
	public static ArrayList<String> getPointsXY(TechNode from, TechNode to) {
		ArrayList<String> res = new ArrayList<String>();
		String s = getGenericInformation();
		if (s == null)
			return res;
		String[] links = s.split(LINK_SEPARATOR);
		String lName = from.getName() + to.getName();
		for (String link : links) {
			if (link.startsWith(lName)) {
				String[] pts = link.substring(lName.length()).split(PTS_SEPARATOR);
				for (String pt : pts)
					res.add(pt);
			}
		}

		return res;
	}
	public static void clearPointsXY(TechNode from, TechNode to) {
		String s = getGenericInformation();
		if (s == null)
			s = "";
		String[] links = s.split(LINK_SEPARATOR);
		String lName = from.getName() + to.getName();
		String newS = "";
		for (String link : links) {
			if (!link.startsWith(lName)) {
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
			if (link.startsWith(lName)) {
				newLink = lName;
				linkFound = true;
				int ptIdx = 0;
				boolean nbFound = false;
				String[] pts = link.substring(lName.length()).split(PTS_SEPARATOR);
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
			String newLink = lName + xy;
			newS += newLink;
		}
		setGenericInformation(newS);
	}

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
