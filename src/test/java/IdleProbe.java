import velsania.client.AbstractClientAgent;

/** A second agent for the game test, so that tickets are handed out; it does nothing. */
public class IdleProbe extends AbstractClientAgent {

	public IdleProbe() {
	}

	/**
	 * Does nothing each round; it only needs to be a second player.
	 */
	public void runAgentTasks() {
	}
}
