/*
 * Models an abstract network link between two TechNode endpoints through named ports, and mirrors
 * the endpoints, ports, capacity and ids into properties so they can be read back by key. The
 * constructor fills that property list, and reverse keeps the fields and the properties in step.
 * getWorstCapacity takes the smallest capacity among the edge and any switch endpoint, using the
 * project's transmission capacity wherever a value is empty. getVLIds scans the project's flows on
 * its first call and reuses that cached list on every later call.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;
import fr.belsarel.wpnrcp.model.TypeValue;
import fr.belsarel.wpnrcp.prefs.PreferencePageGlobal;

import java.util.ArrayList;
import java.util.Collection;

public abstract class TechEdge extends NetworkElement {

	protected TechNode source;
	protected TechNode target;
	protected String portSource;
	
	/**
	 * Per-end delays, defaulting to 0.0; they are only stored and read through the accessors
	 * below.
	 */
	private double delaySource = 0.0;
	private double delayTarget = 0.0;

	
	protected String portTarget;

	/**
	 * Leaves the endpoints, ports and properties unset, so source and target must be assigned
	 * before toCompactString, reverse or getWorstCapacity is called, since those read the node
	 * names or values.
	 */
	public TechEdge() {
	}

	public String getPortSource() {
		return portSource;
	}
	public String getSourcePort() {
		return portSource;
	}
	public void setPortSource(String portSource) {
		this.portSource = portSource;
	}
	public String getPortTarget() {
		return portTarget;
	}
	public void setPortTarget(String portTarget) {
		this.portTarget = portTarget;
	}

	@Override
	public Key getNameKey() {
		return Key.EDGE_NAME;
	}
	
	/**
	 * source and target must be non-null because their names are copied into the from and to
	 * properties; both usage properties start at "-1".
	 */
	public TechEdge(String id, String lid, TechNode source, TechNode target, String portSource, String portTarget, String transCapacity, Project project) {
		super(id, lid, project);
		this.source = source;
		this.target = target;
		this.portSource = portSource;
		this.portTarget = portTarget;

		appendProperties(new Property[]{
				new Property(getNameKey(), false , false, false, String.format(getNamePattern(), lid)),
				new Property(Key.TRANS_CAPACITY,  true, false, true, transCapacity),
				new Property(Key.EDGE_FROM, true, false, false, false, source.getName()),
				new Property(Key.EDGE_TO, true, false, false, false, target.getName()),
				new Property(Key.PORT_FROM, false, false, false, portSource),
				new Property(Key.PORT_TO, false, false, false, portTarget),
				new Property(Key.EDGE_ID, true, true, false, false, id),
				new Property(Key.LOCAL_ID, true, true, false, false, lid),
				new Property(Key.EDGE_USAGE_DIRECT, true, true, false, false, "-1"),
				new Property(Key.EDGE_USAGE_REVERSE, true, true, false, false, "-1"),
				new Property(Key.EDGE_REDUNDANCY, false, false, false, ERedundancyMode.MAIN.toString()),
				});
	}

	
	public void setTransmissionCapacity(String transCapacity) {
		setValue(EStdP.TRANS_CAPACITY.toString(), transCapacity);
	}
	

	public TechNode getSource() {
		return source;
	}

	public TechNode getTarget() {
		return target;
	}
	
	public String getTargetPort() {
		return portTarget;
	}
	
	
	/**
	 * Compares nodes by identity in both directions, so a parallel edge running A->B or B->A
	 * counts. The loop does not stop at the first match and always walks every edge.
	 */
	public boolean isMultiple() {
		boolean multiple = false;
		for (TechEdge otherEdge : project.getNetwork().getEdges()) {
			if (otherEdge == this) {
				continue;
			}
			if ((source == otherEdge.getSource() && target == otherEdge.getTarget())
					|| (target == otherEdge.getSource() && source == otherEdge.getTarget())) {
				multiple = true;
			}
		}
		return multiple;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public String toCompactString() {
		// built each time: the name and the direction can change
		return String.format("%s (%s->%s)",getName(), source.getName(), target.getName());
	}

	/**
	 * The setValue calls keep the from, to and port properties equal to the swapped fields;
	 * without them the displayed direction would disagree with getSource and getTarget.
	 */
	public void reverse() {
		TechNode aux = source;
		source = target;
		target = aux;
		String portAux = portSource;
		portSource = portTarget;
		portTarget = portAux;
		setValue(Key.EDGE_FROM, source.getName());
		setValue(Key.EDGE_TO, target.getName());
		setValue(Key.PORT_FROM, portSource);
		setValue(Key.PORT_TO, portTarget);
	}
	
	/**
	 * Uses the project argument, not the field. Example: the edge holds 100, the source is a
	 * switch holding 10, and the target is not a switch, so it keeps 100; the result is min(100,
	 * 10, 100) = 10.
	 */
	public long getWorstCapacity(Project project) {
		String capacity = getValue(EStdP.TRANS_CAPACITY.toString());
		if (capacity.isEmpty()) {
			capacity = project.getTransmissionCapacity();
		}
		long cap = VRConvert.atol(TypeValue.capacityCompact2Value(capacity));
		
		long sourceCap = cap;
		if (getSource().isSwitch()) {
			String sourceCapacity = getSource().getValue(EStdP.TRANS_CAPACITY.toString());
			if (sourceCapacity.isEmpty()) {
				sourceCapacity = project.getTransmissionCapacity();
			}
			sourceCap = VRConvert.atol(TypeValue.capacityCompact2Value(sourceCapacity));
		}
		long targetCap = cap;
		if (getTarget().isSwitch()) {
			String targetCapacity = getTarget().getValue(EStdP.TRANS_CAPACITY.toString());
			if (targetCapacity.isEmpty()) {
				targetCapacity = project.getTransmissionCapacity();
			}
			targetCap = VRConvert.atol(TypeValue.capacityCompact2Value(targetCapacity));
		}
		
		long res = cap;
		if (sourceCap < res) {
			res = sourceCap;
		}
		if (targetCap <res) {
			res = targetCap;
		}
		return res;
	}

	public double getDelayTarget() {
		return delayTarget;
	}

	public void setDelayTarget(double delayTarget) {
		this.delayTarget = delayTarget;
	}

	public double getDelaySource() {
		return delaySource;
	}

	public void setDelaySource(double delaySource) {
		this.delaySource = delaySource;
	}
	
	
	/**
	 * Returns the 1-based position of the edge's capacity among the type's possible values, so a
	 * match on the third value gives 3. It returns 1 when the preference is off, the type is
	 * unknown, or no value matches.
	 */
	public int getTransmissionFactor() {
		// by default, the transmission factor in not considered.
		if (PreferencePageGlobal.useEdgeCapacity()) {
			String capacity = getValue(EStdP.TRANS_CAPACITY.toString());
			TypeValue type = Property.getType(EStdP.TRANS_CAPACITY.toString());
			if (type!=null) {
				int position = 1;
				for (String value : type.getPossibleValues()) {
					if (value.equals(capacity)) {
						return position;
					}
					position = position+1;
				}
				return 1;
			}
		}
		return 1;
	}
	
	/**
	 * Holds the flows routed over this edge; it stays null until the first getVLIds call fills it.
	 */
	ArrayList<TechFlow> flows = null;
	
	public Collection<String> getVLIds() {
		if (flows==null) {
			flows = new ArrayList<TechFlow>();
			for (TechFlow flow : project.getNetwork().getFlows()) {
				// The labelled break stops at the first target whose route contains this edge, so
				// each flow is added once even when several of its targets use the edge.
				loop: for (NetworkTarget networkTarget : flow.getNetworkTargets()) {
					if (networkTarget.getEdges(project).contains(this)) {
						flows.add(flow);
						break loop;
					}
				}
			}
		}
		ArrayList<String> vlids = new ArrayList<String>();
		for (TechFlow flow : flows) {
			vlids.add(flow.getValue("FLOW_VLID"));
		}
		return vlids;
	}
	
}
