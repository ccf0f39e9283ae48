/*
 * Holds default property values as decimal strings for flows and switches, along with the prefixes
 * used to build element names.
 */
package fr.belsarel.wpnrcp.model;

public class EStdK {


	public static final String DEF_VALUE_PAYLOAD = "1000"; 
	public static final String DEF_VALUE_PERIOD = "1"; 
	public static final String DEF_VALUE_JITTER = "0"; 
	
	public static final String DEF_VALUE_SW_BUFFER = "65536"; 
	public static final String DEF_VALUE_SW_FRAMES_LIMIT = "1024"; 
	public static final String DEF_VALUE_SW_LATENCY = "60"; 
	
	/**
	 * The trailing space keeps the prefix apart from the text appended after it.
	 */
	public static final String PREFIX_STATION = "EndSystem ";
	public static final String PREFIX_SWITCH = "Switch ";
	public static final String PREFIX_EDGE = "Edge ";
	public static final String PREFIX_FLOW = "Flow ";



}
