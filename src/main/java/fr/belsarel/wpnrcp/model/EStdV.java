/*
 * Enumerates four constants that carry no fields or behaviour.
 */
package fr.belsarel.wpnrcp.model;

public enum EStdV {

	FROM_MESH,
	FROM_MESH_ONLY,     
	FREE,    
	NONE                
}
