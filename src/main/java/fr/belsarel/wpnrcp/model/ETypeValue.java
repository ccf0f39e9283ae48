/*
 * Lists value-type tags for properties, with no behaviour attached.
 */
package fr.belsarel.wpnrcp.model;

public enum ETypeValue {

	STRING,          
	INTEGER,           
	LONG,           
	DOUBLE,

	BOOLEAN,


	COLOR,            
	DISCRET,  
	
	DISCRET_TO_BOOLEAN,
	DISCRET_TO_INTEGER
	
}
