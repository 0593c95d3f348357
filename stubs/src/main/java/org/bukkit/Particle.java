// Stand-in for the Bukkit API: org.bukkit.Particle.
package org.bukkit;

public enum Particle {
    SMOKE_NORMAL(Void.class), SMOKE_LARGE(Void.class), REDSTONE(DustOptions.class), FLAME(Void.class), CLOUD(Void.class),
    EXPLOSION_NORMAL(Void.class), EXPLOSION_LARGE(Void.class), FIREWORKS_SPARK(Void.class), HEART(Void.class),
    VILLAGER_HAPPY(Void.class), PORTAL(Void.class), END_ROD(Void.class), CRIT(Void.class), SPELL_WITCH(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) throw new IllegalArgumentException("color");
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
