// Stand-in for the host (Minecraft 1.20.1 / Forge): mob effect events on a living entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Asks whether the effect may be applied: a DENY result keeps it off, DEFAULT leaves it to the effect. */
    public static class Applicable extends MobEffectEvent {
        public Applicable(LivingEntity entity, MobEffectInstance effect) {
            super(entity, effect);
        }
    }

    /** The effect is being added (not cancelable). */
    public static class Added extends MobEffectEvent {
        public Added(LivingEntity entity, MobEffectInstance newEffect) {
            super(entity, newEffect);
        }
    }
}
