package fr.belsarel.wpnbasic.results;

import fr.belsarel.wpnbasic.util.Pair;
import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.TypeValue;
import fr.belsarel.wpnrcp.prefs.PreferencePageGlobal;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Store results
 * 
 */
public class Results {

	/**
	 * Port senses
	 */
	public final static String IN = "in";
	public final static String CORE = "core";
	public final static String BLS = "bls";
	public final static String OUT = "out";
	/**
	 * Shared default loss rate used by clear(), with a numeric slot, a text slot and a third
	 * entry.
	 */
	public static final String LOSS_RATE_DEF[] = { "", "", "" };
	
	public static final String[] senses = { IN, CORE, BLS, OUT };

	/**
	 * Backlog or queue
	 */
	private HashMap<String, HashMap<Integer, Double>> queue;

	/**
	 * Delay per flow-path
	 */
	private HashMap<String, HashMap<String, Double>> delayDetailled;

	/**
	 * Jitters
	 */
	private HashMap<String, HashMap<String, Double>> sinkJitters;

	/**
	 * Load per link
	 */
	private HashMap<String, Pair<Double>> linkLoad;

	/**
	 * Per node priority and port synthesis
	 */
	private TreeMap<String, Double> mapDelayPortPerPrio;

	/**
	 * Per node and port synthesis (aggregation)
	 */
	private TreeMap<String, Double> mapDelayPortAll;

	/**
	 * LossRate
	 */
	private String[] lossRate;

	/**
	 * Whether results are assigned
	 */
	private boolean assigned = false;

	/**
	 * Contention on path
	 */
	private MMM contention = null;

	/**
	 * Applications buffers usage
	 */
	private TreeMap<String, Double> appBufferUsage = new TreeMap<String, Double>();

	public HashMap<String, Double> getIntersectDelay() {
		return intersectDelay;
	}

	/**
	 * Per node and per flow backlogs
	 */
	private HashMap<String, Double> intersectDelay;
	private HashMap<String, HashMap<String, Double>> totalBacklog;

	public HashMap<String, HashMap<String, Double>> getTotalBacklog() {
		return totalBacklog;
	}

	/**
	 * Compute code: 0=ok others : ...
	 */
	private int code = 0;

	private String resultStatus;

	public HashMap<String, HashMap<String, Double>> getDelayDetailled() {
		return delayDetailled;
	}

	public HashMap<String, HashMap<Integer, Double>> getQueue() {
		return queue;
	}

	public HashMap<String, HashMap<String, Double>> getSinkJitters() {
		return sinkJitters;
	}

	public HashMap<String, Pair<Double>> getLinkLoad() {
		return linkLoad;
	}

	public String[] getLossRate() {
		return lossRate;
	}

	/**
	 * Checks if the computing was performed for the current set of vertices,
	 * edges, flows, ...
	 * 
	 * @return
	 */
	public boolean isAssigned() {
		return assigned;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	/**
	 * Clear all the container
	 */
	public void clear() {
		// Maps are replaced rather than emptied, so maps handed out earlier by getters keep their
		// old contents. Code, contention and buffer usage are not reset here.
		assigned = false;
		delayDetailled = new HashMap<String, HashMap<String, Double>>();
		queue = new HashMap<String, HashMap<Integer, Double>>();
		sinkJitters = new HashMap<String, HashMap<String, Double>>();
		linkLoad = new HashMap<String, Pair<Double>>();
		mapDelayPortPerPrio = new TreeMap<String, Double>();
		mapDelayPortAll = new TreeMap<String, Double>();
		totalBacklog = new HashMap<String, HashMap<String, Double>>();
		intersectDelay = new HashMap<String, Double>();
		lossRate = LOSS_RATE_DEF;
	}

	public void assign( int code,
			 HashMap<String, HashMap<String, Double>> delayDetailled,
			 HashMap<String, HashMap<Integer, Double>> queue,
			 HashMap<String, HashMap<String, Double>> sinkJitters,
			HashMap<String, Pair<Double>> linkLoad,			
			 String[] lossRate) {
		// Stores the given maps by reference. The per-port delay maps, backlogs and intersect
		// delays are left as they were.
		this.assigned = true;
		this.delayDetailled = delayDetailled;
		this.queue = queue;
		this.sinkJitters = sinkJitters;
		this.linkLoad = linkLoad;
		this.lossRate = lossRate;
		this.code = code;
	}
	
	
	public double getLossRateValue( ) {
		// Slot 0 holds the numeric rate and slot 1 its text. Fewer than two entries gives 0.
		String[] rates = getLossRate();
		if ( rates==null )
			return 0;
		if ( rates.length<2)
			return 0;
		return VRConvert.atof(rates[0]);
	}

	public String getLossRateText( ) {
		String[] rates = getLossRate();
		if ( rates==null )
			return "";
		if ( rates.length<2)
			return "?";
		return rates[1];
	}
	
	
	

	/**
	 * Produce the key for a HasMap handling delays per port per priority
	 * 
	 * @param nodeName
	 * @param priority
	 * @param port
	 * @param sense
	 */
	private String getKeyDelayPerPort( String nodeName, int port, String sense, int priority) {
		// Example key: "n1#2#in#3" for node n1, port 2, sense in, priority 3.
		return String.format("%s#%d#%s#%d", nodeName, port, sense, priority);
	}

	/**
	 * Produce the key for a HasMap handling aggregated delays per port per priority
	 * 
	 * @param nodeName
	 * @param priority
	 * @param port
	 * @param sense
	 */
	private String getKeyDelayPerPort( String nodeName, int port, String sense) {
		// The trailing "@" tells the aggregated keys apart from the per-priority keys. Example:
		// "n1#2#in@".
		return String.format("%s#%d#%s@", nodeName, port, sense);
	}

	/**
	 * Used to build the "Delay Per Port#" detailled HashMap
	 */
	public void addDelayPerPort( String nodeName, int port, String sense, int priority, double delay) {
		String dpp = getKeyDelayPerPort(nodeName, port, sense, priority);
		mapDelayPortPerPrio.put(dpp, delay);
	}
	
	/**
	 * Must be call to build the aggregated HashMap "mapDelayPortAll"
	 * Aggregate the priorities of each port and sense
	 */
	public void consolidateDelayPrio() {
		Double delay2;
		String key2 = "";
		// Rebuilt from scratch so that calling this twice does not double the sums. It must run
		// after the last addDelayPerPort, because the aggregated getters read only this map.
		mapDelayPortAll.clear();
		for ( String key : mapDelayPortPerPrio.keySet() ) {
			Double delay = mapDelayPortPerPrio.get(key);			
			int pos = key.lastIndexOf("#");
			if ( pos==-1 ) continue;
			// Drops the last "#priority" part, so "n1#2#in#3" and "n1#2#in#5" both add into
			// "n1#2#in@".
			key2 = key.substring(0,pos)+"@";
			delay2 = mapDelayPortAll.get(key2);
			if ( delay2==null ) {
				delay2 = delay;
			} else {
				delay2 = delay+delay2;
			}			
			mapDelayPortAll.put(key2, delay2);				
		}
	}
	

	/**
	 * Return the aggregated delay for both direction (IN and OUT)
	 * 
	 * @param nodeName
	 * @param port
	 * @return
	 */
	public double getDelayPerPort( String nodeName, int port) {
		// Only IN and OUT are summed; CORE and BLS delays are not part of this total.
		Double d1 = mapDelayPortAll.get(getKeyDelayPerPort(nodeName, port, IN));
		Double d2 = mapDelayPortAll.get(getKeyDelayPerPort(nodeName, port, OUT));
		if ((d1 == null)) {
			if (d2 == null) {
				// NaN means no delay was recorded for either sense.
				return Double.NaN;
			}
			return d2;
		}
		if (d2 == null) {
			return d1;
		}
		return d1 + d2;
	}

	/**
	 * Return the aggregated or detailled delay for one specific port
	 * 
	 * @param nodeName
	 * @param port
	 * @param sense
	 * @return If priority<0 : the delay aggregated over all priorities,
	 *         otherwise the delay for the given priority
	 */
	public double getDelayPerPort( String nodeName, int port, String sense, int priority) {
		if ( priority<0 ) {
			Double d = mapDelayPortAll.get(getKeyDelayPerPort(nodeName, port, sense));
			if (d == null) {
				return Double.NaN;
			}
			return d;
		}
		Double d = mapDelayPortPerPrio.get(getKeyDelayPerPort(nodeName, port, sense, priority));
		if (d == null) {
			return Double.NaN;
		}
		return d;
	}

	public void setLossRate( String[] rates) {
		lossRate = rates;
	}

	public void setAssigned( boolean b) {
		assigned = b;
	}

	public int getCode() {
		return code;
	}

	public void setCode( int code) {
		this.code = code;
	}

	/**
	 * Divide all the delays into the freq interval
	 * 
	 * @return A HashMap is returned, where Key is the delay-up limit, and value is
	 *         the frequency
	 */
	public TreeMap<Double, Integer> getDelaysFrequencies() {
		return getDelaysOrJittersFrequencies(getDelayDetailled());
	}

	/**
	 * Divide all the jitters into the freq interval
	 * 
	 * @return A HashMap is returned, where Key is the delay-up limit, and value is
	 *         the frequency
	 */
	public TreeMap<Double, Integer> getJittersFrequencies() {
		return getDelaysOrJittersFrequencies(getSinkJitters());
	}

	private TreeMap<Double, Integer> getDelaysOrJittersFrequencies( HashMap<String, HashMap<String, Double>> hashMap) {
		// Get the freq number
		int nbFreq = PreferencePageGlobal.getReportFreqNb();

		// Compute max delay
		double dMax = 0;
		for (String flowName : hashMap.keySet()) {
			HashMap<String, Double> delays = hashMap.get(flowName);
			for ( double delay : delays.values()) {
				if (delay > dMax) {
					dMax = delay;
				}
			}
		}
		// Bin upper bounds are i*dMax/nbFreq. With nbFreq=4 and dMax=8 the keys are 2, 4, 6 and 8,
		// and a delay of 3 is counted under 4. If dMax is 0, every key is 0.0 and the map holds a
		// single bin.
		double dMaxFreq = dMax / nbFreq;
		TreeMap<Double, Integer> freqs = new TreeMap<Double, Integer>();
		for (int i = 1; i <= nbFreq; i++) {
			freqs.put(i * dMaxFreq, 0);
		}

		// Compute delay frequencies
		for (String flowName : hashMap.keySet()) {
			HashMap<String, Double> delays = hashMap.get(flowName);
			for ( double delay : delays.values()) {
				for (int i = 2; i <= nbFreq + 1; i++) {
					// The i == nbFreq+1 case always places the value in the last bin, even if the
					// product rounds just below the maximum.
					if (delay <= (i - 1) * dMaxFreq || i == nbFreq + 1) {
						int j = i - 1;
						// increment
						freqs.put(j * dMaxFreq, freqs.get(j * dMaxFreq) + 1);
						break;
					}
				}
			}
		}

		return freqs;
	}

	/**
	 * Divide all the link load into the freq interval
	 * 
	 * @return A HashMap is returned, where Key is the percentage-up limit, and
	 *         value is the frequency
	 */
	public TreeMap<Double, Integer> getUsageFrequencies( Project prj) {
		// Get the freq number
		int nbFreq = PreferencePageGlobal.getReportFreqNb();

		// Compute max link load
		TreeMap<Double, Integer> freqs = new TreeMap<Double, Integer>();
		double lMax = 0;
		for (String edgeName : getLinkLoad().keySet()) {
			// Edges missing from the network are skipped in both passes, so the maximum and the
			// counts cover the same set.
			TechEdge edge = (TechEdge) prj.getNetwork().getElementFromName(edgeName);
			if (edge == null) {
				continue;
			}
			// Compute max capacity (bit/s)
			String capacity = edge.getValue(EStdP.TRANS_CAPACITY.toString());
			// When the edge has no capacity of its own, the project-wide transmission capacity is
			// used.
			if (capacity.isEmpty()) {
				capacity = prj.getTransmissionCapacity();
			}
			long cap = VRConvert.atol(TypeValue.capacityCompact2Value(capacity));
			// Compute load
			Pair<Double> pair = getLinkLoad().get(edgeName);
			// Load as a percentage of capacity: 50e6 on a 100e6 link gives 50.
			double l1 = (100.0 * pair.getFirst()) / cap;
			if (l1 > lMax) {
				lMax = l1;
			}
			double l2 = (100.0 * pair.getSecond()) / cap;
			if (l2 > lMax) {
				lMax = l2;
			}
		}
		double lMaxFreq = lMax / nbFreq;
		for (int i = 1; i <= nbFreq; i++) {
			freqs.put(i * lMaxFreq, 0);
		}

		// Compute usage frequencies
		for (String edgeName : getLinkLoad().keySet()) {
			TechEdge edge = (TechEdge) prj.getNetwork().getElementFromName(edgeName);
			if (edge == null) {
				continue;
			}
			// Compute max capacity (bit/s)
			String capacity = edge.getValue(EStdP.TRANS_CAPACITY.toString());
			if (capacity.isEmpty()) {
				capacity = prj.getTransmissionCapacity();
			}
			long cap = VRConvert.atol(TypeValue.capacityCompact2Value(capacity));
			// Increment frequencies
			Pair<Double> pair = getLinkLoad().get(edgeName);
			// Each edge gives two samples, one for each value of its pair, counted separately.
			double l1 = (100.0 * pair.getFirst()) / cap;
			for (int i = 2; i <= nbFreq + 1; i++) {
				if (l1 <= (i - 1) * lMaxFreq || i == nbFreq + 1) {
					int j = i - 1;
					// increment
					freqs.put(j * lMaxFreq, freqs.get(j * lMaxFreq) + 1);
					break;
				}
			}
			double l2 = (100.0 * pair.getSecond()) / cap;
			for (int i = 2; i <= nbFreq + 1; i++) {
				if (l2 <= (i - 1) * lMaxFreq || i == nbFreq + 1) {
					int j = i - 1;
					// increment
					freqs.put(j * lMaxFreq, freqs.get(j * lMaxFreq) + 1);
					break;
				}
			}
		}

		return freqs;
	}

	/**
	 * Divide all the logs into the freq interval
	 * 
	 * @return A HashMap is returned, where Key is the backlog-up limit, and value
	 *         is the frequency
	 */
	public TreeMap<Double, Integer> getBacklogFrequencies( Project prj) {
		// Get the freq number
		int nbFreq = PreferencePageGlobal.getReportFreqNb();

		// Compute max log
		double logMax = 0;
		for (String nodeName : getQueue().keySet()) {
			HashMap<Integer, Double> queueNode = getQueue().get(nodeName);
			for ( double log : queueNode.values()) {
				if (log > logMax) {
					logMax = log;
				}
			}
		}
		// Same binning as delays, applied to every queue value of every node.
		double logMaxFreq = logMax / nbFreq;
		TreeMap<Double, Integer> freqs = new TreeMap<Double, Integer>();
		for (int i = 1; i <= nbFreq; i++) {
			freqs.put(i * logMaxFreq, 0);
		}

		// Compute backlog frequencies
		for (String nodeName : getQueue().keySet()) {
			HashMap<Integer, Double> queueNode = getQueue().get(nodeName);
			for ( double log : queueNode.values()) {
				for (int i = 2; i <= nbFreq + 1; i++) {
					if (log <= (i - 1) * logMaxFreq || i == nbFreq + 1) {
						int j = i - 1;
						// increment
						freqs.put(j * logMaxFreq, freqs.get(j * logMaxFreq) + 1);
						break;
					}
				}
			}
		}

		return freqs;
	}

	/**
	 * Count the flows per priority
	 * 
	 * @return A HashMap is returned, where Key is the priority, and value
	 *         is the number of flows
	 */
	public TreeMap<String, Integer> getPriorityFrequencies( Project prj) {
		// Keys are priority strings, so the order is lexical: "10" sorts before "2".
		TreeMap<String, Integer> freqs = new TreeMap<String, Integer>();

		// Compute priority frequencies
		for (TechFlow flow : prj.getNetwork().getFlows()) {
			String prio = flow.getValue(Key.FLOW_PRIORITY.toString());
			Integer count = freqs.get(prio);
			if (count == null) {
				freqs.put(prio, 1);
			} else {
				freqs.put(prio, count + 1);
			}
		}

		return freqs;
	}

	/**
	 * @param contention the contention to set
	 */
	public void setContention( MMM contention) {
		this.contention = contention;
	}

	/**
	 * @return the contention
	 */
	public MMM getContention() {
		return contention;
	}

	public TreeMap<String, Double> getAppBufferUsage() {
		return appBufferUsage;
	}

}
