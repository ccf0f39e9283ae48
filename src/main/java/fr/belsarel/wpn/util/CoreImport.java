package fr.belsarel.wpn.util;

import fr.belsarel.wpnrcp.element.Px;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.vr.VRFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;

public class CoreImport {

	private boolean graph = false;
	private boolean flows = false;
	private boolean position = false;
	private Project project;
	
	public Project getProject(){
		return project;
	}
	
	public boolean isGraph(){
		return graph;
	}
	
	public boolean isFlows(){
		return flows;
	}
	
	public boolean isPosition(){
		return position;
	}
	
	/**
	 * Rebuilds the project from an archive. Returns true only when both the graph and the flows
	 * were imported; otherwise the project is discarded.
	 */
	public boolean load(String zipFile, String outputFolder) {
		project = new Project();
		
		// The output folder is emptied first, so no files from an earlier archive get picked up.
		VRFile.removeDirectoryContents(outputFolder);
		Extract extract = new Extract(zipFile, outputFolder);

		ArrayList<File> files = extract.getAllFiles();

		project.getAnalysis().getResults(ERedundancyMode.MAIN).clear();
		project.getAnalysis().getResults(ERedundancyMode.BACKUP).clear();       

		graph = false;
		flows = false;
		position = false;

		ImportXML loader = new ImportXML(project);
		// The three passes enforce the order graph, then flows, then positions, whatever order the
		// archive lists its files in.
		for (File file : files) {
			// import WPNTopology (graph)
			if (file.getName().equals(FileNames.GRAPH.getName())) {
				// The project URL is the archive path with ".zip" removed, e.g. "data/net.zip"
				// becomes "data/net".
				if (loadXMLGraph(loader, file.getPath(), true, zipFile.replace(FileNames.EXTENSION.getName(), "")))
					graph = true;
			}
		}

		for (File file : files) {
			// import flows
			if (file.getName().equals(FileNames.FLOWS.getName())) {
				if (loadXMLFlow(loader, file.getPath(), true, true))
					flows = true;
			}
	
		}

		for (File file : files) {
			// set positions if given
			if (file.getName().equals(FileNames.POSITION_NODES.getName())) {
				try {
					// Positions are matched to nodes by id, so this needs the graph pass to have
					// run first.
					setPositionNodes(project, outputFolder);
					position = true;
				} catch (IOException | NumberFormatException e) {
					return false;
				}
			}
		}
		
		// Scaling is requested only when no position file gave explicit coordinates.
		project.setShouldBeScaled(!position);
		
		// Stored result files are deleted only after a complete import.
		if (isGraph() && isFlows()) {
			clearResultFiles(files, "resultsMain");
			clearResultFiles(files, "resultsBackup");
		}

		if(graph && flows){
			project.getNetwork().checkAfterLoad();
			return true;
		}
		// Cleared so that getProject returns null after a failed load.
		project = null;
		return false;
	}

	private boolean loadXMLGraph(ImportXML loader, String url, boolean open, String urlProject) {
		if(open){
			project.setUrl(urlProject);
		}
		
		try {
			if(!loader.extractNetwork(new File(url))){
				return false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		double maxX=0, maxY=0;
		for(TechNode node : project.getNetwork().getNodes()) {
			if(node.getPosX() > maxX) 
				maxX= node.getPosX();
			if(node.getPosY() > maxY) 
				maxY = node.getPosY();
		};

		// Fallback positions come from the graph's own coordinates, truncated to int: 12.7 becomes
		// 12.
		ArrayList<Point> positionNodes = project.getPositionNodes();
		positionNodes.clear();
		for (int i = 0; i < project.getNetwork().getNodes().size(); i++) {
			positionNodes.add(new Point((int) (project.getNetwork().getNodes().get(i).getPosX()), (int) (project
					.getNetwork().getNodes().get(i).getPosY())));
		}
		
		return true;

	}

	private boolean loadXMLFlow(ImportXML loader, String url, boolean overwrite, boolean open) {
		if (open) {
			if (overwrite) {
				project.getNetwork().getFlows().clear();
			}
			try {
				loader.importFlows(new File(url));
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	private void clearResultFiles(ArrayList<File> files, String resultFileName) {
		for (File file : files) {
			if (file.getName().equals(resultFileName + ".xml")) {
				file.delete();
			}
		}
	}

	private void setPositionNodes(Project project, String outputFolder) throws IOException {
		
		// set Px
		BufferedReader br2 = new BufferedReader(new FileReader(outputFolder + File.separator + "px.txt"));
		// Only the first line of px.txt is used.
		String linePx = br2.readLine();
		Px.setGenericInformation(linePx);		
		br2.close();

		try (BufferedReader br = new BufferedReader(new FileReader(outputFolder + File.separator
				+ FileNames.POSITION_NODES.getName()))) {

			ArrayList<Point> positionNodes = project.getPositionNodes();
			positionNodes.clear();
			// The file holds groups of three lines: node id, x, y. A group cut short makes parsing
			// fail.
			String lineId = br.readLine();
			String lineX = br.readLine();
			String lineY = br.readLine();


			while (lineId != null) {
				positionNodes.add(new Point((int) (Double.parseDouble(lineX)), (int) Double.parseDouble(lineY)));
				setNodePosition(project, lineId, (int) Double.parseDouble(lineX), (int) Double.parseDouble(lineY));

				lineId = br.readLine();
				lineX = br.readLine();
				lineY = br.readLine();

			}
		}
	}
  

	/**
	 * Only the first node with a matching id is moved. An unknown id changes nothing.
	 */
	private void setNodePosition(Project project, String id, int x, int y) {
		for(TechNode node : project.getNetwork().getNodes()) {
			if(node.getId().equals(id)){
				node.setPosX(x);
				node.setPosY(y);
				break;
			}
		}
	}	
}
