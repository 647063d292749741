// Stand-in for Bukkit's Listener mark.
package org.bukkit.event;

public interface Listener {}
