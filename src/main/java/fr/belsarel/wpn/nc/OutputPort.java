package fr.belsarel.wpn.nc;

import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Project;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Output port of a node on one edge: a FIFO rate-latency server crossed by
 * token bucket flows (values in bits and seconds)
 */
public class OutputPort {

	private TechNode node;
	private int number;
	private double capacity;
	private double latency;
	private double delay = 0.0;

	// rate and burst of each flow arriving at the port
	private LinkedHashMap<TechFlow, Double> rates = new LinkedHashMap<TechFlow, Double>();
	private HashMap<TechFlow, Double> bursts = new HashMap<TechFlow, Double>();
	// port crossed by each flow just before this one (null at the source)
	private HashMap<TechFlow, OutputPort> previous = new HashMap<TechFlow, OutputPort>();

	public OutputPort(TechNode node, TechEdge edge, Project prj) {
		this.node = node;
		// The number is the one at this node's end of the edge, whichever end that is.
		this.number = VRConvert.atoi(edge.getSource() == node ? edge.getPortSource() : edge.getPortTarget());
		this.capacity = edge.getWorstCapacity(prj);
		// Only switches add a technological latency; a port of an end system serves with its link
		// capacity alone.
		this.latency = node.isSwitch() ? EUnit.scaleValue(node, WPNCalcul.NODE_TECH_LATENCY, EUnit.SECOND) : 0.0;
	}

	/**
	 * The flow crosses the port once, even when multicast
	 */
	public void addFlow(TechFlow flow, double rate, OutputPort from) {
		// A multicast flow reaches the port through several targets; only the first call counts,
		// keeping its rate and previous port.
		if (!rates.containsKey(flow)) {
			rates.put(flow, rate);
			bursts.put(flow, 0.0);
			previous.put(flow, from);
		}
	}

	/**
	 * Computes the bursts of the flows at the port and its delay
	 * @param sourceBursts bursts of the flows at their source
	 * @return the change of the delay
	 */
	public double update(HashMap<TechFlow, Double> sourceBursts) {
		double sum = 0.0;
		for (TechFlow flow : rates.keySet()) {
			OutputPort from = previous.get(flow);
			// Every flow of the port must have an entry in sourceBursts, or unboxing the missing
			// value throws.
			double burst = sourceBursts.get(flow);
			if (from != null) {
				// The burst grows by rate times the delay of the previous port: 1000 b + 1E6 b/s ×
				// 1E-4 s = 1100 b.
				burst = from.bursts.get(flow) + rates.get(flow) * from.delay;
			}
			bursts.put(flow, burst);
			sum = sum + burst;
		}
		double old = delay;
		// Latency 1E-5 s and 12000 b of bursts on 1E8 b/s give a delay of 1E-5 + 1.2E-4 = 1.3E-4
		// s.
		delay = latency + sum / capacity;
		return Math.abs(delay - old);
	}

	public double getRate() {
		double sum = 0.0;
		for (Double rate : rates.values()) {
			sum = sum + rate;
		}
		return sum;
	}

	public double getBacklog() {
		double sum = 0.0;
		for (Double burst : bursts.values()) {
			sum = sum + burst;
		}
		// The bursts plus what arrives at the total rate during the latency.
		return sum + getRate() * latency;
	}

	public TechNode getNode() {
		return node;
	}

	public int getNumber() {
		return number;
	}

	public double getCapacity() {
		return capacity;
	}

	public double getLatency() {
		return latency;
	}

	public double getDelay() {
		return delay;
	}
}
