/*
 * Builds a fixed catalogue of predefined properties once, when the class is first loaded. It then
 * serves them by id to Property's copying constructor. Creating each entry also fills Property's
 * shared id-to-type, unit and name tables. Lookups for unknown ids print a message to standard
 * error and return the UNDEF_PROPERTY entry instead of null.
 */
package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpnrcp.element.ElementType;

import java.util.ArrayList;
import java.util.TreeMap;

public class StandardProperties {
	private static  ArrayList<Property> stdProperties=new ArrayList<Property>();
	static private TreeMap<String,Property> mapProperties=new TreeMap<String,Property>();
	private static final String UNDEF_PROPERTY="UNDEF_PROPERTY";
	
	static {
		
		// The fallback entry is read-only, has position -1000 and value "Error !!!", so a failed
		// lookup stays visible.
		stdProperties.add(new Property(UNDEF_PROPERTY,ElementType.GRAPH,"Undefined key","This key is undefined",
				EUnit.NONE, TypeValue.createString(""), true, false, false,false,true,-1000,"Error !!!"));
		
	
		stdProperties.add(new Property("NODE_SERVICE_POLICY",ElementType.NODE,"Service Policy","The service policy applied by the vertex at MAC level",
				EUnit.NONE,TypeValue.createDiscrete("FIRST_IN_FIRST_OUT", new String[]{"FIRST_IN_FIRST_OUT","STATIC_PRIORITY"}),
				false,false,true,true,true,1, "FIRST_IN_FIRST_OUT"));


		
		
		// The map is filled only after all entries exist. If two entries had the same id, the
		// later one would replace the earlier.
		for (Property pr:stdProperties)  
			mapProperties.put(pr.getKey_id(), pr);		
	}
	
	/**
	 * Returns null only if the UNDEF_PROPERTY entry is missing from the map.
	 */
	static public Property getStdProperty(String key_id) {
		Property res=mapProperties.get(key_id);
		if (res==null) {
			System.err.println("Access to undefined standard property:"+key_id);
			return mapProperties.get(UNDEF_PROPERTY);
		}
		return res;
	}
}
