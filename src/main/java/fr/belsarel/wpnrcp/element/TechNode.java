/*
 * An abstract network node (end system or switch) that holds a canvas position, a separately saved
 * copy of that position, a TagNode marker and its own TechPort list. The constructor registers
 * default properties: one port, redundancy BOTH, and no image or grouping choice.
 * getAvailablePorts works out which port indices, from 0 to NODE_PORT_NUMBER minus one, are
 * offered for an edge. It does this by removing the ports that the project's other edges use at
 * this node.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.EStdV;
import fr.belsarel.wpnrcp.model.EUnit;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;
import fr.belsarel.wpnrcp.model.TypeValue;
import fr.belsarel.wpnrcp.optimisation.enums.EOptimSpecifVar;

import java.util.ArrayList;

/**
 * Node of the network (end system, switch)
 * 
 */
public abstract class TechNode extends NetworkElement {

	/**
	 * Constructor 
	 */
	public TechNode() {

	}

	/**
	 * Constructor 
	 */
	public TechNode(String id, String lid, double posX, double posY,String transCapacity, Project project) {
		super(id, lid, project);
		this.posX = posX;
		this.posY = posY;		
		// The port-number property receives isSwitch() as one of its flags, so that flag differs
		// between end systems and switches.
		appendProperties(new Property(getNameKey(), false, false, false, String.format(getNamePattern(), lid)),						
				new Property(Key.NODE_PORT_NUMBER,true,isSwitch(),false,"1"),
				new Property(Key.NODE_PORT_ORGANIZATION,true,true,false,false,"NONE"),
				new Property(Key.TRANS_CAPACITY,true,true,true,transCapacity),
				new Property(Key.NODE_ID, true, true, false, false, id),
				new Property(Key.LOCAL_ID, true, true, false, false, lid),
				new Property(Key.NODE_REDUNDANCY, true, true, false, false, ERedundancyMode.BOTH.toString()), 
				
				new Property(EStdP.NODE_IMAGE.toString(),ElementType.NODE,"Node image","A possible custom node image",EUnit.NONE,
						TypeValue.createImageType(this),false,false,false,false,false,50,EStdV.NONE.toString()),
						
				// Grouping switches into one switch of higher capacity
				new Property(EOptimSpecifVar.GROUPING_SWITCHES.toString(),ElementType.NODE,EOptimSpecifVar.GROUPING_SWITCHES.getSubItems(),EOptimSpecifVar.GROUPING_SWITCHES.getDesc(),EUnit.NONE,
						TypeValue.createDiscrete(EStdV.NONE.toString(), EStdV.NONE.toString()),false,true,false,false,false,101,EStdV.NONE.toString())
						
				);
		
	}

	protected double posX; 

	protected double posY;

	
	public void setTransmissionCapacity(String transCapacity) {
		setValue(EStdP.TRANS_CAPACITY.toString(),transCapacity);
	}
	
	public double getPosX() {
		return posX;
	}

	public void setPosX(double posX) {
		this.posX = posX;
	}

	public double getPosY() {
		return posY;
	}

	public void setPosY(double posY) {
		this.posY = posY;
	}

	public abstract boolean isEndSystem();

	public abstract boolean isSwitch();


	public abstract WidgetParameters getWidgetParameters();

	/**
	 * Does nothing here; the style is not stored.
	 */
	public void setNodeStyle(String nodeStyle) {
		
	}

	/**
	 * Builds the strings "0" up to NODE_PORT_NUMBER minus one. With no project, it returns that
	 * full list. Otherwise, for every other edge whose end is this exact node (compared by
	 * reference), that end's port is passed to ports.remove. currentEdge is skipped, so its own
	 * port stays on offer.
	 */
	public ArrayList<String> getAvailablePorts(TechEdge currentEdge) {
		ArrayList<String> ports = new ArrayList<String>(); 
		for (int i=0; i<Integer.parseInt(getValue(Key.NODE_PORT_NUMBER));i++) {
			ports.add(String.valueOf(i));
		}

		if (project == null) return ports;

		for (TechEdge edge : project.getNetwork().getEdges()) {

			if (edge == currentEdge) continue;

			if (edge.getSource()==this) {
				ports.remove(edge.getSourcePort());
			}
			if (edge.getTarget()==this) {
				ports.remove(edge.getTargetPort());
			}
		}

		return ports;
	}


	public String toString() {
		return getName()+"("+getId()+")";
	}

	@Override
	public String toCompactString() {
		return getName();
	}

	


	/**
	 * The saved position is stored apart from posX and posY and is only read and written through
	 * its accessors.
	 */
	private double posXSave;

	public double getPosXSave() {
		return posXSave;
	}

	public void setPosXSave(double posXSave) {
		this.posXSave = posXSave;
	}

	private double posYSave;

  public double getPosYSave() {
		return posYSave;
	}

	public void setPosYSave(double posYSave) {
		this.posYSave = posYSave;
	}

  
	/**
	 * Starts as NONE; the other values are PENDING_BEGIN and PENDING_END.
	 */
	private TagNode tag = TagNode.NONE;
	
	@Override
	public Key getNameKey() {
		return Key.NODE_NAME;
	}

	public static enum TagNode {NONE,PENDING_BEGIN,PENDING_END}
	
	
	public TagNode getTag() {
		return tag;
	}

	public void setTag(TagNode tag) {
		this.tag = tag;
	}
	
	private ArrayList<TechPort> techPorts = new ArrayList<TechPort>(); 
	/**
	 * Returns the live list, so callers add and remove ports on the node directly.
	 */
	public ArrayList<TechPort> getTechPorts() { return techPorts; }

}
