/*
 * Sends console output through a single shared instance, and separately provides a standalone main
 * that ranks agents across saved result files. main reads each text file in a fixed directory up
 * to a ranking header, parses the next seven lines into a name and a dollar amount, and adds each
 * amount to that name's running total. It then sorts the totals and prints each agent's average
 * per file.
 */
package velsania.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class Log {

    private static Log log;

    private Log()
    {
        
    }
    
    public static Log getInstance()
    {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (log == null)
            log = new Log();
        return log;
    }
    
    public void print(String message)
    {
        System.out.print(message);
    }
    
    public void println(String message)
    {
        System.out.println(message);
    }
    
    // Sums each agent's winnings over all output files and prints the average per run, highest first.
    public static void main(String[] args) {
        int numberOfAgents = 7;
        
        ArrayList agentnames = new ArrayList(numberOfAgents);
        int[] totals = new int[numberOfAgents];
        
        String dir = "C:\\Documents and Settings\\User\\Desktop\\emarket\\output";
        File fdir = new File(dir);
        File[] files = fdir.listFiles();
        int totalruns = 0;
        for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
            File f = files[fileIndex];
            // Every regular file ending in .txt adds one to totalruns, even if it has no ranking
            // header and adds no amounts.
            if (f.isFile() && f.getName().endsWith(".txt")) {
                totalruns++;
                try (BufferedReader fr = new BufferedReader(new FileReader(f))) {
                    String line = null;
                    StringBuffer sb = new StringBuffer(10000);
                    while ((line = fr.readLine()) != null) {
                        sb.append(line).append('\n');
                        if (line.startsWith("Most successful agents in the Velsania climate are")) {
                            break;
                        }
                    }
                    // The read loop stops either at the header or at end of file, and line stays
                    // non-null only when the header was found.
                    if (line != null) {
                        for (int i = 0; i < numberOfAgents; i++) {
                            line = fr.readLine();
                            sb.append(line).append('\n');
                            // For a line such as "1. Alpha  ($1200)", dropping three characters
                            // and trimming gives "Alpha  ($1200)". The name ends two characters
                            // before "(", which gives "Alpha", and the amount lies between "$" and
                            // ")", which gives "1200".
                            line = line.substring(3).trim();
                            String name = line.substring(0, line.indexOf("(") - 2).trim();
                            String amount = line.substring(line.indexOf("$") + 1, line.indexOf(")"));
                            // A name's position in agentnames, fixed when it first appears,
                            // chooses its slot in totals.
                            if (agentnames.indexOf(name) == -1) {
                                agentnames.add(name);
                            }
                            totals[agentnames.indexOf(name)] += Integer.parseInt(amount);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("total runs: " + totalruns);
        ArrayList total = new ArrayList(numberOfAgents);
        ArrayList agents = new ArrayList(numberOfAgents);
        for (int i = 0; i < totals.length; i++) {
            int tot = totals[i];
            boolean added = false;
            // Each total goes in before the first strictly larger one, and agents moves in step
            // with it. So totals 5, 3, 5 build [5], then [3,5], then [3,5,5], and equal totals
            // keep their arrival order.
            for (int pos = 0; pos < total.size(); pos++) {
                Integer bint = (Integer) total.get(pos);
                if (tot < bint.intValue()) {
                    total.add(pos, new Integer(tot));
                    agents.add(pos, agentnames.get(i));
                    added = true;
                    break;
                }
            }
            if (!added) {
                total.add(new Integer(tot));
                agents.add(agentnames.get(i));
            }
        }
        // Printed from the end so the highest total ranks first, numbered from 1; integer division
        // truncates, and zero runs would divide by zero.
        for (int i = agents.size() - 1; i > -1; i--) {
            System.out.println((agents.size() - i) + ". " + agents.get(i) +
                    "\t\t$" + (((Integer) total.get(i)).intValue()) / totalruns);
        }

    }
}
