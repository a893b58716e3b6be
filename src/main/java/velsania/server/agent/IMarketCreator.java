/*
 * Declares one hook, runBeforeAllActivities, which implementing classes must supply.
 */
package velsania.server.agent;

public interface IMarketCreator {
	public void runBeforeAllActivities();
}
