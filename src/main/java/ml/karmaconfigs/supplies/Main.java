/*
 * Bukkit entry point: each enable and disable callback builds a fresh MainUtil and hands that
 * lifecycle step to it.
 */
package ml.karmaconfigs.supplies;

import ml.karmaconfigs.supplies.utils.MainUtil;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Supplies plugin main class
 */
public final class Main extends JavaPlugin {

    @Override
    public final void onEnable() {
        new MainUtil().enable();
    }

    @Override
    public final void onDisable() {
        new MainUtil().disable();
    }
}
