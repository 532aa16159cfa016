// Stand-in for the host (Minecraft 1.20.1 / Forge): the vanilla blocks the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

public class Blocks {
    /**
     * A stub-only tag, carried just by the ore blocks registered in the static block below; in
     * Minecraft, block tag membership comes from data-pack tag files.
     */
    public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "ores"));
    public static final Fluid WATER_FLUID = new Fluid().addTag(FluidTags.f_13131_);

    /**
     * Apart from wheat, the note block and the cauldron, every block here is a plain Block with no
     * state properties, so its default state holds no values; in Minecraft blocks such as the
     * ladder, doors, stairs, walls and water have their own classes and properties.
     */
    public static final Block f_50016_ = register("air", new Block().air());
    public static final Block f_50069_ = register("stone", new Block());
    public static final Block f_49990_ = register("water", new Block().liquid(WATER_FLUID));
    public static final Block f_49992_ = register("sand", new Block());
    public static final Block f_49999_ = register("oak_log", new Block().addTag(BlockTags.f_13106_));
    public static final Block f_50000_ = register("spruce_log", new Block().addTag(BlockTags.f_13106_));
    public static final Block f_50002_ = register("jungle_log", new Block().addTag(BlockTags.f_13106_));
    public static final Block f_50004_ = register("dark_oak_log", new Block().addTag(BlockTags.f_13106_));
    public static final Block f_50033_ = register("cobweb", new Block().noCollision());
    public static final Block f_50062_ = register("sandstone", new Block());
    public static final Block f_50063_ = register("chiseled_sandstone", new Block());
    public static final Block f_50064_ = register("cut_sandstone", new Block());
    public static final Block f_50065_ = register("note_block", new NoteBlock());
    public static final Block f_50072_ = register("brown_mushroom", new Block().noCollision());
    public static final Block f_50073_ = register("red_mushroom", new Block().noCollision());
    public static final Block f_50078_ = register("bookshelf", new Block());
    public static final Block f_50079_ = register("mossy_cobblestone", new Block());
    public static final Block f_50080_ = register("obsidian", new Block());
    public static final Block f_50081_ = register("torch", new Block().noCollision());
    public static final Block f_50091_ = register("crafting_table", new Block());
    public static final Block f_50092_ = register("wheat", new CropBlock());
    public static final Block f_50134_ = register("netherrack", new Block());
    public static final Block f_50135_ = register("soul_sand", new Block());
    public static final Block f_50142_ = register("nether_portal", new Block().noCollision());
    public static final Block f_50143_ = register("carved_pumpkin", new Block());
    public static final Block f_50155_ = register("ladder", new Block());
    public static final Block f_50156_ = register("rail", new Block().noCollision());
    public static final Block f_50166_ = register("iron_door", new Block());
    public static final Block f_50185_ = register("glass_pane", new Block());
    public static final Block f_50196_ = register("lily_pad", new Block());
    public static final Block f_50197_ = register("nether_bricks", new Block());
    public static final Block f_50198_ = register("nether_brick_fence", new Block());
    public static final Block f_50199_ = register("nether_brick_stairs", new Block());
    public static final Block f_50201_ = register("enchanting_table", new Block());
    public static final Block f_50222_ = register("stone_bricks", new Block());
    public static final Block f_50224_ = register("chiseled_stone_bricks", new Block());
    public static final Block f_50255_ = register("brewing_stand", new Block());
    public static final Block f_50256_ = register("cauldron", new CauldronBlock());
    public static final Block f_50267_ = register("tripwire", new Block().noCollision());
    public static final Block f_50274_ = register("cobblestone_wall", new Block());
    public static final Block f_50352_ = register("orange_terracotta", new Block());
    public static final Block f_50377_ = register("prismarine", new Block());
    public static final Block f_50378_ = register("prismarine_bricks", new Block());
    public static final Block f_50379_ = register("dark_prismarine", new Block());
    public static final Block f_50386_ = register("sea_lantern", new Block());
    public static final Block f_50440_ = register("grass_block", new Block());
    public static final Block f_50450_ = register("magma_block", new Block());
    public static final Block f_50571_ = register("bamboo", new Block());
    public static final Block f_50609_ = register("stone_brick_wall", new Block());
    public static final Block f_50620_ = register("smithing_table", new Block());
    public static final Block f_50624_ = register("lectern", new Block());
    public static final Block f_50652_ = register("cobblestone", new Block());
    public static final Block f_50680_ = register("bell", new Block());
    public static final Block f_50681_ = register("lantern", new Block());
    public static final Block f_50705_ = register("oak_planks", new Block());
    public static final Block f_50706_ = register("gilded_blackstone", new Block());
    public static final Block f_50716_ = register("smooth_sandstone", new Block());
    public static final Block f_50721_ = register("netherite_block", new Block());
    public static final Block f_50723_ = register("crying_obsidian", new Block());
    public static final Block f_50730_ = register("blackstone", new Block());
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block());
    public static final Block f_50741_ = register("dark_oak_planks", new Block());
    public static final Block f_152477_ = register("lava_cauldron", new Block());
    public static final Block f_152490_ = register("amethyst_block", new Block());
    public static final Block f_152491_ = register("budding_amethyst", new Block());
    public static final Block f_152492_ = register("amethyst_cluster", new Block());
    public static final Block f_152500_ = register("sculk_sensor", new Block());
    public static final Block f_152550_ = register("deepslate", new Block());
    public static final Block f_152587_ = register("lightning_rod", new Block());
    public static final Block f_220855_ = register("sculk", new Block());
    public static final Block f_220857_ = register("sculk_catalyst", new Block());
    public static final Block f_220858_ = register("sculk_shrieker", new Block());
    public static final Block f_276595_ = register("calibrated_sculk_sensor", new Block());

    static {
        // These blocks have no field, unlike in Minecraft, so code reaches them only through byId
        // or a registry lookup.
        register("iron_ore", new Block().addTag(ORES));
        register("deepslate_iron_ore", new Block().addTag(ORES));
        register("gold_ore", new Block().addTag(ORES));
        register("deepslate_gold_ore", new Block().addTag(ORES));
        register("copper_ore", new Block().addTag(ORES));
        register("deepslate_copper_ore", new Block().addTag(ORES));
        register("coal_ore", new Block().addTag(ORES));
        register("ancient_debris", new Block().addTag(ORES));
        register("smooth_stone", new Block());
        register("cobbled_deepslate", new Block());
        register("glass", new Block());
        register("kelp", new Block().noCollision());
        register("cactus", new Block());
        register("clay", new Block());
        register("terracotta", new Block());
        register("wither_skeleton_skull", new Block());
        register("red_bed", new BedBlock());
        register("campfire", new Block().addTag(BlockTags.f_13087_));
        register("chest", new ChestBlock());
        register("furnace", new Block());
    }

    /**
     * Every id is placed in the minecraft namespace, and the method is public, unlike Minecraft's
     * private registration helper.
     */
    public static <B extends Block> B register(String id, B block) {
        BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    public static Block byId(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id));
    }
}
