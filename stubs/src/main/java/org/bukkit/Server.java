// Stand-in for a Bukkit server, also its plugin manager and scheduler: main(data folder, plug-ins...)
// loads the plug-ins (jars or class folders) and runs a console on standard input.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
   private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
   private final List<Listener> listeners = new ArrayList<>();
   private final List<Runnable> tasks = new ArrayList<>();
   // Each task's next tick (-1 once cancelled) and period
   private final List<long[]> times = new ArrayList<>();
   private long tick;

   public Server getPluginManager() { return this; }
   public JavaPlugin getPlugin(String name) { return plugins.get(name); }
   public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }
   /**
    * An id that was never handed out throws here, while Bukkit ignores unknown and non-positive
    * ids.
    */
   public void cancelTask(int id) { times.get(id)[0] = -1; }

   public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
      tasks.add(task);
      times.add(new long[] {tick + delay, period});
      return tasks.size() - 1;
   }

   /**
    * Handlers run in registration and reflection order and EventPriority is ignored, unlike
    * Bukkit, which calls them by priority.
    */
   private <T> T call(T event) throws Exception {
      for (Listener listener : listeners) {
         for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
               method.invoke(listener, event);
            }
         }
      }
      return event;
   }

   public static void main(String[] args) throws Exception {
      (Bukkit.server = new Server()).start(args);
   }

   private void start(String[] args) throws Exception {
      for (String path : Arrays.copyOfRange(args, 1, args.length)) {
         URLClassLoader loader = new URLClassLoader(new URL[] {new File(path).toURI().toURL()}, getClass().getClassLoader());
         FileConfiguration description = new FileConfiguration(loader.findResource("plugin.yml").openStream());
         JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
         plugin.setDataFolder(new File(args[0], description.getString("name")));
         plugins.put(description.getString("name"), plugin);
      }
      plugins.values().forEach(JavaPlugin::onEnable);
      Scanner console = new Scanner(System.in);
      for (String line; console.hasNextLine() && !(line = console.nextLine()).equals("stop");) {
         String[] words = line.split(" ");
         switch (words[0]) {
            case "join" -> System.out.println(
                  call(new PlayerJoinEvent(new Player(words[1]), words[1] + " joined the game")).getJoinMessage());
            case "quit" -> System.out.println(
                  call(new PlayerQuitEvent(new Player(words[1]), words[1] + " left the game")).getQuitMessage());
            case "wait" -> {
               for (long end = tick + 20 * Long.parseLong(words[1]); tick < end; tick++) {
                  for (int id = 0; id < tasks.size(); id++) {
                     if (times.get(id)[0] == tick) {
                        times.get(id)[0] += times.get(id)[1];
                        tasks.get(id).run();
                     }
                  }
               }
            }
            // Unlike Bukkit, reload keeps the same plug-in objects and leaves their scheduled
            // tasks running; only cancelTask stops them.
            case "reload" -> {
               plugins.values().forEach(JavaPlugin::onDisable);
               listeners.clear();
               plugins.values().forEach(JavaPlugin::onEnable);
            }
         }
      }
      plugins.values().forEach(JavaPlugin::onDisable);
   }
}
