/*
 * Ties fixed file names and a suffix to enum constants; the lookup scans all constants for an
 * exact, case-sensitive match.
 */
package fr.belsarel.wpn.util;

public enum FileNames {
	GRAPH("graphTopology.xml"), 
	FLOWS("flows.xml"),
	POSITION_NODES("positionNodes.txt"),
	RESULTS("result"), 
	RESULTS_XML("result.xml"),
	REF_FAST_XML("__resREF_FAST.xml"),
	EXTENSION(".zip");

	private String name;
	private FileNames(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public static FileNames getFileNames(String name){
		for(FileNames fileNames: FileNames.values()){
			if(fileNames.getName().equals(name))
				return fileNames;
		}
		// No match, null included, returns null.
		System.err.println("FileName not found");
		return null;
	}
}
