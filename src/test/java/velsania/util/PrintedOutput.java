/*
 * Swaps System.out for an in-memory UTF-8 stream while a runnable runs, then returns what it
 * printed.
 */
package velsania.util;

import org.junit.function.ThrowingRunnable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Catches what a main method prints. */
public final class PrintedOutput {

	private PrintedOutput() {
	}

	public static String of(ThrowingRunnable main) throws Throwable {
		PrintStream standard = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			// Restored in finally so a runnable that throws cannot leave later output captured.
			System.setOut(standard);
		}
		return out.toString("UTF-8");
	}
}
