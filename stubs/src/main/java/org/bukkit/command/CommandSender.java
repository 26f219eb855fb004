package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender: a player or the console. */
public interface CommandSender {

	String getName();

	boolean isOp();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
