/*
 * Reads and writes a whole project as one XML file whose root "model" holds a "network" element
 * and a "flows" element. Loading hands the file to ImportXML twice, first for the network and
 * then, only if that worked, for the flows, and gathers its messages into the import log. Saving
 * builds a DOM tree from the network's properties, nodes, edges and flows and writes it indented.
 * prologImport is expected before a load, since the log otherwise keeps the messages of earlier
 * loads.
 */
package fr.belsarel.wpn.io.xml;

import fr.belsarel.wpn.io.services.IWPNInOut;
import fr.belsarel.wpn.techno.services.WPNTechnoRequestFactory;
import fr.belsarel.wpn.util.ImportXML;
import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.NetworkElement;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.Project;
import fr.belsarel.wpnrcp.model.Property;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loads and saves a whole model as one XML file: the network in the vocabulary
 * of graphTopology.xml and its flows in the vocabulary of flows.xml
 */
public class WPNInOut implements IWPNInOut {

	public static final String NAME = "XML";

	/**
	 * Messages of every load since the last prologImport; getImportLog joins them one per line,
	 * and an empty list gives an empty string.
	 */
	private ArrayList<String> errors = new ArrayList<String>();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Whole model (network and flows) in one XML file";
	}

	@Override
	public boolean isLoadSupported() {
		return true;
	}

	/**
	 * The same file is parsed for both passes, and flows are read only when the network pass
	 * returned true, since their sources and steps are looked up among the nodes it created. An
	 * exception ends both passes and is logged with its message, and the loader's own messages are
	 * added whatever the outcome.
	 */
	@Override
	public boolean load(Project prj, String modelPath) {
		ImportXML loader = new ImportXML(prj);
		File file = new File(modelPath);
		boolean res = false;
		try {
			res = loader.extractNetwork(file);
			if (res) {
				loader.importFlows(file);
			}
		} catch (Exception e) {
			errors.add("Can't read " + modelPath + ": " + e.getMessage());
			res = false;
		}
		errors.addAll(loader.getErrors());
		return res;
	}

	@Override
	public boolean isSaveSupported() {
		return true;
	}

	/**
	 * Nodes are written before edges, and the network before the flows, because ImportXML resolves
	 * edge ends and flow sources by id among the elements it has already created. Any exception
	 * goes to the error stream, not to the import log, and false is returned.
	 */
	@Override
	public boolean save(Project prj, String modelPath) {
		try {
			// the JDK implementations: a lookup through the context class loader may
			// find them in another class loader than the one of this bundle
			Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
			Element model = doc.createElement("model");
			doc.appendChild(model);
			// network: its properties, nodes and edges
			Element network = doc.createElement("network");
			model.appendChild(network);
			writeProperties(network, prj.getNetwork());
			for (TechNode node : prj.getNetwork().getNodes()) {
				// The tag, switch or station, is what ImportXML uses to choose between
				// createSwitch and createStation when reading back.
				Element xml = createElement(network, node.isSwitch() ? ElementType.SWITCH : ElementType.STATION, node);
				xml.setAttribute("x", String.valueOf(node.getPosX()));
				xml.setAttribute("y", String.valueOf(node.getPosY()));
			}
			for (TechEdge edge : prj.getNetwork().getEdges()) {
				Element xml = createElement(network, ElementType.EDGE, edge);
				xml.setAttribute("source", edge.getSource().getId());
				xml.setAttribute("target", edge.getTarget().getId());
				xml.setAttribute("portSource", edge.getPortSource());
				xml.setAttribute("portTarget", edge.getPortTarget());
			}
			// flows: properties and targets with their paths
			Element flows = doc.createElement("flows");
			model.appendChild(flows);
			for (TechFlow flow : prj.getNetwork().getFlows()) {
				Element xml = createElement(flows, ElementType.FLOW, flow);
				xml.setAttribute("source", flow.getSource().getId());
				for (NetworkTarget target : flow.getNetworkTargets()) {
					Element xmlTarget = doc.createElement("target");
					xmlTarget.setAttribute("mode", target.getRedMode().toString());
					xmlTarget.setAttribute("pending", String.valueOf(target.isPending()));
					// getPorts needs at least as many entries as getNodes, since both are read at
					// index i; ImportXML rebuilds both lists from these steps in the same order.
					for (int i = 0; i < target.getNodes().size(); i++) {
						Element step = doc.createElement("step");
						step.setAttribute("node", target.getNodes().get(i).getId());
						step.setAttribute("port", String.valueOf(target.getPorts().get(i)));
						xmlTarget.appendChild(step);
					}
					xml.appendChild(xmlTarget);
				}
			}
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(modelPath)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds to parent the element of an object: ids, class and properties
	 */
	private static Element createElement(Element parent, ElementType type, NetworkElement elt) {
		// The class attribute holds the simple class name, which ImportXML passes back to the
		// technology factory as the type to create.
		Element xml = parent.getOwnerDocument().createElement(type.getType());
		xml.setAttribute("id", elt.getId());
		xml.setAttribute("lid", elt.getLid());
		xml.setAttribute("class", elt.getClass().getSimpleName());
		writeProperties(xml, elt);
		parent.appendChild(xml);
		return xml;
	}

	/**
	 * Writes one property element per property, with its key and value; the network goes through
	 * here too, so its properties come before its nodes.
	 */
	private static void writeProperties(Element xml, NetworkElement elt) {
		for (Property property : elt.getProperties()) {
			Element xmlProperty = xml.getOwnerDocument().createElement("property");
			xmlProperty.setAttribute("key", property.getKey_id());
			xmlProperty.setAttribute("value", property.getValue());
			xml.appendChild(xmlProperty);
		}
	}

	@Override
	public String getPattern() {
		return "*.xml";
	}

	@Override
	public String[] getSupportedTechnologies() {
		return WPNTechnoRequestFactory.getInstance().getTechnologies().toArray(new String[0]);
	}

	@Override
	public void prologImport() {
		errors.clear();
	}

	@Override
	public boolean reorganizeAfterImport() {
		return false;
	}

	@Override
	public boolean calculAfterImport() {
		return true;
	}

	@Override
	public String getImportLog() {
		return String.join("\n", errors);
	}
}
