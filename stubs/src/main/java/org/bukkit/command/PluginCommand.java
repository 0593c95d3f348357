// Stand-in for the Bukkit API: org.bukkit.command.PluginCommand.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        owningPlugin = owner;
        executor = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled())
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
        if (!testPermission(sender)) return true;
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        // Usage starts as /name here, not empty as in Bukkit's PluginCommand, so a false result
        // prints it.
        if (!success && usageMessage.length() > 0)
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public Plugin getPlugin() { return owningPlugin; }
}
