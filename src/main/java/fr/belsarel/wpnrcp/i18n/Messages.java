/*
 * Supplies the application's localized strings by letting Eclipse NLS fill the public static
 * String fields from a resource bundle when the class is first used. Labels for property keys are
 * found by reflection: the key name gets a "key" prefix and is matched to a field of that name. If
 * that field cannot be found or read, the plain key name is returned. The String overload first
 * asks Property for a name and uses the reflective lookup only when that returns null.
 */
package fr.belsarel.wpnrcp.i18n;

import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Property;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "fr.belsarel.wpnrcp.i18n.messages";

	public static String Gen_Plugin, Gen_ShortName, Gen_Name;
	public static String About_0, About_1, About_2, About_3;

	public static String keyTRANS_CAPACITY, keyTECHNOLOGY, keyNODE_FRAME_STRUCTURE, keyNODE_PORT_NUMBER, keyNODE_SW_TECH,
			keyNODE_IN_BUFFER, keyNODE_OUT_BUFFER, keyNODE_TRAMES_LIMIT, keyNODE_TECH_LATENCY, keyNODE_NAME,
			keyNODE_SERVICE_POLICY, keyNODE_SUB_VL_MULT, keyNODE_SUB_VL_MULT_POLICY, keyNODE_TRANS_CAP, keyNODE_ID,
			keyLOCAL_ID, keyNODE_DATA_PACKING, keyNODE_DATA_PACKING_STRATEGY, keyNODE_TAB_DYN, keyNODE_TYPE,
			keyNODE_IO_BUS_TYPE, keyNODE_QO_S_CLASS_NUMBER, keyNODE_REDUNDANCY, keyEDGE_TRANS_CAP, keyEDGE_DUPLEX_MODE,
			keyEDGE_ID, keyEDGE_TYPE, keyEDGE_NAME, keyEDGE_FROM, keyEDGE_USAGE_DIRECT, keyEDGE_USAGE_REVERSE, keyEDGE_TO,
			keyPORT_FROM, keyPORT_TO, keyEDGE_REDUNDANCY, keyFLOW_ID, keyFLOW_TYPE, keyFLOW_MULTICAST, keyFLOW_PERIOD,
			keyFLOW_NAME, keyFLOW_PERIODIC, keyFLOW_MAX_FRAME_SIZE, keyFLOW_PAY_LOAD_SIZE, keyFLOW_PAY_LOAD_SIZE_MIN,
			keyFLOW_PAY_LOAD_SIZE_MAX, keyFLOW_HEADER_SIZE, keyFLOW_SOURCE_JITTER, keyFLOW_JITTER_TOLERANCE,
			keyFLOW_DEADLINE, keyFLOW_PRIORITY, keyFLOW_VLID, keyFLOW_SUB_VLID, keyFLOW_REDUNDANCY, keyFLOW_RELATED;

	static {
		// NLS assigns each public static String field the bundle entry of the same name, so this
		// must run before any field is read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	private static String getKeyMessage_(String keyName) {
		try {
			// getField sees only public fields; for example "NODE_ID" reads keyNODE_ID.
			Field f = Messages.class.getField("key" + keyName);
			Object res = f.get(null);
			return res.toString();
		} catch (NoSuchFieldException e) {
			return keyName;
		} catch (SecurityException e) {
			return keyName;
		} catch (IllegalArgumentException e) {
			return keyName;
		} catch (IllegalAccessException e) {
			return keyName;
		}
	}

	public static String getKeyMessage(String key_id) {
		String keyName = Property.getName(key_id);
		// A name known to Property takes precedence over the bundle label.
		if (keyName != null)
			return keyName;
		return getKeyMessage_(key_id);
	}

	public static String getKeyMessage(Key key) {
		String keyName = key.name();
		return getKeyMessage_(keyName);
	}

}
