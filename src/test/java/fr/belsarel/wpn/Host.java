package fr.belsarel.wpn;

import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpn.util.Main;
import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNetwork;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;

/**
 * Boots the host once for all tests, as the start does, and builds networks
 * through the AFDX technology
 */
public class Host {

	private static boolean booted = false;

	/**
	 * Synchronized and run once per JVM. The framework booted here is never stopped.
	 */
	public static synchronized void boot() throws Exception {
		if (!booted) {
			Main.boot();
			booted = true;
		}
	}

	public static Project newProject() throws Exception {
		boot();
		Project prj = new Project();
		// Each project is set up for AFDX before any element is added.
		WPNTechnoRequestFactory.getInstance().postCreateProject("AFDX", prj);
		return prj;
	}

	private static String gid(Project prj, ElementType type) {
		// A fresh id for each element created.
		return prj.getNetwork().getUniqueId(type).getGid();
	}

	/** End system "EndSystem lid" added to the network */
	public static TechNode station(Project prj, int lid) {
		TechNode es = WPNTechnoRequestFactory.getInstance().createStation("AFDX", gid(prj, ElementType.STATION),
				String.valueOf(lid), 0, 0, "100Mbps", prj);
		prj.getNetwork().addNode(es);
		return es;
	}

	/** Switch "Switch lid" at (x, y) added to the network */
	public static TechNode sw(Project prj, int lid, double x, double y) {
		TechNode sw = WPNTechnoRequestFactory.getInstance().createSwitch("AFDX", gid(prj, ElementType.SWITCH),
				String.valueOf(lid), x, y, "100Mbps", prj);
		prj.getNetwork().addNode(sw);
		return sw;
	}

	/** Edge between a and b on their first free ports */
	public static TechEdge link(Project prj, TechNode a, TechNode b) {
		return prj.getNetwork().createEdge(a, b);
	}

	/** End system "EndSystem lid" linked to sw */
	public static TechNode station(Project prj, int lid, TechNode sw) {
		TechNode es = station(prj, lid);
		// The edge is drawn from the switch to the station.
		link(prj, sw, es);
		return es;
	}

	public static TechFlow flow(Project prj, int lid, TechNode source) {
		TechFlow flow = WPNTechnoRequestFactory.getInstance().createFlow("AFDX", gid(prj, ElementType.FLOW),
				String.valueOf(lid), source, prj);
		prj.getNetwork().addFlow(flow);
		return flow;
	}

	/** Main target along path (the nodes after the source), each with its port on the edge entering it */
	public static NetworkTarget route(TechFlow flow, TechNode... path) {
		TechNetwork net = flow.getProject().getNetwork();
		ArrayList<TechNode> nodes = new ArrayList<TechNode>();
		ArrayList<Integer> ports = new ArrayList<Integer>();
		TechNode prev = flow.getSource();
		for (TechNode node : path) {
			nodes.add(node);
			// The port is taken on the edge from the previous node into this one, starting from
			// the flow's source.
			ports.add(net.getPortTo(prev, node));
			prev = node;
		}
		return flow.createTarget(nodes, ports, ERedundancyMode.MAIN);
	}

	/**
	 * Mesh of rows x cols switches, "Switch (r*cols+c+1)" at (100*(c+1), 100*(r+1)),
	 * linked to their right and lower neighbours
	 */
	public static TechNode[][] mesh(Project prj, int rows, int cols) {
		TechNode[][] m = new TechNode[rows][cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// In a 2x3 mesh, row 1, col 2 gives "Switch 6" at (300, 200).
				m[r][c] = sw(prj, r * cols + c + 1, 100 * (c + 1), 100 * (r + 1));
				// Linking only to the left and upper neighbours links each pair once:
				// rows*(cols-1) + (rows-1)*cols edges, 7 for 2x3.
				if (c > 0) {
					link(prj, m[r][c - 1], m[r][c]);
				}
				if (r > 0) {
					link(prj, m[r - 1][c], m[r][c]);
				}
			}
		}
		return m;
	}
}
