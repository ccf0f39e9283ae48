/*
 * Fills a project from XML: extractNetwork reads the network properties, then creates nodes and
 * edges through the technology factory, and importFlows creates the flows with their targets.
 * Elements refer to each other by id, looked up among those already added, so nodes must come
 * before the edges joining them and the network before the flows. Problems that do not stop
 * reading are kept as messages, while parse failures and bad numbers throw to the caller.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.NetworkElement;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNetwork;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.ERedundancyMode;
import fr.belsarel.wpnrcp.model.EStdP;
import fr.belsarel.wpnrcp.model.Ids;
import fr.belsarel.wpnrcp.model.PrioUtil;
import fr.belsarel.wpnrcp.model.Project;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a network (graphTopology.xml) and its flows (flows.xml) into a project.
 * Elements are created by the technology of the network.
 */
public class ImportXML {

	private Project project;
	private ArrayList<String> errors = new ArrayList<String>();

	public ImportXML(Project project) {
		this.project = project;
	}

	/**
	 * @return what could not be read
	 */
	public ArrayList<String> getErrors() {
		return errors;
	}

	private static Element parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no document type: no entity read from another file
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(file).getDocumentElement();
	}

	/**
	 * Returns only direct child elements, in document order; text and comment nodes are skipped,
	 * and a null tag accepts any element name.
	 */
	private static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> res = new ArrayList<Element>();
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node instanceof Element && (tag == null || node.getNodeName().equals(tag))) {
				res.add((Element) node);
			}
		}
		return res;
	}

	/**
	 * An unknown key is reported, but its value is still passed to setValue.
	 */
	private void readProperties(Element xml, NetworkElement elt) {
		for (Element property : children(xml, "property")) {
			String key_id = Ids.replaceTransCap(property.getAttribute("key"));
			if (elt.getProperty(key_id) == null) {
				errors.add(String.format("%s: unknown property %s", elt.getName(), key_id));
			}
			elt.setValue(key_id, property.getAttribute("value"), false);
		}
	}

	/**
	 * Null, with a message, both when no element has the id and when the element with it is not a
	 * node, such as an edge.
	 */
	private TechNode getNode(String id) {
		NetworkElement node = project.getNetwork().getElementFromId(id);
		if (node instanceof TechNode) {
			return (TechNode) node;
		}
		errors.add("Node not found: " + id);
		return null;
	}

	/**
	 * The capacity is looked up separately because it is passed to the factory at creation, before
	 * readProperties runs; without it an empty string is passed.
	 */
	private static String getCapacity(Element xml) {
		for (Element property : children(xml, "property")) {
			if (Ids.replaceTransCap(property.getAttribute("key")).equals(EStdP.TRANS_CAPACITY.toString())) {
				return property.getAttribute("value");
			}
		}
		return "";
	}

	/**
	 * Reads the network: its properties (technology included), nodes and edges
	 */
	public boolean extractNetwork(File file) throws Exception {
		Element root = parse(file);
		// The root is either the network element itself or a model element, as WPNInOut writes,
		// whose first network child is taken; without one, get(0) throws.
		Element xmlNetwork = root.getNodeName().equals("network") ? root : children(root, "network").get(0);
		TechNetwork network = project.getNetwork();
		// Network properties come first because they carry the technology the factory needs; an
		// unknown technology stops the read before any node is created.
		readProperties(xmlNetwork, network);
		String techno = project.getTechnology();
		if (!WPNTechnoRequestFactory.getInstance().getTechnologies().contains(techno)) {
			errors.add("Technology not found: " + techno);
			return false;
		}
		new PrioUtil(project);
		WPNTechnoRequestFactory factory = WPNTechnoRequestFactory.getInstance();
		// Every direct child is visited in document order; property children and unknown tags
		// reach the last branch and are skipped.
		for (Element xml : children(xmlNetwork, null)) {
			String tag = xml.getNodeName();
			String id = xml.getAttribute("id");
			String lid = xml.getAttribute("lid");
			String type = xml.getAttribute("class");
			NetworkElement elt = null;
			if (tag.equals(ElementType.STATION.getType()) || tag.equals(ElementType.SWITCH.getType())) {
				// A missing or non-numeric x or y throws NumberFormatException and ends the whole
				// read.
				double x = Double.parseDouble(xml.getAttribute("x"));
				double y = Double.parseDouble(xml.getAttribute("y"));
				TechNode node = tag.equals(ElementType.STATION.getType())
						? factory.createStation(type, techno, id, lid, x, y, getCapacity(xml), project)
						: factory.createSwitch(type, techno, id, lid, x, y, getCapacity(xml), project);
				if (node != null) {
					network.addNode(node);
				}
				elt = node;
			} else if (tag.equals(ElementType.EDGE.getType())) {
				// Both ends must be nodes created earlier in the file; otherwise the edge is
				// skipped after getNode logs the missing ids.
				TechNode source = getNode(xml.getAttribute("source"));
				TechNode target = getNode(xml.getAttribute("target"));
				if (source == null || target == null) {
					continue;
				}
				TechEdge edge = factory.createEdge(type, techno, id, lid, source, target,
						xml.getAttribute("portSource"), xml.getAttribute("portTarget"), getCapacity(xml), project);
				if (edge != null) {
					network.addEdge(edge);
				}
				elt = edge;
			} else {
				continue;
			}
			if (elt == null) {
				errors.add(String.format("%s %s can't be created: %s", tag, id, type));
			} else {
				readProperties(xml, elt);
			}
		}
		return true;
	}

	/**
	 * Reads the flows: properties and targets (redundancy mode, pending flag,
	 * path of nodes with their ports)
	 */
	public void importFlows(File file) throws Exception {
		Element root = parse(file);
		// Flow elements are found at any depth below the root, in document order.
		NodeList list = root.getElementsByTagName(ElementType.FLOW.getType());
		for (int i = 0; i < list.getLength(); i++) {
			Element xml = (Element) list.item(i);
			TechNode source = getNode(xml.getAttribute("source"));
			if (source == null) {
				continue;
			}
			TechFlow flow = WPNTechnoRequestFactory.getInstance().createFlow(xml.getAttribute("class"), project.getTechnology(),
					xml.getAttribute("id"), xml.getAttribute("lid"), source, project);
			if (flow == null) {
				errors.add("Flow can't be created: " + xml.getAttribute("id"));
				continue;
			}
			readProperties(xml, flow);
			for (Element xmlTarget : children(xml, "target")) {
				ArrayList<TechNode> nodes = new ArrayList<TechNode>();
				ArrayList<Integer> ports = new ArrayList<Integer>();
				for (Element step : children(xmlTarget, "step")) {
					// A step with an unknown node still adds null to the list after getNode logs
					// it, and a non-numeric port throws.
					nodes.add(getNode(step.getAttribute("node")));
					ports.add(Integer.valueOf(step.getAttribute("port")));
				}
				NetworkTarget target = flow.createTarget(nodes, ports, ERedundancyMode.fromString(xmlTarget.getAttribute("mode")));
				// The pending flag is applied only when createTarget returns a target.
				if (target != null) {
					target.setPending(Boolean.parseBoolean(xmlTarget.getAttribute("pending")));
				}
			}
			// The flow joins the network only after its properties and targets are read.
			project.getNetwork().addFlow(flow);
		}
	}
}
