// Stand-in for the shaded KarmaAPI library: message levels with their console prefix.
package ml.karmaconfigs.supplies.shaded.karmapi.common.utils.enums;

public enum Level {
    OK("&a[ OK ]"), INFO("&b[ INFO ]"), WARNING("&e[ WARNING ]"), GRAVE("&c[ GRAVE ]");

    private final String prefix;

    Level(final String prefix) {
        this.prefix = prefix;
    }

    public final String getPrefix() {
        return prefix;
    }
}
