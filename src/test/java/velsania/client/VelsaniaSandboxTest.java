/*
 * Runs VelsaniaSandbox as a child java process in a temporary working folder, then checks its
 * merged output and the report file it writes. One test plays a 15-round game on a folder holding
 * FlightProbe, IdleProbe, NotAnAgent and a class that declares a package, and it matches the
 * probes' printed lines. The other test checks the messages printed for bad arguments and checks
 * that no report is written then. runSandbox builds the command line, reads all the output and
 * requires exit code 0.
 */
package velsania.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the sandbox as its users start it: a separate java process in a working folder of its
 * own, on a folder of agent classes.
 */
public class VelsaniaSandboxTest {

	private static final String USAGE = "usage: java -jar \"velsania.jar\" <directory of agent classes> [Rounds]";

	@Rule
	public TemporaryFolder work = new TemporaryFolder();

	@Test
	public void playsAGameWithTheAgentsInTheFolder() throws Exception {
		File agents = work.newFolder("agents");
		for (String name : new String[] {"FlightProbe", "IdleProbe", "NotAnAgent"}) {
			// The agent classes are found as .class resources at the classpath root and copied
			// flat into the folder the sandbox scans.
			Files.copy(new File(getClass().getResource("/" + name + ".class").toURI()).toPath(),
					new File(agents, name + ".class").toPath());
		}
		// A class that declares a package is skipped, not the end of the game.
		Files.copy(new File(getClass().getResource("VelsaniaSandboxTest.class").toURI()).toPath(),
				new File(agents, "VelsaniaSandboxTest.class").toPath());

		// 15 is the lowest round count the sandbox accepts, as the argument test shows.
		String out = runSandbox(agents.getPath(), "15");

		assertTrue(out, out.contains("NotAnAgent is not a compatible velsania object"));
		assertTrue(out, out.contains("Cannot load class 'VelsaniaSandboxTest.class'"));
		assertTrue(out, out.contains("negative buy refused 10"));
		assertTrue(out, out.contains("unknown market refused 9"));
		assertTrue(out, out.contains("cancelled true, left null"));
		assertTrue(out, out.contains("market Travel Agency: Submit and Cancel, sealed false, buy only true, goods flight to melbourne"));
		assertTrue(out, out.contains("market Hotel 0: Submit and Cancel, sealed true, buy only true, goods room"));
		assertTrue(out, out.contains("market Ticket Exchange: Submit and Cancel, sealed false, buy only false, goods ticket_"));
		assertTrue(out, out.contains("file refused AccessControlException"));
		assertTrue(out, out.contains("home refused"));
		assertTrue(out, out.contains("round 15 flights 14"));
		assertTrue(out, out.contains("flight bid refused 3"));
		// No "Current Time: 16" line may appear, so the game stops after the 15 rounds asked for.
		assertFalse(out, out.contains("Current Time: 16"));
		assertFalse(new File(work.getRoot(), "probe.txt").exists());

		String report = new String(Files.readAllBytes(new File(work.getRoot(), "velsania-output.txt").toPath()), "UTF-8");
		// The whole text of the report file must also appear in the output, right after the FINAL
		// STATISTICS heading.
		assertTrue(out, out.contains("FINAL STATISTICS\n" + report));
		// Only the ranking after "in order of success" is checked for places 1 and 2 and for both
		// probes' names in lower case.
		String ranking = report.substring(report.indexOf("in order of success"));
		assertTrue(report, ranking.contains("1. \t") && ranking.contains("2. \t"));
		assertTrue(report, ranking.contains("\tflightprobe\t") && ranking.contains("\tidleprobe\t"));
		assertFalse(report, report.contains("creator"));
	}

	@Test
	public void refusesWrongArgumentsWithoutAGame() throws Exception {
		File agents = work.newFolder("agents");
		assertEquals(USAGE + "\n", runSandbox());
		// Each bad call prints the usage line, then any specific complaint, and still exits with
		// 0, which runSandbox asserts.
		assertEquals(USAGE + "\nRounds must be >= 15 and <= 100\n", runSandbox(agents.getPath(), "5"));
		assertEquals(USAGE + "\nRounds must be an Integer, >= 15 and <= 100\n", runSandbox(agents.getPath(), "x"));
		// A folder with no files gets a message of its own and no usage line.
		assertEquals(agents.getPath() + " contains no files\n", runSandbox(agents.getPath()));
		assertFalse(new File(work.getRoot(), "velsania-output.txt").exists());
	}

	/** Runs the sandbox in the working folder and gives back what it printed. */
	private String runSandbox(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// From Java 12 on, a program may install a security manager at run time only if the JVM
		// was started with java.security.manager=allow. The AccessControlException that the first
		// test expects comes from such a manager. For example, a version string of "1.8" parses to
		// 1.8 and adds nothing, while "17" adds the flag.
		if (Double.parseDouble(System.getProperty("java.specification.version")) >= 12) {
			command.add("-Djava.security.manager=allow");
		}
		// The child runs in the temporary folder, so the relative path target/classes is made
		// absolute from the test's own working folder first.
		command.addAll(Arrays.asList("-cp", new File("target/classes").getAbsolutePath(), VelsaniaSandbox.class.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so messages written to either stream are
		// matched.
		Process process = new ProcessBuilder(command).directory(work.getRoot()).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[8192];
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// stall while the test waits for it.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		assertEquals(0, process.waitFor());
		return out.toString("UTF-8");
	}
}
