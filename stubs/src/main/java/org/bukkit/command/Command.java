// Stand-in for Bukkit's Command: the command an executor is handed.
package org.bukkit.command;

public abstract class Command {
}
