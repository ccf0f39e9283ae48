/*
 * Ties one TechNetwork to one Analysis, both built in the constructor with this project.
 * Technology, transmission capacity and redundancy are read from the network's properties, and the
 * name comes from the last path element of the url.
 */
package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpn.util.Analysis;
import fr.belsarel.wpnrcp.element.TechNetwork;
import fr.belsarel.wpnrcp.vr.VRFile;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;

/**
 * A WoPANets project: a network and its analysis
 */
public class Project {

	private TechNetwork network;
	private Analysis analysis;
	private String url = "";
	private ArrayList<Point> positionNodes = new ArrayList<Point>();
	private boolean shouldBeScaled = false;

	public Project() {
		network = new TechNetwork(this);
		analysis = new Analysis(this);
	}

	public TechNetwork getNetwork() {
		return network;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	/**
	 * Replacing the analysis leaves the network untouched.
	 */
	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only the last path element counts; for example, "/models/net.xml" gives "net.xml".
	 */
	public String getName() {
		return VRFile.getName(url);
	}

	public ArrayList<Point> getPositionNodes() {
		return positionNodes;
	}

	public void setShouldBeScaled(boolean shouldBeScaled) {
		this.shouldBeScaled = shouldBeScaled;
	}

	public String getTechnology() {
		return network.getValue(Key.TECHNOLOGY);
	}

	public String getTransmissionCapacity() {
		return network.getValue(Key.TRANS_CAPACITY);
	}

	public boolean hasRedundancy() {
		return network.hasRedundancy();
	}
}
