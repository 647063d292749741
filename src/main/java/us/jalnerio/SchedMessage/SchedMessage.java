/*
 * Broadcasts a randomly chosen configured message to the whole server at a fixed interval, and
 * replaces join and quit messages with prefixed, placeholder-filled text. onEnable loads
 * config.yml, copies the message list into an index-to-text map and schedules a repeating task
 * that draws from it. The task records the index it sent in the static lastRun, so the same entry
 * is not drawn twice in a row. The join and quit handlers read the static config set in onEnable,
 * and onDisable cancels the task by its stored id.
 */
package us.jalnerio.SchedMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SchedMessage extends JavaPlugin implements Listener {
   /**
    * Set in onEnable and read by the event handlers, so it must be assigned before any join or
    * quit event is handled.
    */
   public static FileConfiguration config;
   /**
    * Seconds between broadcasts, converted to server ticks when the task is scheduled.
    */
   public static int msgInterval;
   public static List<String> scheduledMsgs;
   /**
    * Index of the last broadcast message; -1 before any broadcast, so any message can go first.
    */
   public static int lastRun = -1;
   /**
    * Id of the repeating broadcast task, kept so onDisable can cancel it.
    */
   private static int taskID;

   @SuppressWarnings("deprecation")
   public void onEnable() {
      File configFile = new File(this.getDataFolder(), "config.yml");
      // Checked before listeners are registered or the task is scheduled, so a missing dependency
      // leaves nothing running.
      if(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
         throw new RuntimeException("Could not find PlaceholderAPI!! Plugin can not work without it!");
      }
      this.getServer().getPluginManager().registerEvents(this, this);
      if(configFile.exists()) {
         config = this.getConfig();
      } else {
         // Runs only when no config.yml exists yet, asking PlaceholderAPI to fetch its player
         // expansion before the default config is written.
         Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "papi ecloud download player");
         this.saveDefaultConfig();
         config = this.getConfig();
      }

      msgInterval = this.getConfig().getInt("interval");
      scheduledMsgs = new ArrayList<String>();
      Iterator<String> iterator = this.getConfig().getStringList("messages").iterator();
      // Copies every configured message into scheduledMsgs; once the iterator runs out, it builds
      // the map, schedules the task and returns.
      while (true) {
         if (!iterator.hasNext()) {
            // Keys are list positions, so two messages with the same text still have distinct
            // keys.
            HashMap<Integer, String> msgsToRun = new HashMap<Integer, String>();
            ListIterator<String> iter = scheduledMsgs.listIterator();
            while (iter.hasNext()) {
               msgsToRun.put(iter.nextIndex(), iter.next());
            }
            taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
               @Override
               public void run() {
                  if (msgsToRun.isEmpty()) {
                     return;
                  }
                  // A single message can't avoid repeating itself
                  if (msgsToRun.size() == 1) {
                     BroadcastMsg(msgsToRun.values().iterator().next());
                     return;
                  }
                  boolean finding = true;
                  // Picks a random message other than the one sent last time
                  while (finding == true) {
                     Random generator = new Random();
                     Object[] msgs = msgsToRun.values().toArray();
                     // Example: messages A, B, C with lastRun 1 (B). Drawing B matches key 1,
                     // which equals lastRun, so the loop draws again. Drawing C matches key 2,
                     // which is sent, and lastRun becomes 2.
                     Object msg = msgs[generator.nextInt(msgs.length)];
                     for (Map.Entry<Integer,String> entry : msgsToRun.entrySet()) {
                        if (entry.getValue().equals(msg)) {
                           int currentKey = entry.getKey();
                           if (currentKey != lastRun) {
                              lastRun = currentKey;
                              BroadcastMsg(msg.toString());
                              finding = false;
                              break;
                           } else {
                              finding = true;
                           }
                        }
                     }
                  }
               }
            }, 0L, SchedMessage.msgInterval * 20L);
            return;
         }
         scheduledMsgs.add(iterator.next());
      }
   }

   /**
    * Reads the prefix from the config on each call, so broadcasts, join and quit messages share
    * it.
    */
   private void BroadcastMsg(String msg) {
      Bukkit.broadcastMessage(getConfig().getString("prefix") + msg);
   }

   @EventHandler(priority = EventPriority.HIGHEST)
   public void onJoin(PlayerJoinEvent event) {
      // Checks join-message settings
      if(config.getBoolean("join_message.enabled")) {
         // Gets the join message
         String joinText = config.getString("join_message.message");
         // Replaces the placeholders
         String placeHolderText = PlaceholderAPI.setPlaceholders(event.getPlayer(), joinText);
         // Replaces the server's own join line, which every player sees.
         event.setJoinMessage(getConfig().getString("prefix") + placeHolderText);
         if(config.getBoolean("join_message.player_message_enabled")) {
            String playerText = config.getString("join_message.player_message");
            String playerTextPlaceholder = PlaceholderAPI.setPlaceholders(event.getPlayer(), playerText);
            // Sent only to the joining player, after the public join message is set.
            event.getPlayer().sendMessage(getConfig().getString("prefix") + playerTextPlaceholder);
         }
      }
   }
   
   @EventHandler(priority = EventPriority.HIGHEST)
   public void onLeave(PlayerQuitEvent event) {
      // Checks leave-message settings
      if(config.getBoolean("leave_message.enabled")) {
         // Gets the leave message
         String leaveText = config.getString("leave_message.message");
         // Replaces the placeholders
         String placeHolderText = PlaceholderAPI.setPlaceholders(event.getPlayer(), leaveText);
         event.setQuitMessage(getConfig().getString("prefix") + placeHolderText);
      }
   }
   
   /**
    * Cancelling stops further broadcasts.
    */
   public void onDisable() {
      Bukkit.getScheduler().cancelTask(taskID);
   }
}
