/*
 * Boots an OSGi framework through Atomos, runs one analysis of a project archive with a chosen
 * engine, and prints either its summary or the engine's errors. main checks the archive path
 * before booting, so a bad path exits with status 1 and nothing is started. boot runs before the
 * analysis and the calculation factory are used. The framework is stopped in a finally block, and
 * the process then exits with 0 on success and 1 on failure.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpn.calcul.services.CalculOption;
import fr.belsarel.wpn.calcul.services.WPNCalculRequestFactory;
import fr.belsarel.wpnbasic.util.WPNSpaces;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.vr.VRFile;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.launch.Framework;

/**
 * The start: boots the host, opens a project archive, runs an engine and
 * prints the summary of the analysis.
 * Arguments: archive [engine [option code]]
 */
public class Main {

	/**
	 * Boots Equinox through Atomos: every bundle of the class path, the core
	 * included, is installed and started
	 */
	public static Framework boot() throws Exception {
		HashMap<String, String> config = new HashMap<String, String>();
		// A new temporary folder holds the bundle cache on each run, and onFirstInit clears it
		// when the framework is first initialised.
		config.put("org.osgi.framework.storage", Files.createTempDirectory("wopanets-osgi").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		// The instance area is the workspace folder under the home folder, which WPNSpaces creates
		// if it is missing.
		config.put("osgi.instance.area", WPNSpaces.getINSTANCE().getWorkspacePath());
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		return framework;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !VRFile.exists(args[0])) {
			System.err.println("Project archive not found: " + (args.length == 0 ? "(none given)" : args[0]));
			System.exit(1);
		}
		Framework framework = boot();
		boolean ok;
		try {
			String engine = args.length > 1 ? args[1] : "Native";
			Analysis analysis = new Analysis(args[0]);
			List<CalculOption> options = WPNCalculRequestFactory.getInstance().getAvailableOptions(engine);
			// The third argument is parsed as an integer. Without it, the code of the engine's
			// first option is used, or 0 when the engine gives no option list.
			int code = args.length > 2 ? Integer.parseInt(args[2]) : (options == null ? 0 : options.get(0).getCode());
			ok = analysis.launchSimpleMainAnalysis(engine, code);
			if (ok) {
				System.out.printf("Average delay: %.2f%n", analysis.getAvgDelay());
				System.out.printf("Median delay: %.2f%n", analysis.getMedDelay());
				System.out.printf("Average backlog: %d%n", analysis.getAvgBacklog());
				System.out.printf("Median backlog: %d%n", analysis.getMedBacklog());
				System.out.printf("Min delay margin: %.2f%n", analysis.getMinMarginDelay());
				System.out.printf("Min backlog margin: %.2f%n", analysis.getMinMarginBacklog());
				for (TechNode sw : analysis.getProblematicSwitches()) {
					System.out.println("Problematic switch: " + sw.getName());
				}
				for (TechFlow flow : analysis.getProblematicFlows()) {
					System.out.println("Problematic flow: " + flow.getName());
				}
			} else {
				System.out.println("Analysis failed: " + WPNCalculRequestFactory.getInstance().getCalculusErrors(engine));
			}
		} finally {
			// Stopping in finally also runs when the analysis throws. waitForStop(0) waits with no
			// timeout, so the exit below is only reached after the shutdown ends.
			framework.stop();
			framework.waitForStop(0);
		}
		System.exit(ok ? 0 : 1);
	}
}
