/*
 * Holds one flow's result: its margin and deadline, where only the margin can change after
 * construction.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpnrcp.element.TechFlow;

/**
 * Utility class for results
 *
 */
public class FlowMargin {
	private TechFlow flow;
	private double margin;
	private double deadline;
	
	public TechFlow getFlow(){
		return flow;
	}
	
	public double getMargin(){
		return margin;
	}
	
	public void setMargin(double margin){
		this.margin = margin;
	}
	
	public double getDeadline(){
		return deadline;
	}
	
	/**
	 * Stores the flow reference as given, without checking it for null.
	 */
	public FlowMargin(TechFlow flow, double margin, double deadline){
		this.flow = flow;
		this.margin = margin;
		this.deadline = deadline;
	}
}
