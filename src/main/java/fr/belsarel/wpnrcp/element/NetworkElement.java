/*
 * Base of the network model's elements: each holds a list of Property objects and reads or writes
 * values by Key, by key id or by standard enum, where a missing key usually yields an empty string
 * and a console warning. Subclasses fill the list through appendProperties, which replaces entries
 * with the same key and keeps the list sorted by position. The same list drives validation
 * (testEntries, and testName against all nodes, edges and flows of the project), CSV output and
 * the comparison lines of toLines. Equality and hashing rest on the class and the id only.
 */
package fr.belsarel.wpnrcp.element;

import fr.belsarel.wpnbasic.util.CompareBuilder;
import fr.belsarel.wpnbasic.util.VRComparable;
import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.EStdV;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;
import fr.belsarel.wpnrcp.model.TypeValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public abstract class NetworkElement implements VRComparable, Helpable {
	protected Project project;
	protected String id;
	protected String lid;
	private boolean constraintDefect = false;
	protected String desc;
	protected boolean disable = false;

	public boolean isDisable() {
		return disable;
	}
	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	/**
	 * Kept sorted by Property position by appendProperties; getProperties hands out this same
	 * list, so changes made by callers affect the element.
	 */
	protected ArrayList<Property> properties = new ArrayList<Property>();
	
	/**
	 * Each new property replaces the first existing one whose Key text or key id equals its key
	 * id, so a subclass can override an inherited property; the list is then re-sorted by
	 * position, e.g. positions 3, 1, 2 end as 1, 2, 3. Breaking right after remove keeps the
	 * for-each loop from stepping on after the list has changed.
	 */
	protected void appendProperties(Property... prs) {
		for (Property pr : prs) {
			String key_id = pr.getKey_id();
			for (Property pr0 : properties) {
				if (pr0.getKey().toString().equals(key_id) || pr0.getKey_id().equals(key_id)) {
					properties.remove(pr0);
					break;
				}
			}
			
			properties.add(pr);
		}
		properties.sort(new Comparator<Property> () {
			@Override
			public int compare(Property o1, Property o2) {
				return o1.getPosition() - o2.getPosition();
			}}
		);
	}

	/**
	 * Marks only the first property matching by Key text or key id; no match does nothing.
	 */
	protected void setInternal(String key_id) {
		for (Property pr0 : properties) {
			if (pr0.getKey().toString().equals(key_id) || pr0.getKey_id().equals(key_id)) {
				pr0.setInternal();
				break;
			}
		}
	}

	/**
	 * Matches by Key equality, while the String overload below matches only the key id.
	 */
	public boolean hasKey(Key key) {
		for (Property pr : properties) {
			if (key.equals(pr.getKey()))
				return true;
		}
		return false;
	}

	public boolean hasKey(String key_id) {
		for (Property pr : properties) {
			if (key_id.equals(pr.getKey_id()))
				return true;
		}
		return false;
	}

	public TypeValue getType(Key key) {
		int i = getKeyIndex(key);
		if (i == -1)
			return null;
		return properties.get(i).getType();
	}

	/**
	 * An absent key yields a one-item array holding an empty string, so callers always get an
	 * array; otherwise the property's type lists the values for this element.
	 */
	public String[] getPosibleValues(Key key) {
		int i = getKeyIndex(key);
		if (i == -1)
			return new String[] {""};
		return properties.get(i).getType().getPossibleValues(this, key.toString());
	}

	/**
	 * Leaves id, lid, project and desc null, whereas the other constructor sets desc to an empty
	 * string.
	 */
	public NetworkElement() {
		
	}
	public NetworkElement(String id, String lid, Project project) {
		this.id = id;
		this.lid = lid;
		desc = "";
		this.project = project;
	}
	/**
	 * Subclasses choose which key holds the name; getName, setName, testName and getKey all go
	 * through it.
	 */
	public abstract Key getNameKey();
	
	public String getName() {
		return getValue(getNameKey());
	}
	
	public void setName(String name) {
		setValue(getNameKey(), name);
	}
	public String getId() { return id; }
	public String getLid() { return lid; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }

	public ArrayList<Key> getKeys() {
		ArrayList<Key> res = new ArrayList<Key>();
		for (Property p : properties) {
			res.add(p.getKey());
		}
		return res;
	}
	public ArrayList<Property> getProperties() {
		return properties;
	}

	/**
	 * Index in the position-sorted list, or -1; getType and getPosibleValues use it to pick the
	 * property.
	 */
	public int getKeyIndex(Key key) {
		int i = 0;
		for (Property p : properties) {
			if (p.getKey().equals(key))
				return i;
			i++;
		}
		return -1;
	}

	public Property getProperty(Key key) {
		for (Property p : properties) {
			if (key.equals(p.getKey()))
				return p;
		}
		return null;
	}

	public Property getProperty(String key_id) {
		for (Property p : properties) {
			if (key_id.equals(p.getKey_id()))
				return p;
		}
		return null;
	}

	/**
	 * An absent key is ignored silently, unlike the key-id overloads, which log a warning.
	 */
	public void setValue(Key key, String value) {
		Property p = getProperty(key);
		if (p != null)
			p.setValue(value);
	}

	public String getValue(Key key) {
		Property p = getProperty(key);
		if (p != null)
			return p.getValue();
		System.out.println("Log-Warning: Key not found(1): " + key);
		return "";
	}

	/**
	 * Goes through the key-id overload, which compares only the key id and logs a warning on a
	 * miss.
	 */
	public void setValue(EStdP key_id, EStdV value) {
		setValue(key_id.toString(), value.toString());
	}

	public String getValue(EStdP key_id) {
		return getValue(key_id.toString());
	}

	/**
	 * A missing key hands VRConvert an empty string after the warning from getValue.
	 */
	public int getValueAsInteger(Key key) {
		return VRConvert.atoi(getValue(key));
	}

	public long getValueAsLong(Key key) {
		return VRConvert.atol(getValue(key));
	}

	public double getValueAsDouble(Key key) {
		return VRConvert.atof(getValue(key));
	}

	/**
	 * Each property is tried first by key id and then by Key text in the same pass, so the
	 * earliest property matching either way wins; a miss logs and returns an empty string.
	 */
	public String getValue(String key_id) {
		for (Property pr : properties) {
			if (pr.getKey_id().equals(key_id))
				return pr.getValue();
			if (pr.getKey().toString().equals(key_id))
				return pr.getValue();
		}
		System.out.println("Log-Warning: Key not found(2): " + key_id);
		return "";
	}

	/**
	 * Same lookup as getValue(String), but a miss returns an empty string without logging.
	 */
	public String getValueNoCheck(String key_id) {
		for (Property pr : properties) {
			if (pr.getKey_id().equals(key_id))
				return pr.getValue();
			if (pr.getKey().toString().equals(key_id))
				return pr.getValue();
		}
		return "";
	}

	public void setValue(String key_id, String value) {
		setValue(key_id, value, true);
	}
	/**
	 * Matches only the key id, not the Key text as getValue(String) does; passing check false
	 * suppresses the warning on a miss.
	 */
	public void setValue(String key_id, String value, boolean check) {
		for (Property pr : properties) {
			if (pr.getKey_id().equals(key_id)) {
				pr.setValue(value);
				return;
			}
		}
		if (check)
			System.out.println("Log-Warning: Key not found(3): " + key_id);
	}

	/**
	 * A null property gives the marker "<null property>" rather than an empty string.
	 */
	public String getValue(Property p) {
		if (p != null)
			return p.getValue();
		return "<null property>";
	}

	/**
	 * An absent key falls back to the key's own default value.
	 */
	public String getValueNoCheck(Key key) {
		String def = key.getDefault();
		return getValueNoCheck(key, def);
	}
	
	public String getValueNoCheck(Key key, String def) {
		Property p = getProperty(key);
		if (p != null)
			return p.getValue();
		return def;
	}

	public ArrayList<String> getAllValues() {
		ArrayList<String> values = new ArrayList<String>();
		for (Property p : properties) {
			values.add(p.getValue());
		}
		return values;
	}
	public void setProject(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * Returns true as soon as one property reports not ok; the local variable shadows the disable
	 * field, which stays unchanged.
	 */
	protected boolean testEntries() {
		boolean disable = false;
		for (Property p : properties) {
			if (!p.isOk()) {
				disable = true;
				break;
			}
		}
		return disable;
	}
	
	/**
	 * Sets the name property's ok flag from unicityName, so a duplicate name makes testEntries
	 * return true.
	 */
	protected void testName() {
		Property p = getProperty(this.getNameKey());
		if (p != null)
			p.setOk(unicityName());
	}

	/**
	 * Checks this name against every node, edge and flow of the project except elements equal to
	 * this one (same class and id); with no project the list is empty and the result is true.
	 */
	private boolean unicityName() {
		NetworkElement current = this;
		ArrayList<NetworkElement> elements = new ArrayList<NetworkElement>();
		if (project != null) {
			elements.addAll(project.getNetwork().getNodes());
			elements.addAll(project.getNetwork().getEdges());
			elements.addAll(project.getNetwork().getFlows());
		}
		boolean retour = true;
		for (NetworkElement element : elements) {
			if (element.equals(current))
				continue;
			if (element.getName().equals(current.getName())) {
				retour = false;
			}
		}

		return retour;
	}
	
	/**
	 * Built from id alone to agree with equals, so two elements of one class with equal ids hash
	 * alike whatever their properties.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so elements of different subclasses never compare equal even
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		NetworkElement other = (NetworkElement) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public abstract String toCompactString();
	
	/**
	 * Key ids joined with ';' in list order, so the columns line up with toCSV of an element
	 * having the same properties.
	 */
	public String toCSVHeader() {
		StringBuilder sb = new StringBuilder();
		for (Property pr : getProperties()) {
			if (sb.length() != 0)
				sb.append(';');
			sb.append(pr.getKey_id());
		}
		return sb.toString();
	}

	public String toCSV() {
		StringBuilder sb = new StringBuilder();
		for (Property pr : getProperties()) {
			if (sb.length() != 0)
				sb.append(';');
			sb.append(pr.getValue());
		}
		return sb.toString();
	}
	/**
	 * The comparison key is the element's name.
	 */
	public String getKey() {
		return getName();
	}
	public boolean isConstraintDefect() {
		return constraintDefect;
	}
	public void setConstraintDefect(boolean constraintDefect) {
		this.constraintDefect = constraintDefect;
	}
	public boolean isNotComparable() {
		return false;
	}
	@Override
	public String getHelpString() {
		return null;
	}
	/**
	 * Only properties flagged for comparison produce lines: the transport-capacity one is first
	 * turned into its compact form, integer-typed values are parsed and pushed as a long, and the
	 * rest are pushed as text, each through CompareBuilder.pushIfNotEmpty with the property's
	 * name.
	 */
	public ArrayList<String> toLines() {
		ArrayList<String> res = new ArrayList<String>();
		for (Property pr : properties) {
			if (!pr.isUseInComparison())
				continue;
			if (pr.getKey_id().equals(EStdP.TRANS_CAPACITY.toString())) {
				CompareBuilder.pushIfNotEmpty(pr.getName(), TypeValue.capacityValue2Compact(getValue(pr.getKey())), res);
			}
			else if (pr.getIsIntegerType()) {
				long value = VRConvert.atofl(getValue(pr));
				CompareBuilder.pushIfNotEmpty(pr.getName(), value, res);
			}
			else
				CompareBuilder.pushIfNotEmpty(pr.getName(), getValue(pr), res);
		}
		return res;
	}

	public abstract String getNamePattern() ;
	public abstract String[] getImages();
	public abstract ElementType getType();
	public abstract String getToolTip();
	public String getExtraInformation() {
		return null;
	}
}
