/*
 * Wires a set of legend artifacts, echo effects and legend-soul resonances into Forge game events
 * through static subscriber methods that keep no instance state. It registers nine ranged
 * attributes and builds two tables that other code reads: a lazily built map of effect
 * configurations and a per-artifact stats map filled once when the class loads. Most handlers
 * first collect the player's artifacts through LegendArtifactItem.findAllArtifacts and then hand
 * the work to the story pools (DarkCorePool, LifeStringPool, SilentBladePool, CausalityPool and
 * others). State that has to last between events is kept in entity persistent NBT and in the
 * PlayerStoryData capability. Every resonance handler follows one pattern: it checks the active
 * legend id, updates counters in the resonance extra tag, and calls completeResonance or
 * failResonance.
 */
package com.bridetro.event;

import com.mojang.logging.LogUtils;
import com.bridetro.BrideTro;
import com.bridetro.entity.ResonanceArrayEntity;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ProjConfigSyncReplyPacket;
import com.bridetro.story.AchievementStoryEvents;
import com.bridetro.story.ArtifactEffects;
import com.bridetro.story.CausalityPool;
import com.bridetro.story.DarkCorePool;
import com.bridetro.story.EndScalesPool;
import com.bridetro.story.LegendSoulSpawner;
import com.bridetro.story.LifeStringPool;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.SilentBladePool;
import com.bridetro.story.UndyingSoulPool;
import com.bridetro.story.WitherHeartPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerDestroyItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerFlyableFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * 模块说明：
 * 事件总线处理器，负责神器效果应用、属性监听、方块交互、实体交互、战斗事件等游戏核心事件的统一分发与处理。
 * <p>
 * 主要职责：
 * <ul>
 *   <li>在玩家Tick事件中应用神器的持续效果</li>
 *   <li>处理战斗事件：命中、受击、击杀等</li>
 *   <li>处理方块交互事件：右键方块、破坏方块、方块放置等</li>
 *   <li>处理实体交互事件：实体右键、物品使用等</li>
 *   <li>管理自定义属性：减伤、吸血、箭矢伤害、箭矢速度等</li>
 *   <li>处理传说灵魂共鸣的触发条件与完成判定</li>
 * </ul>
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEvents {

    // SLF4J 日志记录器，用于调试输出
    private static final Logger LOGGER = LogUtils.getLogger();

    // ========== 自定义属性 ==========

    /**
     * 属性注册表：所有自定义属性都注册在此
     * 使用 DeferredRegister.create(ForgeRegistries.ATTRIBUTES, MODID) 绑定到 Minecraft 属性注册表
     * MODID = "bridetro"（模块的唯一标识符）
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "bridetro");

    /**
     * 减伤属性：百分比减免伤害
     * 取值范围：[0.0, 1.0]（0% 到 100%）
     */
    public static final RegistryObject<Attribute> DAMAGE_REDUCTION = ATTRIBUTES.register("damage_reduction",
            () -> new RangedAttribute("attribute.bridetro.damage_reduction", 0.0, 0, 1.0).m_22084_(true));

    /**
     * 吸血属性：造成伤害时按伤害比例回复生命值
     * 取值范围：[0.0, 10.0]（回复量 = 伤害 × 属性值）
     * 用途：战士神器（如凋零之星）赋予此属性
     */
    public static final RegistryObject<Attribute> LIFE_STEAL = ATTRIBUTES.register("life_steal",
            () -> new RangedAttribute("attribute.bridetro.life_steal", 0.0, 0, 10.0).m_22084_(true));

    /**
     * 治疗效果属性：强化玩家受到的治疗效果
     * 取值范围：[0.0, 100.0]（倍数 1.0 = 原效果，2.0 = 双倍治疗）
     * 用途：终末之鳞、不毁之魂赋予此属性
     */
    public static final RegistryObject<Attribute> HEALING_RECEIVED = ATTRIBUTES.register("healing_received",
            () -> new RangedAttribute("attribute.bridetro.healing_received", 1.0, 0, 100.0).m_22084_(true));

    /**
     * 箭矢伤害属性：提升远程武器攻击伤害
     * 取值范围：[0.0, 100.0]（倍数 1.0 = 原伤害，2.0 = 双倍伤害）
     * 用途：弓箭神器（如追命之弦）赋予此属性
     */
    public static final RegistryObject<Attribute> ARROW_DAMAGE = ATTRIBUTES.register("arrow_damage",
            () -> new RangedAttribute("attribute.bridetro.arrow_damage", 1.0, 0, 100.0).m_22084_(true));

    /**
     * 箭矢速度属性：提升抛射物飞行速度
     * 取值范围：[0.0, 100.0]（倍数 1.0 = 原速度，2.0 = 双倍速度）
     * 用途：弓箭神器赋予此属性
     */
    public static final RegistryObject<Attribute> ARROW_VELOCITY = ATTRIBUTES.register("arrow_velocity",
            () -> new RangedAttribute("attribute.bridetro.arrow_velocity", 1.0, 0, 100.0).m_22084_(true));

    /**
     * 拉弓速度属性：提升拉弓（蓄力）速度
     * 取值范围：[0.0, 100.0]（倍数 1.0 = 原速度，2.0 = 双倍速度）
     * 用途：弓箭神器赋予此属性
     */
    public static final RegistryObject<Attribute> DRAW_SPEED = ATTRIBUTES.register("draw_speed",
            () -> new RangedAttribute("attribute.bridetro.draw_speed", 1.0, 0, 100.0).m_22084_(true));

    /**
     * 经验获取加成属性：增加玩家获得的经验值
     * 取值范围：[0.0, 10.0]（额外经验 = 原经验 × 属性值，0.0 = 无加成）
     * 用途：矿工神器（深黯之核）赋予此属性
     */
    public static final RegistryObject<Attribute> EXPERIENCE_GAINED = ATTRIBUTES.register("experience_gained",
            () -> new RangedAttribute("attribute.bridetro.experience_gained", 0.0, 0, 10.0).m_22084_(true));

    /**
     * 挖掘速度属性：提升方块破坏速度
     * 取值范围：[0.0, 100.0]（倍数 1.0 = 原速度，2.0 = 双倍速度）
     * 用途：矿工神器（深黯之核）赋予此属性
     */
    public static final RegistryObject<Attribute> MINING_SPEED = ATTRIBUTES.register("mining_speed",
            () -> new RangedAttribute("attribute.bridetro.mining_speed", 1.0, 0, 100.0).m_22084_(true));

    /**
     * 跳跃高度属性：增加玩家跳跃的高度
     * 取值范围：[0.0, 10.0]（ 0.0 = 原始跳跃高度，数值越高跳得越高）
     * 用途：特殊神器或装备赋予此属性
     */
    public static final RegistryObject<Attribute> JUMP_HEIGHT = ATTRIBUTES.register("jump_height",
            () -> new RangedAttribute("attribute.bridetro.jump_height", 0.0, 0, 10.0).m_22084_(true));

    // ========== 神器ID常量 ==========
    // 以下为各神器的唯一标识符

    /** 终末之鳞：守护之力，增强生存和对抗敌人 */
    public static final String ARTIFACT_SCALES = "artifact_end_scales";

    /** 凋零之星：攻击力与吸血 */
    public static final String ARTIFACT_WITHER_STAR = "artifact_wither_star";

    /** 深黯之核：挖矿专精 */
    public static final String ARTIFACT_DARK_CORE = "artifact_dark_core";

    /** 静寂之刃：暗夜刺客 */
    public static final String ARTIFACT_SILENT_BLADE = "artifact_silent_blade";

    /** 不毁之魂：护甲与治疗 */
    public static final String ARTIFACT_UNDYING_SOUL = "artifact_undying_soul";

    /** 追命之弦：远程爆发 */
    public static final String ARTIFACT_LIFE_STRING = "artifact_life_string";

    /** 因果之环：命运交换，物品收发 */
    public static final String ARTIFACT_CAUSALITY_RING = "artifact_causality_ring";

    // ========== 属性配置缓存 ==========

    /**
     * 属性效果配置映射表（延迟初始化）
     * <p>
     * 将属性名映射为 EffectConfig（包含模组属性、原版属性、修饰符操作等参数）
     * 采用懒加载，首次访问时初始化
     */
    private static Map<String, EffectConfig> effectConfigs = null;

    /**
     * 获取或初始化属性效果配置映射表
     *
     * @return 属性名到效果配置的映射
     *
     * 配置说明：
     * - key：属性的唯一名称（如 "healing_received"）
     * - value：EffectConfig（包含 attributeslib 属性名、后备属性、操作类型、事件处理标志）
     *
     * 操作类型说明：
     * ADDITION - 加法：final = base + amount
     * MULTIPLY_BASE - 乘法（相对于base）：final = base × (1 + amount)
     */
    public static Map<String, EffectConfig> getEffectConfigs() {
        // The map is built on the first call and the same instance is returned afterwards.
        // Building it calls get() on several RegistryObject fields, and Forge's RegistryObject.get
        // throws while the object is absent, so the first call has to come after the ATTRIBUTES
        // register has created its entries. The null check is not synchronized, so two threads
        // calling this at the same moment could each build a map.
        if (effectConfigs == null) {
            // A HashMap keeps no key order, so code that walks this map sees the keys in an
            // unspecified order. A second put with the same key would quietly replace the first
            // entry; every key below is currently unique.
            effectConfigs = new HashMap<>();

            // 治疗效果：使用自定义属性
            effectConfigs.put("healing_received", new EffectConfig("healing_received", HEALING_RECEIVED.get(), AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 伤害减免：使用自定义属性，由事件处理
            effectConfigs.put("damage_reduction", new EffectConfig(null, DAMAGE_REDUCTION.get(), AttributeModifier.Operation.ADDITION, true));

            // 攻击伤害：优先 attributeslib，后备为原版属性
            effectConfigs.put("attack_damage", new EffectConfig("attack_damage", Attributes.f_22281_, AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 吸血：使用自定义属性，在 onLivingHurt 中应用
            effectConfigs.put("life_steal", new EffectConfig("life_steal", LIFE_STEAL.get(), AttributeModifier.Operation.ADDITION, false));

            // 移动速度：使用原版属性
            effectConfigs.put("movement_speed", new EffectConfig(null, Attributes.f_22279_, AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 拉弓速度：使用自定义属性
            effectConfigs.put("draw_speed", new EffectConfig("draw_speed", DRAW_SPEED.get(), AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 箭矢伤害/速度：使用自定义属性
            effectConfigs.put("arrow_damage", new EffectConfig("arrow_damage", ARROW_DAMAGE.get(), AttributeModifier.Operation.MULTIPLY_BASE, false));
            // Both arrow keys name an attributeslib attribute and fall back to a custom attribute.
            // Under MULTIPLY_BASE, a base of 1.0 with a modifier amount of 0.5 gives 1.0 + 1.0 ×
            // 0.5 = 1.5, which is why the custom arrow attributes default to 1.0 and not 0.0.
            effectConfigs.put("arrow_velocity", new EffectConfig("arrow_velocity", ARROW_VELOCITY.get(), AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 经验获取：加法属性
            effectConfigs.put("experience_gained", new EffectConfig("experience_gained", EXPERIENCE_GAINED.get(), AttributeModifier.Operation.ADDITION, false));

            // 挖矿速度：使用自定义属性
            effectConfigs.put("mining_speed", new EffectConfig("mining_speed", MINING_SPEED.get(), AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 交易折扣：仅 attributeslib 方式
            effectConfigs.put("trade_discount", new EffectConfig("trade_discount", null, AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 触及距离/实体距离：Forge 注册属性
            effectConfigs.put("reach", new EffectConfig(null, getForgeAttribute("block_reach"), AttributeModifier.Operation.ADDITION, false));
            // Both reach entries depend on getForgeAttribute. If the forge namespace has no
            // attribute with that id, the lookup gives null and the entry is left with neither an
            // attributeslib name nor a fallbackAttr.
            effectConfigs.put("entity_reach", new EffectConfig(null, getForgeAttribute("entity_reach"), AttributeModifier.Operation.ADDITION, false));

            // 步高：Forge 注册属性
            effectConfigs.put("step_height", new EffectConfig(null, getForgeAttribute("step_height_addition"), AttributeModifier.Operation.ADDITION, false));

            // 最大生命值/护甲：原版属性
            effectConfigs.put("max_health", new EffectConfig(null, Attributes.f_22276_, AttributeModifier.Operation.MULTIPLY_BASE, false));
            // armor and armor_toughness use MULTIPLY_TOTAL, while max_health uses MULTIPLY_BASE.
            // With MULTIPLY_TOTAL, an armor base of 10 plus an addition of 4 and an amount of 0.5
            // gives (10 + 4) × 1.5 = 21, because the multiplier is applied after the additions.
            effectConfigs.put("armor", new EffectConfig(null, Attributes.f_22284_, AttributeModifier.Operation.MULTIPLY_TOTAL, false));

            // 幸运：原版属性
            effectConfigs.put("luck", new EffectConfig(null, Attributes.f_22286_, AttributeModifier.Operation.ADDITION, false));

            // 击退抗性：原版属性（0=无抗性，1=完全无击退）
            effectConfigs.put("knockback_resistance", new EffectConfig(null, Attributes.f_22278_, AttributeModifier.Operation.ADDITION, false));

            // 攻击速度：原版属性
            effectConfigs.put("attack_speed", new EffectConfig(null, Attributes.f_22283_, AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 护甲韧性：原版属性
            effectConfigs.put("armor_toughness", new EffectConfig(null, Attributes.f_22285_, AttributeModifier.Operation.MULTIPLY_TOTAL, false));

            // 跳跃高度：使用自定义属性 JUMP_HEIGHT
            effectConfigs.put("jump_height", new EffectConfig(null, JUMP_HEIGHT.get(), AttributeModifier.Operation.ADDITION, false));

            // 游泳速度：Forge 注册属性
            effectConfigs.put("swim_speed", new EffectConfig(null, getForgeAttribute("swim_speed"), AttributeModifier.Operation.MULTIPLY_BASE, false));

            // 事件处理类型：不对应属性修饰符
            effectConfigs.put("fall_damage_reduction", new EffectConfig(null, null, null, true));
            // These entries have a null attributeslib name, a null fallbackAttr and a null
            // operation, and isEventHandled is true. Any reader must check isEventHandled before
            // it touches fallbackAttr or operation, since building a modifier from them would use
            // nulls.
            effectConfigs.put("underwater_mining_speed", new EffectConfig(null, null, null, true));
            effectConfigs.put("spine_counter", new EffectConfig(null, null, null, true));
            effectConfigs.put("dragon_aura", new EffectConfig(null, null, null, true));
            effectConfigs.put("iron_wall", new EffectConfig(null, null, null, true));
            effectConfigs.put("ender_ally", new EffectConfig(null, null, null, true));
            effectConfigs.put("wither_spore", new EffectConfig(null, null, null, true));
            effectConfigs.put("death_infection", new EffectConfig(null, null, null, true));
            effectConfigs.put("death_judgment", new EffectConfig(null, null, null, true));
            effectConfigs.put("wither_resonance", new EffectConfig(null, null, null, true));
            effectConfigs.put("tool_durability", new EffectConfig(null, null, null, true));
            
            // 事件驱动型效果
            effectConfigs.put("night_speed", new EffectConfig(null, null, null, true));
            // Several of these keys are the same flag names this class passes to
            // InventoryChangeEvent.hasActiveEchoFlag, for example night_speed, fall_immunity,
            // freeze_immunity, negative_effect_duration, pet_damage and campfire_heal. The
            // behaviour for those keys lives in the matching event handlers, not in an attribute
            // modifier.
            effectConfigs.put("underwater_breathing", new EffectConfig(null, null, null, true));
            effectConfigs.put("potion_duration", new EffectConfig(null, null, null, true));
            effectConfigs.put("negative_effect_duration", new EffectConfig(null, null, null, true));
            effectConfigs.put("undead_damage", new EffectConfig(null, null, null, true));
            effectConfigs.put("illager_damage", new EffectConfig(null, null, null, true));
            effectConfigs.put("fall_immunity", new EffectConfig(null, null, null, true));
            effectConfigs.put("freeze_immunity", new EffectConfig(null, null, null, true));
            effectConfigs.put("levitation_immunity", new EffectConfig(null, null, null, true));
            effectConfigs.put("full_hp_damage", new EffectConfig(null, null, null, true));
            effectConfigs.put("low_hp_speed", new EffectConfig(null, null, null, true));
            effectConfigs.put("baby_growth", new EffectConfig(null, null, null, true));
            effectConfigs.put("village_heal", new EffectConfig(null, null, null, true));
            effectConfigs.put("shield_sword_bonus", new EffectConfig(null, null, null, true));
            effectConfigs.put("petrify_chance", new EffectConfig(null, null, null, true));
            effectConfigs.put("pet_damage", new EffectConfig(null, null, null, true));
            effectConfigs.put("campfire_heal", new EffectConfig(null, null, null, true));
        }
        // The shared mutable map is returned as it is, not as a copy, so a caller that changes it
        // changes what every later caller sees.
        return effectConfigs;
    }

    /**
     * 获取 Forge 注册的属性
     *
     * @param attributeName Forge 属性名称（如 "block_reach", "entity_reach", "step_height_addition"）
     * @return 属性对象，不存在则返回 null
     *
     * 使用的 Forge 属性：
     * block_reach - 触及距离
     * entity_reach - 实体交互距离
     * step_height_addition - 步高
     * swim_speed - 游泳速度
     */
    private static Attribute getForgeAttribute(String attributeName) {
        // Builds the id forge:<attributeName> and looks it up in the Forge attribute registry at
        // call time. getEffectConfigs depends on the null result for a missing id, so that key is
        // stored with no fallback attribute.
        return ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("forge", attributeName));
    }

    /**
     * 效果配置记录：存储单个属性修改效果的完整配置
     *
     * @param attributeslibName AttributesLib 模组中的属性名（如 "mining_speed"），可为 null
     * @param fallbackAttr Minecraft原版或自定义属性对象（如 Attributes.f_22279_）
     *                      若为 null，表示没有后备属性
     * @param operation 修饰符操作类型
     *                   - ADDITION：值 = base + amount
     *                   - MULTIPLY_BASE：值 = base × (1 + amount)
     *                   - MULTIPLY_TOTAL：值 = (base + previousModifiers) × (1 + amount)
     * @param isEventHandled 是否为事件驱动的效果（true = 由事件处理，不应用属性修饰符）
     */
    public record EffectConfig(String attributeslibName, Attribute fallbackAttr,
                                AttributeModifier.Operation operation, boolean isEventHandled) {
    }

    // ========== 神器属性系统 ==========

    /**
     * 神器属性配置记录
     *
     * @param name 神器显示名称（如 "终末之鳞"）
     * @param position 神器定位（格式：角色·关键词，如 "坦克·守护"）
     * @param attributes Minecraft 属性集合（Attribute → 数值）
     * @param specialEffects 特殊效果集合（如 "damage_reduction", "healing_received"）
     *                        key：特效名称
     *                        value：特效的强度系数
     */
    public record ArtifactStats(
            String name,
            String position,
            Map<Attribute, Double> attributes,
            Map<String, Double> specialEffects
    ) {}

    /**
     * 神器属性数据源：神器ID → 神器属性配置
     */
    private static final Map<String, ArtifactStats> ARTIFACT_STATS = new HashMap<>();

    // 初始化神器属性表（类加载时执行一次）
    static {
        // Java runs static initializers in source order. ARTIFACT_STATS is declared above this
        // block, so the map exists by the time initArtifactStats fills it. If this block were
        // moved above that field declaration, the puts would run against a null map and class
        // loading would fail.
        initArtifactStats();
    }

    /**
     * 初始化所有神器的属性配置
     */
    private static void initArtifactStats() {
        // 终末之鳞：防守至上（治疗增益+减伤）
        ARTIFACT_STATS.put(ARTIFACT_SCALES, new ArtifactStats(
                "终末之鳞",
                "坦克·守护",
                new LinkedHashMap<Attribute, Double>() {{
                    // Each double-brace map is an anonymous LinkedHashMap subclass, so it keeps
                    // insertion order, and the # numbers in the comments match the order of
                    // iteration. Vanilla attributes go in the attributes map, keyed by the
                    // Attribute object; named effects go in specialEffects, keyed by strings that
                    // match the keys of getEffectConfigs.
                    put(Attributes.f_22276_, 0.5);  // #1 生命上限
                }},
                new LinkedHashMap<String, Double>() {{
                    // In getEffectConfigs, healing_received is a MULTIPLY_BASE entry on
                    // HEALING_RECEIVED, whose default is 1.0. An amount of 0.5 therefore
                    // corresponds to 1.0 × (1 + 0.5) = 1.5.
                    put("healing_received", 0.5);   // #2 治疗+50%
                    // damage_reduction appears in getEffectConfigs as an ADDITION entry with
                    // isEventHandled true and no attributeslib name. onPlayerHurt reads the
                    // accumulated echo value under this same key name and scales the incoming
                    // damage by it.
                    put("damage_reduction", 0.25);  // #3 减伤25%
                    // The 0.0 strengths belong to keys whose EffectConfig is a pure event entry
                    // with no attribute or operation. For these, the value only marks that the
                    // effect is present.
                    put("spine_counter", 0.0);      // #4 脊棘反击（事件触发）
                    put("dragon_aura", 0.0);        // 次要 龙魂领域
                    put("ender_ally", 0.0);         // 次要 末地盟友
                }}
        ));

        // 凋零之星：战士定位
        // #1攻击力+50%  #2吸血+0.5  #3攻速+50%
        ARTIFACT_STATS.put(ARTIFACT_WITHER_STAR, new ArtifactStats(
                "凋零之星",
                "战士·审判",
                new LinkedHashMap<Attribute, Double>() {{
                    // Attack speed is the only attribute entry for this artifact. The attack
                    // damage bonus below goes through specialEffects instead, where its config
                    // entry prefers the attributeslib attack_damage attribute.
                    put(Attributes.f_22283_, 0.5);  // #3 攻速+50%
                }},
                new LinkedHashMap<String, Double>() {{
                    // attack_damage is configured as MULTIPLY_BASE with Attributes.f_22281_ as the
                    // fallback. An amount of 0.5 on a base of 4 would give 4 + 2 = 6.
                    put("attack_damage", 0.5);      // #1 攻击+50%
                    // life_steal is an ADDITION entry on LIFE_STEAL, whose default is 0.
                    // onLivingHurt heals by damage × the attribute value, so a value of 0.5 turns
                    // an 8-damage hit into 4 healing.
                    put("life_steal", 0.5);         // #2 吸血+0.5
                    put("wither_spore", 0.0);       // #4 凋零孢子（事件触发）
                    put("death_infection", 0.0);    // 次要 死亡感染
                    put("death_judgment", 0.0);     // 次要 死亡判词
                    put("wither_resonance", 0.0);   // 次要 凋零共鸣
                }}
        ));

        // 深黯之核：纯被动收益，挖矿专属
        // #1经验+5  #2挖速+1  #3触及距离+2
        ARTIFACT_STATS.put(ARTIFACT_DARK_CORE, new ArtifactStats(
                "深黯之核",
                "矿工·传承",
                new LinkedHashMap<>(),
                new LinkedHashMap<String, Double>() {{
                    // experience_gained is an ADDITION entry on EXPERIENCE_GAINED, which ranges
                    // from 0 to 10. If the attribute's value reached 5.0, onXpChange would turn an
                    // amount of 10 into 10 + 50 = 60.
                    put("experience_gained", 5.0);  // #1 经验获取+5
                    // mining_speed is a MULTIPLY_BASE entry on MINING_SPEED, whose default is 1.0.
                    // onMiningSpeed multiplies the original break speed by the attribute's final
                    // value, so 1.0 + 1.0 × 1.0 = 2.0 would double the speed.
                    put("mining_speed", 1.0);       // #2 挖矿速度+1
                    // reach is an ADDITION entry on the forge block_reach attribute. A value of
                    // 2.0 adds two blocks to whatever base that attribute has.
                    put("reach", 2.0);              // #3 触及距离+2
                }}
        ));

        // 静寂之刃：速度与隐匿
        // #1移速+1.25  #2实体交互距离+2  #3步高+1.5
        ARTIFACT_STATS.put(ARTIFACT_SILENT_BLADE, new ArtifactStats(
                "静寂之刃",
                "刺客·暗夜",
                new LinkedHashMap<Attribute, Double>() {{
                    // Movement speed sits in the attributes map, not in specialEffects.
                    // handleEchoConditionalEffects puts its own separate modifiers on the same
                    // attribute under other UUIDs, and those add on top of whatever is applied
                    // from here.
                    put(Attributes.f_22279_, 1.25);  // #1 移速
                }},
                new LinkedHashMap<String, Double>() {{
                    // entity_reach and step_height are ADDITION entries on forge attributes. If
                    // either forge attribute is not found, the matching config has no
                    // fallbackAttr.
                    put("entity_reach", 2.0);       // #2 实体距离+2
                    put("step_height", 1.5);        // #3 步高+1.5
                }}
        ));

        // 不毁之魂：护甲提升，治疗增益
        // #1护甲+50%&韧性+50%  #2治疗+50%
        ARTIFACT_STATS.put(ARTIFACT_UNDYING_SOUL, new ArtifactStats(
                "不毁之魂",
                "工匠·永恒",
                new LinkedHashMap<Attribute, Double>() {{
                    // In getEffectConfigs, armor and armor toughness are both MULTIPLY_TOTAL
                    // entries. This artifact uses the attributes map, so how 0.5 turns into a
                    // modifier depends on the code that reads ArtifactStats.
                    put(Attributes.f_22284_, 0.5);  // #1 护甲+50%
                    put(Attributes.f_22285_, 0.5);  // #1 韧性+50%
                }},
                new LinkedHashMap<String, Double>() {{
                    // This is the same healing_received key and strength that the end scales
                    // artifact uses, so both artifacts aim at the one HEALING_RECEIVED attribute.
                    put("healing_received", 0.5);   // #2 治疗+50%
                }}
        ));

        // 追命之弦：提升弓箭攻击力、飞行速度、拉弓速度
        // #1拉弓速度+50%  #2箭矢伤害+50%  #3箭矢速度+50%
        ARTIFACT_STATS.put(ARTIFACT_LIFE_STRING, new ArtifactStats(
                "追命之弦",
                "射手·追日",
                new LinkedHashMap<>(),
                new LinkedHashMap<String, Double>() {{
                    // All three bow values are MULTIPLY_BASE entries on custom attributes that
                    // default to 1.0, so each 0.5 corresponds to a final value of 1.5.
                    put("draw_speed", 0.5);         // #1 拉弓+50%
                    put("arrow_damage", 0.5);       // #2 箭矢伤害+50%
                    put("arrow_velocity", 0.5);     // #3 箭矢速度+50%
                }}
        ));

        // 因果之环：命运之力
        // #1幸运+10
        ARTIFACT_STATS.put(ARTIFACT_CAUSALITY_RING, new ArtifactStats(
                "因果之环",
                "非酋·命运",
                new LinkedHashMap<Attribute, Double>() {{
                    // Luck is an ADDITION entry in getEffectConfigs. This artifact has no
                    // specialEffects, so its stats come only from this single attribute.
                    put(Attributes.f_22286_, 10.0); // #1 幸运+10
                }},
                new LinkedHashMap<>()
        ));
    }

    /**
     * 获取神器的属性配置
     *
     * @param artifactId 神器的唯一标识符
     * @return 神器的属性配置，不存在则返回 null
     */
    public static ArtifactStats getStats(String artifactId) {
        // An unknown id returns null, and so does a null id, because HashMap allows a null key
        // lookup. Callers must null-check the result.
        return ARTIFACT_STATS.get(artifactId);
    }

    /**
     * 获取所有神器的ID集合
     *
     * @return 所有注册神器的ID集合
     */
    public static Set<String> getAllArtifactIds() {
        // Returns the live key set view of the HashMap, not a copy. Its iteration order is
        // unspecified, and removing through it would delete entries from ARTIFACT_STATS.
        return ARTIFACT_STATS.keySet();
    }

    // ========== 辅助方法 ==========

    /**
     * 检查玩家是否拥有指定神器
     *
     * @param player 目标玩家
     * @param artifactId 要查询的神器ID
     * @return true = 玩家拥有该神器
     */
    public static boolean playerHasArtifact(Player player, String artifactId) {
        // Walks every artifact stack the finder returns and stops at the first match. An empty
        // list gives false. The constant artifactId is the receiver of equals, so a stack whose id
        // comes back null simply does not match and does not throw.
        List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);
        for (ItemStack stack : artifacts) {
            if (artifactId.equals(ArtifactEffects.getArtifactId(stack))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查玩家是否正在手持神器
     *
     * @param player 目标玩家
     * @param artifactId 要查询的神器ID
     * @return true = 神器在主手或副手
     */
    public static boolean playerHoldsArtifact(Player player, String artifactId) {
        // Only the main-hand and off-hand stacks are checked, main hand first. An artifact
        // elsewhere in the inventory counts for playerHasArtifact but not here, and onAttackEntity
        // needs both to be true before it arms an assassination strike.
        ItemStack mainHand = player.m_21205_();
        if (artifactId.equals(ArtifactEffects.getArtifactId(mainHand))) {
            return true;
        }
        ItemStack offHand = player.m_21206_();
        if (artifactId.equals(ArtifactEffects.getArtifactId(offHand))) {
            return true;
        }
        return false;
    }

    // ========== 核心事件处理 ==========

    /**
     * 玩家Tick事件：每游戏刻在客户端与服务端调用
     *
     * @param event Forge 的 PlayerTickEvent 事件对象
     *
     * 执行流程：
     * 1. 服务端：清理生命之弦孤儿数据
     * 2. 服务端每20tick：处理条件效果，检查共鸣范围
     * 3. 服务端：检查传说灵魂共鸣进度和条件
     * 4. 应用所有持有神器的每刻效果
     * 5. 服务端：生命之弦 tick、静寂之刃冷却提示
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Forge fires PlayerTickEvent in a START and an END phase each tick. Keeping only END
        // makes everything below run once per tick per side.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        // This level is captured once and every side check below uses it. Handlers across the
        // class return early or skip work when level.f_46443_ is true.
        Level level = player.m_9236_();

        // 生命之弦：孤儿数据清理
        if (!level.f_46443_) {
            // Runs on every server tick, before the artifact lookup and its early return. This
            // means the life string cleanup still happens for a player who no longer has any
            // artifact.
            LifeStringPool.cleanupIfOrphaned(player);
        }

        // 每20tick（约1秒）处理条件效果并检查共鸣范围
        if (!level.f_46443_ && player.f_19797_ % 20 == 0) {
            // The gate uses the player's own f_19797_ counter, so the conditional echo effects and
            // the range check run once per 20 of that counter. handleEchoConditionalEffects
            // depends on this spacing for its own 40 and 100 gates.
            handleEchoConditionalEffects(player);
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                // Without an active resonance, the out-of-range flag is reset, so the next
                // resonance starts out treated as in range.
                if (!data.hasActiveResonance()) { player.getPersistentData().m_128379_("ResonanceOutOfRange", false); return; }
                BlockPos resonanceStart = data.getResonanceStartPos();
                // The distance from m_123333_ between the start position and the player's position
                // must be strictly above 32. At exactly 32 the player still counts as inside.
                boolean isOutOfRange = resonanceStart.m_123333_(player.m_20183_()) > 32;
                // 获取玩家之前是否已经离开过
                boolean isAlreadyOut = player.getPersistentData().m_128471_("ResonanceOutOfRange");

                // 玩家首次离开共鸣区（距离>32方块）
                if (isOutOfRange && !isAlreadyOut) {
                    // The flag in persistent data limits messages to one per crossing. Without it,
                    // every 20-tick pass outside the range would send the warning again.
                    player.getPersistentData().m_128379_("ResonanceOutOfRange", true);
                    player.m_213846_(Component.m_237113_("§e你离开了法阵范围，法阵将在 5 分钟后消散"));
                }
                // 玩家返回共鸣区内
                else if (!isOutOfRange && isAlreadyOut) {
                    // Coming back clears the flag, so leaving a second time sends the warning
                    // again.
                    player.getPersistentData().m_128379_("ResonanceOutOfRange", false);
                    player.m_213846_(Component.m_237113_("§a你已回到法阵范围"));
                }
            });
        }

        // ========== 传说灵魂共鸣：持续条件检查 ==========
        if (!level.f_46443_) {
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                // 未持有共鸣，直接返回
                if (!data.hasActiveResonance()) return;

                // The legend id is read once per tick. Each block below compares it with a
                // different constant, so at most one condition block acts on a given tick, and lid
                // keeps its value even if a block ends the resonance.
                String lid = data.getActiveResonanceLegend();
                // These checks gate on the level's m_46467_ value, not on the player's counter, so
                // every player with the same legend is tested on the same ticks.
                long gt = level.m_46467_();

                // 静止站立类（每5刻）
                if ("legend_8".equals(lid) && gt % 5 == 0) {
                    // 玩家所在位置正在下雨且几乎不动
                    boolean stationary = level.m_46758_(player.m_20183_())
                            && player.m_20184_().m_82556_() < 0.01;
                    // Trace for legend_8: each passing check adds 5, checks come every 5 of gt,
                    // and 200 is reached after 40 passing checks in a row. One failing check calls
                    // failResonance, which ends the resonance outright instead of resetting
                    // progress.
                    if (stationary) {
                        data.addResonanceProgress(5);
                        if (data.getResonanceProgress() >= 200) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    } else {
                        // 玩家移动或不在雨中，共鸣失败
                        failResonance((ServerPlayer) player, data, lid, "你移动了或被雨淋不到");
                    }
                }

                // 检测玩家身后是否有竹子方块
                if ("legend_21".equals(lid) && gt % 5 == 0) {
                    // 计算玩家身后位置（背向朝向方向）
                    BlockPos behind = player.m_20183_().m_121945_(player.m_6350_().m_122424_());
                    // Both conditions must hold: the block at behind must be Blocks.f_50571_ and
                    // the m_82556_ of the player's m_20184_ must be below 0.01.
                    boolean bambooTouch = level.m_8055_(behind).m_60713_(Blocks.f_50571_)
                            && player.m_20184_().m_82556_() < 0.01;
                    // legend_21 resets to 0 on a miss and does not fail. 100 needs 20 passing
                    // checks in a row, so a single miss costs all progress but keeps the resonance
                    // alive.
                    if (bambooTouch) {
                        data.addResonanceProgress(5);
                        if (data.getResonanceProgress() >= 100) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    } else {
                        // 条件不满足，进度清零
                        data.setResonanceProgress(0);
                    }
                }

                // 仰望/俯视静立类（每10刻）
                if ("legend_48".equals(lid) && gt % 10 == 0) {
                    // Math.abs lets both a pitch above 70 and one below −70 count. Each passing
                    // 10-tick check adds 10, so 600 needs 60 passing checks in a row.
                    float pitchAngle = player.m_146909_(); // 获取玩家俯仰角度
                    boolean skyCheck = Math.abs(pitchAngle) > 70; // 俯仰角超过70度（接近垂直）
                    if (skyCheck && player.m_20184_().m_82556_() < 0.01) {
                        data.addResonanceProgress(10);
                        if (data.getResonanceProgress() >= 600) { // 30秒
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    } else {
                        // 移动了或视线不正，共鸣失败
                        failResonance((ServerPlayer) player, data, lid, "你移动了或视线不正");
                    }
                }
                // 疾跑直到饥饿值耗尽（每5tick检测一次）
                if ("legend_1".equals(lid) && gt % 5 == 0) {
                    // The +1 progress does not decide completion for legend_1. Completion depends
                    // only on m_36324_().m_38702_() reaching 0 or less during a check in which
                    // m_20142_ is true. A check that finds m_20142_ false fails the resonance.
                    if (player.m_20142_()) {
                        data.addResonanceProgress(1);
                        if (player.m_36324_().m_38702_() <= 0) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    } else {
                        failResonance((ServerPlayer) player, data, lid, "你停下了脚步");
                    }
                }
                // 手持指定物品移动时累积
                if ("legend_13".equals(lid) && gt % 5 == 0) {
                    // legend_13 has no failure or reset branch, so progress only grows. Progress
                    // rises by 1 per qualifying check, so 5000 needs at least 5000 checks, that is
                    // at least 25000 of gt.
                    ItemStack mainHand = player.m_21205_();
                    ItemStack offHand = player.m_21206_();
                    if ((mainHand.m_150930_(Items.f_42573_) || offHand.m_150930_(Items.f_42573_))
                            && player.m_20184_().m_82556_() > 0.01) {
                        data.addResonanceProgress(1);
                        if (data.getResonanceProgress() >= 5000) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    }
                }

                // 乘船航行
                if ("legend_34".equals(lid) && gt % 5 == 0) {
                    // legend_34 uses the same accumulate-only rule, but the condition is riding a
                    // Boat with movement above the 0.01 threshold.
                    if (player.m_20159_() && player.m_20202_() instanceof Boat
                            && player.m_20184_().m_82556_() > 0.01) {
                        data.addResonanceProgress(1);
                        if (data.getResonanceProgress() >= 5000) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    }
                }

                // 雨天乘船航行
                if ("legend_42".equals(lid) && gt % 5 == 0) {
                    // legend_42 adds the level's m_46471_ condition to the boat check and needs
                    // 1000 instead of 5000, which is at least 5000 of gt.
                    if (player.m_20159_() && player.m_20202_() instanceof Boat
                            && level.m_46471_() && player.m_20184_().m_82556_() > 0.01) {
                        data.addResonanceProgress(1);
                        if (data.getResonanceProgress() >= 1000) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    }
                }
                // 黎明/黄昏时段的持续条件
                if ("legend_38".equals(lid) && gt % 10 == 0) {
                    // Both windows include their bounds. A time of 12500 or 23000 qualifies, while
                    // 13001 or 22499 does not.
                    long time = level.m_46468_() % 24000;
                    boolean dawnDusk = (time >= 22500 && time <= 23500) || (time >= 12000 && time <= 13000);
                    // Progress resets if the time is outside both windows or if m_46855_ is true
                    // for the player's box inflated by 0.1 and moved down by 1. Otherwise progress
                    // rises by 10 each 10-tick check, reaching 100 after 10 passing checks in a
                    // row.
                    if (!dawnDusk || level.m_46855_(player.m_20191_().m_82400_(0.1).m_82386_(0.0, -1.0, 0.0))) {
                        // 不是黎明/黄昏或脚下条件不满足，重置进度
                        data.setResonanceProgress(0);
                    } else {
                        data.setResonanceProgress(data.getResonanceProgress() + 10);
                        if (data.getResonanceProgress() >= 100) { // 5秒
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    }
                }

                // 背包中的箭消耗完
                if ("legend_35".equals(lid)) {
                    // legend_35 has no gt gate and is recomputed every server tick. Only stacks of
                    // Items.f_42412_ in the inventory's f_35974_ list are counted.
                    int arrowCount = 0;
                    for (ItemStack invStack : player.m_150109_().f_35974_) {
                        if (invStack.m_150930_(Items.f_42412_)) {
                            arrowCount += invStack.m_41613_();
                        }
                    }
                    // 携带过箭即有进度
                    if (arrowCount > 0) data.setResonanceProgress(arrowCount);
                    // 背包无箭时做标记
                    if (arrowCount == 0 && !data.getResonanceExtra().m_128471_("arrows_accounted")) {
                        // The flag lives in the resonance extra tag, so it is kept across ticks
                        // for as long as this resonance is active.
                        data.getResonanceExtra().m_128379_("arrows_accounted", true);
                    }
                    // 已标记、当前无箭且已有进度 → 完成
                    if (data.getResonanceExtra().m_128471_("arrows_accounted") && arrowCount == 0 && data.getResonanceProgress() > 0) {
                        // Trace: starting with 16 arrows sets progress to 16. When the last arrow
                        // leaves, the count is 0, the flag is set in that same tick, progress is
                        // still 16, and the resonance completes. If the player begins with no
                        // arrows and progress is 0, nothing completes until some arrows have been
                        // counted.
                        completeResonance((ServerPlayer) player, data, lid);
                    }
                }

                // 空中持续使用指定物品
                if ("legend_43".equals(lid) && gt % 5 == 0) {
                    // legend_43 adds 5 per qualifying 5-tick check and reaches 20 after 4 checks.
                    // A check that does not qualify leaves progress as it is.
                    if (!player.m_20096_() && player.m_6117_() && player.m_21211_().m_150930_(Items.f_42437_)) {
                        data.addResonanceProgress(5);
                        if (data.getResonanceProgress() >= 20) {
                            completeResonance((ServerPlayer) player, data, lid);
                        }
                    }
                }

            });
        }

        // ========== 玩家神器效果应用 ==========
        List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);
        // This return comes before the DarkCore, LifeString and SilentBlade sections, so those run
        // only for players who have at least one artifact. ArtifactEffects.onPlayerTick runs on
        // both sides, because the side return comes after it.
        if (artifacts.isEmpty()) return;

        // The set removes duplicates, so two stacks of the same artifact add one id. Membership
        // tests below then answer "has at least one".
        Set<String> artifactIds = new HashSet<>();
        for (ItemStack artifact : artifacts) {
            // 对所有神器执行每tick效果
            ArtifactEffects.onPlayerTick(player, artifact);
            artifactIds.add(ArtifactEffects.getArtifactId(artifact));
        }

        // ========== 深黯之核：挖矿追踪 ==========
        if (!level.f_46443_ && DarkCorePool.hasActiveMining()) {
            // DarkCorePool.hasActiveMining is checked first, so per-player tracking is skipped
            // whenever that pool reports no active mining.
            DarkCorePool.trackYuGongMining(player);
        }

        // 以下仅在服务端执行
        if (level.f_46443_) return;

        // ========== 生命之弦 tick ==========
        if (artifactIds.contains(ARTIFACT_LIFE_STRING)) {
            LifeStringPool.onPlayerTick(player);
        }

        // ========== 静寂之刃：检查暗杀冷却 ==========
        long currentTime = player.m_9236_().m_46467_();
        // Trace with a cooldown of 300: last = 1000 and now = 1300 sends the ready message once.
        // At 1299 the second branch resets the notified flag. A stored time of 0 matches neither
        // branch, so players who have never struck get no message.
        if (artifactIds.contains(ARTIFACT_SILENT_BLADE)) {
            CompoundTag sbData = SilentBladePool.getOrCreatePlayerData(player);
            long lastAssassinationTime = sbData.m_128454_("SilentBlade_LastAssassination");
            // 冷却已完成，通知玩家（仅一次）
            if (lastAssassinationTime > 0 && currentTime - lastAssassinationTime >= 300) {
                // The notified flag keeps the message to once per cooldown. onAttackEntity also
                // clears it when it arms a strike, and the strike then stamps a new time in
                // onLivingHurt.
                if (!sbData.m_128471_("SilentBlade_CooldownNotified")) {
                    sbData.m_128379_("SilentBlade_CooldownNotified", true);
                    if (player instanceof ServerPlayer sp) {
                        sp.m_213846_(Component.m_237113_("§5§l暗杀突刺冷却完毕！"));
                    }
                }
            } else if (lastAssassinationTime > 0 && currentTime - lastAssassinationTime < 300) {
                // 冷却未完成时重置通知标记
                sbData.m_128379_("SilentBlade_CooldownNotified", false);
            }
        }
    }

    // ========== 共鸣回调辅助 ==========

    /**
     * 共鸣成功完成，触发灵魂召唤
     *
     * @param player 完成共鸣的玩家
     * @param data 玩家的故事数据
     * @param legendId 传说灵魂ID
     *
     * 执行步骤：
     * 1. 调用 PlayerStoryData.completeLegend() 记录共鸣完成
     * 2. 清除活跃共鸣状态
     * 3. 检查附近是否有 ResonanceArrayEntity 法阵实体
     *    - 有法阵：调用 triggerLegendSummon()
     *    - 无法阵：调用 LegendSoulSpawner.trySummonAt() 直接生成灵魂
     */
    private static void completeResonance(ServerPlayer player, PlayerStoryData data, String legendId) {
        // The legend is recorded first and the resonance cleared before anything is summoned. Any
        // later resonance check for this player then sees no active resonance, even within the
        // same tick.
        data.completeLegend(legendId);
        data.clearResonance();

        // 尝试触发附近第一个法阵的召唤，没有法阵则直接召唤
        List<ResonanceArrayEntity> arrays = player.m_9236_().m_45976_(ResonanceArrayEntity.class,
                player.m_20191_().m_82400_(16.0));
        // The loop returns after its first element, so only the first array the query returns is
        // triggered and others in range are left alone. If the 16-inflated box holds no array, the
        // code falls through to LegendSoulSpawner at the player's block position.
        for (ResonanceArrayEntity arrayEntity : arrays) {
            arrayEntity.triggerLegendSummon(legendId, player);
            return;
        }
        // 无法阵：直接在玩家位置召唤灵魂
        LegendSoulSpawner.trySummonAt(player, legendId, player.m_20183_());
    }

    /**
     * 共鸣失败，执行失败逻辑和视觉效果
     *
     * @param player 失败的玩家
     * @param data 玩家的故事数据
     * @param legendId 传说灵魂ID
     * @param reason 失败原因（显示给玩家的提示信息）
     *
     * 执行步骤：
     * 1. 对附近所有 ResonanceArrayEntity 法阵触发 collapseWithEffect() 并移除
     * 2. 清除玩家的活跃共鸣状态
     * 3. 发送失败提示消息给玩家
     */
    private static void failResonance(ServerPlayer player, PlayerStoryData data, String legendId, String reason) {
        // The failure reason is logged at debug level and also shown to the player at the end.
        BrideTro.LOGGER.debug("Resonance failed: {} reason={}", legendId, reason);

        // 对附近法阵执行坍塌效果
        List<ResonanceArrayEntity> arrays = player.m_9236_().m_45976_(ResonanceArrayEntity.class,
                player.m_20191_().m_82400_(16.0));
        // Every array in the box inflated by 16 around the player collapses and is removed, not
        // only the one that began this resonance. m_146870_ comes after collapseWithEffect so the
        // effect runs before removal.
        for (ResonanceArrayEntity arrayEntity : arrays) {
            arrayEntity.collapseWithEffect();
            // 清除法阵实体
            arrayEntity.m_146870_();
        }
        // The resonance is cleared after the arrays are gone and before the message, so the
        // player's data holds no active legend by the time they read the failure.
        data.clearResonance();
        player.m_213846_(Component.m_237113_("§c共鸣失败：§e" + reason));
    }

    /**
     * 通用共鸣动作处理器：记录玩家的动作并在达到目标时完成共鸣
     *
     * @param player 执行动作的玩家
     * @param legendId 传说灵魂ID
     * @param actionKey 动作标识符（存储在 resonanceExtra 中的键名）
     * @param increment 动作增加的进度值
     * @param target 动作的目标进度值（若为0则单次动作即完成共鸣）
     * @return 动作后共鸣是否完成
     */
    private static boolean tryResonanceAction(ServerPlayer player, String legendId, String actionKey, int increment, int target) {
        // An absent capability resolves to null and the method returns false without touching any
        // counter.
        PlayerStoryData data = player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).resolve().orElse(null);
        if (data != null && data.hasActiveResonance()) {
            // A call for a legend other than the active one is ignored and returns false, which
            // lets callers fire this for every matching event without checking the legend first.
            if (legendId.equals(data.getActiveResonanceLegend())) {
                if (target > 0) {
                    CompoundTag extra = data.getResonanceExtra();
                    // A key that has never been set reads as the starting count here. Trace for
                    // legend_16: a stored 999 plus 1 gives 1000, and since 1000 ≥ 1000 it
                    // completes. A stored 500 becomes 501 and sends the progress message.
                    int count = extra.m_128451_(actionKey) + increment;
                    extra.m_128405_(actionKey, count);
                    if (count >= target) {
                        completeResonance(player, data, legendId);
                        return true;
                    } else {
                        player.m_213846_(Component.m_237113_("§7进度：§e" + count + "§7/§e" + target));
                    }
                } else {
                    // target=0：单次动作直接完成
                    completeResonance(player, data, legendId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理依赖环境条件的荒爻效果（由 onPlayerTick 每20tick调用）
     *
     * @param player 目标玩家
     *
     * 处理的条件效果：
     * - night_speed: 夜间移速加成（+30%）
     * - full_hp_damage: 满血攻击加成（+20%，非满血时移除）
     * - low_hp_speed: 低血移速加成（+20%，生命值<50%时启用）
     * - village_heal: 村庄内治疗加成（+30%，附近有指定方块时启用）
     * - levitation_immunity: 漂浮免疫（清除漂浮效果）
     * - campfire_heal: 篝火旁回复（每2秒回复1点）
     * - baby_growth: 幼崽加速成长（每5秒一次）
     */
    private static void handleEchoConditionalEffects(Player player) {
        // 夜间移速加成：天空变暗程度 > 4 时生效
        boolean nightSpeedActive = InventoryChangeEvent.hasActiveEchoFlag(player, "night_speed")
                && player.m_9236_().m_6042_().f_223549_() && player.m_9236_().m_7445_() > 4;
        // nameUUIDFromBytes gives the same UUID for the same bytes, so each call finds the
        // modifier added earlier and can remove it. The names are ASCII, so the default charset
        // does not change the bytes.
        UUID nsUuid = UUID.nameUUIDFromBytes("echo_night_speed".getBytes());
        AttributeInstance nsInst = player.m_21051_(Attributes.f_22279_);
        if (nsInst != null) {
            // A modifier is added only when missing and removed only when present. Repeated calls
            // in the same state do nothing, and one modifier at most exists per UUID.
            AttributeModifier nsMod = nsInst.m_22111_(nsUuid);
            if (nightSpeedActive && nsMod == null) {
                // MULTIPLY_BASE 0.30 adds 30% of the base. A base of 0.1 gains 0.03. The night and
                // low-health modifiers use different UUIDs, so both together add 50% of the base.
                nsInst.m_22125_(new AttributeModifier(nsUuid, "echo_night_speed", 0.30, AttributeModifier.Operation.MULTIPLY_BASE));
            } else if (!nightSpeedActive && nsMod != null) {
                nsInst.m_22130_(nsMod);
            }
        }

        // 满血增伤/低血移速
        boolean fullHpActive = InventoryChangeEvent.hasActiveEchoFlag(player, "full_hp_damage")
                && player.m_21223_() >= player.m_21233_();
        // fullHpActive uses >=, so health exactly at its maximum qualifies. The modifier is
        // removed on the next 20-tick pass after health drops, so the bonus can outlast the drop
        // by up to 19 ticks.
        UUID fhdUuid = UUID.nameUUIDFromBytes("echo_full_hp_damage".getBytes());
        AttributeInstance fhdInst = player.m_21051_(Attributes.f_22281_);
        if (fhdInst != null) {
            AttributeModifier fhdMod = fhdInst.m_22111_(fhdUuid);
            if (fullHpActive && fhdMod == null) {
                fhdInst.m_22125_(new AttributeModifier(fhdUuid, "echo_full_hp_damage", 0.20, AttributeModifier.Operation.MULTIPLY_BASE));
            } else if (!fullHpActive && fhdMod != null) {
                fhdInst.m_22130_(fhdMod);
            }
        }
        // The low-health check is strict: with a maximum of 20, health 9.5 qualifies and 10 does
        // not.
        boolean lowHpActive = InventoryChangeEvent.hasActiveEchoFlag(player, "low_hp_speed")
                && player.m_21223_() < player.m_21233_() * 0.5;
        UUID lhsUuid = UUID.nameUUIDFromBytes("echo_low_hp_speed".getBytes());
        AttributeInstance lhsInst = player.m_21051_(Attributes.f_22279_);
        if (lhsInst != null) {
            AttributeModifier lhsMod = lhsInst.m_22111_(lhsUuid);
            if (lowHpActive && lhsMod == null) {
                lhsInst.m_22125_(new AttributeModifier(lhsUuid, "echo_low_hp_speed", 0.20, AttributeModifier.Operation.MULTIPLY_BASE));
            } else if (!lowHpActive && lhsMod != null) {
                lhsInst.m_22130_(lhsMod);
            }
        }

        // 村庄增益：水平50格内存在指定方块视为在村庄内
        boolean inVillage = false;
        // The village scan covers a 101 × 101 square at the player's own Y level only, up to 10201
        // block lookups per pass. The loop conditions stop it at the first Blocks.f_50680_ found.
        BlockPos vp = player.m_20183_();
        Level vLevel = player.m_9236_();
        for (int dx = -50; dx <= 50 && !inVillage; dx++) {
            for (int dz = -50; dz <= 50 && !inVillage; dz++) {
                if (vLevel.m_8055_(vp.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50680_)) {
                    inVillage = true;
                }
            }
        }
        boolean villageActive = InventoryChangeEvent.hasActiveEchoFlag(player, "village_heal") && inVillage;
        UUID vhUuid = UUID.nameUUIDFromBytes("echo_village_heal".getBytes());
        // HEALING_RECEIVED is tested with m_22171_ first, so a player without that attribute skips
        // the village modifier entirely.
        if (player.m_21204_().m_22171_(HEALING_RECEIVED.get())) {
            AttributeInstance vhInst = player.m_21051_(HEALING_RECEIVED.get());
            if (vhInst != null) {
                AttributeModifier vhMod = vhInst.m_22111_(vhUuid);
                if (villageActive && vhMod == null) {
                    vhInst.m_22125_(new AttributeModifier(vhUuid, "echo_village_heal", 0.30, AttributeModifier.Operation.MULTIPLY_BASE));
                } else if (!villageActive && vhMod != null) {
                    vhInst.m_22130_(vhMod);
                }
            }
        }

        // 漂浮免疫
        if (InventoryChangeEvent.hasActiveEchoFlag(player, "levitation_immunity")) {
            // Removal runs only on the 20-tick passes, so the effect can stay for up to 19 ticks
            // before it is cleared.
            player.m_21195_(MobEffects.f_19620_);
        }

        // 篝火旁回复
        if (InventoryChangeEvent.hasActiveEchoFlag(player, "campfire_heal")) {
            // The campfire scan is a 21 × 21 square at the player's Y level, 441 lookups at most,
            // and it stops at the first block in tag BlockTags.f_13087_.
            boolean nearCampfire = false;
            BlockPos playerPos = player.m_20183_();
            for (int dx = -10; dx <= 10 && !nearCampfire; dx++) {
                for (int dz = -10; dz <= 10 && !nearCampfire; dz++) {
                    BlockState state = player.m_9236_().m_8055_(playerPos.m_7918_(dx, 0, dz));
                    if (state.m_204336_(BlockTags.f_13087_)) {
                        nearCampfire = true;
                    }
                }
            }
            // This method runs only when the counter is a multiple of 20, and the extra % 40
            // halves that. At counter 60 the scan still runs but no healing happens; at 80 it
            // heals.
            if (nearCampfire && player.f_19797_ % 40 == 0) {
                player.m_5634_(1.0f); // 每2秒回复1点生命
            }
        }

        // 幼崽加速成长（每5秒一次）
        if (InventoryChangeEvent.hasActiveEchoFlag(player, "baby_growth")) {
            // Inside a method that runs on multiples of 20, the % 100 gate lets growth happen at
            // counters 100, 200 and so on.
            if (player.f_19797_ % 100 == 0) { // 5秒 = 100 ticks
                // Only entities in the player's box inflated by 10 that pass the m_6162_ filter
                // are collected. Each of them gets one m_146758_(1) call per pass.
                List<AgeableMob> babies = player.m_9236_().m_6443_(
                        AgeableMob.class,
                        player.m_20191_().m_82400_(10.0),
                        mob -> mob.m_6162_()
                );
                for (AgeableMob baby : babies) {
                    baby.m_146758_(1); // 推进成长
                }
            }
        }
    }

    // ========== 战斗事件处理 ==========

    /**
     * 玩家受伤事件：在玩家生命值减少时调用
     * 
     * @param event Forge 的 LivingHurtEvent 事件，包含伤害源、伤害量等信息
     * 
     * 执行流程：
     * 1. 检查玩家是否在服务端
     * 2. 处理跌落/冰冻免疫
     * 3. 应用荒爻累积减伤率
     * 4. 应用所有持有神器的 getDamageReduction() 效果
     * 5. 应用所有神器的 onPlayerHurt() 效果
     * 6. 应用最终伤害到事件中
     */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // This fires for every living entity, but only players are handled. onLivingHurt and
        // onLivingHurtForLegend subscribe to the same event independently.
        if (event.getEntity() instanceof Player player) {
            if (player.m_9236_().f_46443_) return;

            // ========== 荒爻独立免疫判定 ==========
            // 检查跌落伤害免疫
            if (InventoryChangeEvent.hasActiveEchoFlag(player, "fall_immunity")) {
                // An immune hit sets the amount to 0 and returns before the reduction and artifact
                // steps. ArtifactEffects.onPlayerHurt is therefore not called for fall or freeze
                // damage that an echo cancels.
                if ("fall".equals(event.getSource().m_19385_())) {
                    event.setAmount(0f);
                    return;
                }
            }
            // 检查冰冻伤害免疫
            if (InventoryChangeEvent.hasActiveEchoFlag(player, "freeze_immunity")) {
                if ("freeze".equals(event.getSource().m_19385_())) {
                    event.setAmount(0f);
                    return;
                }
            }

            // Damage passes through the steps in order: echo percentage, then each artifact's
            // reduction, then the hurt effects, which see the already reduced value.
            float damage = event.getAmount();

            // 第一步：应用荒爻减伤百分比
            double totalReductionPercent = InventoryChangeEvent.getAccumulatedEchoValue(player, "damage_reduction");
            if (totalReductionPercent > 0) {
                // Example: 10 damage with an accumulated 0.25 gives 10 × 0.75 = 7.5. The factor is
                // not clamped, so an accumulated value of 1.0 or more gives 0 or a negative
                // amount.
                damage *= (float) (1.0 - totalReductionPercent);
            }

            List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);

            // 第二步：应用所有持有神器的减伤逻辑
            for (ItemStack artifact : artifacts) {
                // The reductions chain: each artifact gets the previous artifact's output, in the
                // order findAllArtifacts returns them.
                damage = ArtifactEffects.getDamageReduction(player, artifact, damage, event.getSource());
            }

            // 第三步：应用神器的受击效果
            for (ItemStack artifact : artifacts) {
                // Hurt effects run after every reduction, so they get the final damage, not the
                // raw event amount.
                ArtifactEffects.onPlayerHurt(player, artifact, event.getSource(), damage);
            }

            // 最后将计算后的伤害应用到事件中
            event.setAmount(damage);
        }
    }

    /**
     * 玩家击退事件：在玩家受到击退时调用
     * 
     * @param event Forge 的 LivingKnockBackEvent 事件
     * 
     * 当前用法：交由 EndScalesPool 处理
     */
    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        // Only players on the non-f_46443_ side reach EndScalesPool, which gets the live event and
        // can change it.
        if (event.getEntity() instanceof Player player) {
            if (player.m_9236_().f_46443_) return;
            // 终末之鳞
            EndScalesPool.handleKnockBack(event, player);
        }
    }

    /**
     * 攻击实体事件：在玩家即将攻击实体时调用
     * 
     * @param event Forge 的 AttackEntityEvent 事件，包含目标实体、攻击者玩家等信息
     * 
     * 执行流程：
     * 1. 检查玩家是否在服务端
     * 2. 荒爻石化效果与共鸣检查
     * 3. 应用所有持有神器的 onAttack() 效果
     * 4. 处理静寂之刃的暗杀突刺触发
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        // onAttackEntity works only when level.f_46443_ is false. The target is read once and
        // reused for the petrify, resonance and artifact steps.
        if (player.m_9236_().f_46443_) return;

        // 获取攻击目标
        var target = event.getTarget();

        // ========== 荒爻石化效果 ==========
        if (target instanceof LivingEntity livingTarget) {
            // The roll succeeds when m_188501_ is below 0.10f, and the target must also be a Mob.
            // It stores an end value 40 past the target level's m_46467_, and onLivingTick
            // reverses the m_21557_ call once that time is reached.
            if (InventoryChangeEvent.hasActiveEchoFlag(player, "petrify_chance")
                    && player.m_217043_().m_188501_() < 0.10f
                    && livingTarget instanceof Mob petrifyTarget) {
                petrifyTarget.m_21557_(true);
                petrifyTarget.getPersistentData().m_128356_("PetrifyEndTime",
                        livingTarget.m_9236_().m_46467_() + 40);
            }
        }

        // ========== 共鸣触发逻辑 ==========
        if (player instanceof ServerPlayer sp) {
            // The resonance check comes before the artifact early return, so legend_19 can
            // complete for a player who has no artifacts.
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                if (!data.hasActiveResonance()) return;
                String legendId = data.getActiveResonanceLegend();
                // 攻击带自定义名称的生物
                if ("legend_19".equals(legendId) && target instanceof LivingEntity lt && lt.m_8077_()) {
                    // legend_19 completes on the first attack against a LivingEntity for which
                    // m_8077_ is true. Attacks on other targets leave the resonance unchanged.
                    completeResonance(sp, data, legendId);
                }
            });
        }

        List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);

        // 如果没有神器，直接返回
        if (artifacts.isEmpty()) return;

        // Every artifact's onAttack runs before the strike check. If the list holds more than one
        // silent blade stack, silentBladeStack ends up as the last one seen.
        if (target instanceof LivingEntity livingTarget) {
            boolean hasWitherHeart = false;
            boolean hasSilentBlade = false;
            ItemStack silentBladeStack = ItemStack.f_41583_;
            for (ItemStack artifact : artifacts) {
                String artifactId = ArtifactEffects.getArtifactId(artifact);
                ArtifactEffects.onAttack(player, artifact, livingTarget);
                if (ARTIFACT_WITHER_STAR.equals(artifactId)) {
                    hasWitherHeart = true;
                }
                if (ARTIFACT_SILENT_BLADE.equals(artifactId)) {
                    hasSilentBlade = true;
                    silentBladeStack = artifact;
                }
            }

            // ========== 静寂之刃的暗杀突刺 ==========
            if (hasSilentBlade && playerHoldsArtifact(player, ARTIFACT_SILENT_BLADE)) {
                // The strike needs the blade owned and held, and the player sprinting (m_20142_).
                // This handler only arms SilentBlade_AssassinationTrigger; onLivingHurt then
                // applies the damage bonus, clears the trigger and records the strike time.
                CompoundTag data = SilentBladePool.getOrCreatePlayerData(player);
                long currentTime = player.m_9236_().m_46467_(); // 当前游戏刻
                long lastAssassinationTime = data.m_128454_("SilentBlade_LastAssassination");

                // 玩家疾跑时攻击
                if (player.m_20142_()) {
                    // 检查冷却（300 ticks）
                    if (currentTime - lastAssassinationTime < 300L) {
                        // 冷却未完成，计算剩余秒数并显示给玩家
                        long remainingTicks = (lastAssassinationTime + 300L) - currentTime;
                        // Integer division rounds down: 150 remaining ticks show as 7 seconds and
                        // 19 ticks as 0 seconds. The cooldown is measured from the time
                        // onLivingHurt stored at the last strike.
                        long remainingSeconds = remainingTicks / 20; // 转换为秒
                        if (player instanceof ServerPlayer sp) {
                            sp.m_213846_(Component.m_237113_("§5暗杀突刺冷却中，剩余 " + remainingSeconds + " 秒"));
                        }
                    } else {
                        // 冷却完成，标记下次伤害触发暗杀突刺
                        data.m_128379_("SilentBlade_AssassinationTrigger", true);
                        // Clearing the notified flag while arming means onPlayerTick will announce
                        // the next cooldown's end once the new strike time passes 300.
                        data.m_128379_("SilentBlade_CooldownNotified", false);
                    }
                }
            }
        }
    }

    /**
     * 实体跳跃事件：应用跳跃高度属性
     * 
     * @param event LivingJumpEvent 事件
     * 
     * 说明：
     * - 目标高度 = 1.25 + 属性值
     * - 目标起跳速度 v = sqrt(2 * 0.08 * 目标高度)，在原版 0.42 的基础上追加差值
     */
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // This runs on both sides and only for players. A player without the JUMP_HEIGHT attribute
        // instance, or with a value of 0 or less, keeps the normal jump.
        if (event.getEntity() instanceof Player player) {
            // 检查玩家是否有跳跃高度属性
            if (player.m_21204_().m_22171_(JUMP_HEIGHT.get())) {
                AttributeInstance jumpHeightAttr = player.m_21051_(JUMP_HEIGHT.get());
                if (jumpHeightAttr != null) {
                    double bonusHeight = jumpHeightAttr.m_22135_();  // 提升量（如 0.5）
                    if (bonusHeight > 0) {
                        double originalHeight = 1.25;
                        double targetHeight = originalHeight + bonusHeight;
                        
                        // 跳跃速度计算：v = sqrt(2 * g * h), g = 0.08
                        double gravity = 0.08;
                        // Trace: a bonus of 0.5 gives a target of 1.75 and sqrt(2 × 0.08 × 1.75) =
                        // sqrt(0.28) ≈ 0.529. About 0.109 is then added to the vertical velocity.
                        double targetVelocity = Math.sqrt(2 * gravity * targetHeight);
                        
                        // 在原版起跳速度 0.42 基础上追加（仅修改 Y 分量）
                        player.m_20256_(player.m_20184_().m_82520_(0, targetVelocity - 0.42, 0));
                    }
                }
            }
        }
    }

    /**
     * 生物受伤事件：在任何生物受伤时调用
     * 
     * @param event Forge 的 LivingHurtEvent 事件，包含受伤实体、伤害源等信息
     * 
     * 执行流程：
     * 1. 识别攻击者（玩家、弹射物的主人或凋零孢子来源）
     * 2. 处理吸血属性
     * 3. 处理荒爻伤害加成与静寂之刃的暗杀伤害计算
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // onLivingHurt first works out which player, if any, should be credited, and then builds
        // up the damage multipliers in a local variable before writing it back once at the end.
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;
        // 获取伤害源信息
        DamageSource source = event.getSource();
        Entity directEntity = source.m_7640_();   // 直接伤害实体（如弹射物）
        Entity trueEntity = source.m_7639_();     // 真实伤害来源（如玩家）

        // 识别攻击者玩家
        Player player = null;
        boolean isWitherSporeDamage = false;  // 标记伤害类型

        // The checks run in priority order: a Player as the direct entity, then a Player as the
        // causing entity, then the owner of a direct Projectile, and last the wither spore lookup.
        // Only the first match sets player.
        if (directEntity instanceof Player p) {
            player = p;                           // 玩家直接攻击
        } else if (trueEntity instanceof Player p) {
            player = p;                           // 玩家经物品/实体攻击
        } else if (directEntity instanceof Projectile projectile) {
            // 弹射物的伤害追溯到射手玩家
            if (projectile.m_19749_() instanceof Player p) {
                player = p;
            }
        } else {
            // 非常规伤害源，检查是否为凋零孢子伤害
            var damageType = source.m_19385_();
            // These are substring tests, so any damage type id containing magic or wither reaches
            // the spore lookup. onLivingDeath instead compares whole ids.
            boolean isMagic = damageType.contains("magic");
            boolean isWither = damageType.contains("wither");

            if (isMagic || isWither) {
                // 检查是否记录了孢子来源
                if (target.getPersistentData().m_128441_("WitherSporeSource")) {
                    // The stored source UUID is matched by a linear scan of the server's player
                    // list. If that player is offline, player stays null and the hit gets no
                    // bonuses.
                    UUID witherSourceUUID = target.getPersistentData().m_128342_("WitherSporeSource");
                    // 按UUID查找玩家对象
                    for (ServerPlayer p : target.m_9236_().m_7654_().m_6846_().m_11314_()) {
                        if (p.m_20148_().equals(witherSourceUUID)) {
                            player = p;
                            isWitherSporeDamage = true;  // 标记为孢子伤害
                            break;
                        }
                    }
                }
            }
        }

        // 驯服宠物造成的伤害：按主人的荒爻宠物加成结算
        if (player == null && trueEntity instanceof TamableAnimal pet && pet.m_21824_() && pet.m_21805_() != null) {
            // The pet path applies only when no player was credited. The doubled amount is written
            // straight to the event, and the method then returns at the null check below.
            ServerPlayer owner = target.m_9236_().m_7654_().m_6846_().m_11259_(pet.m_21805_());
            if (owner != null && InventoryChangeEvent.hasActiveEchoFlag(owner, "pet_damage")) {
                event.setAmount(event.getAmount() * 2.0f);
            }
        }

        // 如果没有攻击者玩家，直接返回
        if (player == null) return;

        // ========== 吸血机制 ==========
        if (player.m_21204_().m_22171_(LIFE_STEAL.get())) {
            // Life steal reads the event amount at this moment, before the sword-and-shield, pet,
            // assassination and darkness multipliers below. An 8-damage hit at 0.5 heals 4 even if
            // the final damage is larger.
            AttributeInstance lifeStealAttr = player.m_21051_(LIFE_STEAL.get());
            if (lifeStealAttr != null) {
                double lifeStealValue = lifeStealAttr.m_22135_();  // 吸血倍率 [0.0, 10.0]
                if (lifeStealValue > 0) {
                    // 吸血量 = 伤害 × 吸血倍率
                    float damageDealt = event.getAmount();
                    float healAmount = damageDealt * (float)lifeStealValue;
                    if (healAmount > 0) {
                        player.m_5634_(healAmount);  // 恢复生命值
                    }
                }
            }
        }

        // ========== 静寂线索 ==========
        // 标记生物已被玩家攻击（用于隐身时判定）
        if (target instanceof Mob mob) {
            // The flag is set on any Mob hurt by any credited player, and nothing in this file
            // clears it. onLivingChangeTargetForSilentInvisibility reads it to decide whether the
            // mob may still target an invisible blade holder.
            mob.getPersistentData().m_128379_("SilentBlade_AttackedByPlayer", true);
        }

        // Without artifacts the method returns before writing back, so the pet doubling above is
        // the only change in that case.
        List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);
        if (artifacts.isEmpty()) return;

        // 检查是否持有静寂之刃
        boolean hasSilentBlade = false;
        for (ItemStack artifact : artifacts) {
            if (ARTIFACT_SILENT_BLADE.equals(ArtifactEffects.getArtifactId(artifact))) {
                hasSilentBlade = true;
                break;
            }
        }

        // The multipliers below compound. A sword-and-shield hit of 10 at night gives 10 × 1.2 ×
        // 1.5 = 18, and an assassination strike adds a further 2.5.
        float damage = event.getAmount();

        // ========== 荒爻伤害加成：剑盾 ==========
        // 主手持剑 + 副手持盾时伤害提高 20%
        if (InventoryChangeEvent.hasActiveEchoFlag(player, "shield_sword_bonus")) {
            ItemStack mainHand = player.m_21205_();
            ItemStack offHand = player.m_21206_();
            // The item classes are checked: the main hand must hold a SwordItem and the off hand a
            // ShieldItem. Swapped hands do not qualify.
            boolean holdingSword = mainHand.m_41720_() instanceof SwordItem;
            boolean holdingShield = offHand.m_41720_() instanceof ShieldItem;
            if (holdingSword && holdingShield) {
                damage *= 1.2f;
            }
        }

        // ========== 荒爻伤害加成：宠物 ==========
        // 伤害来源为玩家自己驯服的宠物时，伤害提高 100%
        if (InventoryChangeEvent.hasActiveEchoFlag(player, "pet_damage")
                && directEntity != player && trueEntity != player
                && trueEntity instanceof TamableAnimal tamable) {
            // This bonus needs the causing entity to be a tamed TamableAnimal whose m_21805_
            // equals the credited player's UUID, while neither the direct nor the causing entity
            // is the player.
            if (tamable.m_21824_() && tamable.m_21805_() != null
                    && tamable.m_21805_().equals(player.m_20148_())) {
                damage *= 2.0f;
            }
        }
        
        // ========== 死亡判词剩余时间提示 ==========
        if (target.getPersistentData().m_128441_("DeathSentenceEndTime")) {
            // Remaining seconds round down, and the message is sent only while the result is above
            // 0, so the last 19 ticks of a sentence show nothing.
            long deathSentenceEnd = target.getPersistentData().m_128454_("DeathSentenceEndTime");
            long currentTime = target.m_9236_().m_46467_();
            long remainingTicks = deathSentenceEnd - currentTime;
            long remainingSeconds = remainingTicks / 20;  // 转换为秒
            if (remainingSeconds > 0 && player instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("§5死亡判词剩余 " + remainingSeconds + " 秒"));
            }
        }

        // ========== 静寂之刃的暗杀伤害计算 ==========
        if (hasSilentBlade && directEntity instanceof Player) {
            // Requiring a Player as the direct entity keeps projectile hits from using up the
            // armed trigger.
            CompoundTag data = SilentBladePool.getOrCreatePlayerData(player);
            long currentTime = player.m_9236_().m_46467_();
            boolean isAssassination = data.m_128471_("SilentBlade_AssassinationTrigger");

            // The trigger is removed as soon as it is read, so one arming gives one strike even if
            // this hit later ends up dealing no damage.
            if (isAssassination) {
                // 清除触发标记
                data.m_128473_("SilentBlade_AssassinationTrigger");

                // 计算无视25%护甲后的伤害
                float targetArmor = (float) target.m_21133_(Attributes.f_22284_);
                if (targetArmor > 0) {
                    // 减免率近似为 armor / (armor + 8)
                    // 有效护甲 = armor × 0.75
                    float currentDamageReduction = targetArmor / (targetArmor + 8);
                    // Scaling by newEffectiveArmor reproduces, after vanilla armor, the damage
                    // that 25% less armor would have let through. The factor is only applied when
                    // armor is above 0, which also keeps the divisor positive.
                    float newEffectiveArmor = targetArmor * 0.75f;
                    float newDamageReduction = newEffectiveArmor / (newEffectiveArmor + 8);
                    
                    // The incoming damage has not yet been reduced by armor; the full armor
                    // applies after this event. The code scales it by the ratio of the two
                    // reductions, so that once the full armor applies the result matches the
                    // smaller one. Worked example: armor 20 gives a reduction of 20/28 = 0.714 and
                    // an effective armor of 15, which gives 15/23 = 0.652. An incoming 14.0 is
                    // scaled to 17.04, then 42.6 after the 2.5x multiplier, and full armor brings
                    // that to about 12.17.
                    float reducedDamage = damage * (1 - newDamageReduction) / (1 - currentDamageReduction);  // 护甲结算后等同于穿透后的伤害
                    damage = reducedDamage * 2.5f;  // 暗杀加成倍数 250%
                } else {
                    // 没有护甲直接应用2.5倍伤害
                    damage *= 2.5f;
                }

                // 记录上次暗杀时间（用于冷却计算）
                data.m_128356_("SilentBlade_LastAssassination", currentTime);

                // 播放暗杀音效
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12314_, SoundSource.PLAYERS, 0.5f, 0.5f);

                // 显示暗杀粒子
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    // The particle call sends 8 particles with a spread of 0.3 on each axis and a
                    // speed of 0.05, centred one block above the target's position.
                    serverLevel.m_8767_(
                            ParticleTypes.f_123796_,
                            target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                            8, 0.3, 0.3, 0.3, 0.05
                    );
                }

                SilentBladePool.playAssassinationStrikeEffect(target, target.m_9236_());

                // 显示消息
                if (player instanceof ServerPlayer sp) {
                    sp.m_213846_(Component.m_237113_("§5§l暗杀突刺！"));
                }
            }
        }

        // ========== 静寂之刃：夜间/黑暗加成 ==========
        if (hasSilentBlade) {
            // The night window runs from 13000 to 23000 inclusive on the day time modulo 24000. At
            // 23500 the bonus still applies if the m_46803_ value at the player's position is
            // below 7.
            long dayTime = player.m_9236_().m_46468_();
            long moduloTime = dayTime % 24000;
            // 夜间时段（13000-23000）或黑暗环境（亮度<7）
            boolean isNight = moduloTime >= 13000 && moduloTime <= 23000;
            boolean isDark = player.m_9236_().m_46803_(player.m_20183_()) < 7;

            if (isNight || isDark) {
                // 夜晚/黑暗环境伤害加成50%
                damage *= 1.5f;
            }
        }

        // 应用计算后的最终伤害
        event.setAmount(damage);
    }

    /**
     * 生物死亡事件：在任何生物死亡时调用
     * 
     * @param event Forge 的 LivingDeathEvent 事件，包含死亡实体、伤害源等信息
     * 
     * 执行流程：
     * 1. 玩家死亡时清除神器属性
     * 2. 处理凋零孢子的死亡传播、死亡判词结算和凋零共鸣
     * 3. 通知所有神器击杀事件，处理因果之环的记录
     * 4. 处理击杀相关的传说灵魂共鸣
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // onLivingDeath does its work only when level.f_46443_ is false. Each section below checks
        // its own tags, so one death can trigger spore spread, sentence settlement, resonance and
        // kill hooks together.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // ========== 玩家死亡时清除所有神器属性修饰符 ==========
        if (entity instanceof Player player) {
            // A dying player loses every artifact attribute modifier and their life string data
            // before anything else, whatever killed them.
            ArtifactEffects.clearAllArtifactAttributes(player);
            // 清理生命之弦池数据
            LifeStringPool.cleanupOnDeath(player);
            LOGGER.debug("Cleared all artifact attributes for deceased player: {}",
                    player.m_7755_().getString());
        }

        DamageSource source = event.getSource();
        Entity directEntity = source.m_7640_();   // 直接伤害实体（如弹射物）

        // tag and currentTime are shared by the spore, sentence and resonance sections that
        // follow.
        CompoundTag tag = entity.getPersistentData();
        long currentTime = entity.m_9236_().m_46467_();

        // ========== 凋零孢子死亡传播 ==========
        if (tag.m_128441_("WitherSporeEndTime")) {
            // Spread needs the death to happen at or before WitherSporeEndTime, a stored source
            // UUID, and a source player who is online and still owns the wither star.
            long endTime = tag.m_128454_("WitherSporeEndTime");
            if (currentTime <= endTime) {
                UUID sourceUUID = tag.m_128342_("WitherSporeSource");
                if (sourceUUID != null) {
                    // 查找孢子来源玩家
                    ServerPlayer sourcePlayer =
                            entity.m_9236_().m_7654_().m_6846_().m_11259_(sourceUUID);
                    // 如果来源玩家持有凋零之星，则触发死亡感染
                    if (sourcePlayer != null && playerHasArtifact(sourcePlayer, ARTIFACT_WITHER_STAR)) {
                        WitherHeartPool.applyDeathInfection(sourcePlayer, entity, entity.m_9236_());
                    }
                }
            }
        }

        // ========== 死亡判词结算 ==========
        if (tag.m_128441_("DeathSentenceEndTime") &&
                !tag.m_128471_("DeathSentenceSettled")) {
            tag.m_128454_("DeathSentenceEndTime");
            // The settled flag is set only when there is a source and the accumulated damage is
            // positive. The three sentence keys are removed in every case, but
            // DeathSentenceSettled itself stays on the tag.
            UUID sourceUUID = tag.m_128342_("DeathSentenceSource");
            float accumulatedDamage = tag.m_128457_("DeathSentenceWitherDamage");
            
            if (sourceUUID != null && accumulatedDamage > 0) {
                tag.m_128379_("DeathSentenceSettled", true);  // 标记已结算，防止重复
                ServerPlayer sourcePlayer =
                        entity.m_9236_().m_7654_().m_6846_().m_11259_(sourceUUID);
                // The 1200-tick cooldown goes on the source player's persistent data, counted from
                // this death's currentTime, and only if that player is online.
                if (sourcePlayer != null) {
                    // 显示结算消息
                    sourcePlayer.m_213846_(Component.m_237113_("§5§l死亡判词结算：§f-" 
                            + (int)accumulatedDamage + " 真实伤害！"));
                    // 设置死亡判词冷却（1分钟）
                    sourcePlayer.getPersistentData().m_128356_("DeathSentenceCooldown", currentTime + 1200L);
                }
            }
            // 清理死亡判词数据
            tag.m_128473_("DeathSentenceEndTime");
            tag.m_128473_("DeathSentenceSource");
            tag.m_128473_("DeathSentenceWitherDamage");
        }
        
        // ========== 魔法或凋零伤害击杀时触发凋零共鸣 ==========
        String damageTypeId = source.m_19385_();
        // Unlike the substring tests in onLivingHurt, these are exact matches against three ids,
        // and the spore window must still be open.
        if ((("magic".equals(damageTypeId) || "indirectMagic".equals(damageTypeId) || "wither".equals(damageTypeId)))) {
            if (tag.m_128441_("WitherSporeEndTime")) {
                long endTime = tag.m_128454_("WitherSporeEndTime");
                if (currentTime <= endTime) {
                    WitherHeartPool.triggerWitherResonance(entity, entity.m_9236_());
                }
            }
        }

        // ========== 神器击杀事件处理 ==========
        // 当玩家是直接伤害来源时，通知所有神器发生击杀事件
        if (directEntity instanceof Player player) {
            // Only a Player as the direct entity counts here, so an arrow kill never reaches
            // ArtifactEffects.onPlayerKill or CausalityPool.onPlayerKill.
            List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);
            if (!artifacts.isEmpty()) {
                boolean hasCausalityRing = false;
                boolean hasWitherHeart = false;

                for (ItemStack artifact : artifacts) {
                    ArtifactEffects.onPlayerKill(player, artifact, entity);
                    String artifactId = ArtifactEffects.getArtifactId(artifact);
                    if (ARTIFACT_CAUSALITY_RING.equals(artifactId)) {
                        hasCausalityRing = true;
                    }
                    if (ARTIFACT_WITHER_STAR.equals(artifactId)) {
                        hasWitherHeart = true;
                    }
                }

                // ========== 因果之环：记录击杀 ==========
                if (hasCausalityRing) {
                    // CausalityPool gets the kill only when the causality ring is among the
                    // artifacts, after every artifact's onPlayerKill has run.
                    CausalityPool.onPlayerKill(player, entity);
                }
            }
        }

        // ========== 传说灵魂共鸣 - 击杀相关 ==========
        if (source.m_7639_() instanceof Player killer && killer instanceof ServerPlayer sp) {
            // melee is true only when the killer is also the direct entity. Every kill legend
            // except legend_3 requires it.
            boolean melee = directEntity == killer;
            killer.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                if (!data.hasActiveResonance()) return;
                String legendId = data.getActiveResonanceLegend();
                CompoundTag ex = data.getResonanceExtra();
                // For legend_3 the kill must come from an AbstractArrow that the player shot (the
                // source's causing entity); the other kill legends need the player as the direct entity.
                boolean isArrow = source.m_7640_() instanceof AbstractArrow;
                // 后羿射日：用箭击杀9只幻翼
                if ("legend_3".equals(legendId) && isArrow && entity instanceof Phantom) {
                    // Each qualifying phantom kill adds one to phantom. The ninth calls
                    // completeResonance; kills one to eight show c out of 9.
                    int c = ex.m_128451_("phantom") + 1; ex.m_128405_("phantom", c);
                    if (c >= 9) { completeResonance(sp, data, legendId); }
                    else sp.m_213846_(Component.m_237113_("§7后羿射日：§e" + c + "§7/§e9"));
                }
                // 钟馗捉鬼：主手持指定物品击杀3只僵尸
                if (melee && "legend_7".equals(legendId) && entity instanceof Zombie
                        && killer.m_21205_().m_150930_(Items.f_42420_)) {
                    // The held-item test looks at the main hand only. A Zombie killed while
                    // holding Items.f_42420_ in the off hand does not count.
                    int c = ex.m_128451_("exorcist") + 1; ex.m_128405_("exorcist", c);
                    if (c >= 3) { completeResonance(sp, data, legendId); }
                    else sp.m_213846_(Component.m_237113_("§7钟馗捉鬼：§e" + c + "§7/§e3"));
                }
                // 花木兰：无盔甲状态击杀10个生物
                if (melee && "legend_20".equals(legendId)
                        && !killer.m_21033_(EquipmentSlot.HEAD)
                        && !killer.m_21033_(EquipmentSlot.CHEST)
                        && !killer.m_21033_(EquipmentSlot.LEGS)
                        && !killer.m_21033_(EquipmentSlot.FEET)) {
                    // All four slots must fail m_21033_. A single armor piece in any of them stops
                    // the count.
                    int c = ex.m_128451_("mulan") + 1; ex.m_128405_("mulan", c);
                    if (c >= 10) { completeResonance(sp, data, legendId); }
                    else sp.m_213846_(Component.m_237113_("§7花木兰：§e" + c + "§7/§e10"));
                }
                // 赫拉克勒斯：击杀5种不同的敌对生物
                if (melee && "legend_28".equals(legendId)) {
                    Set<String> seen = new HashSet<>();
                    // The set of distinct types is rebuilt from the hera_ keys on every kill, and
                    // a new type is stored under hera_ followed by the new size. After a zombie
                    // and a skeleton the keys are hera_1 and hera_2, and a second zombie changes
                    // nothing and sends no message.
                    ex.m_128431_().stream().filter(k -> k.startsWith("hera_")).forEach(k -> seen.add(ex.m_128461_(k)));
                    String key = entity.m_6095_().m_20675_();
                    if (!seen.contains(key) && (entity instanceof Zombie || entity instanceof Skeleton
                            || entity instanceof Spider || entity instanceof Creeper || entity instanceof EnderMan)) {
                        seen.add(key);
                        ex.m_128359_("hera_" + seen.size(), key);
                        if (seen.size() >= 5) { completeResonance(sp, data, legendId); }
                        else sp.m_213846_(Component.m_237113_("§7赫拉克勒斯：§e" + seen.size() + "§7/§e5"));
                    }
                }
                // 鲁斯塔姆：骑马击杀5个生物
                if (melee && "legend_36".equals(legendId) && killer.m_20159_()
                        && killer.m_20202_() instanceof AbstractHorse) {
                    // The count needs the killer to be riding (m_20159_) an AbstractHorse. Kills
                    // from any other mount do not count.
                    int c = ex.m_128451_("rostam") + 1; ex.m_128405_("rostam", c);
                    if (c >= 5) { completeResonance(sp, data, legendId); }
                    else sp.m_213846_(Component.m_237113_("§7鲁斯塔姆：§e" + c + "§7/§e5"));
                }
            });
        }
    }

    // ========== 方块交互事件 ==========

    /**
     * 方块破坏事件：在玩家破坏方块时调用
     * 
     * @param event Forge 的 BreakEvent 事件，包含玩家、方块位置等信息
     * 
     * 执行流程：
     * 1. 通知所有神器发生采矿事件
     * 2. 清除深黯之核的采矿状态
     * 3. 处理采矿相关的传说灵魂共鸣
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // onBlockBreak skips a null player and does its work only when level.f_46443_ is false.
        // Every artifact gets onPlayerMine before the DarkCore mining state is cleared.
        if (player != null && !player.m_9236_().f_46443_) {
            // ========== 神器采矿事件处理 ==========
            List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);
            for (ItemStack artifact : artifacts) {
                ArtifactEffects.onPlayerMine(player, artifact, event.getPos());
            }

            // 清除采矿状态记录
            DarkCorePool.clearMiningState(player);

            // ========== 传说灵魂共鸣：采矿 ==========
            if (player instanceof ServerPlayer sp) {
                if (event.getState().m_60713_(Blocks.f_50069_)) {
                    // Each break of Blocks.f_50069_ adds 1 under the stone key, and legend_16
                    // completes at 1000. For any other active legend, tryResonanceAction ignores
                    // the call.
                    tryResonanceAction(sp, "legend_16", "stone", 1, 1000);
                }
            }
        }
    }

    /**
     * 实体加入世界事件：在实体被添加到游戏世界时调用
     * 
     * @param event Forge 的 EntityJoinLevelEvent 事件，包含实体、世界等信息
     * 
     * 执行流程：
     * 1. 检测实体类型是否为掉落物
     * 2. 检查掉落物所在位置的方块是否为可疑沙/砾
     * 3. 查找5格范围内持有因果之环的玩家
     * 4. 对找到的第一个玩家记录考古事件并解析考古战利品表
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // 检查是否为掉落物实体
        if (event.getEntity() instanceof ItemEntity itemEntity) {
            // onEntityJoin looks only at item entities and only when level.f_46443_ is false, so
            // item spawns on the other side are ignored.
            Level level = event.getLevel();
            // 仅在服务端处理
            if (level.f_46443_) return;

            // 获取掉落物当前所在位置
            BlockPos itemPos = itemEntity.m_20183_();
            // 查询该位置的方块类型
            var block = level.m_8055_(itemPos).m_60734_();
            // The registry id is turned into lower-case text and tested with contains, so any
            // block whose id includes suspicious_sand or suspicious_gravel qualifies.
            String blockId = ForgeRegistries.BLOCKS.getKey(block).toString().toLowerCase();

            // 若非可疑沙/砾，直接返回
            if (!blockId.contains("suspicious_sand") && !blockId.contains("suspicious_gravel")) return;

            // 检查5格范围内是否有持有因果之环的玩家
            AABB searchBox = new AABB(itemPos).m_82400_(5.0);
            // Players are searched in a block box inflated by 5 around the item's position. At
            // most one ring holder is credited per item, since the loop breaks at the first one
            // found.
            List<Player> nearbyPlayers = level.m_45976_(Player.class, searchBox);
            for (Player nearbyPlayer : nearbyPlayers) {
                boolean hasCausality = false;
                for (ItemStack stack : LegendArtifactItem.findAllArtifacts(nearbyPlayer)) {
                    if (ARTIFACT_CAUSALITY_RING.equals(ArtifactEffects.getArtifactId(stack))) {
                        hasCausality = true; break;
                    }
                }
                if (hasCausality) {
                    // 如果该位置还没有加过考古加成，记录并标记
                    if (!CausalityPool.hasArchaeologyBonusAt(nearbyPlayer, itemPos)) {
                        CausalityPool.markArchaeologyBonusAt(nearbyPlayer, itemPos);
                        CausalityPool.recordEvent(nearbyPlayer, "考古", 200);

                        // ========== 考古：解析战利品表获取物品 ==========
                        String[] archaeologyTables = {
                                "minecraft:archaeology/desert_pyramid",
                                "minecraft:archaeology/desert_well",
                                "minecraft:archaeology/ocean_ruin_cold",
                                "minecraft:archaeology/ocean_ruin_warm",
                                "minecraft:archaeology/trail_ruins_common",
                                "minecraft:archaeology/trail_ruins_rare"
                        };
                        // All six loot tables are parsed for every newly credited position,
                        // whichever structure the block actually belongs to.
                        for (String tablePath : archaeologyTables) {
                            CausalityPool.parseAndRecordArchaeologyItems(nearbyPlayer, tablePath);
                        }
                    }
                    // This break runs even when the position was already credited, so a second
                    // nearby ring holder never gets this item.
                    break;  // 找到因果之环玩家后退出
                }
            }
        }
    }

    // ========== 实体交互事件 ==========

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // onChangeDimension casts to ServerPlayer after the f_46443_ return. Arriving in
        // Level.f_46429_ completes legend_14 at once, since the target passed is 0.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getTo() == Level.f_46429_) {
            tryResonanceAction((ServerPlayer) event.getEntity(), "legend_14", "", 1, 0);
        }
    }

    /**
     * Runs for every break-speed query on both sides. It changes the speed only when the player
     * owns a Dark Core.
     */
    @SubscribeEvent
    public static void onMiningSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // This handler runs on both sides, so the client's break progress gets the speed change too.
        boolean hasDarkCore = false;
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_DARK_CORE.equals(ArtifactEffects.getArtifactId(stack))) { hasDarkCore = true; break; }
        }
        if (hasDarkCore) {
            // 尝试通过 attributeslib 获取 mining_speed 属性
            Attribute miningSpeedAttr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("attributeslib", "mining_speed"));
            if (miningSpeedAttr == null) {
                // 回退到自定义属性
                miningSpeedAttr = MINING_SPEED.get();
            }
            AttributeInstance miningSpeedInstance = player.m_21051_(miningSpeedAttr);
            if (miningSpeedInstance != null) {
                double bonus = miningSpeedInstance.m_22135_(); // 速度倍率
                // Trace: an original speed of 4.0 with a value of 2.0 becomes 8.0. MINING_SPEED
                // ranges from 0 to 100, so a value of 0 would make the new speed 0.
                event.setNewSpeed(event.getOriginalSpeed() * (float)bonus);
            }
        }
    }

    /**
     * 玩家右键物品事件：在玩家右键物品时调用
     * 
     * @param event RightClickItem 事件，包含玩家、手部、物品等信息
     * 
     * 执行流程：
     * 1. 主手持因果之环且副手有物品时，回收副手物品
     * 2. 右键因果之环时打开命运兑换菜单
     * 3. 潜行+空手右键时回收附近的共鸣法阵
     * 4. 处理右键物品相关的传说灵魂共鸣
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        ItemStack heldItem = event.getItemStack();
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();

        // ★ 因果之环手持：右击回收副手物品
        String mainHandArtifactId = ArtifactEffects.getArtifactId(mainHand);
        // The recycle check comes before the menu check. With the ring in the main hand and
        // anything in the off hand, right-clicking recycles the off-hand stack instead of opening
        // the menu.
        if (ARTIFACT_CAUSALITY_RING.equals(mainHandArtifactId) && offHand != null && !offHand.m_41619_()
                && !level.f_46443_) {
            CausalityPool.recycleItem(player, offHand);
            event.setCanceled(true);
            return;
        }

        // ★ 右键因果之环：打开命运兑换菜单
        String artifactId = ArtifactEffects.getArtifactId(heldItem);
        // heldItem is the event's stack, so the menu opens from whichever hand holds the ring, off
        // hand included, once the recycle case has been ruled out.
        if (ARTIFACT_CAUSALITY_RING.equals(artifactId) && !level.f_46443_) {
            CausalityPool.openExchangeMenu(player, heldItem);
            // 阻止事件继续处理（不执行原版逻辑）
            event.setCanceled(true);
            return;
        }
        // ★ 共鸣法阵：潜行+空手右键 → 回收范围内所有未在召唤中的法阵并掉落材料
        if (heldItem.m_41619_() && player.m_6047_()) {
            // An empty hand reaches here only on the server, from the client's empty click
            // (ResonanceRecallPacket). Arrays with an active legend summon are skipped.
            event.setCanceled(true);
            // The event is cancelled on both sides, but only the non-f_46443_ side looks for
            // arrays and removes them.
            if (!level.f_46443_) {
                double recoverRange = 4.0;
                // The search box is 8 blocks wide on each horizontal axis and 6 high, centred 0.3
                // above the player's position.
                double cx = player.m_20185_(), cy = player.m_20186_() + 0.3, cz = player.m_20189_();
                List<ResonanceArrayEntity> arrays = level.m_45976_(ResonanceArrayEntity.class,
                        new AABB(cx - recoverRange, cy - 3, cz - recoverRange,
                                 cx + recoverRange, cy + 3, cz + recoverRange));
                for (ResonanceArrayEntity array : arrays) {
                    // Arrays that report an active legend summon are skipped, so recalling cannot
                    // interrupt a summon. Each other array drops its items before m_146870_
                    // removes it.
                    if (array.isLegendSummonActive()) continue;
                    array.dropAllItems();
                    array.m_146870_();
                }
                // The confirmation is sent even when the box held no array to recover.
                player.m_5661_(Component.m_237113_("§6§l " + "共鸣法阵已收回" + "§r"),
                        true);
            }
        }
        // 传说灵魂共鸣：右键物品
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                if (!data.hasActiveResonance()) return;
                String lid = data.getActiveResonanceLegend();
                if ("legend_2".equals(lid)) {
                    Set<String> colors = new HashSet<>();
                    // The colours found so far are rebuilt from the dye_ keys on every use. Only
                    // one branch can add a colour per click, and a repeated colour adds nothing.
                    data.getResonanceExtra().m_128431_().stream().filter(k -> k.startsWith("dye_")).forEach(k -> colors.add(data.getResonanceExtra().m_128461_(k)));
                    if (event.getItemStack().m_150930_(Items.f_42497_) && !colors.contains("red")) { colors.add("red"); data.getResonanceExtra().m_128359_("dye_" + colors.size(), "red"); }
                    else if (event.getItemStack().m_150930_(Items.f_42539_) && !colors.contains("yellow")) { colors.add("yellow"); data.getResonanceExtra().m_128359_("dye_" + colors.size(), "yellow"); }
                    else if (event.getItemStack().m_150930_(Items.f_42494_) && !colors.contains("blue")) { colors.add("blue"); data.getResonanceExtra().m_128359_("dye_" + colors.size(), "blue"); }
                    else if (event.getItemStack().m_150930_(Items.f_42535_) && !colors.contains("white")) { colors.add("white"); data.getResonanceExtra().m_128359_("dye_" + colors.size(), "white"); }
                    else if (event.getItemStack().m_150930_(Items.f_42498_) && !colors.contains("black")) { colors.add("black"); data.getResonanceExtra().m_128359_("dye_" + colors.size(), "black"); }
                    // The progress line is sent on every item use while legend_2 is active,
                    // including items that are not dyes.
                    if (colors.size() >= 5) completeResonance(sp, data, lid);
                    else sp.m_213846_(Component.m_237113_("§7女娲补天：§e" + colors.size() + "§7/§e5"));
                }
                // Every use of Items.f_42402_ counts, even a repeated one. The third use completes
                // legend_22.
                if ("legend_22".equals(lid) && event.getItemStack().m_150930_(Items.f_42402_)) {
                    int c = data.getResonanceExtra().m_128451_("feather") + 1; data.getResonanceExtra().m_128405_("feather", c);
                    if (c >= 3) completeResonance(sp, data, lid);
                    else sp.m_213846_(Component.m_237113_("§7诸葛亮：§e" + c + "§7/§e3"));
                }
                // legend_25 and legend_40 each complete on one use of their item, with no counter.
                if ("legend_25".equals(lid) && event.getItemStack().m_150930_(Items.f_42416_))
                    completeResonance(sp, data, lid);
                if ("legend_40".equals(lid) && event.getItemStack().m_150930_(Items.f_41837_))
                    completeResonance(sp, data, lid);
            });
        }
    }

    /**
     * 玩家交互实体事件：在玩家右击实体时调用
     * 
     * @param event Forge 的 EntityInteract 事件，包含玩家、目标实体等信息
     * 
     * 执行流程：
     * 1. 检查目标是否为共鸣法阵（ResonanceArrayEntity）
     * 2. 如果是，计算视线与法阵判定面的交点
     * 3. 调用实体的 interactWithHitVector() 处理交互
     * 4. 否则处理与未驯服动物交互的传说灵魂共鸣
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        var target = event.getTarget();

        // Clicks on a resonance array are fully handled here and cancelled on both sides, so
        // vanilla entity interaction never runs for them.
        if (target instanceof ResonanceArrayEntity arrayEntity) {
            if (!level.f_46443_) {
                // 玩家视线射线与法阵判定面（Y=法阵实体Y+0.7）相交计算命中点
                Vec3 eye = player.m_20299_(1.0f);
                Vec3 look = player.m_20252_(1.0f);
                double planeY = arrayEntity.m_20186_() + 0.7; // 判定面
                // t is the ray distance at which the eye ray reaches planeY. Trace: eye Y 65.62,
                // array Y 64, plane 64.7 and look Y −0.5 give t = 1.84.
                double t = (planeY - eye.f_82480_) / look.f_82480_;
                // 视线接近水平或交点在身后时，取视线前方5格
                if (Math.abs(look.f_82480_) < 0.001 || t < 0) {
                    // Java's double division does not throw. A look Y of 0 gives an infinite or
                    // NaN t, and the near-horizontal test swaps it for 5. A negative t means the
                    // plane lies behind the eye.
                    t = 5.0;
                }
                // hitVec is eye + look × t, the point on the plane (or 5 blocks ahead) that
                // interactWithHitVector gets.
                Vec3 hitVec = eye.m_82549_(look.m_82490_(t));
                arrayEntity.interactWithHitVector(player, event.getHand(), hitVec);
            }
            event.setCanceled(true);
            return;
        }

        // 桃太郎：与3种不同的未驯服动物交互
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && target instanceof TamableAnimal tamable && !tamable.m_21824_()) {
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                // Only untamed TamableAnimal targets reach here, and only while legend_46 is
                // active.
                if (!data.hasActiveResonance() || !"legend_46".equals(data.getActiveResonanceLegend())) return;
                CompoundTag ex = data.getResonanceExtra();
                String type = target.m_6095_().m_20675_();
                Set<String> tamed = new HashSet<>();
                ex.m_128431_().stream().filter(k -> k.startsWith("tame_")).forEach(k -> tamed.add(ex.m_128461_(k)));
                // Distinct entity type keys are stored under tame_ followed by the new size.
                // Touching the same kind of animal again adds nothing, but still sends the
                // progress line.
                if (!tamed.contains(type)) { tamed.add(type); ex.m_128359_("tame_" + tamed.size(), type); }
                if (tamed.size() >= 3) completeResonance(sp, data, "legend_46");
                else sp.m_213846_(Component.m_237113_("§7桃太郎：§e" + tamed.size() + "§7/§e3"));
            });
            // The return only ends the method early; nothing else would run after this block
            // anyway.
            return;
        }
    }

    /**
     * Handles right-clicks on blocks for causality ring chest effects and the three single-action
     * resonances. onRightClickBlockForLegend subscribes to the same event and runs separately,
     * with no set order between the two.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();

        if (level.f_46443_) return;

        List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);

        ItemStack causalityRing = null;
        for (ItemStack stack : artifacts) {
            if (ARTIFACT_CAUSALITY_RING.equals(ArtifactEffects.getArtifactId(stack))) {
                causalityRing = stack; break;
            }
        }
        if (causalityRing != null) {
            // 奇迹之触：空手+潜行右击箱子
            if (player.m_6047_() && player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) {
                // Miracle Touch needs sneaking with both hands empty, a ChestBlockEntity at the
                // position, and CausalityPool.canUseMiracleTouch to agree. On success the event is
                // cancelled and the chest-open hook below is skipped.
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof ChestBlockEntity
                        && CausalityPool.canUseMiracleTouch(pos, level)) {
                    CausalityPool.onMiracleTouch(player, causalityRing, pos);
                    event.setCanceled(true);
                    return;
                }
            }
            var be = level.m_7702_(pos);
            // When Miracle Touch does not apply, any RandomizableContainerBlockEntity at the
            // position reports an open to CausalityPool.
            if (be instanceof RandomizableContainerBlockEntity) {
                CausalityPool.onChestOpened(player, causalityRing, pos, level);
            }
        }

        // 传说灵魂共鸣：右击方块
        if (player instanceof ServerPlayer sp) {
            // 空手右击方块
            if (player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) {
                // legend_5 completes on any right-click with both hands empty, whatever the block.
                tryResonanceAction(sp, "legend_5", "", 1, 0);
            }
            // 手持指定物品右击指定方块
            if (level.m_8055_(pos).m_60713_(Blocks.f_50624_)
                    && event.getItemStack().m_150930_(Items.f_42614_)) {
                // legend_10 needs both the clicked block (Blocks.f_50624_) and the held item
                // (Items.f_42614_) to match. legend_49 needs only the block.
                tryResonanceAction(sp, "legend_10", "", 1, 0);
            }
            // 右击指定方块
            if (level.m_8055_(pos).m_60713_(Blocks.f_50143_)) {
                tryResonanceAction(sp, "legend_49", "", 1, 0);
            }
        }
    }

    /**
     * Hands flyable-fall events for players to SilentBladePool when level.f_46443_ is false; this
     * method changes nothing itself.
     */
    @SubscribeEvent
    public static void onPlayerFlyableFall(PlayerFlyableFallEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        SilentBladePool.handleFlyableFall(event, player);
    }

    /**
     * 玩家改变游戏模式事件：当前不做任何处理
     */
    @SubscribeEvent
    public static void onChangeGameMode(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (event.getNewGameMode() == GameType.SPECTATOR) {
        }
    }

    /**
     * 生物被攻击事件：在任何生物受到攻击时调用
     *
     * @param event LivingAttackEvent 事件
     *
     * 用法（持有静寂之刃的玩家被攻击时）：
     * - 攻击来自 Mob 时，通知 SilentBladePool.markAttackedByPlayer()
     * - 免疫来源名含 sculk / warden 的伤害
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // This handler has no side check, so on both sides a blade holder is marked whenever a Mob
        // is the causing entity. The sculk and warden cancel also happens on both sides.
        LivingEntity target = event.getEntity();

        if (target instanceof Player player) {
            boolean hasSilentBlade = false;
            for (ItemStack artifact : LegendArtifactItem.findAllArtifacts(player)) {
                if (ARTIFACT_SILENT_BLADE.equals(ArtifactEffects.getArtifactId(artifact))) {
                    hasSilentBlade = true;
                    break;
                }
            }
            if (hasSilentBlade) {
                var source = event.getSource();
                // The check is on the causing entity, so a skeleton's arrow counts as an attack
                // from a Mob.
                if (source.m_7639_() instanceof Mob) {
                    SilentBladePool.markAttackedByPlayer(player);
                }
                // sculk/warden 相关伤害免疫
                if (source.m_19385_().contains("sculk")
                        || source.m_19385_().contains("warden")) {
                    // A cancelled attack event ends the hit before any hurt handler runs. Any
                    // damage type id containing sculk or warden is blocked entirely.
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    /**
     * 实体目标改变事件：末影人切换目标时交由 EndScalesPool 处理
     * 
     * @param event LivingChangeTargetEvent 事件，包含实体、新目标等信息
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Only EndermanTarget changes with a non-null new target are handed on; clearing a target
        // is left alone.
        if (event.getEntity() instanceof EnderMan enderman) {
            if (event.getNewTarget() == null) return;
            EndScalesPool.handleEndermanTarget(event, enderman, event.getNewTarget());
        }
    }

    // ========== 不毁之魂：物品损毁保护 ==========

    /**
     * 玩家销毁物品事件：持有不毁之魂时，修复损毁物品的耐久并放回背包
     * 
     * @param event PlayerDestroyItemEvent 事件，包含玩家、原始物品等信息
     */
    @SubscribeEvent
    public static void onPlayerDestroyItem(PlayerDestroyItemEvent event) {
        // onPlayerDestroyItem works only when level.f_46443_ is false, and nothing happens unless
        // the player owns the undying soul.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;  // 仅服务端处理
        
        // 检查玩家是否持有不毁之魂
        boolean hasUndyingSoul = false;
        for (ItemStack artifact : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_UNDYING_SOUL.equals(ArtifactEffects.getArtifactId(artifact))) {
                hasUndyingSoul = true;
                break;
            }
        }
        if (!hasUndyingSoul) return;
        
        // 将物品的耐久度恢复满
        ItemStack original = event.getOriginal();
        // The stack's damage is reset to 0 only for items whose m_41776_ is positive. An item with
        // no durability is placed back unchanged.
        if (original.m_41776_() > 0) {
            original.m_41721_(0);  // 恢复到完整耐久
        }
        // 放回背包（满则掉落）：攻击时游戏会在此事件之后清空主手，所以不放回所选槽位
        Inventory inventory = player.m_150109_();
        // The first empty slot in f_35974_ other than f_35977_ gets the stack. If no such slot
        // exists, m_36176_ drops it at the player.
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            if (i != inventory.f_35977_ && inventory.f_35974_.get(i).m_41619_()) {
                inventory.f_35974_.set(i, original);
                return;
            }
        }
        player.m_36176_(original, false);
    }

    // ========== 生物 tick：各类状态过期处理 ==========

    /**
     * 实体Tick事件：处理石化、护甲穿透、凋零孢子、死亡判词等状态
     * <p>
     * - 石化到期且实体仍处于无AI状态时恢复AI
     * - 护甲穿透到期时移除修饰符
     * - 凋零孢子每秒伤害，死亡判词窗口维护与过期检查
     * - 持有静寂之刃的玩家未隐身时清理暗影移速修饰符
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // onLivingTick does its work only when level.f_46443_ is false. The timed states below are
        // tested on every tick, and the player section runs only on multiples of 20 of the
        // entity's f_19797_ counter.
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        // 仅处理服务端逻辑
        if (level.f_46443_) return;

        // ========== 石化恢复 ==========
        if (entity instanceof Mob petrified && entity.getPersistentData().m_128441_("PetrifyEndTime")) {
            long endTime = entity.getPersistentData().m_128454_("PetrifyEndTime");
            // Restoring needs the end time reached (>=) and m_21525_ true. The key stays until
            // both hold, so a mob whose state was changed by something else keeps its key.
            if (level.m_46467_() >= endTime && petrified.m_21525_()) {
                petrified.m_21557_(false);
                entity.getPersistentData().m_128473_("PetrifyEndTime");
            }
        }
        
        // 护甲穿透到期后，移除应用到实体的护甲穿透修饰符
        if (entity.getPersistentData().m_128441_("ArmorPierceExpire")) {
            long expireTime = entity.getPersistentData().m_128454_("ArmorPierceExpire");
            // Expiry uses a strict >, unlike the >= in the petrify check, so the modifier is
            // removed one tick after the stored time.
            if (level.m_46467_() > expireTime) {
                AttributeInstance targetArmor = entity.m_21051_(Attributes.f_22284_);
                if (targetArmor != null) {
                    // The modifier UUID is rebuilt from armor_pierce_ plus the stored
                    // ArmorPiercePlayerId long. If that text differs from the one used when the
                    // modifier was added, the lookup misses and the NBT key is still removed.
                    UUID modId = UUID.nameUUIDFromBytes(("armor_pierce_" + entity.getPersistentData().m_128454_("ArmorPiercePlayerId")).getBytes());
                    AttributeModifier modifier = targetArmor.m_22111_(modId);
                    if (modifier != null) {
                        targetArmor.m_22130_(modifier);
                    }
                }
                // 清除NBT标记
                entity.getPersistentData().m_128473_("ArmorPierceExpire");
            }
        }
        
        // 静寂之刃：护甲穿透到期恢复
        if (entity.getPersistentData().m_128441_("SilentBlade_ArmorPierceEnd")) {
            long endTime = entity.getPersistentData().m_128454_("SilentBlade_ArmorPierceEnd");
            if (level.m_46467_() > endTime) {
                AttributeInstance targetArmor = entity.m_21051_(Attributes.f_22284_);
                if (targetArmor != null) {
                    // The blade's modifier id is keyed by this entity's m_19879_, so one modifier
                    // per target can exist, and it is found again only while that value stays the
                    // same.
                    UUID sbModId = UUID.nameUUIDFromBytes(("silent_blade_armor_pierce_" + entity.m_19879_()).getBytes());
                    AttributeModifier sbModifier = targetArmor.m_22111_(sbModId);
                    if (sbModifier != null) {
                        targetArmor.m_22130_(sbModifier);
                    }
                }
                entity.getPersistentData().m_128473_("SilentBlade_ArmorPierceEnd");
            }
        }

        // ========== 凋零孢子伤害 ==========
        // 孢子感染期间每秒造成伤害
        if (entity.f_19797_ % 20 == 0 && entity.getPersistentData().m_128441_("WitherSporeEndTime")) {
            // Spore damage follows the entity's own counter, once per 20, for as long as
            // WitherSporeEndTime exists. WitherHeartPool decides whether the window has ended.
            WitherHeartPool.applyWitherSporeTickDamage(entity);
        }

        // ========== 死亡判词维护 ==========
        if (entity.getPersistentData().m_128441_("DeathSentenceEndTime")) {
            long sentenceEnd = entity.getPersistentData().m_128454_("DeathSentenceEndTime");
            // 判词窗口期内
            if (level.m_46467_() < sentenceEnd) {
                // The window tick runs every tick before sentenceEnd, while expiry is checked once
                // per 20 ticks, so the two overlap at the end.
                WitherHeartPool.tickDeathSentenceWindow(entity, level);
            }
            // 每20tick检查过期
            if (entity.f_19797_ % 20 == 0) {
                WitherHeartPool.checkDeathSentenceExpire(entity, level);
            }
        }

        // ========== 玩家专属 tick 处理 ==========
        if (entity.f_19797_ % 20 != 0 || !(entity instanceof Player player)) return;
        // Reached only for players on a multiple of 20 of the counter. The artifact set then
        // decides whether the shadow speed cleanup applies.
        List<ItemStack> artifacts = LegendArtifactItem.findAllArtifacts(player);
        if (artifacts.isEmpty()) return;

        Set<String> artifactIds = new HashSet<>();
        for (ItemStack artifact : artifacts) artifactIds.add(ArtifactEffects.getArtifactId(artifact));

        // 静寂之刃：未隐身时清理残留的暗影移速属性
        if (artifactIds.contains(ARTIFACT_SILENT_BLADE) && !player.m_21023_(MobEffects.f_19609_)) {
            // Without the f_19609_ effect, any shadow speed modifier keyed by the player's
            // m_19879_ is removed on the next 20-tick pass.
            UUID modId = UUID.nameUUIDFromBytes(("silent_blade_shadow_speed_" + player.m_19879_()).getBytes());
            AttributeInstance speedInst = player.m_21051_(Attributes.f_22279_);
            if (speedInst != null) {
                AttributeModifier mod = speedInst.m_22111_(modId);
                if (mod != null) speedInst.m_22130_(mod);
            }
        }
    }

    // ========== 荒爻效果添加 ==========

    /**
     * 效果添加事件：负面效果持续时间缩减
     * 
     * 当玩家被添加效果时：
     * - 负面效果：拒绝原效果并以缩短后的持续时间重新添加
     * - 正面效果不缩短
     * 
     * @param event Forge 的 MobEffectEvent.Applicable 事件
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;

        // ===== 负面效果持续时间缩短 =====
        if (!InventoryChangeEvent.hasActiveEchoFlag(player, "negative_effect_duration")) return;
        MobEffectInstance effectInstance = event.getEffectInstance();
        if (effectInstance == null) return;
        // Effects that pass m_19486_ keep their full duration; only the others are shortened.
        if (effectInstance.m_19544_().m_19486_()) return; // 正面效果不缩短

        // The echoes' "负面效果时间-10%" is stored as -0.1, so the reduction is its negation.
        double reduction = -InventoryChangeEvent.getAccumulatedEchoValue(player, "negative_effect_duration");
        // Zero or negative reductions leave the event alone, so nothing is denied and re-added.
        if (reduction <= 0) return;

        // 防止重新添加时再次进入本处理
        if (player.getPersistentData().m_128471_("NegEffectGuard")) return;
        // DENY stops the original instance. The shortened copy added just after is a separate
        // call, so anything else relying on the original event sees it denied.
        event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);

        // The new duration is truncated to an int. Worked example: 200 ticks with a reduction of
        // 0.3 gives 140. A reduction of 1.0 or more gives 0 or less, and because the effect was
        // already denied it is then not applied at all.
        int newDuration = (int)(effectInstance.m_19557_() * (1.0 - reduction));
        if (newDuration > 0) {
            MobEffectInstance modified = new MobEffectInstance(
                    effectInstance.m_19544_(),
                    newDuration,
                    effectInstance.m_19564_(),
                    effectInstance.m_19571_(),
                    effectInstance.m_19572_(),
                    effectInstance.m_19575_()
            );
            // NegEffectGuard is set around m_7292_ so that the Applicable event fired by re-adding
            // the effect returns at the guard check and is not shortened or denied a second time.
            player.getPersistentData().m_128379_("NegEffectGuard", true);
            player.m_7292_(modified);
            // The guard is removed right after the add, so the next outside effect is handled
            // normally.
            player.getPersistentData().m_128473_("NegEffectGuard");
        }
    }

    // ========== 不毁之魂：铁砧 ==========

    /**
     * 铁砧更新事件
     * 
     * 当持有不毁之魂的玩家使用铁砧时：
     * - 左槽为有耐久的物品且右槽带附魔时，取消原版铁砧行为，
     *   调用 UndyingSoulPool.onAnvilUse() 处理
     * 
     * @param event Forge 的 AnvilUpdateEvent 事件，包含两个槽位的物品信息
     */
    @SubscribeEvent
    public static void onAnvilChange(AnvilUpdateEvent event) {
        Player player = event.getPlayer();
        // onAnvilChange ignores a null player and works only when level.f_46443_ is false. It acts
        // on the first undying soul stack the finder returns.
        if (player == null || player.m_9236_().f_46443_) return;

        // 检查玩家是否拥有不毁之魂
        ItemStack artifact = ItemStack.f_41583_;
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_UNDYING_SOUL.equals(ArtifactEffects.getArtifactId(stack))) {
                artifact = stack; break;
            }
        }
        if (artifact.m_41619_()) return;

        String artifactId = ArtifactEffects.getArtifactId(artifact);
        if (ARTIFACT_UNDYING_SOUL.equals(artifactId)) {
            ItemStack left = event.getLeft();    // 待修复物品
            ItemStack right = event.getRight();  // 待添加物品

            // Both slots must be non-empty, the left item must have a positive m_41776_, and the
            // right item's m_41785_ list must be non-empty. Any other combination leaves vanilla
            // anvil handling alone.
            if (!left.m_41619_() && !right.m_41619_() && left.m_41776_() > 0) {
                ListTag rightEnchants = right.m_41785_();
                if (!rightEnchants.isEmpty()) {
                    // UndyingSoulPool computes the result and the event is cancelled. Cancelling
                    // AnvilUpdateEvent leaves the output slot empty unless the pool has filled it
                    // by some other path.
                    UndyingSoulPool.onAnvilUse(player, artifact, left, right);
                    event.setCanceled(true);
                }
            }
            return;
        }
    }

    // ========== 静寂隐身：生物不转向隐身玩家 ==========

    /**
     * 实体目标变更事件：取消生物对隐身静寂之刃持有者的追踪
     * 
     * 当生物准备转向新目标时：
     * 1. 检查新目标是否为玩家
     * 2. 检查玩家是否处于隐身状态
     * 3. 检查玩家是否持有静寂之刃
     * 4. 检查该生物是否曾被玩家攻击过
     * 5. 如果未被攻击过，取消目标变更
     */
    @SubscribeEvent
    public static void onLivingChangeTargetForSilentInvisibility(LivingChangeTargetEvent event) {
        // This handler runs for every target change, on both sides, but returns at once unless the
        // new target is a Player with the f_19609_ effect.
        if (!(event.getNewTarget() instanceof Player player)) return;
        // 仅处理处于隐身状态的玩家
        if (!player.m_21023_(MobEffects.f_19609_)) return;

        // 仅处理持有静寂之刃的玩家
        boolean hasSilentBlade = false;
        for (ItemStack artifact : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_SILENT_BLADE.equals(ArtifactEffects.getArtifactId(artifact))) {
                hasSilentBlade = true;
                break;
            }
        }
        if (!hasSilentBlade) return;

        // 检查该生物是否曾被玩家攻击过
        CompoundTag entityData = event.getEntity().getPersistentData();
        // The flag is set by onLivingHurt when any credited player hurts this mob, so a mob that
        // was hit once can track invisible blade holders from then on.
        boolean hasAttackedPlayer = entityData.m_128471_("SilentBlade_AttackedByPlayer");
        
        // 只有在未被攻击过的情况下才取消追踪
        if (!hasAttackedPlayer) {
            // Cancelling keeps the mob's current target; it does not clear it.
            event.setCanceled(true);  // 取消目标变更
        }
    }

    // ========== 丢弃物品 ==========

    /**
     * 丢弃物品事件
     *
     * 用法：
     * - 玩家在水中丢弃物品时处理相关的传说灵魂共鸣
     * - 持有因果之环的玩家潜行丢弃物品时，取消丢弃并打开命运兑换菜单
     *
     * @param event ItemTossEvent 事件，包含玩家、物品实体等信息
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // onItemToss works only when level.f_46443_ is false. The water resonances are checked
        // before the ring, so a sneaking toss in water can count toward a legend and then be taken
        // back into the inventory.
        Player player = event.getPlayer();
        if (player.m_9236_().f_46443_) return;
        // ========== 共鸣监听：水中丢弃 ==========
        if (player instanceof ServerPlayer sp && player.m_20069_()) {
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                if (!data.hasActiveResonance()) return;
                String legendId = data.getActiveResonanceLegend();
                CompoundTag ex = data.getResonanceExtra();
                ItemStack tossed = event.getEntity().m_32055_();
                // 精卫填海：丢出指定物品累计64个
                if ("legend_0".equals(legendId) && tossed.m_150930_(Items.f_42594_)) {
                    // Stack counts are added, not tosses. Tossing 32 and then another 32 gives 64
                    // and completes legend_0.
                    int c = ex.m_128451_("cobble") + tossed.m_41613_(); ex.m_128405_("cobble", c);
                    if (c >= 64) completeResonance(sp, data, legendId);
                    else sp.m_213846_(Component.m_237113_("§7精卫填海：§e" + c + "§7/§e64"));
                }
                // 八仙过海：丢出8种不同物品
                if ("legend_6".equals(legendId)) {
                    // Items are told apart by registry id, so two stacks of the same item with
                    // different tags count once.
                    String reg = ForgeRegistries.ITEMS.getKey(tossed.m_41720_()).toString();
                    Set<String> seen = new HashSet<>();
                    ex.m_128431_().stream().filter(k -> k.startsWith("baxian_")).forEach(k -> seen.add(ex.m_128461_(k)));
                    if (!seen.contains(reg)) {
                        seen.add(reg); ex.m_128359_("baxian_" + seen.size(), reg);
                        if (seen.size() >= 8) completeResonance(sp, data, legendId);
                        else sp.m_213846_(Component.m_237113_("§7八仙过海：§e" + seen.size() + "§7/§e8"));
                    }
                }
                // 丢出指定物品
                if ("legend_26".equals(legendId) && tossed.m_150930_(Items.f_42584_))
                    completeResonance(sp, data, legendId);
                // 伊西斯：600 tick 内丢出9种不同物品
                if ("legend_27".equals(legendId)) {
                    // A stored start of 0 means no window yet, so the first toss opens one at now.
                    long now = sp.m_9236_().m_46467_();
                    long start = ex.m_128454_("isis_start");
                    if (start == 0) { ex.m_128356_("isis_start", now); start = now; }
                    // More than 600 ticks after the start, the key set is cleared and a new start
                    // is written, so the current toss becomes the first item of the new window.
                    if (now - start > 600) { ex.m_128431_().clear(); ex.m_128356_("isis_start", now); }
                    String reg = ForgeRegistries.ITEMS.getKey(tossed.m_41720_()).toString();
                    Set<String> seen = new HashSet<>();
                    ex.m_128431_().stream().filter(k -> k.startsWith("isis_") && !k.equals("isis_start")).forEach(k -> seen.add(ex.m_128461_(k)));
                    if (!seen.contains(reg)) {
                        // Distinct item ids are stored under isis_N, where N is the set size; the
                        // window start, isis_start, is not one of them.
                        seen.add(reg); ex.m_128359_("isis_" + seen.size(), reg);
                        if (seen.size() >= 9) completeResonance(sp, data, legendId);
                        else sp.m_213846_(Component.m_237113_("§7伊西斯：§e" + seen.size() + "§7/§e9"));
                    }
                }
            });
        }
        // ========== 因果之环 ==========
        ItemStack ring = ItemStack.f_41583_;
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_CAUSALITY_RING.equals(ArtifactEffects.getArtifactId(stack))) { ring = stack; break; }
        }
        if (ring.m_41619_()) return;
        
        // 潜行丢弃时打开命运兑换菜单
        if (player.m_6047_()) {
            // Only a sneaking toss opens the menu. A normal toss with the ring still drops the
            // item.
            CausalityPool.openExchangeMenu(player, ring);
            // The toss is cancelled only while sneaking, once the item is back in the inventory.
            // A normal toss with the ring still drops the item.
            ItemStack tossedBack = event.getEntity().m_32055_();
            // The tossed stack is offered back to the inventory. If it is not empty afterwards,
            // the toss is not cancelled and the item entity stays in the world.
            player.m_150109_().m_36054_(tossedBack);
            if (tossedBack.m_41619_()) {
                event.setCanceled(true);
            }
        }
    }

    // ========== 钓鱼 ==========

    /**
     * 钓鱼事件
     * 
     * - 处理钓鱼相关的传说灵魂共鸣
     * - 持有因果之环时调用 CausalityPool.onPlayerFish()
     * 
     * @param event ItemFishedEvent 事件，包含玩家、钓到的物品等信息
     */
    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        // onItemFished works only when level.f_46443_ is false. Resonances are checked before the
        // causality ring, and both can act on the same catch.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // ===== 共鸣监听：钓鱼 =====
        if (player instanceof ServerPlayer sp) {
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                if (!data.hasActiveResonance()) return;
                String legendId = data.getActiveResonanceLegend();
                // 姜子牙：钓鱼10次
                if ("legend_18".equals(legendId)) {
                    // Every fishing event counts while legend_18 is active, whatever is caught.
                    // The tenth completes it.
                    int c = data.getResonanceExtra().m_128451_("fish") + 1; data.getResonanceExtra().m_128405_("fish", c);
                    if (c >= 10) completeResonance(sp, data, legendId);
                    else sp.m_213846_(Component.m_237113_("§7姜子牙：§e" + c + "§7/§e10"));
                }
                // 钓到剑
                if ("legend_47".equals(legendId)) {
                    // Any drop whose item is a SwordItem completes legend_47. The break stops
                    // after the first so completion happens at most once per catch.
                    for (ItemStack fishDrop : event.getDrops()) {
                        if (fishDrop.m_41720_() instanceof SwordItem) {
                            completeResonance(sp, data, legendId); break;
                        }
                    }
                }
            });
        }
        ItemStack ring = ItemStack.f_41583_;
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_CAUSALITY_RING.equals(ArtifactEffects.getArtifactId(stack))) { ring = stack; break; }
        }
        if (ring.m_41619_()) return;
        // CausalityPool gets the live event and the ring stack, so it can change the drops.
        CausalityPool.onPlayerFish(player, ring, event);
    }

    /**
     * 经验值改变事件：处理 "经验获取" 属性的额外经验
     *
     * @param event PlayerXpEvent.XpChange 事件，包含玩家、经验值量等信息
     */
    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        // onXpChange works only when level.f_46443_ is false. The attributeslib experience_gained
        // attribute is preferred, with the custom attribute as fallback.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;

        Attribute expAttr = ForgeRegistries.ATTRIBUTES.getValue(
                new ResourceLocation("attributeslib", "experience_gained"));
        if (expAttr == null) expAttr = EXPERIENCE_GAINED.get();

        AttributeInstance expInstance = player.m_21051_(expAttr);
        if (expInstance != null) {
            double bonusRate = expInstance.m_22135_(); // 0.0-10.0
            if (bonusRate > 0) {
                int baseAmount = event.getAmount();
                // The bonus is cut to an integer. An amount of 10 at 0.5 gives 5 more, for 15, but
                // an amount of 1 at 0.5 gives 0, and a bonus of 0 leaves the event alone.
                int bonusAmount = (int)(baseAmount * bonusRate); // 比例加成
                if (bonusAmount > 0) {
                    event.setAmount(baseAmount + bonusAmount);
                }
            }
        }
    }

    // ========== 玩家死亡重生时清除共鸣数据 ==========

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // 只在死亡后重生时清除共鸣数据
        if (!event.isWasDeath()) return;
        // Reached only after a death respawn, and only when level.f_46443_ is false. Any resonance
        // in progress is dropped, and the book check runs after that.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // 死亡后清除活跃共鸣状态
        player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(
                data -> data.clearResonance()
        );
        // 无名之书：重生后按需发放
        LegendSoulSpawner.giveNamelessBookIfNeeded((ServerPlayer)player);
    }

    /**
     * On login, sends the player one packet with any saved projection settings and the life string
     * arsenal; the packet is sent only if at least one of the two was found.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // ===== 多人同步：推送当前投影配置 + 生命之弦兵器库 =====
        ServerPlayer sp = (ServerPlayer)event.getEntity();
        CompoundTag pd = sp.getPersistentData();
        CompoundTag reply = new CompoundTag();
        // The seven projection keys are copied only when bridetro.proj_rot_x exists. The other six
        // are then read without their own checks.
        if (pd.m_128441_("bridetro.proj_rot_x")) {
            reply.m_128347_("bridetro.proj_rot_x", pd.m_128459_("bridetro.proj_rot_x"));
            reply.m_128347_("bridetro.proj_rot_y", pd.m_128459_("bridetro.proj_rot_y"));
            reply.m_128347_("bridetro.proj_rot_z", pd.m_128459_("bridetro.proj_rot_z"));
            reply.m_128347_("bridetro.proj_offset_lr", pd.m_128459_("bridetro.proj_offset_lr"));
            reply.m_128347_("bridetro.proj_offset_fb", pd.m_128459_("bridetro.proj_offset_fb"));
            reply.m_128347_("bridetro.proj_offset_ud", pd.m_128459_("bridetro.proj_offset_ud"));
            reply.m_128379_("bridetro.proj_view_compensation", pd.m_128471_("bridetro.proj_view_compensation"));
        }
        // 生命之弦：推送完整兵器库数据
        CompoundTag arsenal = LifeStringPool.getOrCreateArsenalTag(sp);
        if (!arsenal.m_128431_().isEmpty()) {
            reply.m_128365_("bridetro.arsenal_full", arsenal);
        }
        // A completely empty reply is not sent, so players with neither projection settings nor
        // arsenal data get no packet.
        if (!reply.m_128456_()) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new ProjConfigSyncReplyPacket(reply));
        }
    }

    // ========== 玩家退出游戏 ==========

    /**
     * 玩家退出游戏事件：在玩家登出时调用
     *
     * @param event PlayerLoggedOutEvent 事件，包含退出玩家信息
     *
     * 当前用法：清理生命之弦与成就故事的玩家缓存数据
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The null check comes before the UUID read. Life string cleanup runs before the
        // achievement cache is cleared for that UUID.
        Player player = event.getEntity();
        if (player == null) return;
        UUID uuid = player.m_20148_();
        // 生命之弦：登出清理
        LifeStringPool.cleanupOnLogout(player);
        // 成就故事：清理玩家缓存
        AchievementStoryEvents.cleanupPlayer(uuid);
    }

    // ========== 物品使用完成共鸣 ==========

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        // onItemUseFinish handles only ServerPlayer users and works only when level.f_46443_ is
        // false. Several legends are checked in sequence against the finished item.
        if (!(event.getEntity() instanceof ServerPlayer sp)
            ) return;
        Player player = sp;
        if (player.m_9236_().f_46443_) return;

        player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
            if (!data.hasActiveResonance()) return;
            String legendId = data.getActiveResonanceLegend();
            ItemStack item = event.getItem();
            CompoundTag ex = data.getResonanceExtra();
            // 神农尝草：食用10种不同食物
            if ("legend_9".equals(legendId) && item.m_41720_().m_41472_()) {
                // For legend_9, foods are identified by registry id and stored under food_
                // followed by the new size. A repeated food still sends the progress line.
                String reg = ForgeRegistries.ITEMS.getKey(item.m_41720_()).toString();
                Set<String> eaten = new HashSet<>();
                ex.m_128431_().stream().filter(k -> k.startsWith("food_")).forEach(k -> eaten.add(ex.m_128461_(k)));
                if (!eaten.contains(reg)) { eaten.add(reg); ex.m_128359_("food_" + eaten.size(), reg); }
                if (eaten.size() >= 10) completeResonance(sp, data, legendId);
                else sp.m_213846_(Component.m_237113_("§7神农尝草：§e" + eaten.size() + "§7/§e10"));
            }
            // 药水相关
            if (item.m_150930_(Items.f_42589_)) {
                // With no tag, effect is the empty string, and both potion legends ignore that
                // drink.
                String effect = item.m_41783_() != null ? item.m_41783_().m_128461_("Potion") : "";
                // 李白醉酒：10种不同药水
                if ("legend_15".equals(legendId) && !effect.isEmpty()) {
                    Set<String> drank = new HashSet<>();
                    ex.m_128431_().stream().filter(k -> k.startsWith("lb_")).forEach(k -> drank.add(ex.m_128461_(k)));
                    // legend_15 and legend_32 use separate prefixes, so the same potion counts
                    // only for whichever of the two is active.
                    if (!drank.contains(effect)) { drank.add(effect); ex.m_128359_("lb_" + drank.size(), effect); }
                    if (drank.size() >= 10) completeResonance(sp, data, legendId);
                    else sp.m_213846_(Component.m_237113_("§7李白醉酒：§e" + drank.size() + "§7/§e10"));
                }
                // 须佐之男：8种不同药水
                if ("legend_32".equals(legendId) && !effect.isEmpty()) {
                    Set<String> drank = new HashSet<>();
                    ex.m_128431_().stream().filter(k -> k.startsWith("susa_")).forEach(k -> drank.add(ex.m_128461_(k)));
                    if (!drank.contains(effect)) { drank.add(effect); ex.m_128359_("susa_" + drank.size(), effect); }
                    if (drank.size() >= 8) completeResonance(sp, data, legendId);
                    else sp.m_213846_(Component.m_237113_("§7须佐之男：§e" + drank.size() + "§7/§e8"));
                }
            }
            // 使用指定物品
            if ("legend_33".equals(legendId) && item.m_150930_(Items.f_42400_))
                completeResonance(sp, data, legendId);
            // 使用指定物品
            if ("legend_37".equals(legendId) && item.m_150930_(Items.f_42531_))
                completeResonance(sp, data, legendId);
            // 离地时饮用指定药水
            if ("legend_45".equals(legendId) && !player.m_20096_()
                && PotionUtils.m_43579_(event.getItem()).equals(Potions.f_43596_))
                completeResonance(sp, data, legendId);
        });
    }

    // ========== 方块放置共鸣 ==========

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // onBlockPlaced handles only ServerPlayer placers and works only when level.f_46443_ is
        // false.
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.m_9236_().f_46443_) return;
        sp.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
            if (!data.hasActiveResonance()) return;
            String lid = data.getActiveResonanceLegend();
            CompoundTag ex = data.getResonanceExtra();
            // 米诺陶诺斯：放置指定方块20次
            if ("legend_29".equals(lid) && event.getPlacedBlock().m_60713_(Blocks.f_50267_)) {
                // Every placement of Blocks.f_50267_ adds 1 under the string key. The twentieth
                // completes legend_29.
                int c = ex.m_128451_("string") + 1; ex.m_128405_("string", c);
                if (c >= 20) completeResonance(sp, data, lid);
                else sp.m_213846_(Component.m_237113_("§7米诺陶诺斯：§e" + c + "§7/§e20"));
            }
            // 天照大神：放置玻璃板并记录时间
            if ("legend_31".equals(lid) && event.getPlacedBlock().m_60713_(Blocks.f_50185_)) {
                // Only a flag and the game time are stored here; the torch placed after it
                // completes legend_31.
                ex.m_128379_("glass_placed", true); ex.m_128356_("glass_tick", sp.m_9236_().m_46467_());
                sp.m_213846_(Component.m_237113_("§7天照大神：请在玻璃板旁放火把"));
            }
            // This check runs right after the glass branch in the same call, but the placed block
            // cannot match both. Completion needs a later placement of Blocks.f_50081_ once
            // glass_placed is set; glass_tick is stored but not read here.
            if ("legend_31".equals(lid) && ex.m_128471_("glass_placed") && event.getPlacedBlock().m_60713_(Blocks.f_50081_))
                completeResonance(sp, data, lid);
            // 放置指定方块
            if ("legend_39".equals(lid) && event.getPlacedBlock().m_60713_(Blocks.f_50033_))
                completeResonance(sp, data, lid);
        });
    }

    // ========== 右击方块共鸣：音符盒/桶 ==========

    @SubscribeEvent
    public static void onRightClickBlockForLegend(PlayerInteractEvent.RightClickBlock event) {
        // onRightClickBlockForLegend handles only ServerPlayer users and works only when
        // level.f_46443_ is false. The note block and bucket checks are independent of each other.
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || !(player instanceof ServerPlayer sp)) return;
        Level level = player.m_9236_();
        BlockPos pos = event.getPos();

        // 音符盒交互：记录不同音高
        if (level.m_8055_(pos).m_60713_(Blocks.f_50065_)) {
            player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
                if (!data.hasActiveResonance() || !"legend_11".equals(data.getActiveResonanceLegend())) return;
                CompoundTag ex = data.getResonanceExtra();
                // The note value is read from the block state's NoteBlock.f_55013_ property at
                // click time.
                int note = level.m_8055_(pos).m_61143_(NoteBlock.f_55013_);
                Set<Integer> notes = new HashSet<>();
                ex.m_128431_().stream().filter(k -> k.startsWith("note_")).forEach(k -> notes.add(ex.m_128451_(k)));
                // Distinct note values are stored under note_ followed by the new size. Clicking a
                // note already recorded still sends the progress line.
                if (!notes.contains(note)) { notes.add(note); ex.m_128405_("note_" + notes.size(), note); }
                if (notes.size() >= 10) completeResonance(sp, data, "legend_11");
                else sp.m_213846_(Component.m_237113_("§7伯牙绝弦：§e" + notes.size() + "§7/§e10"));
            });
        }

        // 桶交互
        ItemStack held = event.getItemStack();
        // Items.f_42446_ counts only when the fluid at the clicked position is in
        // FluidTags.f_13131_, while Items.f_42447_ counts on any block. The two items differ, so
        // one click adds at most 1.
        if (held.m_150930_(Items.f_42446_) && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            handleBucketResonance(sp, "legend_17");
        }
        if (held.m_150930_(Items.f_42447_)) handleBucketResonance(sp, "legend_17");
    }

    /**
     * Shared counter for the bucket legend: adds 1 under the bucket key, completes at 30, and
     * otherwise reports progress. It does nothing unless legendId is the active legend.
     */
    private static void handleBucketResonance(ServerPlayer sp, String legendId) {
        sp.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
            if (!data.hasActiveResonance() || !legendId.equals(data.getActiveResonanceLegend())) return;
            int c = data.getResonanceExtra().m_128451_("bucket") + 1; data.getResonanceExtra().m_128405_("bucket", c);
            if (c >= 30) completeResonance(sp, data, legendId);
            else sp.m_213846_(Component.m_237113_("§7大禹治水：§e" + c + "§7/§e30"));
        });
    }

    // ========== 普罗米修斯：被幻翼攻击 ==========

    @SubscribeEvent
    public static void onLivingHurtForLegend(LivingHurtEvent event) {
        // This runs for every hurt event on a ServerPlayer. Only hits whose causing entity is a
        // Phantom count, whether or not the damage is later reduced.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(event.getSource().m_7639_() instanceof Phantom)) return;
        sp.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).ifPresent(data -> {
            if (!data.hasActiveResonance() || !"legend_23".equals(data.getActiveResonanceLegend())) return;
            // Each Phantom hit adds 1 under prometheus while legend_23 is active. The third hit
            // completes it.
            int c = data.getResonanceExtra().m_128451_("prometheus") + 1; data.getResonanceExtra().m_128405_("prometheus", c);
            if (c >= 3) completeResonance(sp, data, "legend_23");
            else sp.m_213846_(Component.m_237113_("§7普罗米修斯：§e" + c + "§7/§e3"));
        });
    }

}
