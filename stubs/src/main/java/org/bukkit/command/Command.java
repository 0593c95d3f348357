// Stand-in for the Bukkit API: org.bukkit.command.Command.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    protected String description;
    protected String usageMessage;
    private String permission;
    private String permissionMessage;

    protected Command(String name) {
        this.name = name;
        description = "";
        usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public String getDescription() { return description; }
    public Command setDescription(String d) { description = d == null ? "" : d; return this; }
    public Command setUsage(String u) { usageMessage = u == null ? "" : u; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String p) { permission = p; }
    public Command setPermissionMessage(String m) { permissionMessage = m; return this; }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        return false;
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        if (permissionMessage == null)
            target.sendMessage("§cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        else if (!permissionMessage.isEmpty())
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) target.sendMessage(line);
        return false;
    }

    @Override
    public String toString() { return getClass().getName() + "(" + name + ")"; }
}
