/*
 * Pairs a network node with a port string; the identifier it exposes is the node's own.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpnrcp.element.TechNode;

public class VertexReference  {

	private TechNode vertex;
	private String port;

	public VertexReference(TechNode vertex,String port){
		this.vertex = vertex;
		this.port = port;
	}
	
	public TechNode getVertex() {
		return vertex;
	}
	public void setVertex(TechNode vertex) {
		this.vertex = vertex;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Delegates to the node, so a null vertex fails here.
	 */
	public String getId() {
		return vertex.getId();
	}

}
