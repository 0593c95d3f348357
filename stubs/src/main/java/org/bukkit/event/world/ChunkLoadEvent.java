// Stand-in for the Bukkit API: org.bukkit.event.world.ChunkLoadEvent.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;

public class ChunkLoadEvent extends Event {
    private final Chunk chunk;

    /**
     * newChunk is ignored; no isNewChunk here.
     */
    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
    public World getWorld() { return chunk.getWorld(); }
}
