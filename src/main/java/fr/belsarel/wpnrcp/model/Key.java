/*
 * Enumerates the property keys of graphs, nodes, edges and flows. Each constant carries a
 * description, a unit and a TypeValue that supplies its default. The enum name is the key's
 * identity: getId returns it, and since toString is not overridden, Key.X.toString() gives the
 * same string, which is how the tests pass keys to setValue. getDefault asks the TypeValue, so the
 * defaults are set when the enum is initialised.
 */
package fr.belsarel.wpnrcp.model;

/**
 * Standard keys of the properties of network elements
 */
public enum Key {

	GRAPH_NAME("Name of the graph", EUnit.NONE, TypeValue.createString("")),
	GRAPH_ID("Id of the graph", EUnit.NONE, TypeValue.createString("0")),
	GRAPH_DESCRIPTION("Description of the graph", EUnit.NONE, TypeValue.createString("")),
	GRAPH_REDUNDANCY("Whether the network has a backup network", EUnit.NONE, TypeValue.createBoolean(false)),
	TECHNOLOGY("Technology of the network", EUnit.NONE, TypeValue.createString("")),
	TRANS_CAPACITY("Transmission capacity", EUnit.TRAFFIC, TypeValue.TRANS_CAPACITY),
	LOCAL_ID("Local id of the element", EUnit.NONE, TypeValue.createString("0")),

	NODE_NAME("Name of the node", EUnit.NONE, TypeValue.createString("")),
	NODE_ID("Id of the node", EUnit.NONE, TypeValue.createString("0")),
	NODE_PORT_NUMBER("Number of ports of the node", EUnit.NONE, TypeValue.createInteger(1, 1, 1024)),
	NODE_PORT_ORGANIZATION("Organization of the ports", EUnit.NONE, TypeValue.createString("NONE")),
	/**
	 * Nodes may belong to both networks, with BOTH as the default, unlike edges below. The choices
	 * are stored as ERedundancyMode toString values.
	 */
	NODE_REDUNDANCY("Redundancy mode of the node", EUnit.NONE, TypeValue.createDiscrete(ERedundancyMode.BOTH.toString(),
			new String[] { ERedundancyMode.MAIN.toString(), ERedundancyMode.BACKUP.toString(), ERedundancyMode.BOTH.toString() })),
	/**
	 * The default buffer size is parsed from EStdK.DEF_VALUE_SW_BUFFER while the enum initialises,
	 * so a non-numeric value there throws and leaves every Key unusable.
	 */
	NODE_OUT_BUFFER("Size of the output buffer", EUnit.DATA, TypeValue.createLong(Long.parseLong(EStdK.DEF_VALUE_SW_BUFFER), 0, Long.MAX_VALUE)),
	NODE_SUB_VL_MULT("Sub virtual links multiplexing", EUnit.NONE, TypeValue.createString("Disabled")),

	EDGE_NAME("Name of the edge", EUnit.NONE, TypeValue.createString("")),
	EDGE_ID("Id of the edge", EUnit.NONE, TypeValue.createString("0")),
	EDGE_FROM("Source node of the edge", EUnit.NONE, TypeValue.createString("")),
	EDGE_TO("Target node of the edge", EUnit.NONE, TypeValue.createString("")),
	PORT_FROM("Port of the source node", EUnit.NONE, TypeValue.createDiscrete("0", new String[] { "0" })),
	PORT_TO("Port of the target node", EUnit.NONE, TypeValue.createDiscrete("0", new String[] { "0" })),
	EDGE_USAGE_DIRECT("Usage of the edge from source to target", EUnit.NONE, TypeValue.createDouble(-1, -1, 100, 0.01)),
	EDGE_USAGE_REVERSE("Usage of the edge from target to source", EUnit.NONE, TypeValue.createDouble(-1, -1, 100, 0.01)),
	/**
	 * An edge is either MAIN or BACKUP, with MAIN as the default. In a redundant network,
	 * ShortestMultiPath keeps an edge only when this stored string equals the toString of the mode
	 * it searches.
	 */
	EDGE_REDUNDANCY("Redundancy mode of the edge", EUnit.NONE, TypeValue.createDiscrete(ERedundancyMode.MAIN.toString(),
			new String[] { ERedundancyMode.MAIN.toString(), ERedundancyMode.BACKUP.toString() })),
	PORT_ID("Id of the port", EUnit.NONE, TypeValue.createString("0")),

	FLOW_NAME("Name of the flow", EUnit.NONE, TypeValue.createString("")),
	FLOW_ID("Id of the flow", EUnit.NONE, TypeValue.createString("0")),
	/**
	 * Periods are in milliseconds. The tests set "4" and "0.05"; at 8536 bits per frame, the
	 * second asks for 170.72 Mb/s.
	 */
	FLOW_PERIOD("Period (or minimum inter-arrival time) of the flow", EUnit.MILLI_SECOND, TypeValue.createDouble(1, 0, Double.POSITIVE_INFINITY, 0.001)),
	FLOW_PERIODIC("Whether the flow is periodic", EUnit.NONE, TypeValue.createBoolean(true)),
	/**
	 * Both payload bounds default to 1000. NativeEngineTest sets only the minimum, to 100, so its
	 * frames range between the two.
	 */
	FLOW_PAY_LOAD_SIZE_MIN("Minimum payload size of a frame", EUnit.DATA, TypeValue.createInteger(1000, 0, Integer.MAX_VALUE)),
	FLOW_PAY_LOAD_SIZE_MAX("Maximum payload size of a frame", EUnit.DATA, TypeValue.createInteger(1000, 0, Integer.MAX_VALUE)),
	FLOW_SOURCE_JITTER("Jitter of the flow at its source", EUnit.MILLI_SECOND, TypeValue.createDouble(0, 0, Double.POSITIVE_INFINITY, 0.001)),
	FLOW_JITTER_TOLERANCE("Jitter tolerated at the targets", EUnit.MILLI_SECOND, TypeValue.createDouble(Double.POSITIVE_INFINITY, 0, Double.POSITIVE_INFINITY, 0.001)),
	FLOW_DEADLINE("End-to-end deadline of the flow", EUnit.MILLI_SECOND, TypeValue.createDouble(1, 0, Double.POSITIVE_INFINITY, 0.001)),
	FLOW_PRIORITY("Priority of the flow", EUnit.NONE, TypeValue.createString("")),
	FLOW_VLID("Virtual link id of the flow", EUnit.NONE, TypeValue.createInteger(0, 0, 65535)),
	FLOW_SUB_VLID("Sub virtual link id of the flow", EUnit.NONE, TypeValue.createInteger(0, 0, 65535)),

	CUSTOM("Custom key", EUnit.NONE, TypeValue.createString(""));

	private String desc;
	private EUnit unit;
	private TypeValue type;

	Key(String desc, EUnit unit, TypeValue type) {
		this.desc = desc;
		this.unit = unit;
		this.type = type;
	}

	public String getId() {
		return name();
	}

	public String getDesc() {
		return desc;
	}

	public EUnit getUnit() {
		return unit;
	}

	public TypeValue getType() {
		return type;
	}

	public String getDefault() {
		return type.getDefaultValue();
	}
}
