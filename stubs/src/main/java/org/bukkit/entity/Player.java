// Stand-in for the Bukkit API: org.bukkit.entity.Player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    String getDisplayName();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    void hideEntity(Plugin plugin, Entity entity);
    void showEntity(Plugin plugin, Entity entity);
    boolean canSee(Entity entity);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count);
    <T> void spawnParticle(Particle particle, Location location, int count, T data);
    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
