/*
 * Sets up and drives a market simulation from a directory of compiled agent classes. main checks
 * the arguments, stores the directory and round count in static fields, and constructs the
 * sandbox. The constructor reads each top-level .class file with its own class loader, installs
 * the security manager, instantiates the AbstractClientAgent subclasses in a random order, and
 * creates one agent record per instance. It then switches time to discrete steps capped at the
 * round count and registers with the MarketPlace. initClients and runClients walk that shuffled
 * list in order.
 */
package velsania.client;

import velsania.Creator;
import velsania.database.mapping.COViewManager;
import velsania.objs.agent.VelsaniaAgent;
import velsania.objs.market.Good;
import velsania.objs.market.MarketPlace;
import velsania.security.VelsaniaSecurityManager;
import velsania.util.VelsaniaTime;
import velsania.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Random;

public class VelsaniaSandbox {

	/**
	 * Holds loaded Class objects at first, then is refilled with agent instances; initClients and
	 * runClients rely on it holding only AbstractClientAgent instances by then.
	 */
	private ArrayList clientClasses;
	/**
	 * Static because main must set it before the constructor reads it.
	 */
	private static String clientClassesDir;
	/**
	 * Rounds: 20 by default, replaced by a command-line value from 15 to 100.
	 */
	public static int maxMarketPlaceTime=20;
	public VelsaniaSandbox() {
		clientClasses = new ArrayList(20);
		Log.getInstance().println("Client class directory set to: "+clientClassesDir);
		// On failure the constructor stops here, so no security manager, agents, time settings or
		// registration are set up.
		if (!loadClients(clientClassesDir)) {
			return;
		}
		// Installed after the class files are read but before instantiation, so agent constructors
		// already run under it.
		System.setSecurityManager(new VelsaniaSecurityManager());
	
		instantiateClientObjects();	
		VelsaniaTime.getInstance().resetTimeType(VelsaniaTime.TIME_DESCRETE);
		// The discrete time cap is the round count chosen in main.
		VelsaniaTime.getInstance().setMaxDiscreteIncrement(maxMarketPlaceTime);
		MarketPlace.getInstance(this).registerSandbox(this);
		new Creator();
	  
	}
	
	
	public void initClients() {
		for (int i=0; i < clientClasses.size(); i++) {
			AbstractClientAgent obj = (AbstractClientAgent) clientClasses.get(i);
			obj.init();
		}
	}
	
	/**
	 * An exception from one agent is printed and the loop goes on to the next; for a
	 * RemoteException the nested cause is printed first. Errors are not caught.
	 */
	public void runClients() {
		for (int i=0; i < clientClasses.size(); i++) {
			AbstractClientAgent obj = (AbstractClientAgent) clientClasses.get(i);
			try {
				obj.runAgentTasks();
			} catch (Exception ex) {
				if (ex instanceof RemoteException) {
					if (((RemoteException)ex).detail != null) {
						((RemoteException)ex).detail.printStackTrace();
					}
				}
				ex.printStackTrace();
			}
		}
	}

private boolean loadClients(String directory) {
			 
	SandboxFileLoader loader = new SandboxFileLoader(directory);
	File f = new File(directory);
	if (!f.exists() || !f.isDirectory()){
		Log.getInstance().println(directory+" doesn't exist or is not a directory");		
		return (false);
	} 
	
	File[] files = f.listFiles();
	for (int i=0; i < files.length; i++) {
		if (!files[i].isDirectory()) {
			String filename = files[i].getName();		
			// Requires a non-empty name before the suffix; for example, "Trader.class" becomes the
			// class name "Trader".
			if (filename.length() > ".class".length() && filename.endsWith(".class")) {
			
				filename = filename.substring(0, filename.length() - ".class".length());			
				
				//this loads the classes
				try {					
					// Only files directly in the directory are tried, so a class that declares a
					// package, or a file that is not a class, fails to link and is logged and
					// skipped.
					Class clazz = loader.loadClass(filename,false);
					// Loaded without resolving; linking happens when the class is instantiated.
					clientClasses.add(clazz);
				} catch (ClassNotFoundException | LinkageError ex) {
						ex.printStackTrace();
						Log.getInstance().println("Cannot load class '"+files[i].getName()+"'. Incorrect classpath, file is not a real class, or class is within a package");		
						continue;
				}	
				
			}
		}
	}
	return (true);
}

	private void instantiateClientObjects() {
		ArrayList clientObjs = new ArrayList(clientClasses.size());
		
		for (int i=0; i < clientClasses.size(); i++) {
			Class clazz = (Class) clientClasses.get(i);
			try {
				// Needs an accessible no-argument constructor; access and instantiation failures
				// are logged and that class is skipped.
				Object obj = clazz.newInstance();				
				if (obj instanceof AbstractClientAgent) {					
					clientObjs.add(obj);
				} else {					
					Log.getInstance().println(clazz.getName()+" is not a compatible velsania object. ");
				}
			} catch (IllegalAccessException ia) {
					Log.getInstance().println("Cannot access "+clazz.getName()+". "+ia.getMessage());
			} catch (InstantiationException is) {
					Log.getInstance().println("Cannot instantiate "+clazz.getName()+". "+is.getMessage());
			} 
		}
		//shuffle em up
		clientClasses.clear();
		Random rand = new Random();
		Log.getInstance().print("Agents: [");
		// Draws a random remaining index and removes it each pass; for example, with three agents
		// it picks from 0–2, then 0–1, then 0, which yields a random order. The names are logged
		// comma-separated as they are drawn.
		while(clientObjs.size() > 0){
			int index = rand.nextInt(clientObjs.size());
			Object obj = clientObjs.get(index);
			clientObjs.remove(index);
			clientClasses.add(obj);
			Log.getInstance().print(obj.getClass().getName());
			if(clientObjs.size() != 0){
				Log.getInstance().print(", ");
			}
		}
		Log.getInstance().println("]");
		
		COViewManager.getInstance().addView(Good.class,true);
		COViewManager.getInstance().addView(VelsaniaAgent.class,true);
		for (int i=0; i < clientClasses.size(); i++) {			
			VelsaniaAgent agent = new VelsaniaAgent();
			// Uses the same lowercased class name that AbstractClientAgent.init logs in with; each
			// agent starts with a zero balance.
			agent.setName(clientClasses.get(i).getClass().getName().toLowerCase());
			agent.setCurrentBalance(0L);
			agent.setCreationLevel(VelsaniaAgent.CREATION_MARKETS);
			agent.setPasswordHash("pass");
			COViewManager.getInstance().addObject(agent);
		}
	}

	public static void main(String[] args) {

		String usage = "usage: java -jar \"velsania.jar\" <directory of agent classes> [Rounds]";
		
		// Accepts exactly one or two arguments.
		if (args.length < 1 || args.length > 2) {
		
			System.out.println(usage);
			return;
		} 
		File f = new File(args[0]);
		if (!f.isDirectory()) {
			System.out.println(usage);
			return;
		}
		
		if (args.length == 2) {
			try {
				int result = Integer.parseInt(args[1]);
				// For example, "10" is rejected with a message, while "50" sets the round count to
				// 50.
				if (result < 15 || result > 100) {
					System.out.println(usage);
					System.out.println("Rounds must be >= 15 and <= 100");
					return;
				}
				maxMarketPlaceTime = result;
			} catch (Exception ex) {
				System.out.println(usage);
				System.out.println("Rounds must be an Integer, >= 15 and <= 100");
				return;
			}
		}
		
		
		File[] files = f.listFiles();
		if (files == null || files.length == 0) {
			System.out.println(args[0] + " contains no files");
			return;
		}
		
		// Must be set before construction, because the constructor reads it at once.
		clientClassesDir = args[0];
		new VelsaniaSandbox();

		
	}

	/*
	 * 
	 * This class loads classes from a specified class directory.. if in a package dir, it will do the file dir/package/class.class stuff 
	 */
	private class SandboxFileLoader extends ClassLoader {
		private String root;

	    public SandboxFileLoader(String rootDir) {

	       if (rootDir == null) {
	          throw new IllegalArgumentException
	             ("Null root directory");
	       }
	       root = rootDir;

	    }

	    /**
	     * Checks classes already defined here first, then the system loader, and only then reads a
	     * file under root; for example, "Trader" is read from root/Trader.class.
	     */
	    protected Class loadClass(String name, boolean resolve)
	       throws ClassNotFoundException {
	       Class c = this.findLoadedClass(name);
	       if (c == null) {
	          try {
	             // A system lookup failure is ignored so the file is tried instead; velsania
	             // classes therefore come from the system loader, so a client class extends the
	             // same AbstractClientAgent the sandbox casts to.
	             c = this.findSystemClass(name);
	          } catch (Exception e) {
	          }
	       } 

	       if (c == null) {
	          String filename = 
	             name.replace('.', File.separatorChar) + ".class";
	          try {
	              byte[] data = this.loadClassData(filename);
	          	// Bad bytes or a mismatched class name raise a LinkageError here, which
	          	// loadClients logs before skipping the file.
	          	c = this.defineClass(name, data, 0, data.length);                                   
	              if (c == null) {
	                 throw new ClassNotFoundException(name);
	              }
		         
	          } catch (IOException e) {
	              throw new ClassNotFoundException
	                 ("Error reading file: " + filename);
	          }
	       } 

	       if (resolve) {
	          this.resolveClass(c);
	       } 
	       return c;
	    }

	    private byte[] loadClassData(String filename) 
	       throws IOException {
	       File f = new File(root, filename);
	       // The buffer is sized to the file length, and readFully fails with an EOFException if
	       // fewer bytes can be read.
	       int size = (int) f.length();

	       byte[] buff = new byte[size];
	       FileInputStream fis = new FileInputStream(f);
	       DataInputStream dis = new DataInputStream(fis);
	       dis.readFully(buff); // exactly fill the buffer
	       dis.close();
	       return buff;
	   }
	}
	
	

}
