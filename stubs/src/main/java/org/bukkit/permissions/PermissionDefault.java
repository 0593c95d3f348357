// Stand-in for the Bukkit API: org.bukkit.permissions.PermissionDefault.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || this == OP && op || this == NOT_OP && !op;
    }

    public static PermissionDefault getByName(String name) {
        String n = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "");
        switch (n) {
            case "true": return TRUE;
            case "false": return FALSE;
            case "op": case "isop": case "operator": case "isoperator": case "admin": case "isadmin": return OP;
            case "!op": case "notop": case "!operator": case "notoperator": case "!admin": case "notadmin": return NOT_OP;
            default: return null;
        }
    }
}
