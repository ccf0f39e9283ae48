/*
 * Pairs a global and a local identifier and maps transmission-capacity names.
 */
package fr.belsarel.wpnrcp.model;

public class Ids {
	private String gid;
	private String lid;

	public String getGid() {
		return gid;
	}

	public String getLid() {
		return lid;
	}

	public Ids(String gid, String lid) {
		this.gid = gid;
		this.lid = lid;
	}

	/**
	 * Maps both the node and the edge transmission-capacity names to the shared TRANS_CAPACITY
	 * name and returns any other string unchanged; s must not be null.
	 */
	public static String replaceTransCap(String s) {
		if (s.equals("vertTransCap"))
			return (EStdP.TRANS_CAPACITY.toString());
		else if (s.equals("edgeTransCap"))
			return (EStdP.TRANS_CAPACITY.toString());
		else
			return s;

	}

}
