// Stand-in for the Bukkit API: org.bukkit.permissions.Permissible.
package org.bukkit.permissions;

public interface Permissible {
    boolean isOp();
    void setOp(boolean op);
    boolean hasPermission(String name);
    boolean hasPermission(Permission perm);
}
