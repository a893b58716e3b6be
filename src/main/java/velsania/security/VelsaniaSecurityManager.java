package velsania.security;

import java.rmi.RMISecurityManager;

public class VelsaniaSecurityManager extends RMISecurityManager {

	public void checkWrite(String s) {
		// Writes to exactly "velsania-output.txt" are allowed without any check; every other path
		// goes to the RMI security manager.
		if (!s.equals("velsania-output.txt"))
		  super.checkWrite(s);
	}
  
}
