// Stand-in for the shaded KarmaAPI library: plays a sound to a player or at a location.
package ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class SoundPlayer {

    private final Sound sound;

    public SoundPlayer(final Plugin plugin, final Sound sound) {
        this.sound = sound;
    }

    public void playTo(final Player player, final double volume, final double pitch) {
        player.playSound(player.getLocation(), sound.toBukkit(), (float) volume, (float) pitch);
    }

    public void playFrom(final Location location, final double volume, final double pitch) {
        if (location.getWorld() != null) location.getWorld().playSound(location, sound.toBukkit(), (float) volume, (float) pitch);
    }
}
