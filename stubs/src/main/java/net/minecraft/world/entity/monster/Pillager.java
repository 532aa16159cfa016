// Stand-in for the host (Minecraft 1.20.1 / Forge): the pillager, maybe a patrol captain.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pillager extends Monster {
    /**
     * In the game this flag and its save key live in PatrollingMonster, Pillager's parent.
     */
    private boolean patrolLeader;

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    public boolean m_33067_() {
        return patrolLeader;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PatrolLeader", patrolLeader);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.patrolLeader = tag.m_128471_("PatrolLeader");
    }
}
