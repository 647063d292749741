// Stand-in for Bukkit's YAML configuration, read by snakeyaml; path "a.b" is key b under key a.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
   private final Object root;

   public FileConfiguration(InputStream in) { root = new Yaml().load(in); }

   private Object get(String path) {
      Object value = root;
      for (String key : path.split("\\.")) {
         value = value instanceof Map<?, ?> map ? map.get(key) : null;
      }
      return value;
   }

   public int getInt(String path) { return get(path) instanceof Number number ? number.intValue() : 0; }
   public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
   public String getString(String path) { return Objects.toString(get(path), null); }
   /**
    * Unlike Bukkit, which turns each item into a string, this returns the raw YAML list.
    */
   public List<String> getStringList(String path) { return get(path) instanceof List list ? list : List.of(); }
}
