// Stand-in for the host (Minecraft 1.20.1 / Forge): the phantom (a flying hostile mob).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The game's Phantom extends FlyingMob.
 */
public class Phantom extends Mob {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }
}
