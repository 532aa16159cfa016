// Stand-in for the host (Minecraft 1.20.1 / Forge): an entity with health, attributes, effects and equipment.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    /**
     * Armour bypass comes from this fixed set of message ids, while vanilla 1.20.1 checks the
     * damage type against the bypasses_armor tag.
     */
    private static final Set<String> BYPASSES_ARMOR = Set.of("magic", "indirectMagic", "fall", "starve", "outOfWorld", "genericKill", "wither");

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private DamageSource lastDamageSource;
    private InteractionHand usingHand;
    private int useItemRemaining;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) {
            supplier = (this instanceof Mob ? Mob.m_21552_() : m_21183_()).m_22265_();
        }
        this.attributes = new AttributeMap(supplier);
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
    }

    // ---- attributes and health ----

    public AttributeMap m_21204_() {
        return attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = attributes.m_22146_(attribute);
        if (inst == null) {
            throw new IllegalArgumentException("Entity has no attribute " + attribute.m_22087_());
        }
        return inst.m_22135_();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        this.health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    public float m_21233_() {
        AttributeInstance inst = attributes.m_22146_(Attributes.f_22276_);
        // A missing max health attribute gives 20 here, while vanilla throws for an absent
        // attribute.
        return inst == null ? 20.0F : (float) inst.m_22135_();
    }

    public void m_5634_(float amount) {
        if (health > 0.0F) {
            // Posts no LivingHealEvent, unlike Forge, whose listeners may change or cancel the
            // heal.
            m_21153_(health + amount);
        }
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }



    // ---- damage and death ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source) || m_213877_() || dead || health <= 0.0F) {
            return false;
        }
        // No shield blocking, fire-resistance check, hurt knockback or hurt sound happens here,
        // unlike vanilla.
        float applied;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            applied = amount - lastHurt;
            lastHurt = amount;
        } else {
            applied = amount;
            lastHurt = amount;
            f_19802_ = 20;
        }
        this.lastDamageSource = source;
        this.f_19864_ = true;
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, applied);
        if (MinecraftForge.EVENT_BUS.post(hurtEvent)) {
            return true;
        }
        applied = hurtEvent.getAmount();
        if (applied <= 0.0F) {
            return true;
        }
        // Only armour reduces damage; vanilla also applies Resistance, protection enchantments and
        // absorption, and posts LivingDamageEvent.
        applied = applyArmor(source, applied);
        m_21153_(health - applied);
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }

    private float applyArmor(DamageSource source, float amount) {
        if (BYPASSES_ARMOR.contains(source.m_19385_())) {
            return amount;
        }
        AttributeInstance armorInst = attributes.m_22146_(Attributes.f_22284_);
        AttributeInstance toughInst = attributes.m_22146_(Attributes.f_22285_);
        double armor = armorInst == null ? 0 : armorInst.m_22135_();
        double toughness = toughInst == null ? 0 : toughInst.m_22135_();
        double effective = Math.min(20.0, Math.max(armor / 5.0, armor - amount / (2.0 + toughness / 4.0)));
        return (float) (amount * (1.0 - effective / 25.0));
    }

    public void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        this.dead = true;
        this.lastDamageSource = source;
        // Vanilla also drops loot-table items and experience on death; here only dropEquipment
        // runs, and it is empty by default.
        dropEquipment();
    }

    protected void dropEquipment() {
    }

    public ResourceLocation m_5743_() {
        return m_6095_().m_20677_();
    }

    public void knockback(double strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        AttributeInstance resistance = attributes.m_22146_(Attributes.f_22278_);
        double scaled = event.getStrength() * (1.0 - (resistance == null ? 0.0 : resistance.m_22135_()));
        if (scaled <= 0.0) {
            return;
        }
        double len = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        // A near-zero direction skips all knockback here; vanilla's normalize gives zero and still
        // halves motion and lifts the entity.
        if (len < 1.0E-5) {
            return;
        }
        Vec3 push = new Vec3(event.getRatioX() / len * scaled, 0.0, event.getRatioZ() / len * scaled);
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + scaled) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** Leaves the ground: vanilla's launch speed of 0.42 upwards, then Forge's LivingJumpEvent. */
    public void jumpFromGround() {
        Vec3 motion = m_20184_();
        // Fixed at 0.42, while vanilla scales it by the block jump factor, adds Jump Boost and
        // gives a sprint push.
        m_20334_(motion.f_82479_, 0.42, motion.f_82481_);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        // the stand-in's entities take every effect unless a listener denies it
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            // Effect attribute modifiers are not applied, unlike vanilla's onEffectAdded.
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // Posts no cancellable MobEffectEvent.Remove and removes no attribute modifiers, unlike
        // Forge.
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                // Expired effects are dropped without Forge's MobEffectEvent.Expired.
                it.remove();
            }
        }
    }

    // ---- equipment ----

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public abstract Iterable<ItemStack> m_6168_();

    public abstract HumanoidArm m_5737_();

    public Iterable<ItemStack> m_20158_() {
        List<ItemStack> all = new ArrayList<>();
        all.add(m_21205_());
        all.add(m_21206_());
        for (ItemStack s : m_6168_()) {
            all.add(s);
        }
        return all;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public boolean m_21033_(EquipmentSlot slot) {
        return !m_6844_(slot).m_41619_();
    }

    public boolean m_6117_() {
        return usingHand != null && !m_21120_(usingHand).m_41619_();
    }

    public ItemStack m_21211_() {
        return usingHand == null ? ItemStack.f_41583_ : m_21120_(usingHand);
    }

    /** Starts using the item in the hand over its use duration (eating, drinking), after Forge's Start event. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_() || MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack))) {
            return;
        }
        usingHand = hand;
        // The duration comes from the item, while Forge uses the duration a Start listener sets
        // and skips the use when that is zero or less.
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    /** Counts the use down; at its end the item finishes and the hand takes its result (Forge's Finish event first). */
    private void updateUsingItem() {
        if (!m_6117_()) {
            usingHand = null;
        } else if (--useItemRemaining <= 0) {
            ItemStack stack = m_21120_(usingHand);
            ItemStack before = stack.m_41777_();
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before,
                    stack.m_41720_().finishUsingItem(stack, m_9236_(), this));
            MinecraftForge.EVENT_BUS.post(finish);
            m_21008_(usingHand, finish.getResultStack());
            usingHand = null;
        }
    }

    /** A changed equipment slot takes the old item's attribute modifiers off and puts the new item's on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            // Forge's LivingEquipmentChangeEvent is not posted for a change here.
            if (!ItemStack.m_150942_(last, now)) {
                last.m_41638_(slot).forEach((attribute, modifiers) -> {
                    AttributeInstance inst = m_21051_(attribute);
                    if (inst != null) {
                        modifiers.forEach(inst::m_22130_);
                    }
                });
                now.m_41638_(slot).forEach((attribute, modifiers) -> {
                    AttributeInstance inst = m_21051_(attribute);
                    if (inst != null) {
                        modifiers.forEach(inst::m_22118_);
                    }
                });
                lastEquipment.put(slot, now.m_41777_());
            }
        }
    }

    // ---- sight ----

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        double dist = Math.sqrt(m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()));
        if (dist > 128.0) {
            return false;
        }
        Vec3 step = to.m_82546_(from);
        int steps = (int) Math.ceil(dist / 0.1);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            double px = from.f_82479_ + step.f_82479_ * t;
            double py = from.f_82480_ + step.f_82480_ * t;
            double pz = from.f_82481_ + step.f_82481_ * t;
            BlockPos bp = new BlockPos((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
            // Any non-air block stops sight here, sampled every 0.1 blocks; vanilla clips against
            // collision shapes, so tall grass does not block it.
            if (!m_9236_().m_8055_(bp).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        if (!m_9236_().f_46443_) {
            updateUsingItem();
            detectEquipmentUpdates();
        }
        tickEffects();
        if (health > m_21233_()) {
            m_21153_(m_21233_());
        }
        if (dead || health <= 0.0F) {
            deathTime++;
            if (deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) {
                m_142687_(RemovalReason.KILLED);
            }
            return;
        }
        m_8107_();
    }

    public void m_8107_() {
        if (movesItself()) {
            m_7023_(Vec3.f_82478_);
        }
    }

    protected boolean movesItself() {
        return true;
    }

    public void m_7023_(Vec3 travelVector) {
        Vec3 motion = m_20184_();
        if (!m_20068_() && !m_20096_()) {
            motion = motion.m_82520_(0.0, -0.08, 0.0);
        }
        m_6478_(MoverType.SELF, motion);
        Vec3 after = m_20184_();
        double vy = m_20096_() ? 0.0 : motion.f_82480_ * 0.98;
        // Horizontal motion keeps 0.91 on the ground too, and travelVector is ignored; vanilla
        // also multiplies by block friction on the ground (0.6 × 0.91 on most blocks).
        m_20334_(after.f_82479_ * 0.91, vy, after.f_82481_ * 0.91);
    }

    // ---- save and load ----

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128365_("Attributes", attributes.save());
        // Effects go into a compound keyed by index, while vanilla writes a list tag under
        // ActiveEffects.
        CompoundTag effects = new CompoundTag();
        int i = 0;
        for (MobEffectInstance e : activeEffects.values()) {
            CompoundTag one = new CompoundTag();
            one.m_128359_("Id", e.m_19544_().toString());
            one.m_128405_("Duration", e.m_19557_());
            one.m_128405_("Amplifier", e.m_19564_());
            one.m_128379_("Ambient", e.m_19571_());
            one.m_128379_("ShowParticles", e.m_19572_());
            one.m_128379_("ShowIcon", e.m_19575_());
            effects.m_128365_(Integer.toString(i++), one);
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) {
            attributes.load(tag.m_128469_("Attributes"));
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        if (tag.m_128441_("ActiveEffects")) {
            activeEffects.clear();
            CompoundTag effects = tag.m_128469_("ActiveEffects");
            for (String k : effects.m_128431_()) {
                CompoundTag one = effects.m_128469_(k);
                MobEffect effect = MobEffect.byName(one.m_128461_("Id"));
                if (effect != null) {
                    // Loaded effects pass through m_7292_ and post its Forge events, while vanilla
                    // puts them straight into the map.
                    m_7292_(new MobEffectInstance(effect, one.m_128451_("Duration"), one.m_128451_("Amplifier"),
                            one.m_128471_("Ambient"), one.m_128471_("ShowParticles"), one.m_128471_("ShowIcon")));
                }
            }
        }
    }
}
