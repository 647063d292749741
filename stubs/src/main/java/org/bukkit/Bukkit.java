// Stand-in for Bukkit's static entry to the server; the console is standard output.
package org.bukkit;

import java.io.PrintStream;

public final class Bukkit {
   public static Server server;

   public static Server getPluginManager() { return server; }
   public static Server getScheduler() { return server; }
   public static PrintStream getConsoleSender() { return System.out; }
   public static void dispatchCommand(PrintStream sender, String line) { sender.println("Issued server command: /" + line); }
   public static void broadcastMessage(String message) { System.out.println(message); }
}
