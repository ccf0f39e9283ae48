/*
 * Holds one named setting of a network element as a string value plus flags that say whether it is
 * read-only, internal, or used in comparison, optimization or refactoring. A property is either
 * tied to a built-in Key, or uses Key.CUSTOM and carries its own id, name, description, unit and
 * type in the key_* fields. Each accessor checks for CUSTOM to decide which source to read. Every
 * constructor also records the key's type and unit in static maps that all instances share, so
 * they can later be looked up by id string alone.
 */
package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.NetworkElement;
import fr.belsarel.wpnrcp.i18n.Messages;

import java.util.TreeMap;

public class Property {

	/**
	 * When this is Key.CUSTOM, the key_* fields stand in for what the key itself would otherwise
	 * provide.
	 */
	private Key key;
	private String value;
	private boolean ok;


	private boolean readOnly=false;
	private boolean internal=false;
	
	private boolean useInComparison=false;
	
	private boolean useInOptimization=false;
	private boolean useInRefactor=true;
	private int position=0; 
	private String key_id;
	private ElementType key_elementType;
	private String key_name=null;
	private String key_desc=null;
	private EUnit key_unit=null;
	private TypeValue key_type=null;
	
	/**
	 * Static tables keyed by id string and written by constructors. A later property with the same
	 * id overwrites the earlier entry, and clearAssocKey2Type empties all three tables.
	 */
	private static TreeMap<String,TypeValue> key2type=new TreeMap<String,TypeValue>();
	private static TreeMap<String,EUnit> key2unit=new TreeMap<String,EUnit>();
	private static TreeMap<String,String> key2name=new TreeMap<String,String>();
	
	static public void clearAssocKey2Type() {
		key2type.clear();
		key2unit.clear();
		key2name.clear();
	}
	static public TypeValue getType(String key_id) {
		return key2type.get(key_id);
	}
	static public EUnit getUnit(String key_id) {
		return key2unit.get(key_id);
	}
	static public String getName(String key_id) {
		return key2name.get(key_id);
	}
	public Key getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	
	/**
	 * Custom keys return their own id. Other keys return key.toString(), which is not always the
	 * same as getId(), since that one uses key.getId().
	 */
	public String getKey_id() {
		if (key==Key.CUSTOM)
			return key_id;
		return key.toString();
	}

	public ElementType getKey_elementType() {
		return key_elementType;
	}
	/**
	 * Gives position and id, for example "1:NODE_SERVICE_POLICY".
	 */
	public String toString() {
		return getPosition()+":"+getKey_id();
	}
	
	//define the Property from standard library
	public Property(String stdKeyName){
		// An unknown name falls back to the UNDEF_PROPERTY entry, so the copy then carries that id
		// and the value "Error !!!".
		Property std=StandardProperties.getStdProperty(stdKeyName);
		key=Key.CUSTOM;
		this.value=std.value;
		this.readOnly=std.readOnly;
		this.internal=std.internal;
		
		this.useInComparison=std.useInComparison;
		
		this.useInOptimization=std.useInOptimization;
		this.useInRefactor=std.useInRefactor;
		this.position=std.position; 
		this.key_id=std.key_id;
		this.key_name=std.key_name;
		this.key_elementType=std.key_elementType;
		this.key_desc=std.key_desc;
		this.key_unit=std.key_unit;
		this.key_type=std.key_type;
		
		// Unlike the Key-based constructors, the custom ones also register the name, so
		// getName(String) finds it.
		key2type.put(this.key_id,this.key_type);
		key2unit.put(this.key_id,this.key_unit);
		key2name.put(this.key_id,this.key_name);
		
		setOk(true);
	}
	

	public Property(String key_id, ElementType key_elementType, String key_name, String key_desc,
			EUnit key_unit, TypeValue key_type, boolean readOnly, boolean internal,
			boolean useInComparison, boolean useInOptimization, boolean useInRefactor, 
			int position, String value) {
		// Delegates to set the flags, value and position, then fills in the custom key fields that
		// the delegate leaves empty.
		this(Key.CUSTOM,readOnly,internal,useInComparison,useInOptimization,useInRefactor,position,value);
		this.key_id=key_id;
		this.key_name=key_name;
		this.key_elementType=key_elementType;
		this.key_desc=key_desc;
		this.key_unit=key_unit;
		this.key_type=key_type;
		
		key2type.put(this.key_id,this.key_type);
		key2unit.put(this.key_id,this.key_unit);
		key2name.put(this.key_id,this.key_name);

	}

	/**
	 * readOnly and internal keep their false defaults, and position stays 0.
	 */
	public Property(Key key,boolean useInComparison,boolean useInOptimization,boolean useInRefactor,String value) { 
		this.key=key;
		this.value=value;
		
		this.useInComparison=useInComparison;
		this.useInOptimization=useInOptimization;
		this.useInRefactor=useInRefactor;
		
		setOk(true);
		
		// The name is never registered for built-in keys, so getName(String) returns null for them
		// unless a custom property shares the id.
		key2type.put(key.toString(), key.getType());
		key2unit.put(key.toString(), key.getUnit());
	}

	public Property(Key key, boolean readOnly, boolean internal,
			boolean useInOptimization, boolean useInRefactor,String value) {
		super();
		this.key = key;
		this.value = value;
		
		setOk(true);
		
		this.readOnly=readOnly;
		this.internal=internal;
		
		// This overload has no comparison or position arguments, so it fixes them at false and 0.
		this.useInComparison=false;
		this.useInOptimization=useInOptimization;
		this.useInRefactor=useInRefactor;
		this.position=0;
		
		key2type.put(key.toString(), key.getType());
		key2unit.put(key.toString(), key.getUnit());
		
	}
	public Property(Key key, boolean readOnly, boolean internal,
			boolean useInComparison, boolean useInOptimization, boolean useInRefactor, 
			int position,String value) {
		super();
		this.key = key;
		this.value = value;
		
		setOk(true);
		
		this.readOnly=readOnly;
		this.internal=internal;
		this.useInComparison=useInComparison;
		this.useInOptimization=useInOptimization;
		this.useInRefactor=useInRefactor;
		this.position=position;
		
		key2type.put(key.toString(), key.getType());
		key2unit.put(key.toString(), key.getUnit());
		
	}

	public boolean isUseInRefactor() {
		return useInRefactor;
	}
	
	
	
	public boolean isUseInComparison() {
		return useInComparison;
	}

	public boolean isUseInOptimization() {
		return useInOptimization;
	}

	public int getPosition() {
		return position;
	}

	public boolean isInternal() {
		return internal;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getId() {
		if (key==Key.CUSTOM)
			return key_id;
		return key.getId();
	}
	public TypeValue getType() {
		if (key==Key.CUSTOM)
			return key_type;
		return key.getType();
	}
	public EUnit getUnit() {
		if (key==Key.CUSTOM)
			return key_unit;
		return key.getUnit();
	}
	public String getName() {
		if (key==Key.CUSTOM)
			return key_name;
		// Built-in key names come from the localized message bundle rather than from a stored
		// field.
		return Messages.getKeyMessage(key);
	}
	public String getDescription() {
		if (key==Key.CUSTOM)
			return key_desc;
		return key.getDesc();
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * Turns the string value into a numeric choice index. Boolean types give 0 for "false" and 1
	 * for anything else. Discrete types give the value's position among the possible values, for
	 * example "STATIC_PRIORITY" in {"FIRST_IN_FIRST_OUT","STATIC_PRIORITY"} gives 1. All other
	 * types give 0.
	 */
	public int getIndex(NetworkElement networkElement) {
		// Unlike getIsIntegerType, there is no null check here, so the type must be set.
		TypeValue type=getType();
		ETypeValue tt=type.getType();
		switch(tt){
			default: return 0;
			case BOOLEAN:
				// value must be non-null here, because it is the receiver of equals.
				if (value.equals("false")) return 0; else return 1;
			case DISCRET: case DISCRET_TO_BOOLEAN: case DISCRET_TO_INTEGER:
				// The lookup id is key.toString(), and the element is passed along so the type can
				// tailor its list.
				String []vals=type.getPossibleValues(networkElement,key.toString());
				for (int i=0;i<vals.length;i++){
					String v=vals[i];
					if (v.equals(value)) return i;
				}
				// A value that is not in the list maps to index 0, so it looks the same as the
				// first choice.
				return 0;
		
		}
		
		
	}

	public boolean getIsIntegerType() {
		TypeValue type=getType();
		if (type==null) return false;
		return type.isInteger();
	}

	/**
	 * Marking a property internal also makes it read-only.
	 */
	public void setInternal() {
		this.internal=true;
		this.readOnly=true;
	
	}
	
}
