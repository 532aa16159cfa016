/*
 * Declares the mod's relic ("echo") items in one Forge DeferredRegister under the "bridetro"
 * namespace and fills two lookup tables as a side effect of registering them. Each public constant
 * is set up by one of two private helpers. registerLegendEcho builds a LegendEchoItem bound to a
 * story id and a structure name, and registerRelic builds a plain StoryEchoItem. Both helpers add
 * the "echo_" prefix to the registry path and record the unprefixed id in RELIC_MAP, but only the
 * legend helper records id-to-story in ECHO_ID_TO_STORY_ID. All of this runs in declaration order
 * during static initialization, so both tables are complete before outside code can call any
 * public method here.
 */
package com.bridetro.init;

import com.bridetro.item.LegendEchoItem;
import com.bridetro.item.StoryEchoItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static members, and loading the class queues 200 items on RELICS: 150 legend echoes
 * in groups of three per story id, legend_0 through legend_49, and then 50 mortal relics.
 */
public class ModRelics {

    /**
     * Declared above every constant because static fields initialize top to bottom and the helpers
     * call RELICS.register during that pass. If the constants came first, the first one would hit
     * a null register. register only stores a supplier. Forge runs the suppliers once this
     * register is attached to the mod event bus and the item registry event fires.
     */
    public static final DeferredRegister<Item> RELICS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "bridetro");

    /* ---------- 注册辅助方法 ---------- */

    private static final java.util.Map<String, RegistryObject<Item>> RELIC_MAP = new java.util.LinkedHashMap<>();

    /**
     * Registers one mortal relic. The registry path is "echo_" plus id, so "mortal_wood_chips"
     * becomes bridetro:echo_mortal_wood_chips, while RELIC_MAP is keyed by the bare
     * "mortal_wood_chips". No story id is recorded, so getStoryIdForEcho returns null for every id
     * passed through here.
     */
    private static RegistryObject<Item> registerRelic(String id) {
        // The lambda delays construction. The StoryEchoItem, with m_41487_(1) set on fresh
        // Properties, is created only when Forge invokes the supplier, so no item object exists
        // while this class is still initializing.
        RegistryObject<Item> reg = RELICS.register("echo_" + id,
                () -> new StoryEchoItem(new Item.Properties().m_41487_(1)));
        // Runs after register, so an id enters the map only once RELICS has accepted it. RELIC_MAP
        // is a LinkedHashMap, so its order matches declaration order. Putting an existing key
        // again would replace the earlier handle and keep the original position.
        RELIC_MAP.put(id, reg);
        // The constant and the map entry hold the same RegistryObject, so MORTAL_WOOD_CHIPS and
        // getRelic("mortal_wood_chips") return one handle, not two copies.
        return reg;
    }

    /**
     * Registers a legend echo the same way as registerRelic, with the same "echo_" path prefix and
     * bare-id key in RELIC_MAP. It also records which story the echo belongs to. For example,
     * ("kuafu_soil", "legend_1", "nether_fortress") registers bridetro:echo_kuafu_soil and maps
     * "kuafu_soil" to "legend_1". The structure name is handed to the item and is not kept in any
     * table here.
     */
    private static RegistryObject<Item> registerLegendEcho(String id, String storyId, String structureName) {
        // The Properties chain applies m_41497_(Rarity.EPIC) and then m_41487_(1). storyId and
        // structureName are captured by the lambda and reach the LegendEchoItem constructor only
        // when the supplier runs.
        RegistryObject<Item> reg = RELICS.register("echo_" + id,
                () -> new LegendEchoItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1), storyId, structureName));
        // Legend and mortal ids share one map, so getRelic and getAllRelics treat both kinds
        // alike; only the second table tells them apart.
        RELIC_MAP.put(id, reg);
        // The mapping is many-to-one. For example, jingwei_branch, jingwei_wing and
        // jingwei_feather all map to "legend_0", so a story id cannot be turned back into a single
        // echo without scanning the values.
        ECHO_ID_TO_STORY_ID.put(id, storyId);
        return reg;
    }

    /**
     * Declared below the helper that writes it, but above the first call site (JINGWEI_BRANCH).
     * Static fields initialize in textual order, so this map exists before any registerLegendEcho
     * call runs. If the declaration moved below the constants, the put in registerLegendEcho would
     * throw NullPointerException during class initialization.
     */
    private static final java.util.Map<String, String> ECHO_ID_TO_STORY_ID = new java.util.LinkedHashMap<>();

    /**
     * Expects the bare id, without the "echo_" prefix: "kuafu_soil" gives "legend_1", but
     * "echo_kuafu_soil" gives null. Any mortal id, such as "mortal_fish_scale", or an unknown id
     * also gives null, so callers must handle null.
     */
    public static String getStoryIdForEcho(String echoId) {
        // A plain map lookup with exact string matching and no fallback or prefix stripping.
        return ECHO_ID_TO_STORY_ID.get(echoId);
    }

    // ---------- 传奇遗器 ----------

    public static final RegistryObject<Item> JINGWEI_BRANCH =
            registerLegendEcho("jingwei_branch", "legend_0", "nether_fortress");

    /**
     * Shares "legend_0" and "nether_fortress" with the constants on either side. Across this whole
     * block, each story id is used by exactly three consecutive constants, and all three pass the
     * same structure name.
     */
    public static final RegistryObject<Item> JINGWEI_WING =
            registerLegendEcho("jingwei_wing", "legend_0", "nether_fortress");

    public static final RegistryObject<Item> JINGWEI_FEATHER =
            registerLegendEcho("jingwei_feather", "legend_0", "nether_fortress");

    public static final RegistryObject<Item> KUAFU_STAFF =
            registerLegendEcho("kuafu_staff", "legend_1", "nether_fortress");

    public static final RegistryObject<Item> KUAFU_SOIL =
            registerLegendEcho("kuafu_soil", "legend_1", "nether_fortress");

    public static final RegistryObject<Item> EVERGREEN_LEAF =
            registerLegendEcho("evergreen_leaf", "legend_1", "nether_fortress");

    /**
     * This legend_2 triple is the only one given "end_city". FIVE_COLOR_STONE registers
     * bridetro:echo_five_color_stone and maps "five_color_stone" to "legend_2".
     */
    public static final RegistryObject<Item> FIVE_COLOR_STONE =
            registerLegendEcho("five_color_stone", "legend_2", "end_city");

    public static final RegistryObject<Item> NUWA_SWEAT =
            registerLegendEcho("nuwa_sweat", "legend_2", "end_city");

    public static final RegistryObject<Item> RUSTLESS_STONE =
            registerLegendEcho("rustless_stone", "legend_2", "end_city");

    public static final RegistryObject<Item> HOUYI_ARROWHEAD =
            registerLegendEcho("houyi_arrowhead", "legend_3", "nether_fortress");

    public static final RegistryObject<Item> HOUYI_BOWSTRING =
            registerLegendEcho("houyi_bowstring", "legend_3", "nether_fortress");

    public static final RegistryObject<Item> HOUYI_THUMBRING =
            registerLegendEcho("houyi_thumbring", "legend_3", "nether_fortress");

    /**
     * "stronghold" recurs for legend_4, legend_10, legend_24, legend_29 and legend_48. A structure
     * name does not identify a story; the story id is the only grouping key kept here.
     */
    public static final RegistryObject<Item> MAGPIE_FEATHER =
            registerLegendEcho("magpie_feather", "legend_4", "stronghold");

    public static final RegistryObject<Item> WEAVER_BROCATE =
            registerLegendEcho("weaver_brocate", "legend_4", "stronghold");

    public static final RegistryObject<Item> MILKYWAY_STARDUST =
            registerLegendEcho("milkyway_stardust", "legend_4", "stronghold");

    public static final RegistryObject<Item> GREATWALL_BRICK =
            registerLegendEcho("greatwall_brick", "legend_5", "monument");

    public static final RegistryObject<Item> MENGJIANG_TEAR =
            registerLegendEcho("mengjiang_tear", "legend_5", "monument");

    public static final RegistryObject<Item> WHITE_SILK_HANDKERCHIEF =
            registerLegendEcho("white_silk_handkerchief", "legend_5", "monument");

    /**
     * legend_6 passes "ocean_monument" while legend_5 passes "monument". These are distinct
     * strings, passed verbatim, and nothing in this class normalizes them.
     */
    public static final RegistryObject<Item> GOURD_SEED =
            registerLegendEcho("gourd_seed", "legend_6", "ocean_monument");

    public static final RegistryObject<Item> FAIRY_PETAL =
            registerLegendEcho("fairy_petal", "legend_6", "ocean_monument");

    public static final RegistryObject<Item> DONKEY_TAIL =
            registerLegendEcho("donkey_tail", "legend_6", "ocean_monument");

    public static final RegistryObject<Item> ZHONGKUI_COIN =
            registerLegendEcho("zhongkui_coin", "legend_7", "nether_fortress");

    public static final RegistryObject<Item> ZHONGKUI_WINE =
            registerLegendEcho("zhongkui_wine", "legend_7", "nether_fortress");

    public static final RegistryObject<Item> ZHONGKUI_TALISMAN =
            registerLegendEcho("zhongkui_talisman", "legend_7", "nether_fortress");

    /**
     * "swamp" is shared by legend_8 and legend_17, so the same structure name can reach
     * LegendEchoItem instances from two different stories.
     */
    public static final RegistryObject<Item> WHITE_SNAKE_SCALE =
            registerLegendEcho("white_snake_scale", "legend_8", "swamp");

    public static final RegistryObject<Item> GREEN_SWORD_TASSEL =
            registerLegendEcho("green_sword_tassel", "legend_8", "swamp");

    public static final RegistryObject<Item> WESTLAKE_PEARL =
            registerLegendEcho("westlake_pearl", "legend_8", "swamp");

    public static final RegistryObject<Item> INTESTINE_GRASS =
            registerLegendEcho("intestine_grass", "legend_9", "jungle_pyramid");

    public static final RegistryObject<Item> IMMORTAL_SEED =
            registerLegendEcho("immortal_seed", "legend_9", "jungle_pyramid");

    public static final RegistryObject<Item> SHENNONG_SWEAT =
            registerLegendEcho("shennong_sweat", "legend_9", "jungle_pyramid");

    public static final RegistryObject<Item> ORACLE_BONE =
            registerLegendEcho("oracle_bone", "legend_10", "stronghold");

    public static final RegistryObject<Item> CANGJIE_BRUSH =
            registerLegendEcho("cangjie_brush", "legend_10", "stronghold");

    public static final RegistryObject<Item> FIRST_CHARACTER =
            registerLegendEcho("first_character", "legend_10", "stronghold");

    /**
     * "mountain" is used here for legend_11 and again for legend_16. structureName is an opaque
     * string to the helper and is not checked against any list.
     */
    public static final RegistryObject<Item> BROKEN_STRING =
            registerLegendEcho("broken_string", "legend_11", "mountain");

    public static final RegistryObject<Item> PAULOWNIA_WOOD =
            registerLegendEcho("paulownia_wood", "legend_11", "mountain");

    public static final RegistryObject<Item> MOUNTAIN_STREAM_SCORE =
            registerLegendEcho("mountain_stream_score", "legend_11", "mountain");

    public static final RegistryObject<Item> LUBAN_SCRAP =
            registerLegendEcho("luban_scrap", "legend_12", "village");

    public static final RegistryObject<Item> WOODEN_KITE_PLAN =
            registerLegendEcho("wooden_kite_plan", "legend_12", "village");

    public static final RegistryObject<Item> INK_STONE =
            registerLegendEcho("ink_stone", "legend_12", "village");

    public static final RegistryObject<Item> GRAPE_SEED =
            registerLegendEcho("grape_seed", "legend_13", "desert_pyramid");

    public static final RegistryObject<Item> POPLAR_WOOD =
            registerLegendEcho("poplar_wood", "legend_13", "desert_pyramid");

    public static final RegistryObject<Item> ZHANGQIAN_TASSEL =
            registerLegendEcho("zhangqian_tassel", "legend_13", "desert_pyramid");

    public static final RegistryObject<Item> PALM_LEAF_SUTRA =
            registerLegendEcho("palm_leaf_sutra", "legend_14", "desert_pyramid");

    public static final RegistryObject<Item> XUANZANG_ALMS =
            registerLegendEcho("xuanzang_alms", "legend_14", "desert_pyramid");

    public static final RegistryObject<Item> DUSTLESS_STAFF =
            registerLegendEcho("dustless_staff", "legend_14", "desert_pyramid");

    public static final RegistryObject<Item> QINGLIAN_FLASK =
            registerLegendEcho("qinglian_flask", "legend_15", "mansion");

    public static final RegistryObject<Item> LIBAI_WHISKER =
            registerLegendEcho("libai_whisker", "legend_15", "mansion");

    public static final RegistryObject<Item> QINGLIAN_SWORD_TASSEL =
            registerLegendEcho("qinglian_sword_tassel", "legend_15", "mansion");

    /**
     * The yugong triple starts story legend_16. The three ids map to it in ECHO_ID_TO_STORY_ID, in
     * the same order they enter RELIC_MAP.
     */
    public static final RegistryObject<Item> YUGONG_RUBBLE =
            registerLegendEcho("yugong_rubble", "legend_16", "mountain");

    public static final RegistryObject<Item> YUGONG_PICKAXE =
            registerLegendEcho("yugong_pickaxe", "legend_16", "mountain");

    public static final RegistryObject<Item> YUGONG_SWEAT =
            registerLegendEcho("yugong_sweat", "legend_16", "mountain");

    public static final RegistryObject<Item> DAYU_RIVER_MUD =
            registerLegendEcho("dayu_river_mud", "legend_17", "swamp");

    public static final RegistryObject<Item> PLOWSHARE_HANDLE =
            registerLegendEcho("plowshare_handle", "legend_17", "swamp");

    public static final RegistryObject<Item> WATER_CALMING_STONE =
            registerLegendEcho("water_calming_stone", "legend_17", "swamp");

    /**
     * Keys match exactly. "calm_stone" (legend_18) and "water_calming_stone" (legend_17) are
     * separate entries, and a lookup of one never returns the other.
     */
    public static final RegistryObject<Item> TAIGONG_ROD =
            registerLegendEcho("taigong_rod", "legend_18", "river");

    public static final RegistryObject<Item> HOOKLESS_SCALE =
            registerLegendEcho("hookless_scale", "legend_18", "river");

    public static final RegistryObject<Item> CALM_STONE =
            registerLegendEcho("calm_stone", "legend_18", "river");

    public static final RegistryObject<Item> BAOGONG_GAVEL =
            registerLegendEcho("baogong_gavel", "legend_19", "mansion");

    public static final RegistryObject<Item> BAOGONG_TEAR =
            registerLegendEcho("baogong_tear", "legend_19", "mansion");

    public static final RegistryObject<Item> RIGHTEOUS_TOKEN =
            registerLegendEcho("righteous_token", "legend_19", "mansion");

    public static final RegistryObject<Item> MULAN_ARMOR =
            registerLegendEcho("mulan_armor", "legend_20", "taiga");

    public static final RegistryObject<Item> MULAN_TRESS =
            registerLegendEcho("mulan_tress", "legend_20", "taiga");

    public static final RegistryObject<Item> BATTLEFIELD_ARROW =
            registerLegendEcho("battlefield_arrow", "legend_20", "taiga");

    public static final RegistryObject<Item> YUEFEI_SPEAR_TASSEL =
            registerLegendEcho("yuefei_spear_tassel", "legend_21", "plains");

    public static final RegistryObject<Item> FENGBO_PAVILION_SAND =
            registerLegendEcho("fengbo_pavilion_sand", "legend_21", "plains");

    public static final RegistryObject<Item> YUE_ARMY_TOKEN =
            registerLegendEcho("yue_army_token", "legend_21", "plains");

    public static final RegistryObject<Item> ZHUGE_FAN =
            registerLegendEcho("zhuge_fan", "legend_22", "mansion");

    public static final RegistryObject<Item> WIND_FLAG =
            registerLegendEcho("wind_flag", "legend_22", "mansion");

    public static final RegistryObject<Item> EIGHT_FORMATION_STONE =
            registerLegendEcho("eight_formation_stone", "legend_22", "mansion");

    public static final RegistryObject<Item> EAGLE_FEATHER =
            registerLegendEcho("eagle_feather", "legend_23", "nether_fortress");

    public static final RegistryObject<Item> FIRE_EMBER =
            registerLegendEcho("fire_ember", "legend_23", "nether_fortress");

    public static final RegistryObject<Item> CHAIN_FRAGMENT =
            registerLegendEcho("chain_fragment", "legend_23", "nether_fortress");

    /**
     * ORPHEUS_STRING and ORPHEUS_CHORD both map to "legend_24", with UNDERWORLD_PETAL declared
     * between them. Grouping comes from the story id argument, not from the name.
     */
    public static final RegistryObject<Item> ORPHEUS_STRING =
            registerLegendEcho("orpheus_string", "legend_24", "stronghold");

    public static final RegistryObject<Item> UNDERWORLD_PETAL =
            registerLegendEcho("underworld_petal", "legend_24", "stronghold");

    public static final RegistryObject<Item> ORPHEUS_CHORD =
            registerLegendEcho("orpheus_chord", "legend_24", "stronghold");

    public static final RegistryObject<Item> THOR_HAMMER_SHARD =
            registerLegendEcho("thor_hammer_shard", "legend_25", "nether_fortress");

    public static final RegistryObject<Item> THOR_BELT =
            registerLegendEcho("thor_belt", "legend_25", "nether_fortress");

    public static final RegistryObject<Item> UNLIFTABLE_HAMMER =
            registerLegendEcho("unliftable_hammer", "legend_25", "nether_fortress");

    public static final RegistryObject<Item> RAVEN_FEATHER =
            registerLegendEcho("raven_feather", "legend_26", "nether_fortress");

    public static final RegistryObject<Item> ODIN_EYE =
            registerLegendEcho("odin_eye", "legend_26", "nether_fortress");

    public static final RegistryObject<Item> GUNGNIR_TIP =
            registerLegendEcho("gungnir_tip", "legend_26", "nether_fortress");

    public static final RegistryObject<Item> MUMMY_CLOTH =
            registerLegendEcho("mummy_cloth", "legend_27", "desert_pyramid");

    public static final RegistryObject<Item> ISIS_KNOT =
            registerLegendEcho("isis_knot", "legend_27", "desert_pyramid");

    public static final RegistryObject<Item> SCARAB =
            registerLegendEcho("scarab", "legend_27", "desert_pyramid");

    public static final RegistryObject<Item> NEMEAN_HIDE =
            registerLegendEcho("nemean_hide", "legend_28", "nether_fortress");

    public static final RegistryObject<Item> CERBERUS_FANG =
            registerLegendEcho("cerberus_fang", "legend_28", "nether_fortress");

    public static final RegistryObject<Item> HERCULES_ARROWHEAD =
            registerLegendEcho("hercules_arrowhead", "legend_28", "nether_fortress");

    public static final RegistryObject<Item> LABYRINTH_THREAD =
            registerLegendEcho("labyrinth_thread", "legend_29", "stronghold");

    public static final RegistryObject<Item> MINOTAUR_HORN =
            registerLegendEcho("minotaur_horn", "legend_29", "stronghold");

    public static final RegistryObject<Item> THESEUS_HILT =
            registerLegendEcho("theseus_hilt", "legend_29", "stronghold");

    /**
     * Traced: getStoryIdForEcho("kaguya_bamboo") returns "legend_30", and
     * getRelic("kaguya_bamboo") returns the same handle stored in KAGUYA_BAMBOO.
     */
    public static final RegistryObject<Item> HORAI_BRANCH =
            registerLegendEcho("horai_branch", "legend_30", "bamboo_jungle");

    public static final RegistryObject<Item> KAGUYA_BAMBOO =
            registerLegendEcho("kaguya_bamboo", "legend_30", "bamboo_jungle");

    public static final RegistryObject<Item> KAGUYA_PEBBLE =
            registerLegendEcho("kaguya_pebble", "legend_30", "bamboo_jungle");

    public static final RegistryObject<Item> YATA_MIRROR_SHARD =
            registerLegendEcho("yata_mirror_shard", "legend_31", "nether_fortress");

    public static final RegistryObject<Item> AMATERASU_BELL =
            registerLegendEcho("amaterasu_bell", "legend_31", "nether_fortress");

    public static final RegistryObject<Item> AMATERASU_DUST =
            registerLegendEcho("amaterasu_dust", "legend_31", "nether_fortress");

    public static final RegistryObject<Item> OROCHI_SCALE =
            registerLegendEcho("orochi_scale", "legend_32", "nether_fortress");

    public static final RegistryObject<Item> SUSANO_JAR =
            registerLegendEcho("susano_jar", "legend_32", "nether_fortress");

    public static final RegistryObject<Item> KUSANAGI_AURA =
            registerLegendEcho("kusanagi_aura", "legend_32", "nether_fortress");

    public static final RegistryObject<Item> BABA_BROOM =
            registerLegendEcho("baba_broom", "legend_33", "cherry_grove");

    public static final RegistryObject<Item> CHICKEN_LEG_WOOD =
            registerLegendEcho("chicken_leg_wood", "legend_33", "cherry_grove");

    public static final RegistryObject<Item> BABA_HAIR =
            registerLegendEcho("baba_hair", "legend_33", "cherry_grove");

    /**
     * legend_34 and legend_42 both pass "ocean", so a caller filtering by structure name would get
     * six echoes from two stories.
     */
    public static final RegistryObject<Item> SINBAD_COMPASS =
            registerLegendEcho("sinbad_compass", "legend_34", "ocean");

    public static final RegistryObject<Item> SIREN_BOTTLE =
            registerLegendEcho("siren_bottle", "legend_34", "ocean");

    public static final RegistryObject<Item> TAILWIND_SAIL =
            registerLegendEcho("tailwind_sail", "legend_34", "ocean");

    public static final RegistryObject<Item> ARASH_BOWSTRING =
            registerLegendEcho("arash_bowstring", "legend_35", "desert_pyramid");

    public static final RegistryObject<Item> ARASH_ARROWHEAD =
            registerLegendEcho("arash_arrowhead", "legend_35", "desert_pyramid");

    public static final RegistryObject<Item> UNFALLING_LIGHT =
            registerLegendEcho("unfalling_light", "legend_35", "desert_pyramid");

    public static final RegistryObject<Item> ROSTAM_TEAR =
            registerLegendEcho("rostam_tear", "legend_36", "desert_pyramid");

    public static final RegistryObject<Item> BROKEN_HILT =
            registerLegendEcho("broken_hilt", "legend_36", "desert_pyramid");

    public static final RegistryObject<Item> WARHORSE_MANE =
            registerLegendEcho("warhorse_mane", "legend_36", "desert_pyramid");

    public static final RegistryObject<Item> FINN_THUMB =
            registerLegendEcho("finn_thumb", "legend_37", "taiga");

    public static final RegistryObject<Item> FOUR_LEAF_CLOVER =
            registerLegendEcho("four_leaf_clover", "legend_37", "taiga");

    public static final RegistryObject<Item> SALMON_SCALE =
            registerLegendEcho("salmon_scale", "legend_37", "taiga");

    public static final RegistryObject<Item> QUETZAL_SKIN =
            registerLegendEcho("quetzal_skin", "legend_38", "jungle_pyramid");

    public static final RegistryObject<Item> SEVEN_COLOR_FEATHER =
            registerLegendEcho("seven_color_feather", "legend_38", "jungle_pyramid");

    public static final RegistryObject<Item> SHADOWLESS_WIND =
            registerLegendEcho("shadowless_wind", "legend_38", "jungle_pyramid");

    public static final RegistryObject<Item> ANANSI_SILK =
            registerLegendEcho("anansi_silk", "legend_39", "jungle");

    public static final RegistryObject<Item> WISDOM_SHARD =
            registerLegendEcho("wisdom_shard", "legend_39", "jungle");

    public static final RegistryObject<Item> TRUTH_THREAD =
            registerLegendEcho("truth_thread", "legend_39", "jungle");

    public static final RegistryObject<Item> PERUN_AXE =
            registerLegendEcho("perun_axe", "legend_40", "taiga");

    public static final RegistryObject<Item> RUNE_OAK =
            registerLegendEcho("rune_oak", "legend_40", "taiga");

    public static final RegistryObject<Item> ETERNAL_THUNDER =
            registerLegendEcho("eternal_thunder", "legend_40", "taiga");

    public static final RegistryObject<Item> URUK_DUST =
            registerLegendEcho("uruk_dust", "legend_41", "desert_pyramid");

    public static final RegistryObject<Item> ENKIDU_FUR =
            registerLegendEcho("enkidu_fur", "legend_41", "desert_pyramid");

    public static final RegistryObject<Item> GILGAMESH_TABLET =
            registerLegendEcho("gilgamesh_tablet", "legend_41", "desert_pyramid");

    public static final RegistryObject<Item> MANANNAN_APPLE =
            registerLegendEcho("manannan_apple", "legend_42", "ocean");

    public static final RegistryObject<Item> UNSINKABLE_OAR =
            registerLegendEcho("unsinkable_oar", "legend_42", "ocean");

    /**
     * Short ids still get the prefix: "starlight" becomes bridetro:echo_starlight, while its
     * RELIC_MAP key stays "starlight".
     */
    public static final RegistryObject<Item> STARLIGHT =
            registerLegendEcho("starlight", "legend_42", "ocean");

    public static final RegistryObject<Item> WUKONG_HAIR =
            registerLegendEcho("wukong_hair", "legend_43", "nether_fortress");

    public static final RegistryObject<Item> GOLDEN_PILL =
            registerLegendEcho("golden_pill", "legend_43", "nether_fortress");

    public static final RegistryObject<Item> GOLDEN_APPLE_CORE =
            registerLegendEcho("golden_apple_core", "legend_43", "nether_fortress");

    public static final RegistryObject<Item> SEVERED_LOOM_CLOTH =
            registerLegendEcho("severed_loom_cloth", "legend_44", "village");

    public static final RegistryObject<Item> MOVING_BRICK =
            registerLegendEcho("moving_brick", "legend_44", "village");

    public static final RegistryObject<Item> MENG_MOTHER_TOWEL =
            registerLegendEcho("meng_mother_towel", "legend_44", "village");

    /**
     * legend_45 is the only story given "mushroom_fields". Each of its three items gets its own
     * RegistryObject and its own LegendEchoItem instance.
     */
    public static final RegistryObject<Item> MOON_CASSIA_LEAF =
            registerLegendEcho("moon_cassia_leaf", "legend_45", "mushroom_fields");

    public static final RegistryObject<Item> MOONLIGHT_SILK =
            registerLegendEcho("moonlight_silk", "legend_45", "mushroom_fields");

    public static final RegistryObject<Item> ELIXIR_DUST =
            registerLegendEcho("elixir_dust", "legend_45", "mushroom_fields");

    public static final RegistryObject<Item> MOMOTARO_DANGO =
            registerLegendEcho("momotaro_dango", "legend_46", "cherry_grove");

    public static final RegistryObject<Item> DANGO_CRUMB =
            registerLegendEcho("dango_crumb", "legend_46", "cherry_grove");

    public static final RegistryObject<Item> WHITE_DOG_SOUL =
            registerLegendEcho("white_dog_soul", "legend_46", "cherry_grove");

    public static final RegistryObject<Item> BROKEN_SWORD =
            registerLegendEcho("broken_sword", "legend_47", "plains");

    public static final RegistryObject<Item> ROUND_TABLE_WOOD =
            registerLegendEcho("round_table_wood", "legend_47", "plains");

    public static final RegistryObject<Item> ARTHUR_BLESSING =
            registerLegendEcho("arthur_blessing", "legend_47", "plains");

    public static final RegistryObject<Item> SNAKE_SCALE =
            registerLegendEcho("snake_scale", "legend_48", "stronghold");

    public static final RegistryObject<Item> MEDUSA_TEAR =
            registerLegendEcho("medusa_tear", "legend_48", "stronghold");

    public static final RegistryObject<Item> MEDUSA_STONE_EYE =
            registerLegendEcho("medusa_stone_eye", "legend_48", "stronghold");

    public static final RegistryObject<Item> SPHINX_CLAW =
            registerLegendEcho("sphinx_claw", "legend_49", "desert_pyramid");

    public static final RegistryObject<Item> SPHINX_WING =
            registerLegendEcho("sphinx_wing", "legend_49", "desert_pyramid");

    /**
     * Last legend echo. After it, RELIC_MAP and ECHO_ID_TO_STORY_ID each hold 150 entries,
     * covering 50 story ids from legend_0 to legend_49 at three echoes each.
     */
    public static final RegistryObject<Item> SPHINX_RIDDLE =
            registerLegendEcho("sphinx_riddle", "legend_49", "desert_pyramid");

    // ---------- 凡常遗器（50个）----------

    public static final RegistryObject<Item> MORTAL_WOOD_CHIPS = registerRelic("mortal_wood_chips");
    /**
     * The mortal relics start after the first 150 map entries. Iterating getAllRelics therefore
     * yields every legend echo before any mortal one. MORTAL_WOOD_CHIPS is entry 151 and this one
     * is entry 152.
     */
    public static final RegistryObject<Item> MORTAL_PICKAXE_HANDLE = registerRelic("mortal_pickaxe_handle");
    public static final RegistryObject<Item> MORTAL_FURNACE_ASH = registerRelic("mortal_furnace_ash");
    public static final RegistryObject<Item> MORTAL_COTTON_WISP = registerRelic("mortal_cotton_wisp");
    public static final RegistryObject<Item> MORTAL_FISH_SCALE = registerRelic("mortal_fish_scale");

    /**
     * Mortal ids carry their own "mortal_" prefix on top of the helper's "echo_", so the registry
     * path here is echo_mortal_emerald_shard.
     */
    public static final RegistryObject<Item> MORTAL_EMERALD_SHARD = registerRelic("mortal_emerald_shard");
    public static final RegistryObject<Item> MORTAL_TORN_PAGE = registerRelic("mortal_torn_page");
    public static final RegistryObject<Item> MORTAL_GLASS_SHARD = registerRelic("mortal_glass_shard");
    public static final RegistryObject<Item> MORTAL_BEAST_FUR = registerRelic("mortal_beast_fur");
    public static final RegistryObject<Item> MORTAL_HORSESHOE = registerRelic("mortal_horseshoe");

    public static final RegistryObject<Item> MORTAL_WHEAT_EAR = registerRelic("mortal_wheat_ear");
    public static final RegistryObject<Item> MORTAL_MEAT_JUICE = registerRelic("mortal_meat_juice");
    public static final RegistryObject<Item> MORTAL_INK_STAIN = registerRelic("mortal_ink_stain");
    public static final RegistryObject<Item> MORTAL_MAP_CORNER = registerRelic("mortal_map_corner");
    public static final RegistryObject<Item> MORTAL_ROCK_DEBRIS = registerRelic("mortal_rock_debris");

    public static final RegistryObject<Item> MORTAL_WATER_DROP = registerRelic("mortal_water_drop");
    public static final RegistryObject<Item> MORTAL_SPRING_GRASS = registerRelic("mortal_spring_grass");
    public static final RegistryObject<Item> MORTAL_NIGHT_THREAD = registerRelic("mortal_night_thread");
    public static final RegistryObject<Item> MORTAL_LEATHER_SCRAP = registerRelic("mortal_leather_scrap");
    public static final RegistryObject<Item> MORTAL_GHOST_SIGH = registerRelic("mortal_ghost_sigh");

    /**
     * The blank lines split the mortal block into ten groups of five. The grouping is only visual
     * and has no effect on ids, order or the tables.
     */
    public static final RegistryObject<Item> MORTAL_DEEPSLATE_CHUNK = registerRelic("mortal_deepslate_chunk");
    public static final RegistryObject<Item> MORTAL_CLOUD_WISP = registerRelic("mortal_cloud_wisp");
    public static final RegistryObject<Item> MORTAL_BELL_TONGUE = registerRelic("mortal_bell_tongue");
    public static final RegistryObject<Item> MORTAL_PRISMARINE_GRAIN = registerRelic("mortal_prismarine_grain");
    public static final RegistryObject<Item> MORTAL_SAND_CRYSTAL = registerRelic("mortal_sand_crystal");

    public static final RegistryObject<Item> MORTAL_VINE_TENDRIL = registerRelic("mortal_vine_tendril");
    public static final RegistryObject<Item> MORTAL_LAVA_DEBRIS = registerRelic("mortal_lava_debris");
    public static final RegistryObject<Item> MORTAL_ENDER_DUST = registerRelic("mortal_ender_dust");
    public static final RegistryObject<Item> MORTAL_ARCTIC_FUR = registerRelic("mortal_arctic_fur");
    public static final RegistryObject<Item> MORTAL_ILLAGER_THREAD = registerRelic("mortal_illager_thread");

    /**
     * Like every mortal relic, this is a StoryEchoItem with no rarity call on its Properties; only
     * the legend helper applies m_41497_.
     */
    public static final RegistryObject<Item> MORTAL_SHIP_SAIL = registerRelic("mortal_ship_sail");
    public static final RegistryObject<Item> MORTAL_GOLD_GRAIN = registerRelic("mortal_gold_grain");
    public static final RegistryObject<Item> MORTAL_OBSIDIAN_SHARD = registerRelic("mortal_obsidian_shard");
    public static final RegistryObject<Item> MORTAL_ANCIENT_PARCHMENT = registerRelic("mortal_ancient_parchment");
    public static final RegistryObject<Item> MORTAL_AMETHYST_SHARD = registerRelic("mortal_amethyst_shard");

    public static final RegistryObject<Item> MORTAL_RUSTY_IRON = registerRelic("mortal_rusty_iron");
    public static final RegistryObject<Item> MORTAL_SPELL_ASH = registerRelic("mortal_spell_ash");
    public static final RegistryObject<Item> MORTAL_SPONGE_CHUNK = registerRelic("mortal_sponge_chunk");
    public static final RegistryObject<Item> MORTAL_TEAR_CRYSTAL = registerRelic("mortal_tear_crystal");
    public static final RegistryObject<Item> MORTAL_BLAZE_SHARD = registerRelic("mortal_blaze_shard");

    public static final RegistryObject<Item> MORTAL_BONE_DUST = registerRelic("mortal_bone_dust");
    public static final RegistryObject<Item> MORTAL_LEVITATION_SCALE = registerRelic("mortal_levitation_scale");
    public static final RegistryObject<Item> MORTAL_PHANTOM_MEMBRANE = registerRelic("mortal_phantom_membrane");
    public static final RegistryObject<Item> MORTAL_RAVAGER_HOOF = registerRelic("mortal_ravager_hoof");
    public static final RegistryObject<Item> MORTAL_TRAVEL_BAG = registerRelic("mortal_travel_bag");

    /**
     * Registry names are namespaced, so echo_mortal_dragon_scale can only clash with another id
     * under "bridetro", not with same-named items elsewhere.
     */
    public static final RegistryObject<Item> MORTAL_DRAGON_SCALE = registerRelic("mortal_dragon_scale");
    public static final RegistryObject<Item> MORTAL_NETHER_STAR_SHARD = registerRelic("mortal_nether_star_shard");
    public static final RegistryObject<Item> MORTAL_SCULK_CORE = registerRelic("mortal_sculk_core");
    public static final RegistryObject<Item> MORTAL_SILENT_EYE = registerRelic("mortal_silent_eye");
    /**
     * Final registration. RELIC_MAP ends with 200 entries, while ECHO_ID_TO_STORY_ID stays at 150
     * because mortal relics never write to it.
     */
    public static final RegistryObject<Item> MORTAL_ALLOY_ESSENCE = registerRelic("mortal_alloy_essence");

    // ---------- 辅助方法 ----------

    public static RegistryObject<Item> getRelic(String id) {
        // Takes the bare id without "echo_" and returns null for prefixed or unknown ids. The
        // handle can be returned at any time, but its get() yields an item only after the ITEMS
        // registry event has run the supplier.
        return RELIC_MAP.get(id);
    }

    /**
     * Returns the same map instance the helpers fill, not a copy. Its iteration order is
     * declaration order: the 150 legend echoes, then the 50 mortal relics.
     */
    public static java.util.Map<String, RegistryObject<Item>> getAllRelics() {
        // Class initialization has already finished before this returns to outside callers, so the
        // map is always fully populated when handed out.
        return RELIC_MAP;
    }
}
