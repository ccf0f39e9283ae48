/*
 * Checks the text lines elements give through toLines. A switch lists its compared properties with
 * values formatted and rounded. A flow's last line names which shortest route it takes through a
 * diamond of four switches, with two equal paths from sw1 to sw4.
 */
package fr.belsarel.wpnrcp.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.model.Key;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ToLinesTest {

	@Test
	void nodeLinesGiveComparedPropertiesWithTheirOwnValues() throws Exception {
		Project prj = Host.newProject();
		TechNode sw = Host.sw(prj, 1, 0, 0);
		sw.setValue(Key.TRANS_CAPACITY, "1000000000");
		sw.setValue(Key.NODE_OUT_BUFFER, "4096.6");
		sw.setValue("NODE_TECH_LATENCY", "16");
		// 1000000000 is shown as 1Gbps, and the buffer 4096.6 is rounded to 4097.
		assertEquals(List.of("Number of ports: 24", "Transmission capacity: 1Gbps", "Output buffer: 4097",
				"Service Policy: FIRST_IN_FIRST_OUT", "Technological latency: 16"), sw.toLines());
	}

	/**
	 * Returns the flow's last line only when it is a route line, else null.
	 */
	private static String route(TechFlow flow) {
		ArrayList<String> lines = flow.toLines();
		String last = lines.get(lines.size() - 1);
		return last.startsWith("Route: ") ? last : null;
	}

	/** ES1 - SW1, SW1 - SW2, SW1 - SW3, SW2 - SW4, SW3 - SW4, SW4 - ES2 and ES3 */
	@Test
	void flowLinesNameTheShortestRouteTaken() throws Exception {
		Project prj = Host.newProject();
		TechNode[] sw = new TechNode[5];
		for (int i = 1; i <= 4; i++) {
			sw[i] = Host.sw(prj, i, 0, 0);
		}
		TechNode es1 = Host.station(prj, 1, sw[1]);
		Host.link(prj, sw[1], sw[2]);
		Host.link(prj, sw[1], sw[3]);
		Host.link(prj, sw[2], sw[4]);
		Host.link(prj, sw[3], sw[4]);
		TechNode es2 = Host.station(prj, 2, sw[4]);
		TechNode es3 = Host.station(prj, 3, sw[4]);

		TechFlow viaSw2 = Host.flow(prj, 1, es1);
		Host.route(viaSw2, sw[1], sw[2], sw[4], es2);
		TechFlow viaSw3 = Host.flow(prj, 2, es1);
		Host.route(viaSw3, sw[1], sw[3], sw[4], es2);
		// The two shortest paths from es1 to es2 go via sw2 or sw3 and are numbered 0 and 1.
		assertEquals("Route: 0", route(viaSw2));
		assertEquals("Route: 1", route(viaSw3));
		// one digit per target, in base the number of its shortest paths
		Host.route(viaSw2, sw[1], sw[3], sw[4], es3);
		assertEquals("Route: 2", route(viaSw2));
		// a path that is not a shortest one
		TechFlow loop = Host.flow(prj, 3, es1);
		// The path revisits sw4, so it matches no shortest path and gives -1.
		Host.route(loop, sw[1], sw[2], sw[4], sw[3], sw[4], es2);
		assertEquals("Route: -1", route(loop));

		for (int i = 5; i <= 10; i++) {
			Host.sw(prj, i, 0, 0);
		}
		// After six more switches are added, viaSw3's lines no longer end with a route line.
		assertNull(route(viaSw3));
	}
}
