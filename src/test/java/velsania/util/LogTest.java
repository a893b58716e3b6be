/*
 * Checks that Log, run over two saved statistics reports for seven agents, prints the run count
 * and each agent's balance averaged over the runs, highest first; the report folder is made in the
 * test and removed after it.
 */
package velsania.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import velsania.database.mapping.COViewManager;
import velsania.objs.agent.VelsaniaAgent;

import java.io.File;
import java.io.FileWriter;

public class LogTest {

	/** The folder Log reads: on Linux one folder, named by the whole path, under the working folder. */
	private final File reports = new File("C:\\Documents and Settings\\User\\Desktop\\emarket\\output");

	@After
	public void removeReports() {
		// listFiles gives null when the folder is absent, which the loop guard allows; files go
		// first because File.delete fails on a folder that is not empty.
		File[] files = reports.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		reports.delete();
	}

	@Test
	public void averagesTheReportsOfSevenAgentsBestFirst() throws Throwable {
		COViewManager.getInstance().addView(VelsaniaAgent.class, true);
		VelsaniaAgent[] agents = new VelsaniaAgent[7];
		for (int i = 0; i < agents.length; i++) {
			agents[i] = new VelsaniaAgent();
			agents[i].setName("agent" + i);
			agents[i].setCurrentBalance(100 * i);
			COViewManager.getInstance().addObject(agents[i]);
		}
		reports.mkdirs();
		writeReport("game1.txt");
		// Only agent0 changes between reports, so (0 + 1100) / 2 = 550 places it second, behind
		// agent6's unchanged 600.
		agents[0].setCurrentBalance(1100);
		writeReport("game2.txt");

		String printed = PrintedOutput.of(() -> Log.main(new String[0]));

		assertEquals("total runs: 2\n1. agent6\t\t$600\n2. agent0\t\t$550\n3. agent5\t\t$500\n4. agent4\t\t$400\n"
				+ "5. agent3\t\t$300\n6. agent2\t\t$200\n7. agent1\t\t$100\n", printed);
	}

	private void writeReport(String name) throws Exception {
		FileWriter writer = new FileWriter(new File(reports, name));
		writer.write(VelsaniaAgent.compileAllStatistics(true));
		writer.close();
	}
}
