/*
 * Enumerates the element kinds of the network model, each carrying a display name, a lowercase
 * type tag and a plural label, and looks a kind up by its tag.
 */
package fr.belsarel.wpnrcp.element;

public enum ElementType {
	GRAPH			("Graph", "graph", "Graphes"),
	NODE			("Node", "node", "Nodes"),
	STATION			("Station", "station", "Stations"),
	SWITCH			("Switch", "switch", "Switches"),
	EDGE			("Edge", "edge", "Edges"),	
	FLOW			("Flow", "flow", "Flows"),
	PORT			("Port", "port", "Ports");

	private String name;
	private String type;
	private String names;
	public String getNames() {
		return names;
	}
	ElementType(String name, String type, String names) {
		this.name  = name;
		this.type = type;
		this.names = names;
	}
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	
	/**
	 * Matches the tag exactly, e.g. "edge" gives EDGE; an unknown tag logs a warning and returns
	 * null, and a null tag throws NullPointerException.
	 */
	public static ElementType getElementType(String type) {
		for (ElementType node : ElementType.values())
			if (type.equals(node.getType()))
				return node;
		System.out.println("Log-Warning: NodeType not found");
		return null;
	}
}
