// Stand-in for the host (Minecraft 1.20.1 / Forge): the vanilla items the mod names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    private static final Block BLOCKS_READY = Blocks.f_50016_;

    /**
     * Only the items in this class are registered here; Minecraft registers every vanilla item.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * A plain Item here, where Minecraft's MapItem draws and updates a map.
     */
    public static final Item f_42573_ = register("filled_map", new Item(new Item.Properties()));
    /**
     * A plain Item here, unlike Minecraft's ArrowItem, which makes the arrow entity a bow fires.
     */
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    /** The bow a player shoots with (PlayerActions.shoot); the mod never names it. */
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)));
    /**
     * No rarity and a plain Item here, where Minecraft's is an EnchantedGoldenAppleItem of EPIC
     * rarity.
     */
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties().food()));
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(3F, new Item.Properties().durability(59)));
    public static final Item f_42497_ = register("red_dye", new Item(new Item.Properties()));
    public static final Item f_42539_ = register("yellow_dye", new Item(new Item.Properties()));
    public static final Item f_42494_ = register("blue_dye", new Item(new Item.Properties()));
    public static final Item f_42535_ = register("white_dye", new Item(new Item.Properties()));
    public static final Item f_42498_ = register("black_dye", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_41837_ = register("oak_log", new BlockItem(Blocks.byId("oak_log"), new Item.Properties()));
    /**
     * A plain Item here, where Minecraft's WritableBookItem opens the book editor.
     */
    public static final Item f_42614_ = register("writable_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42594_ = register("cobblestone", new BlockItem(Blocks.byId("cobblestone"), new Item.Properties()));
    /**
     * A plain Item with no stack limit here, where Minecraft's EnderpearlItem is thrown on use and
     * stacks to 16.
     */
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42399_ = register("bowl", new Item(new Item.Properties()));
    public static final Item f_42400_ = register("mushroom_stew", new BowlFoodItem(new Item.Properties().m_41487_(1).food()));
    public static final Item f_42531_ = register("cooked_salmon", new Item(new Item.Properties().food()));
    /**
     * A plain Item with no stack limit here; Minecraft's empty and water buckets are BucketItems
     * that pick up and place fluid, and the empty one stacks to 16.
     */
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties()));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42422_ = register("wooden_pickaxe", new PickaxeItem(1F, new Item.Properties().durability(59)));
    /**
     * Every helmet, chestplate, leggings and boots entry in this class is a plain Item with only
     * durability, where Minecraft's ArmorItem also gives a slot, defense and toughness.
     */
    public static final Item f_42407_ = register("leather_helmet", new Item(new Item.Properties().durability(55)));
    public static final Item f_42408_ = register("leather_chestplate", new Item(new Item.Properties().durability(80)));
    public static final Item f_42462_ = register("leather_leggings", new Item(new Item.Properties().durability(75)));
    public static final Item f_42463_ = register("leather_boots", new Item(new Item.Properties().durability(65)));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(7F, new Item.Properties().durability(2031)));
    public static final Item f_42395_ = register("netherite_pickaxe", new PickaxeItem(5F, new Item.Properties().durability(2031)));
    public static final Item f_42396_ = register("netherite_axe", new AxeItem(9F, new Item.Properties().durability(2031)));
    public static final Item f_42394_ = register("netherite_shovel", new ShovelItem(5.5F, new Item.Properties().durability(2031)));
    public static final Item f_42397_ = register("netherite_hoe", new HoeItem(0F, new Item.Properties().durability(2031)));
    public static final Item f_42480_ = register("netherite_helmet", new Item(new Item.Properties().durability(407)));
    public static final Item f_42481_ = register("netherite_chestplate", new Item(new Item.Properties().durability(592)));
    public static final Item f_42482_ = register("netherite_leggings", new Item(new Item.Properties().durability(555)));
    public static final Item f_42483_ = register("netherite_boots", new Item(new Item.Properties().durability(481)));
    public static final Item f_42486_ = register("cooked_porkchop", new Item(new Item.Properties().food()));
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties().food()));
    public static final Item f_42582_ = register("cooked_chicken", new Item(new Item.Properties().food()));
    public static final Item f_42659_ = register("cooked_mutton", new Item(new Item.Properties().food()));
    public static final Item f_42530_ = register("cooked_cod", new Item(new Item.Properties().food()));
    public static final Item f_42679_ = register("wither_skeleton_skull", new BlockItem(Blocks.byId("wither_skeleton_skull"), new Item.Properties()));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42593_ = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_151050_ = register("raw_iron", new Item(new Item.Properties()));
    public static final Item f_41834_ = register("iron_ore", new BlockItem(Blocks.byId("iron_ore"), new Item.Properties()));
    public static final Item f_150964_ = register("deepslate_iron_ore", new BlockItem(Blocks.byId("deepslate_iron_ore"), new Item.Properties()));
    public static final Item f_151053_ = register("raw_gold", new Item(new Item.Properties()));
    public static final Item f_41833_ = register("gold_ore", new BlockItem(Blocks.byId("gold_ore"), new Item.Properties()));
    public static final Item f_150967_ = register("deepslate_gold_ore", new BlockItem(Blocks.byId("deepslate_gold_ore"), new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_151051_ = register("raw_copper", new Item(new Item.Properties()));
    public static final Item f_150965_ = register("copper_ore", new BlockItem(Blocks.byId("copper_ore"), new Item.Properties()));
    public static final Item f_150966_ = register("deepslate_copper_ore", new BlockItem(Blocks.byId("deepslate_copper_ore"), new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_42792_ = register("ancient_debris", new BlockItem(Blocks.byId("ancient_debris"), new Item.Properties()));
    public static final Item f_42419_ = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().durability(165)));
    public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().durability(240)));
    public static final Item f_42470_ = register("iron_leggings", new Item(new Item.Properties().durability(225)));
    public static final Item f_42471_ = register("iron_boots", new Item(new Item.Properties().durability(195)));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5F, new Item.Properties().durability(250)));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(3F, new Item.Properties().durability(250)));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(8F, new Item.Properties().durability(250)));
    public static final Item f_42384_ = register("iron_shovel", new ShovelItem(3.5F, new Item.Properties().durability(250)));
    public static final Item f_42387_ = register("iron_hoe", new HoeItem(0F, new Item.Properties().durability(250)));
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42476_ = register("golden_helmet", new Item(new Item.Properties().durability(77)));
    public static final Item f_42477_ = register("golden_chestplate", new Item(new Item.Properties().durability(112)));
    public static final Item f_42478_ = register("golden_leggings", new Item(new Item.Properties().durability(105)));
    public static final Item f_42479_ = register("golden_boots", new Item(new Item.Properties().durability(91)));
    public static final Item f_42430_ = register("golden_sword", new SwordItem(3F, new Item.Properties().durability(32)));
    public static final Item f_42432_ = register("golden_pickaxe", new PickaxeItem(1F, new Item.Properties().durability(32)));
    public static final Item f_42433_ = register("golden_axe", new AxeItem(6F, new Item.Properties().durability(32)));
    public static final Item f_42431_ = register("golden_shovel", new ShovelItem(1.5F, new Item.Properties().durability(32)));
    public static final Item f_42434_ = register("golden_hoe", new HoeItem(0F, new Item.Properties().durability(32)));
    public static final Item f_42587_ = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item f_42581_ = register("chicken", new Item(new Item.Properties().food()));
    public static final Item f_42579_ = register("beef", new Item(new Item.Properties().food()));
    public static final Item f_42485_ = register("porkchop", new Item(new Item.Properties().food()));
    public static final Item f_42658_ = register("mutton", new Item(new Item.Properties().food()));
    public static final Item f_42697_ = register("rabbit", new Item(new Item.Properties().food()));
    public static final Item f_42698_ = register("cooked_rabbit", new Item(new Item.Properties().food()));
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties().food()));
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties().food()));
    /**
     * A plain Item here, where Minecraft's potato is an ItemNameBlockItem that plants potatoes.
     */
    public static final Item f_42620_ = register("potato", new Item(new Item.Properties().food()));
    public static final Item f_42674_ = register("baked_potato", new Item(new Item.Properties().food()));
    public static final Item f_41910_ = register("kelp", new BlockItem(Blocks.byId("kelp"), new Item.Properties()));
    public static final Item f_42576_ = register("dried_kelp", new Item(new Item.Properties().food()));
    public static final Item f_41830_ = register("sand", new BlockItem(Blocks.byId("sand"), new Item.Properties()));
    public static final Item f_41904_ = register("glass", new BlockItem(Blocks.byId("glass"), new Item.Properties()));
    public static final Item f_42461_ = register("clay_ball", new Item(new Item.Properties()));
    public static final Item f_42460_ = register("brick", new Item(new Item.Properties()));
    public static final Item f_41983_ = register("clay", new BlockItem(Blocks.byId("clay"), new Item.Properties()));
    public static final Item f_42199_ = register("terracotta", new BlockItem(Blocks.byId("terracotta"), new Item.Properties()));
    public static final Item f_42048_ = register("netherrack", new BlockItem(Blocks.byId("netherrack"), new Item.Properties()));
    public static final Item f_42691_ = register("nether_brick", new Item(new Item.Properties()));
    public static final Item f_41905_ = register("stone", new BlockItem(Blocks.byId("stone"), new Item.Properties()));
    public static final Item f_41994_ = register("smooth_stone", new BlockItem(Blocks.byId("smooth_stone"), new Item.Properties()));
    public static final Item f_41982_ = register("cactus", new BlockItem(Blocks.byId("cactus"), new Item.Properties()));
    public static final Item f_42496_ = register("green_dye", new Item(new Item.Properties()));
    public static final Item f_41903_ = register("cobbled_deepslate", new BlockItem(Blocks.byId("cobbled_deepslate"), new Item.Properties()));
    public static final Item f_41902_ = register("deepslate", new BlockItem(Blocks.byId("deepslate"), new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(6F, new Item.Properties().durability(1561)));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1)));

    static {
        // Each id gets a plain BlockItem with default properties, whereas Minecraft's red_bed is a
        // BedItem stacking to 1 and its torch a StandingAndWallBlockItem that can place a wall
        // torch.
        for (String id : new String[] {"netherite_block", "bookshelf", "obsidian", "cobweb", "crafting_table", "lectern", "bell",
                "grass_block", "bamboo", "coal_ore", "red_bed", "campfire", "amethyst_block", "crying_obsidian", "gilded_blackstone",
                "note_block", "cauldron", "enchanting_table", "brewing_stand", "carved_pumpkin", "glass_pane", "oak_planks", "torch"}) {
            register(id, new BlockItem(Blocks.byId(id), new Item.Properties()));
        }
    }

    public static <I extends Item> I register(String id, I item) {
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
