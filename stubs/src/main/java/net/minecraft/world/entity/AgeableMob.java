// Stand-in for the host (Minecraft 1.20.1 / Forge): a mob that grows up from a baby.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends Mob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public void m_146762_(int age) {
        this.age = age;
    }

    public boolean m_6162_() {
        return age < 0;
    }

    public void m_146758_(int seconds) {
        if (age < 0) {
            m_146762_(Math.min(0, age + seconds * 20));
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Ages every tick on both sides; vanilla steps the age in aiStep, and only on the server.
        if (age < 0) {
            age++;
        } else if (age > 0) {
            age--;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.age = tag.m_128451_("Age");
    }
}
