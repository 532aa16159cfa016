// Stand-in for the host (Minecraft 1.20.1 / Forge): the vanilla status effects the mod names.
package net.minecraft.world.effect;

/**
 * Only three vanilla effects.
 */
public class MobEffects {
    public static final MobEffect f_19609_ = new MobEffect("minecraft:invisibility", true);
    public static final MobEffect f_19620_ = new MobEffect("minecraft:levitation", false);
    public static final MobEffect f_19595_ = new MobEffect("minecraft:hero_of_the_village", true);
}
