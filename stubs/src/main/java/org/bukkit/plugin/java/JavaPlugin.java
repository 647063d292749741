// Stand-in for Bukkit's JavaPlugin: a data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
   private File dataFolder;
   private FileConfiguration config;

   public File getDataFolder() { return dataFolder; }
   public void setDataFolder(File dataFolder) { this.dataFolder = dataFolder; }
   public Server getServer() { return Bukkit.server; }
   public void onEnable() {}
   public void onDisable() {}

   public FileConfiguration getConfig() {
      // A missing config.yml throws here, unlike Bukkit, which gives an empty configuration.
      try (InputStream in = new FileInputStream(new File(dataFolder, "config.yml"))) {
         return config == null ? config = new FileConfiguration(in) : config;
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public void saveDefaultConfig() {
      try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
         dataFolder.mkdirs();
         // An existing config.yml makes this throw, while Bukkit leaves it alone.
         Files.copy(in, new File(dataFolder, "config.yml").toPath());
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
