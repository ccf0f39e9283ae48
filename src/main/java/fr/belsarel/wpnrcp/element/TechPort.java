/*
 * An abstract port element that registers a name (from getNamePattern applied to lid), a
 * transmission capacity, a port id and a local id. Like nodes, it exposes its name through the
 * NODE_NAME key.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;

public abstract class TechPort extends NetworkElement {

	
	public TechPort () {
		
	} 
	
	/**
	 * transCapacity is stored as given, as the property's initial string value.
	 */
	public TechPort(String id, String lid, String transCapacity, Project project) {
		super(id,lid,project);		
		appendProperties(

				new Property(getNameKey(), false, false, false, String.format(getNamePattern(), lid)),
				new Property(Key.TRANS_CAPACITY,true, true,true,transCapacity),
				new Property(Key.PORT_ID, true, true, false, false, id),
				new Property(Key.LOCAL_ID, true, true, false, false, lid)
				);		
		
	}

	public abstract WidgetParameters getWidgetParameters();
	
	public void setTransmissionCapacity(String transCapacity) {
		setValue(EStdP.TRANS_CAPACITY.toString(),transCapacity);
	}
	
	public String toString() {
		return getName()+"("+getId()+")";
	}

	@Override
	public String toCompactString() {
		return getName();
	}

	@Override
	public Key getNameKey() {
		return Key.NODE_NAME;
	}

	
}
