// Stand-in for the host (Minecraft 1.20.1 / Forge): the vanilla sounds the mod plays.
package net.minecraft.sounds;

/**
 * Bare objects here; the game's each carry their sound's id.
 */
public class SoundEvents {
    public static final SoundEvent f_11859_ = new SoundEvent();
    public static final SoundEvent f_11894_ = new SoundEvent();
    public static final SoundEvent f_11913_ = new SoundEvent();
    public static final SoundEvent f_12019_ = new SoundEvent();
    public static final SoundEvent f_12090_ = new SoundEvent();
    public static final SoundEvent f_12275_ = new SoundEvent();
    public static final SoundEvent f_12314_ = new SoundEvent();
    public static final SoundEvent f_12404_ = new SoundEvent();
    public static final SoundEvent f_12520_ = new SoundEvent();
}
