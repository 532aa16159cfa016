/*
 * Gives one item class a per-stack artifact identity, taken from the stack's ArtifactId tag or
 * else from a registry path starting with artifact_, and uses it to pick a gold, star-framed name
 * and a fixed block of Chinese tooltip lines. getArtifactId is the shared resolver: the tooltip
 * and name overrides and findAllArtifacts all go through it, and a null result makes them skip or
 * fall back to the parent. The static helpers scan the three inventory lists from m_150109_ in one
 * fixed order, to test for, fetch the first of, or collect artifact stacks. The private helpers
 * turn effect keys and attribute registry keys into Chinese labels and format attribute values,
 * showing some of them as truncated percentages.
 */
package com.bridetro.item;

import com.bridetro.event.ModEvents;
import com.bridetro.story.ResonanceSynthesisManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Behaviour is chosen per stack, so the same class serves both a generic item whose ArtifactId tag
 * names the artifact and items registered under an artifact_ path.
 */
public class LegendArtifactItem extends Item {
    
    public LegendArtifactItem(Properties properties) {
        super(properties);
    }
    
    /**
     * Adds lines only for stacks with a resolvable artifact id. When getArtifactId yields null,
     * the method returns before super.m_7373_, so such stacks get neither the artifact lines nor
     * anything the parent would add. For a resolved id, the artifact block goes in first and the
     * parent's lines follow it.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack.m_41619_()) {
            return;
        }
        
        String artifactId = getArtifactId(stack);
        
        // getArtifactId never yields an empty or legend_artifact id, so in practice only null
        // reaches this return.
        if (artifactId == null || artifactId.isEmpty() || artifactId.equals("legend_artifact")) {
            return;
        }
        
        applyTooltipForArtifact(artifactId, stack, tooltip);
        
        super.m_7373_(stack, level, tooltip, flag);
    }
    
    /**
     * Maps internal effect keys to Chinese display labels. Any key not listed comes back
     * unchanged, so a new effect shows its raw key instead of failing.
     */
    private String getSpecialEffectName(String effectName) {
        switch (effectName) {
            case "melee_damage": return "攻击伤害";
            case "arrow_damage": return "弹射物伤害";
            case "armor_shred": return "盔甲撕裂";
            case "protection_shred": return "保护撕裂";
            case "mining_speed": return "挖掘速度";
            case "reach": return "触及距离";
            case "movement_speed": return "移动速度";
            case "sneak_speed": return "潜行速度";
            case "jump_boost": return "台阶高度";
            case "entity_reach": return "实体范围";
            case "step_height": return "台阶高度";
            case "wither_spore": return "凋零孢子";
            case "death_infection": return "死亡传染";
            case "death_judgment": return "死亡判词";
            case "wither_resonance": return "凋零共鸣";
            case "experience_gained": return "经验获取";
            case "healing_received": return "受到治疗";
            case "spine_counter": return "龙脊反伤";
            case "dragon_aura": return "龙威压制";
            case "iron_wall": return "铁壁固守";
            case "ender_ally": return "末影同仇";
            default: return effectName;
        }
    }
    
    /**
     * Looks up the attribute's registry key and picks a label in three tiers: the attributeslib
     * namespace, then any path starting with bridetro_ in any namespace, then generic.* paths.
     * Each tier falls back to raw text: the path itself, or the stripped short name in the
     * bridetro_ tier. An attribute with no registry key gets the fixed unknown-attribute label.
     */
    private String getAttributeName(Attribute attr) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        if (key == null) return "未知属性";
        
        String path = key.m_135815_();
        String namespace = key.m_135827_();
        
        // Every case in this tier returns, so an attributeslib path never reaches the later tiers,
        // even one that starts with bridetro_.
        if ("attributeslib".equals(namespace)) {
            switch (path) {
                case "healing_received": return "受到治疗";
                case "melee_damage": return "攻击伤害";
                case "arrow_damage": return "弹射物伤害";
                case "arrow_velocity": return "弹射物速度";
                case "life_steal": return "生命偷取";
                case "armor_shred": return "盔甲撕裂";
                case "prot_pierce": return "保护穿透";
                case "prot_shred": return "保护撕裂";
                case "dodge_chance": return "闪避几率";
                case "experience_gained": return "经验获取";
                case "fire_damage": return "火焰伤害";
                case "cold_damage": return "冰霜伤害";
                case "overheal": return "过量治疗";
                case "mining_speed": return "挖掘速度";
                case "draw_speed": return "蓄力速度";
                case "elytra_flight": return "鞘翅飞行";
                case "creative_flight": return "创造飞行";
                default: return path;
            }
        }
        
        if (path.startsWith("bridetro_")) {
            // replace removes every occurrence, not only the prefix. For example,
            // bridetro_dodge_rate becomes dodge_rate, which then matches the first case.
            String shortName = path.replace("bridetro_", "");
            switch (shortName) {
                case "dodge_rate": return "闪避率";
                case "damage_reduction": return "伤害减免";
                case "reach_distance": return "触及距离";
                default: return shortName;
            }
        }
        
        // Only the path text is compared here and the namespace is ignored, so a path from another
        // namespace with the same text gets the same label.
        switch (path) {
            case "generic.armor": return "盔甲值";
            case "generic.armor_toughness": return "韧性值";
            case "generic.max_health": return "生命值";
            case "generic.attack_speed": return "攻击速度";
            case "generic.attack_damage": return "攻击伤害";
            case "generic.movement_speed": return "移动速度";
            case "generic.luck": return "幸运";
            case "generic.knockback_resistance": return "击退抗性";
            default: return path;
        }
    }
    
    /**
     * Chooses between a percentage and a plain number. A percentage multiplies by 100 and
     * truncates toward zero through the int cast, so 0.25 becomes 25% and -0.155 becomes -15%.
     * Checks run in order, and the first one that matches decides the format.
     */
    private String formatAttributeValue(Attribute attr, double value) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attr);
        
        if (key != null && "attributeslib".equals(key.m_135827_())) {
            return (int)(value * 100) + "%";
        }
        
        // The path checks use contains, so an attribute in any namespace whose path includes one
        // of these three words is shown as a percentage.
        if (key != null && (key.m_135815_().contains("melee_damage") || 
            key.m_135815_().contains("life_steal") ||
            key.m_135815_().contains("healing_received"))) {
            return (int)(value * 100) + "%";
        }
        
        // These four attributes are compared by identity, so only these exact instances qualify,
        // whatever their registry names.
        if (attr == Attributes.f_22276_ || attr == Attributes.f_22283_ || 
            attr == Attributes.f_22279_ || attr == ModEvents.DAMAGE_REDUCTION.get()) {
            return (int)(value * 100) + "%";
        }
        
        // Whole values print without a decimal point: 2.0 prints as 2, while 1.5 fails the
        // comparison and prints as 1.5. A value beyond int range also fails the test, because the
        // cast saturates, and is printed in double form.
        if (value == (int)value) {
            return String.valueOf((int)value);
        }
        
        return String.valueOf(value);
    }
    
    /**
     * Appends a fixed block for each known id: a gold header, white base-stat lines (three for
     * most artifacts, two for the causality ring), then a dark-purple header over four
     * light-purple mechanic lines. The texts are literal strings, not built from attributes or
     * effects, so they do not follow changes made elsewhere to an artifact's numbers.
     */
    private void applyTooltipForArtifact(String artifactId, ItemStack stack, List<Component> tooltip) {
        switch (artifactId) {
            
            case "artifact_end_scales":
                tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   最大生命 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   受到治疗 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   伤害减免 +25%"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   龙脊反伤——受击反弹50%伤害为无视护甲魔法伤害，触发龙吟音效"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   龙威压制——8格内生物移速-20%，攻击力-15%"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   铁壁固守——蹲下获10%伤害减免免疫击退，起身取消"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   末影同仇——末影人无视注视，攻击你的生物被16格内末影人集火10秒"));
                break;
                
            case "artifact_wither_star":
                tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   攻击伤害 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   攻击速度 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   生命偷取 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   凋零孢子——攻击附加5秒孢子，每秒1%当前生命魔法伤害，最低1点"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   凋零共鸣——12格内目标死于凋零，6格内孢子目标额外受4%当前生命伤害"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   死亡传染——孢子目标死亡传染6格内敌人，造成2%当前生命初始伤害，无限连锁"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   死亡判词——技能键锁定15秒印记，累计孢子伤害，结束时无视保护真伤结算，60秒冷却"));
                break;
                
            case "artifact_dark_core":
                tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   经验获取 +500%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   挖掘速度 +100%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   方块范围 +2格"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   重脉回响——挖掘矿石额外2次掉落判定，产物直入背包"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   碎石重铸——手持石头消耗100经验随机转化矿物，最多64个"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   矿物蔓延——手持原矿消耗200经验转化周围石头为同种矿，最多25个"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   愚公之韧——潜行空手锁定方块，20秒自行崩解，含基岩等不可破坏方块"));
                break;
                
            case "artifact_silent_blade":
                tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   移动速度 +125%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   实体范围 +2格"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   台阶高度 +1.5格"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   暗杀突刺——疾跑攻击变为暗杀突刺，伤害2.5倍忽略25%护甲，15秒冷却"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   静默无形——隐身时无怪主动攻击，一击必杀不解除隐身"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   影遁无踪——击杀生物获5秒隐身，期间移速+60%"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   夜狩锋芒——夜间或亮度<7时伤害+50%，左上角月相图标实时提示"));
                break;
                
            case "artifact_undying_soul":
                tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   护甲值 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   护甲韧性 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   受到治疗 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   匠心不朽——装备后背包所有可耐久物品锁定永不消耗"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   残器自愈——背包耐久不满物品每秒恢复10点，与经验修补叠加"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   一炉千铸——潜行锁定箱子瞬间熔炼全部可熔炼物品，30秒冷却"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   壶中炼器——锁定炼药锅(手持可耐久装备)消耗30级附加随机附魔，上限10级冲突共存"));
                break;
                
            case "artifact_life_string":
            tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   蓄力速度 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   弹射物伤害 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   弹射物速度 +50%"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   摘花飞叶——蓄力掷飞剑直线飞行碰撞攻击，蓄力越久伤害速度越高"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   须弥一念——潜行键切换档位(巨像/山岳/磐石/碎岩/沙砾)和模式(执刃/听天)"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   鸦羽天牢——蓄力投鸦羽标枪生成半球笼困敌，持续10秒，冷却最高30秒"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   万象归弦——按档位释放不同技能，执刃固定500经验消耗，120秒冷却。听天无限且随机释放每游戏刻5经验消耗"));
                break;
                
            case "artifact_causality_ring":
                // The causality ring is the only case that reads live stack data. It takes the
                // CausalityValue tag when m_41782_ is true and uses 0 otherwise; a stored value of
                // 120, for example, shows as 因果值 120 层.
                int causalityValue = stack.m_41782_() ? stack.m_41783_().m_128451_("CausalityValue") : 0;
                tooltip.add(Component.m_237113_(ChatFormatting.GOLD + " 基础数值："));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   幸运 +10"));
                tooltip.add(Component.m_237113_(ChatFormatting.WHITE + "   因果值 " + causalityValue + " 层"));
                tooltip.add(Component.m_237113_(ChatFormatting.DARK_PURPLE + " 独有机制："));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   因果记录——击杀+1/钓鱼+10/开箱+50/考古+200因果值，自动扫描战利品表，日限1000"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   奇迹重塑——右键箱子消耗100因果重置战利品，无表赋予，可刷新品质"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   执念兑换——技能键打开兑换界面，按记录价格消耗因果兑换已录物品"));
                tooltip.add(Component.m_237113_(ChatFormatting.LIGHT_PURPLE + "   因果回收——回收副手物品返还50%因果值"));
                break;
                
            // Ids not listed add nothing here, so the tooltip holds only the parent's lines that
            // the caller appends afterwards.
            default:
                break;
        }
    }
    
    /**
     * Every stack reports Rarity.UNCOMMON, whatever its artifact id.
     */
    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.UNCOMMON;
    }
    
    /**
     * Returns false for every stack, whatever its tag contents.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }
    
    /**
     * Replaces the name only when an artifact id resolves. The text comes from
     * ResonanceSynthesisManager.getArtifactDisplayName, framed as a gold ★ name ★ with a trailing
     * RESET code. Stacks without an id keep the parent's name.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        String artifactId = getArtifactId(stack);
        
        if (artifactId != null && !artifactId.isEmpty() && !artifactId.equals("legend_artifact")) {
            String displayName = ResonanceSynthesisManager.getArtifactDisplayName(artifactId);
            return Component.m_237113_(ChatFormatting.GOLD + "★ " + displayName + " ★" + ChatFormatting.RESET);
        }
        
        return super.m_7626_(stack);
    }
    
    /**
     * Resolves an artifact id in priority order. A non-empty ArtifactId tag other than
     * legend_artifact wins, even if it lacks the artifact_ prefix; otherwise the item's registry
     * path is used if it starts with artifact_. For example, a stack tagged artifact_wither_star
     * resolves to that id whatever its item, while an untagged stack of an item registered at
     * artifact_dark_core resolves to artifact_dark_core. Returns null when neither applies and
     * when m_41619_ is true.
     */
    public static String getArtifactId(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        
        if (stack.m_41782_()) {
            String nbtId = stack.m_41783_().m_128461_("ArtifactId");
            if (!nbtId.isEmpty() && !nbtId.equals("legend_artifact")) {
                return nbtId;
            }
        }
        
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key != null) {
            String path = key.m_135815_();
            // The namespace is not checked, so an item path starting with artifact_ qualifies
            // under any namespace.
            if (path.startsWith("artifact_") && !path.equals("legend_artifact")) {
                return path;
            }
        }
        
        return null;
    }
    
    /**
     * Reports whether any of the three inventory lists holds a stack of this class for which
     * m_41619_ is false. Unlike findAllArtifacts it does not require a resolvable id, so a generic
     * stack with no ArtifactId tag still counts.
     */
    public static boolean hasActiveArtifact(Player player) {
        if (player == null) {
            return false;
        }
        
        for (ItemStack item : player.m_150109_().f_35974_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                return true;
            }
        }
        for (ItemStack item : player.m_150109_().f_35975_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                return true;
            }
        }
        for (ItemStack item : player.m_150109_().f_35976_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the first matching stack, searching f_35974_, then f_35975_, then f_35976_, so a
     * match in an earlier list wins over any later one. Like hasActiveArtifact it does not check
     * the id. A null player or no match yields ItemStack.f_41583_, never null.
     */
    public static ItemStack findArtifact(Player player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        
        for (ItemStack item : player.m_150109_().f_35974_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                return item;
            }
        }
        for (ItemStack item : player.m_150109_().f_35975_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                return item;
            }
        }
        for (ItemStack item : player.m_150109_().f_35976_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                return item;
            }
        }
        
        return ItemStack.f_41583_;
    }
    
    /**
     * Collects every stack of this class whose id resolves into a new list, in the same list order
     * as findArtifact. A null player or no match gives an empty list, not null. Two stacks of the
     * same artifact both appear, since nothing removes duplicates.
     */
    public static List<ItemStack> findAllArtifacts(Player player) {
        List<ItemStack> artifacts = new ArrayList<>();
        
        if (player == null) {
            return artifacts;
        }
        
        for (ItemStack item : player.m_150109_().f_35974_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                // This id filter is what sets the result apart from hasActiveArtifact: untagged
                // generic stacks are left out here.
                if (getArtifactId(item) != null) {
                    artifacts.add(item);
                }
            }
        }
        for (ItemStack item : player.m_150109_().f_35975_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                if (getArtifactId(item) != null) {
                    artifacts.add(item);
                }
            }
        }
        for (ItemStack item : player.m_150109_().f_35976_) {
            if (!item.m_41619_() && item.m_41720_() instanceof LegendArtifactItem) {
                if (getArtifactId(item) != null) {
                    artifacts.add(item);
                }
            }
        }
        
        return artifacts;
    }
}
