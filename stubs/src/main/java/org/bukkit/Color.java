// Stand-in for the Bukkit API: org.bukkit.Color.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255), BLACK = fromRGB(0, 0, 0), RED = fromRGB(255, 0, 0),
            GREEN = fromRGB(0, 128, 0), LIME = fromRGB(0, 255, 0), BLUE = fromRGB(0, 0, 255), YELLOW = fromRGB(255, 255, 0),
            AQUA = fromRGB(0, 255, 255), ORANGE = fromRGB(255, 165, 0), PURPLE = fromRGB(128, 0, 128), GRAY = fromRGB(128, 128, 128);
    private final int red, green, blue;

    private Color(int r, int g, int b) {
        if ((r | g | b) < 0 || r > 255 || g > 255 || b > 255) throw new IllegalArgumentException("Colour out of range: " + r + "," + g + "," + b);
        red = r;
        green = g;
        blue = b;
    }

    public static Color fromRGB(int r, int g, int b) { return new Color(r, g, b); }
    /**
     * Bits above the low 24 are dropped here; Bukkit throws IllegalArgumentException when any are
     * set.
     */
    public static Color fromRGB(int rgb) { return new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255); }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }
    public int asRGB() { return red << 16 | green << 8 | blue; }

    @Override
    public boolean equals(Object o) { return o instanceof Color && ((Color) o).asRGB() == asRGB(); }

    @Override
    public int hashCode() { return asRGB(); }

    @Override
    public String toString() { return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]"; }
}
