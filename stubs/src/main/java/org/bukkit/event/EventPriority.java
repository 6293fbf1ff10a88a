// Stand-in for Bukkit's EventPriority: handlers run from the lowest to the highest.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL, HIGH
}
