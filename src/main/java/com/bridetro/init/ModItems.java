/*
 * Declares the mod's items on a deferred register in the bridetro namespace; each supplier
 * constructs its item only when Forge fires item registration. The RegistryObject fields are read
 * later through get(), for example by the creative tab. Most items receive an Item.Properties
 * built here, but CausalityBranchItem is created without one.
 */
package com.bridetro.init;

import com.bridetro.item.CausalityBranchItem;
import com.bridetro.item.EchoDustItem;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.item.LegendSoulSpawnEggItem;
import com.bridetro.item.LifeStringItem;
import com.bridetro.item.NamelessBookItem;
import com.bridetro.item.StoryCompendiumItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "bridetro");

    /**
     * The spawn egg is given two integer constants and plain properties; what those constants
     * control and which entity it spawns are up to LegendSoulSpawnEggItem.
     */
    public static final RegistryObject<Item> SPAWN_EGG_LEGEND_SPIRIT =
            ITEMS.register("spawn_egg_legend_spirit", () -> new LegendSoulSpawnEggItem(0xFFFFFF, 0xE0E0E0, new Item.Properties()));

    public static final RegistryObject<Item> NAMELESS_BOOK =
            ITEMS.register("nameless_book", () -> new NamelessBookItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> STORY_COMPENDIUM =
            ITEMS.register("story_compendium", () -> new StoryCompendiumItem(new Item.Properties().m_41487_(1)));

    /**
     * The no-argument constructor leaves the choice of properties to CausalityBranchItem itself.
     */
    public static final RegistryObject<Item> CAUSALITY_BRANCH =
            ITEMS.register("causality_branch", () -> new CausalityBranchItem());

    // Legend Artifacts
    public static final RegistryObject<Item> ARTIFACT_END_SCALES =
            ITEMS.register("artifact_end_scales", () -> { LegendArtifactItem item = new LegendArtifactItem(new Item.Properties().m_41487_(1)); return item; });
    /**
     * Each artifact lambda builds a fresh item with the same properties call; only
     * ARTIFACT_LIFE_STRING, below, uses a different class.
     */
    public static final RegistryObject<Item> ARTIFACT_WITHER_STAR =
            ITEMS.register("artifact_wither_star", () -> { LegendArtifactItem item = new LegendArtifactItem(new Item.Properties().m_41487_(1)); return item; });
    public static final RegistryObject<Item> ARTIFACT_DARK_CORE =
            ITEMS.register("artifact_dark_core", () -> { LegendArtifactItem item = new LegendArtifactItem(new Item.Properties().m_41487_(1)); return item; });
    public static final RegistryObject<Item> ARTIFACT_SILENT_BLADE =
            ITEMS.register("artifact_silent_blade", () -> { LegendArtifactItem item = new LegendArtifactItem(new Item.Properties().m_41487_(1)); return item; });
    public static final RegistryObject<Item> ARTIFACT_UNDYING_SOUL =
            ITEMS.register("artifact_undying_soul", () -> { LegendArtifactItem item = new LegendArtifactItem(new Item.Properties().m_41487_(1)); return item; });
    /**
     * Uses LifeStringItem instead of LegendArtifactItem, so any behaviour specific to this
     * artifact lives in that class.
     */
    public static final RegistryObject<Item> ARTIFACT_LIFE_STRING =
            ITEMS.register("artifact_life_string", () -> { LifeStringItem item = new LifeStringItem(new Item.Properties().m_41487_(1)); return item; });
    public static final RegistryObject<Item> ARTIFACT_CAUSALITY_RING =
            ITEMS.register("artifact_causality_ring", () -> { LegendArtifactItem item = new LegendArtifactItem(new Item.Properties().m_41487_(1)); return item; });

    public static final RegistryObject<Item> LEGEND_ARTIFACT =
            ITEMS.register("legend_artifact", () -> new LegendArtifactItem(new Item.Properties().m_41487_(1)));

    /**
     * Echo dust is the only item here that passes 64 to the properties call instead of 1.
     */
    public static final RegistryObject<Item> ECHO_DUST =
            ITEMS.register("echo_dust", () -> new EchoDustItem(new Item.Properties().m_41487_(64)));
}
