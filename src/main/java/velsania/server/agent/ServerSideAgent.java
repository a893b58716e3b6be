package velsania.server.agent;

/**
 * Subclasses override only the hooks they need; the rest stay no-ops.
 */
public abstract class ServerSideAgent {
	
	// hooks for subclasses, empty by default
	
	public void runBeforeMarkets(){}
	
	public void runAfterMarkets(){}

}
