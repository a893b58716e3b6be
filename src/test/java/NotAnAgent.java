/** A class in the agents' folder that is not an agent, which the sandbox must pass over. */
public class NotAnAgent {

	/**
	 * Does not extend AbstractClientAgent, so the sandbox reports it as not compatible.
	 */
	public NotAnAgent() {
	}
}
