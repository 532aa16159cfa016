/*
 * Keeps a per-player causality point total and a list of rare loot entries, both stored under a
 * CausalityData compound in the player's persistent data. Kills, fishing, chest openings and
 * archaeology add points through recordEvent, and the first time a player meets a loot table in a
 * server run its raw JSON is parsed into per-item drop estimates that addRecordedItem prices and
 * filters. Points are spent to redeem recorded items, to reshape or recast chests, and are earned
 * back by recycling. Each change is pushed to the client as an OpenCausalityExchangePacket, and
 * client-side reads use the copy stored by setClientCausalityData. init must run first, because
 * loot parsing, daily reset and the scan sets all rely on the server reference and the per-run
 * sets it resets.
 */
package com.bridetro.story;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bridetro.init.ModParticles;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.OpenCausalityExchangePacket;
import com.bridetro.network.ParticleTriggerPacket;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CausalityPool {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Artifact id compared with ArtifactEffects.getArtifactId to find the stack that mirrors the
     * point total.
     */
    public static final String ARTIFACT_CAUSALITY = "artifact_causality_ring";

    /**
     * Cap on points gained per day through recordEvent only; addCausalityValue, refunds and
     * recycling are not counted against it.
     */
    private static final int DAILY_RECORD_LIMIT = 1000;
    /**
     * Charged by onMiracleTouch before its checks, then paid back through addCausalityValue on
     * each rejected case.
     */
    private static final int MIRACLE_RESHAPE_COST = 100;

    /**
     * addRecordedItem drops entries whose estimated drop rate is 0.05 or higher, except
     * archaeology entries and music discs.
     */
    private static final double MAX_DROP_RATE = 0.05;
    /**
     * Entries with a loot weight above 3 are likewise dropped, so a weight-4 entry is never
     * recorded outside the same exceptions.
     */
    private static final int MAX_WEIGHT_THRESHOLD = 3;
    /**
     * Charged by recastChests after a table is chosen, refunded when the aimed block is not an
     * empty chest.
     */
    private static final int CHEST_RECAST_COST = 100;

    /**
     * Set only by init; loot parsing and recordLootTable return nothing while it is null, and
     * checkDailyReset reads the world time through it.
     */
    private static MinecraftServer SERVER_INSTANCE;

    /**
     * These scan sets are keyed by player UUID and table, so each player records a table once.
     * The sets are emptied only by init.
     */
    private static final Set<String> scannedChestTables = new HashSet<>();
    private static final Set<String> scannedKillTables = new HashSet<>();
    private static final Set<String> scannedFishingTables = new HashSet<>();
    private static final Set<String> scannedArchaeologyTables = new HashSet<>();
    /**
     * Keyed by position alone, so a position marked by one player counts as marked for every
     * player.
     */
    private static final Set<BlockPos> archaeologyScannedPositions = new HashSet<>();

    /**
     * Compared for exact equality with each parsed entry's item id as written in the loot table
     * JSON, before the registry lookup in recordLootTable.
     */
    private static final Set<String> EXCLUDED_ITEM_NAMES = new HashSet<>();
    static {
        EXCLUDED_ITEM_NAMES.add("air");
        EXCLUDED_ITEM_NAMES.add("cave_air");
        EXCLUDED_ITEM_NAMES.add("void_air");
        EXCLUDED_ITEM_NAMES.add("light");
        EXCLUDED_ITEM_NAMES.add("structure_void");
        EXCLUDED_ITEM_NAMES.add("bedrock");
        EXCLUDED_ITEM_NAMES.add("spawner");
        EXCLUDED_ITEM_NAMES.add("end_portal_frame");
        EXCLUDED_ITEM_NAMES.add("command_block_minecart");
        EXCLUDED_ITEM_NAMES.add("jigsaw");
    }

    /**
     * Filled on the receiving side by setClientCausalityData; until then the client-side getters
     * return 0 or an empty list.
     */
    private static CompoundTag clientCausalityData = null;

    public enum TabMode {
        CHEST, MONSTER, FISHING, ARCHAEOLOGY
    }

    /**
     * Read-only view of one stored record, built by getRecordedItems; price is what redeemItem
     * charges and functionsJson is the raw loot-function JSON or null.
     */
    public record RecordedItemEntry(
        Item item,
        String itemKey,
        String itemName,
        String source,
        String sourceName,
        double dropRate,
        int weight,
        int quality,
        int price,
        String functionsJson
    ) {}

    /**
     * Intermediate result of loot parsing; probability is weight share times rolls times condition
     * chance, so with several rolls it can exceed 1.
     */
    private record LootEntry(
        String itemId,
        String itemName,
        double probability,
        int weight,
        int quality,
        String functionsJson
    ) {}

    /**
     * A chest loot table path paired with the label from lookupPathDisplayName.
     */
    public record ChestTableInfo(String tablePath, String displayName) {}

    /**
     * Creates the compound with zero value, zero daily count, day 0 and an empty item list on
     * first use; callers edit the returned compound in place and never write it back.
     */
    private static CompoundTag getOrCreatePlayerCausalityData(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_("CausalityData")) {
            CompoundTag data = new CompoundTag();
            data.m_128405_("value", 0);
            data.m_128405_("dailyRecorded", 0);
            data.m_128356_("lastRecordDay", 0L);
            data.m_128365_("recordedItems", new ListTag());
            root.m_128365_("CausalityData", data);
        }

        return root.m_128469_("CausalityData");
    }

    /**
     * Day index is the value of m_46468_ divided by 24000, so 50000 gives day 2; when it differs
     * from the stored day the daily count restarts at 0 and the new day is stored.
     */
    private static void checkDailyReset(CompoundTag data) {
        long currentDay = SERVER_INSTANCE.m_129783_().m_46468_() / 24000L;
        long lastDay = data.m_128454_("lastRecordDay");
        if (currentDay != lastDay) {
            data.m_128405_("dailyRecorded", 0);
            data.m_128356_("lastRecordDay", currentDay);
        }
    }

    /**
     * Copies the stored value onto the first causality artifact found on the player, so the item
     * shows the current amount, and sends the value to the client. Any other copies keep their old value.
     */
    private static void syncToArtifactNBT(Player player) {
        CompoundTag data = getOrCreatePlayerCausalityData(player);
        int value = data.m_128451_("value");
        for (ItemStack stack : LegendArtifactItem.findAllArtifacts(player)) {
            if (ARTIFACT_CAUSALITY.equals(ArtifactEffects.getArtifactId(stack))) {
                stack.m_41784_().m_128405_("CausalityValue", value);
                break;
            }
        }
        syncToClient(player);
    }

    /**
     * Stores a compound received on the client; getCausalityValue, getRecordedItems and
     * getRecordedChestTables read it on the side where the level's f_46443_ flag is set.
     */
    public static void setClientCausalityData(CompoundTag data) {
        clientCausalityData = data;
    }

    /**
     * Starts parsing at recursion depth 0.
     */
    private static List<LootEntry> parseLootTableFromJson(String lootTablePath) {
        return parseLootTableFromJson(lootTablePath, 0);
    }

    /**
     * The LootDataManager lookup only confirms the table exists; the entries come from the raw
     * JSON read through the resource manager. Any exception is logged and the entries gathered
     * before it are returned, so a malformed pool can leave a partial list.
     */
    private static List<LootEntry> parseLootTableFromJson(String lootTablePath, int depth) {
        List<LootEntry> entries = new ArrayList<>();

        if (SERVER_INSTANCE == null) {
            LOGGER.warn("[因果之环] SERVER_INSTANCE 为 null，无法解析战利品表: {}", lootTablePath);
            return entries;
        }

        // Nested loot_table references stop after five levels, so a table that refers back to
        // itself yields entries only down to depth 5.
        if (depth > 5) {
            LOGGER.warn("[因果之环] 战利品表递归过深(>{})，可能循环引用: {}", 5, lootTablePath);
            return entries;
        }

        try {
            ResourceLocation location = new ResourceLocation(lootTablePath);
            LootDataManager lootData = SERVER_INSTANCE.m_278653_();
            LootTable table = lootData.m_278676_(location);

            // A missing table, or one equal to the LootTable.f_79105_ constant, yields an empty
            // list without reading any JSON.
            if (table == null || table == LootTable.f_79105_) {
                return entries;
            }

            String namespace = location.m_135827_();
            // For "minecraft:chests/simple_dungeon" the resource read is namespace minecraft, path
            // loot_tables/chests/simple_dungeon.json.
            String path = "loot_tables/" + location.m_135815_() + ".json";
            ResourceLocation jsonLocation = new ResourceLocation(namespace, path);

            ResourceManager rm = SERVER_INSTANCE.m_177941_();
            Optional<Resource> optResource = rm.m_213713_(jsonLocation);
            if (optResource.isEmpty()) {
                return entries;
            }

            try (BufferedReader reader = optResource.get().m_215508_()) {
                JsonObject tableJson = new Gson().fromJson(reader, JsonObject.class);
                // A table without a "pools" array gives an empty list.
                JsonArray pools = tableJson.getAsJsonArray("pools");
                if (pools == null) {
                    return entries;
                }

                for (JsonElement poolElement : pools) {
                    JsonObject pool = poolElement.getAsJsonObject();
                    // Random-chance conditions on the whole pool scale every entry of that pool.
                    double poolConditionChance = parseConditionChance(pool);

                    // Ranged rolls are approximated by the midpoint of min and max
                    int rolls = 1;
                    if (pool.has("rolls")) {
                        JsonElement rollsElement = pool.get("rolls");
                        if (rollsElement.isJsonPrimitive()) {
                            rolls = rollsElement.getAsInt();
                        } else if (rollsElement.isJsonObject()) {
                            JsonObject rollsObj = rollsElement.getAsJsonObject();
                            JsonObject range = rollsObj;
                            // When rolls holds an object under "value", min and max are read from
                            // that inner object instead.
                            if (rollsObj.has("value") && rollsObj.get("value").isJsonObject()) {
                                range = rollsObj.getAsJsonObject("value");
                            }
                            double min = range.has("min") ? range.get("min").getAsDouble() : 1.0;
                            double max = range.has("max") ? range.get("max").getAsDouble() : 1.0;
                            // min 2 and max 5 give 3.5, truncated to 3; min 0 and max 1 give 0,
                            // raised to 1 on the next line.
                            rolls = (int) ((min + max) / 2.0);
                            if (rolls < 1) rolls = 1;
                        }
                    }

                    JsonArray poolEntries = pool.getAsJsonArray("entries");
                    if (poolEntries == null) continue;

                    // First pass sums the weights of item and nested-table entries only; entries
                    // of any other type are left out of the denominator and produce nothing.
                    int totalWeight = 0;
                    for (JsonElement entryElement : poolEntries) {
                        JsonObject entryObj = entryElement.getAsJsonObject();
                        // An entry without a "type" throws here, which the outer catch turns into
                        // returning what was gathered so far.
                        String type = entryObj.get("type").getAsString();
                        if ("minecraft:item".equals(type) || "minecraft:loot_table".equals(type)) {
                            totalWeight += entryObj.has("weight") ? entryObj.get("weight").getAsInt() : 1;
                        }
                    }
                    // A pool whose counted weights sum to zero is skipped, so no entry is divided
                    // by zero.
                    if (totalWeight == 0) continue;

                    for (JsonElement entryElement : poolEntries) {
                        JsonObject entryObj = entryElement.getAsJsonObject();
                        String type = entryObj.get("type").getAsString();

                        if ("minecraft:loot_table".equals(type)) {
                            String subTableName = entryObj.get("name").getAsString();
                            int subWeight = entryObj.has("weight") ? entryObj.get("weight").getAsInt() : 1;
                            int subQuality = entryObj.has("quality") ? entryObj.get("quality").getAsInt() : 0;
                            // Weight 1 of total 4, one roll, chance 1 gives 0.25; a sub-table item
                            // with probability 0.5 then records 0.125.
                            double selectionProb = ((double) subWeight / totalWeight) * rolls * poolConditionChance;
                            List<LootEntry> subEntries = parseLootTableFromJson(subTableName, depth + 1);
                            for (LootEntry subEntry : subEntries) {
                                double adjustedProb = subEntry.probability() * selectionProb;
                                // The nested entry keeps its own weight and functions, but its
                                // quality gains the parent entry's quality.
                                entries.add(new LootEntry(
                                    subEntry.itemId(), subEntry.itemId(), adjustedProb,
                                    subEntry.weight(), subEntry.quality() + subQuality, subEntry.functionsJson()
                                ));
                            }
                            continue;
                        }

                        if (!"minecraft:item".equals(type)) continue;

                        String itemId = entryObj.get("name").getAsString();
                        int weight = entryObj.has("weight") ? entryObj.get("weight").getAsInt() : 1;
                        int quality = entryObj.has("quality") ? entryObj.get("quality").getAsInt() : 0;
                        // Weight 3 of total 10 with 2 rolls and condition chance 0.5 gives 0.3.
                        double probability = ((double) weight / totalWeight) * rolls * poolConditionChance;

                        String functionsJson = null;
                        if (entryObj.has("functions")) {
                            // Kept as a JSON string so redeemItem can approximate these functions
                            // later.
                            functionsJson = entryObj.get("functions").toString();
                        }

                        entries.add(new LootEntry(itemId, itemId, probability, weight, quality, functionsJson));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[因果之环] 解析战利品表时出现异常: {}", lootTablePath, e);
        }
        return entries;
    }

    /**
     * Multiplies the chance of every random_chance and random_chance_with_looting condition and
     * ignores other conditions, so chances 0.5 and 0.2 give 0.1 and no conditions give 1.0.
     */
    private static double parseConditionChance(JsonObject poolObject) {
        double conditionChance = 1.0;
        if (poolObject.has("conditions")) {
            JsonArray conditions = poolObject.getAsJsonArray("conditions");
            for (JsonElement condElement : conditions) {
                JsonObject condition = condElement.getAsJsonObject();
                String condType = condition.get("condition").getAsString();
                if (condType.equals("minecraft:random_chance") || condType.equals("minecraft:random_chance_with_looting")) {
                    conditionChance *= condition.get("chance").getAsDouble();
                }
            }
        }
        return conditionChance;
    }

    /**
     * Records at most one entry per item key and source: a repeat pair returns before pricing, so
     * the first recorded estimate stays.
     */
    private static void addRecordedItem(CompoundTag data, Item item, String itemKey, String source, String sourceName, double dropRate, int weight, int quality, String functionsJson) {
        ListTag recordedList = data.m_128437_("recordedItems", 10);
        for (int i = 0; i < recordedList.size(); i++) {
            CompoundTag entry = recordedList.m_128728_(i);
            if (entry.m_128461_("itemKey").equals(itemKey) && entry.m_128461_("source").equals(source)) {
                return;
            }
        }

        // The price formulas take a percentage, so a rate of 0.025 becomes 2.5.
        double dropRatePercent = dropRate * 100.0;
        int price;

        if ("monster".equals(source)) {
            // Monster prices come from the drop rate: 2.5 percent gives 2000 / 2.5 = 800.
            price = calculateMobPrice(dropRatePercent);
        } else {
            // Other sources price by weight and quality: weight 2, quality 1 gives 1500 / 2 × 1.1
            // = 825.
            price = calculateLootTablePrice(weight, quality);
        }

        if ("fishing".equals(source)) {
            // Fishing prices are a tenth of the loot-table price, at least 1: weight 1, quality 0
            // gives 1500, then 150.
            price = Math.max(1, price / 10);
        }

        // Only rare drops are recorded; archaeology items and music discs are always kept
        if (!"archaeology".equals(source) && !itemKey.contains("music_disc")) {
            if (dropRate >= MAX_DROP_RATE || weight > MAX_WEIGHT_THRESHOLD) {
                return;
            }
        }

        CompoundTag entry = new CompoundTag();
        entry.m_128359_("itemKey", itemKey);
        // The stored name is taken from a fresh stack at record time, in the language of the side
        // that records it.
        entry.m_128359_("itemName", new ItemStack(item).m_41786_().getString());
        entry.m_128359_("source", source);
        entry.m_128359_("sourceName", sourceName);
        entry.m_128347_("dropRate", dropRate);
        entry.m_128405_("weight", weight);
        entry.m_128405_("quality", quality);
        entry.m_128405_("price", price);
        if (functionsJson != null) {
            entry.m_128359_("functionsJson", functionsJson);
        }
        recordedList.add(entry);
    }

    /**
     * Every parsed entry goes through addRecordedItem, which does the deduplication and rarity
     * filtering; this method adds no per-player or per-run checks itself.
     */
    private static void recordLootTable(Player player, String tablePath) {
        if (SERVER_INSTANCE == null) return;

        CompoundTag data = getOrCreatePlayerCausalityData(player);
        List<LootEntry> entries = parseLootTableFromJson(tablePath);

        for (LootEntry entry : entries) {
            if (EXCLUDED_ITEM_NAMES.contains(entry.itemId())) {
                continue;
            }

            // Ids that resolve to null or to Items.f_41852_ are skipped, so unknown items are
            // never stored.
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.itemId()));
            if (item != null && item != Items.f_41852_) {
                String source;
                // Source is chosen by substring in this order: "minecraft:entities/zombie" is
                // monster, "minecraft:gameplay/fishing" is fishing,
                // "minecraft:archaeology/desert_pyramid" is archaeology, anything else is chest.
                if (tablePath.contains("entities/")) {
                    source = "monster";
                } else if (tablePath.contains("fishing")) {
                    source = "fishing";
                } else if (tablePath.contains("archaeology")) {
                    source = "archaeology";
                } else {
                    source = "chest";
                }
                // The full table path becomes sourceName, which getRecordedChestTables later scans
                // for chest paths.
                addRecordedItem(data, item, entry.itemId(), source, tablePath, entry.probability(), entry.weight(), entry.quality(), entry.functionsJson());
            }
        }
    }

    /**
     * Must run before any event handler so the server reference is set; it resets every per-run
     * set, so tables are parsed again after a restart while addRecordedItem keeps the stored
     * records free of duplicates.
     */
    public static void init(MinecraftServer server) {
        SERVER_INSTANCE = server;
        scannedChestTables.clear();
        scannedKillTables.clear();
        scannedFishingTables.clear();
        scannedArchaeologyTables.clear();
        archaeologyScannedPositions.clear();
        openedNaturalBoxes.clear();
        miracleBoxKeys.clear();
        LOGGER.info("[CausalityRing] System initialized");
    }

    /**
     * Keys have the form player UUID, colon, block position string, and are cleared only by init.
     */
    private static final Set<String> miracleBoxKeys = new HashSet<>();

    public static void markMiracleBox(Player player, BlockPos pos) {
        String key = player.m_20148_().toString() + ":" + pos.toString();
        miracleBoxKeys.add(key);
    }

    public static boolean isMiracleBox(Player player, BlockPos pos) {
        String key = player.m_20148_().toString() + ":" + pos.toString();
        return miracleBoxKeys.contains(key);
    }

    /**
     * Same key form; onChestOpened uses it so each chest counts once per player, and
     * onMiracleTouch clears a key so the reshaped chest counts again.
     */
    private static final Set<String> openedNaturalBoxes = new HashSet<>();

    public static void markOpenedNaturalBox(Player player, BlockPos pos) {
        String key = player.m_20148_().toString() + ":" + pos.toString();
        openedNaturalBoxes.add(key);
    }

    public static boolean isNaturalBoxOpened(Player player, BlockPos pos) {
        String key = player.m_20148_().toString() + ":" + pos.toString();
        return openedNaturalBoxes.contains(key);
    }

    public static void clearNaturalBoxOpened(Player player, BlockPos pos) {
        String key = player.m_20148_().toString() + ":" + pos.toString();
        openedNaturalBoxes.remove(key);
    }

    public static void onCausalityTick(Player player, Level level) {}

    /**
     * Adds at most what is left of the daily cap: with 990 recorded today and an amount of 50,
     * only 10 are added and the daily count reaches 1000, after which calls return without change
     * until the day index changes. sourceName is not read here.
     */
    public static void recordEvent(Player player, String sourceName, int amount) {
        if (player.m_9236_().f_46443_) return;
        CompoundTag data = getOrCreatePlayerCausalityData(player);
        checkDailyReset(data);
        int dailyRecorded = data.m_128451_("dailyRecorded");
        if (dailyRecorded >= DAILY_RECORD_LIMIT) return;
        int actualAmount = Math.min(amount, DAILY_RECORD_LIMIT - dailyRecorded);
        data.m_128405_("value", data.m_128451_("value") + actualAmount);
        data.m_128405_("dailyRecorded", dailyRecorded + actualAmount);
        syncToArtifactNBT(player);
        // Particle trigger 2 goes only to the recording player.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), new ParticleTriggerPacket(2));
    }

    /**
     * No daily cap or lower bound is applied; refunds and recycling go through the same path.
     */
    public static void addCausalityValue(Player player, int amount) {
        if (player.m_9236_().f_46443_) return;
        CompoundTag data = getOrCreatePlayerCausalityData(player);
        data.m_128405_("value", data.m_128451_("value") + amount);
        syncToArtifactNBT(player);
    }

    /**
     * Leaves the stored value untouched and returns false when it is smaller than amount, so the
     * total never drops below zero through this path.
     */
    public static boolean spendCausalityValue(Player player, int amount) {
        if (player.m_9236_().f_46443_) return false;
        CompoundTag data = getOrCreatePlayerCausalityData(player);
        int current = data.m_128451_("value");
        if (current < amount) return false;
        data.m_128405_("value", current - amount);
        syncToArtifactNBT(player);
        return true;
    }

    public static int getCausalityValue(Player player) {
        // On the side with the f_46443_ flag set, the value comes from the last synced compound
        // rather than the player's own data.
        CompoundTag data = player.m_9236_().f_46443_ ? clientCausalityData : getOrCreatePlayerCausalityData(player);
        if (data == null) return 0;
        return data.m_128451_("value");
    }

    /**
     * Records whose item id no longer resolves in the registry are skipped, so the list can be
     * shorter than the stored one.
     */
    public static List<RecordedItemEntry> getRecordedItems(Player player) {
        CompoundTag data = player.m_9236_().f_46443_ ? clientCausalityData : getOrCreatePlayerCausalityData(player);
        if (data == null) return List.of();
        ListTag recordedList = data.m_128437_("recordedItems", 10);
        List<RecordedItemEntry> result = new ArrayList<>();
        for (int i = 0; i < recordedList.size(); i++) {
            CompoundTag entry = recordedList.m_128728_(i);
            String itemKey = entry.m_128461_("itemKey");
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemKey));
            if (item != null && item != Items.f_41852_) {
                result.add(new RecordedItemEntry(
                    item, itemKey,
                    entry.m_128461_("itemName"),
                    entry.m_128461_("source"),
                    entry.m_128461_("sourceName"),
                    entry.m_128459_("dropRate"),
                    entry.m_128451_("weight"),
                    entry.m_128451_("quality"),
                    entry.m_128451_("price"),
                    entry.m_128441_("functionsJson") ? entry.m_128461_("functionsJson") : null
                ));
            }
        }
        return result;
    }

    /**
     * 0.5 percent gives 4000, 50 percent gives 40, and anything at or above 2000 percent is
     * clamped to 1; zero or negative rates price at 9999.
     */
    public static int calculateMobPrice(double dropRatePercent) {
        if (dropRatePercent <= 0) return 9999;
        return (int) Math.max(1.0, 2000.0 / dropRatePercent);
    }

    /**
     * Weight 3, quality 2 gives 500 × 1.2 = 600; quality -10 with weight 1 gives 0, raised to 1;
     * weight 0 or less prices at 9999.
     */
    public static int calculateLootTablePrice(int weight, int quality) {
        if (weight <= 0) return 9999;
        double price = (1500.0 / weight) * (1.0 + quality * 0.1);
        return (int) Math.max(1.0, price);
    }

    /**
     * Sends the whole causality compound through the two-argument packet constructor with false;
     * players that are not ServerPlayer get nothing.
     */
    private static void syncToClient(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new OpenCausalityExchangePacket(getOrCreatePlayerCausalityData(player), false));
        }
    }

    /**
     * Each kill earns 1 point; the entity's loot table is parsed at most once per player per
     * server run.
     */
    public static void onPlayerKill(Player player, LivingEntity killed) {
        if (player.m_9236_().f_46443_) return;
        recordEvent(player, "击杀" + killed.m_6095_().m_20676_().getString(), 1);
        ResourceLocation lootTable = killed.m_5743_();
        // The Set.add result acts as a first-time check, so a kill table is parsed once per player
        // per server run.
        if (lootTable != null && scannedKillTables.add(player.m_20148_() + ":" + lootTable)) {
            recordLootTable(player, lootTable.toString());
            syncToClient(player);
        }
    }

    /**
     * The vanilla fishing table is always parsed, whatever the event caught; each catch earns 10
     * points.
     */
    public static void onPlayerFish(Player player, ItemStack stack, ItemFishedEvent event) {
        if (player.m_9236_().f_46443_) return;
        recordEvent(player, "钓鱼", 10);
        ResourceLocation fishingTable = new ResourceLocation("minecraft:gameplay/fishing");
        if (scannedFishingTables.add(player.m_20148_() + ":" + fishingTable)) {
            recordLootTable(player, fishingTable.toString());
            syncToClient(player);
        }
    }

    /**
     * The chest is marked before the loot-table check, so even a chest without a table is not
     * looked at again by this player until the mark is cleared or the server restarts.
     */
    public static void onChestOpened(Player player, ItemStack stack, BlockPos chestPos, Level level) {
        if (player.m_9236_().f_46443_) return;
        if (isNaturalBoxOpened(player, chestPos)) return;

        markOpenedNaturalBox(player, chestPos);

        if (level.m_7702_(chestPos) instanceof RandomizableContainerBlockEntity container) {
            CompoundTag tag = container.m_187482_();
            // Only containers still holding a LootTable string earn the 50 points and the
            // recording.
            if (tag.m_128425_("LootTable", 8)) {
                recordEvent(player, "打开宝箱", 50);
                String tablePath = tag.m_128461_("LootTable");
                if (scannedChestTables.add(player.m_20148_() + ":" + tablePath)) {
                    recordLootTable(player, tablePath);
                    // Also stores the path in recordedChests, which lets the chest type be reused
                    // by reshaping even when none of its items passed the rarity filter.
                    addRecordedChestPath(player, tablePath);
                    player.m_213846_(Component.m_237113_("§7[因果之环] §f已记录 §e" + formatChestDisplayName(tablePath) + " §f的战利品箱"));
                    syncToClient(player);
                }
            }
        }
    }

    /**
     * Uses the one-argument packet constructor, unlike syncToClient.
     */
    public static void openExchangeMenu(Player player, ItemStack stack) {
        if (player.m_9236_().f_46443_) return;
        if (player instanceof ServerPlayer serverPlayer) {
            CompoundTag data = getOrCreatePlayerCausalityData(player);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new OpenCausalityExchangePacket(data));
        }
    }

    /**
     * Spends the cost first and refunds it on each rejection after that, so a failed attempt
     * leaves the total unchanged. A chest that still has its loot table keeps it and only loses
     * its Items list, so it refills from the same table; a chest without one gets a random
     * recorded chest table.
     */
    public static void onMiracleTouch(Player player, ItemStack stack, BlockPos chestPos) {
        if (player.m_9236_().f_46443_) return;

        if (!canUseMiracleTouch(chestPos, player.m_9236_())) return;

        if (!spendCausalityValue(player, MIRACLE_RESHAPE_COST)) {
            player.m_213846_(Component.m_237113_("§c因果值不足！需要" + MIRACLE_RESHAPE_COST + " 层"));
            return;
        }

        if (player.m_9236_().m_7702_(chestPos) instanceof RandomizableContainerBlockEntity container) {
            // The tag read from the container is edited and written back through m_142466_, then
            // m_6596_ is called.
            CompoundTag tag = container.m_187482_();
            boolean hasLootTable = tag.m_128425_("LootTable", 8);

            if (hasLootTable) {
                // With a loot table set, an absent Items list means the chest is treated as not
                // yet looted and is rejected with a refund.
                if (!tag.m_128425_("Items", 9)) {
                    addCausalityValue(player, MIRACLE_RESHAPE_COST);
                    player.m_213846_(Component.m_237113_("§c这个箱子还未打开过！请先搜刮再重塑。已返还 " + MIRACLE_RESHAPE_COST + " 层因果"));
                    return;
                }
                tag.m_128473_("Items");
                container.m_142466_(tag);
                container.m_6596_();
                // Clearing the opened mark lets the next opening count again and award the chest
                // points.
                clearNaturalBoxOpened(player, chestPos);
                player.m_213846_(Component.m_237113_("§a奇迹重塑成功！消耗 " + MIRACLE_RESHAPE_COST + " 层因果"));
            } else {
                if (tagContainsItems(tag)) {
                    addCausalityValue(player, MIRACLE_RESHAPE_COST);
                    player.m_213846_(Component.m_237113_("§c这个箱子不是空箱子！已返还 " + MIRACLE_RESHAPE_COST + " 层因果"));
                    return;
                }

                List<ChestTableInfo> recorded = getRecordedChestTables(player);
                if (recorded.isEmpty()) {
                    addCausalityValue(player, MIRACLE_RESHAPE_COST);
                    player.m_213846_(Component.m_237113_("§c尚未记录任何宝箱类型！已返还 " + MIRACLE_RESHAPE_COST + " 层因果"));
                    return;
                }

                // Uniform choice: with three recorded tables each has a one-in-three chance.
                ChestTableInfo picked = recorded.get(player.m_217043_().m_188503_(recorded.size()));
                tag.m_128359_("LootTable", picked.tablePath());
                tag.m_128473_("Items");
                container.m_142466_(tag);
                container.m_6596_();
                clearNaturalBoxOpened(player, chestPos);
                player.m_213846_(Component.m_237113_("§a奇迹重塑成功！该箱子已变为 " + picked.displayName() + " §a类型，消耗 " + MIRACLE_RESHAPE_COST + " 层因果"));
            }
        }

        // Particle trigger 3 carries the chest coordinates; it is sent whenever the cost stays
        // spent, including when the block entity is not a container.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
            new ParticleTriggerPacket(3, chestPos.m_123341_(), chestPos.m_123342_(), chestPos.m_123343_()));
    }

    /**
     * Only ChestBlockEntity blocks qualify, so other loot containers are rejected before any cost
     * is charged.
     */
    public static boolean canUseMiracleTouch(BlockPos containerPos, Level level) {
        if (!(level.m_7702_(containerPos) instanceof ChestBlockEntity)) return false;
        return true;
    }

    /**
     * Charges the price carried by the given entry, then builds a stack of its item and
     * approximates the recorded loot functions before giving it.
     */
    public static boolean redeemItem(Player player, RecordedItemEntry entry) {
        if (player.m_9236_().f_46443_) return false;

        CompoundTag data = getOrCreatePlayerCausalityData(player);
        int currentValue = data.m_128451_("value");

        if (currentValue < entry.price()) {
            player.m_213846_(Component.m_237113_("§c因果值不足！需要" + entry.price() + " 层"));
            return false;
        }

        data.m_128405_("value", currentValue - entry.price());
        syncToArtifactNBT(player);

        ItemStack reward = new ItemStack(entry.item());

        // Approximate the recorded loot functions on the redeemed stack
        if (entry.functionsJson() != null && !entry.functionsJson().isEmpty()) {
            try {
                JsonArray funcArray = new Gson().fromJson(entry.functionsJson(), JsonArray.class);
                for (JsonElement funcElement : funcArray) {
                    JsonObject funcObj = funcElement.getAsJsonObject();
                    String funcId = funcObj.get("function").getAsString();

                    if (funcId.contains("enchant_with_levels")) {
                        // A levels value that is not a plain number, such as a range object,
                        // leaves the default 30.
                        int levels = 30;
                        if (funcObj.has("levels")) {
                            JsonElement levelsEl = funcObj.get("levels");
                            if (levelsEl.isJsonPrimitive()) {
                                levels = levelsEl.getAsInt();
                            }
                        }
                        // Only the first instance returned by EnchantmentHelper.m_220297_ is
                        // applied, so at most one enchantment per function.
                        List<EnchantmentInstance> enchantments =
                            EnchantmentHelper.m_220297_(
                                player.m_217043_(), reward, levels, false);
                        if (!enchantments.isEmpty()) {
                            EnchantmentInstance chosen = enchantments.get(0);
                            reward = enchantReward(reward, chosen);
                        }
                    } else if (funcId.contains("enchant_randomly")) {
                        // Uses 30 levels and true as the final argument, unlike the
                        // enchant_with_levels branch.
                        List<EnchantmentInstance> enchantments =
                            EnchantmentHelper.m_220297_(
                                player.m_217043_(), reward, 30, true);
                        if (!enchantments.isEmpty()) {
                            EnchantmentInstance chosen = enchantments.get(0);
                            reward = enchantReward(reward, chosen);
                        }
                    } else if (funcId.contains("set_damage")) {
                        float damage = 1;
                        if (funcObj.has("damage")) {
                            JsonElement dmgEl = funcObj.get("damage");
                            if (dmgEl.isJsonObject()) {
                                JsonObject range = dmgEl.getAsJsonObject();
                                double min = range.has("min") ? range.get("min").getAsDouble() : 0;
                                double max = range.has("max") ? range.get("max").getAsDouble() : 1;
                                // A damage range is a fraction of durability remaining. A random
                                // point between min and max is picked, and a missing max counts as
                                // 1. A plain number leaves the item intact.
                                damage = (float) (min + (player.m_217043_().m_188500_() * (max - min)));
                            }
                        }
                        int maxDmg = reward.m_41776_();
                        if (maxDmg > 0) {
                            // setDamageValue receives the missing fraction times max durability.
                            // With 0.25 remaining and max 400, 300 durability is used up.
                            reward.m_41721_((int) ((1.0F - damage) * maxDmg));
                        }
                    } else if (funcId.contains("set_potion") && funcObj.has("id")) {
                        // Unknown potion ids leave the stack unchanged because of the null check
                        // below.
                        String potionId = funcObj.get("id").getAsString();
                        Potion potion = BuiltInRegistries.f_256980_.m_7745_(new ResourceLocation(potionId));
                        if (potion != null) {
                            PotionUtils.m_43549_(reward, potion);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("[因果之环] 应用战利品函数时异常: {}", e.getMessage());
            }
        }

        // When the inventory call returns false, the stack is passed to m_36176_ instead.
        if (!player.m_150109_().m_36054_(reward)) {
            player.m_36176_(reward, false);
        }

        if (!player.m_9236_().f_46443_) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                new ParticleTriggerPacket(4));
        }

        // The chat message repeats the charged price from the entry.
        player.m_213846_(Component.m_237113_("§a兑换成功！消耗" + entry.price() + " 层因果"));
        return true;
    }

    /**
     * When the reward's item is Items.f_42517_, a new Items.f_42690_ stack gets the enchantment
     * through EnchantedBookItem and replaces it; any other item is enchanted in place.
     */
    private static ItemStack enchantReward(ItemStack reward, EnchantmentInstance chosen) {
        if (reward.m_41720_() == Items.f_42517_) {
            ItemStack book = new ItemStack(Items.f_42690_);
            EnchantedBookItem.m_41153_(book, chosen);
            return book;
        }
        reward.m_41663_(chosen.f_44947_, chosen.f_44948_);
        return reward;
    }

    /**
     * Refund is half the price of the first record with the same item key, whatever its source:
     * price 825 gives 412. A price of 1 gives 0, which counts as not recorded.
     */
    public static boolean recycleItem(Player player, ItemStack itemToRecycle) {
        if (player.m_9236_().f_46443_) return false;
        if (itemToRecycle.m_41619_()) return false;

        CompoundTag data = getOrCreatePlayerCausalityData(player);
        ListTag recordedList = data.m_128437_("recordedItems", 10);

        String itemKey = BuiltInRegistries.f_257033_.m_7981_(itemToRecycle.m_41720_()).toString();

        int refundValue = 0;
        for (int i = 0; i < recordedList.size(); i++) {
            CompoundTag entry = recordedList.m_128728_(i);
            if (entry.m_128461_("itemKey").equals(itemKey)) {
                refundValue = (int) (entry.m_128451_("price") * 0.5);
                break;
            }
        }

        if (refundValue <= 0) {
            player.m_213846_(Component.m_237113_("§c该物品不在记录中，无法回收"));
            return false;
        }

        // One item is taken from the given stack only after a refund has been found.
        itemToRecycle.m_41774_(1);
        data.m_128405_("value", data.m_128451_("value") + refundValue);
        syncToArtifactNBT(player);

        if (!player.m_9236_().f_46443_) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                new ParticleTriggerPacket(5));
        }
        player.m_213846_(Component.m_237113_("§a回收成功！获得" + refundValue + " 层因果"));
        return true;
    }

    /**
     * Reads the daily count without a reset check, so a previous day's count shows until
     * recordEvent runs again.
     */
    public static String getCausalityInfo(Player player) {
        CompoundTag data = getOrCreatePlayerCausalityData(player);
        int value = data.m_128451_("value");
        int daily = data.m_128451_("dailyRecorded");
        return "§6因果值: §e" + value + " 层(每日 " + daily + "/" + DAILY_RECORD_LIMIT + ")";
    }

    /**
     * Merges chest paths from item records whose sourceName contains the literal "/chests/" with
     * the recordedChests list, keeping first-seen order and dropping duplicates.
     */
    public static List<ChestTableInfo> getRecordedChestTables(Player player) {
        List<RecordedItemEntry> items = getRecordedItems(player);
        Set<String> unique = new LinkedHashSet<>();
        List<ChestTableInfo> result = new ArrayList<>();
        for (RecordedItemEntry entry : items) {
            if ("chest".equals(entry.source()) && entry.sourceName() != null && entry.sourceName().contains("/chests/")) {
                String path = entry.sourceName();
                if (unique.add(path)) {
                    result.add(new ChestTableInfo(path, formatChestDisplayName(path)));
                }
            }
        }
        CompoundTag data = player.m_9236_().f_46443_ ? clientCausalityData : getOrCreatePlayerCausalityData(player);
        // Tag type 9 is a list and 8 a string, so only a list of string paths is read.
        if (data != null && data.m_128425_("recordedChests", 9)) {
            ListTag chestPaths = data.m_128437_("recordedChests", 8);
            for (Tag tag : chestPaths) {
                String path = tag.m_7916_();
                if (unique.add(path)) {
                    result.add(new ChestTableInfo(path, formatChestDisplayName(path)));
                }
            }
        }
        return result;
    }

    /**
     * The list is put back after adding so that a list created for a missing key is stored; an
     * existing path returns early.
     */
    private static void addRecordedChestPath(Player player, String tablePath) {
        CompoundTag data = getOrCreatePlayerCausalityData(player);
        ListTag chestPaths = data.m_128437_("recordedChests", 8);
        for (Tag tag : chestPaths) {
            if (tag.m_7916_().equals(tablePath)) return;
        }
        chestPaths.add(StringTag.m_129297_(tablePath));
        data.m_128365_("recordedChests", chestPaths);
    }

    private static String formatChestDisplayName(String tablePath) {
        return lookupPathDisplayName(tablePath);
    }

    /**
     * Maps the last segment of a chest table path to its display name.
     */
    private static final Map<String, String> CHEST_CN_NAMES = new HashMap<>();
    static {
        CHEST_CN_NAMES.put("abandoned_mineshaft", "废弃矿井");
        CHEST_CN_NAMES.put("simple_dungeon", "地牢");
        CHEST_CN_NAMES.put("desert_pyramid", "沙漠神殿");
        CHEST_CN_NAMES.put("jungle_temple", "丛林神庙");
        CHEST_CN_NAMES.put("stronghold_corridor", "要塞走廊");
        CHEST_CN_NAMES.put("stronghold_crossing", "要塞十字口");
        CHEST_CN_NAMES.put("stronghold_library", "要塞图书馆");
        CHEST_CN_NAMES.put("underwater_ruin_big", "海底废墟(大型)");
        CHEST_CN_NAMES.put("underwater_ruin_small", "海底废墟(小型)");
        CHEST_CN_NAMES.put("shipwreck_treasure", "沉船宝藏");
        CHEST_CN_NAMES.put("shipwreck_supply", "沉船补给");
        CHEST_CN_NAMES.put("bastion_treasure", "堡垒遗迹宝藏");
        CHEST_CN_NAMES.put("bastion_bridge", "堡垒遗迹桥");
        CHEST_CN_NAMES.put("bastion_other", "堡垒遗迹");
        CHEST_CN_NAMES.put("ruined_portal", "废弃传送门");
        CHEST_CN_NAMES.put("end_city_treasure", "末地城宝藏");
        CHEST_CN_NAMES.put("buried_treasure", "埋藏的宝藏");
        CHEST_CN_NAMES.put("pillager_outpost", "掠夺者前哨站");
        CHEST_CN_NAMES.put("nether_bridge", "下界要塞");
        CHEST_CN_NAMES.put("woodland_mansion", "林地府邸");
        CHEST_CN_NAMES.put("village_armorer", "村庄盔甲匠");
        CHEST_CN_NAMES.put("village_butcher", "村庄屠夫");
        CHEST_CN_NAMES.put("village_cartographer", "村庄制图师");
        CHEST_CN_NAMES.put("village_fisher", "村庄渔夫");
        CHEST_CN_NAMES.put("village_fletcher", "村庄制箭师");
        CHEST_CN_NAMES.put("village_desert_house", "沙漠房屋");
        CHEST_CN_NAMES.put("village_plains_house", "平原房屋");
        CHEST_CN_NAMES.put("village_taiga_house", "针叶林房屋");
        CHEST_CN_NAMES.put("village_snowy_house", "雪原房屋");
        CHEST_CN_NAMES.put("village_savanna_house", "热带草原房屋");
        CHEST_CN_NAMES.put("village_temple", "村庄教堂");
        CHEST_CN_NAMES.put("village_toolsmith", "村庄工具匠");
        CHEST_CN_NAMES.put("village_weaponsmith", "村庄武器匠");
        CHEST_CN_NAMES.put("igloo_chest", "冰屋");
        CHEST_CN_NAMES.put("ancient_city", "远古城市");
        CHEST_CN_NAMES.put("ancient_city_ice_box", "远古城市冰窖");
    }

    /**
     * Uses the last path segment: a mapped key gets its stored name, otherwise words are
     * capitalised, so "spawn_bonus_chest" becomes "Spawn Bonus Chest". Double underscores leave an
     * extra space, and every result starts with the §f colour code.
     */
    public static String lookupPathDisplayName(String tablePath) {
        String[] parts = tablePath.split("/");
        String key = parts[parts.length - 1];
        String cn = CHEST_CN_NAMES.get(key);
        if (cn != null) return "§f" + cn;
        String[] words = key.replace("_", " ").split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) sb.append(" ");
            if (w.length() > 0) sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return "§f" + sb.toString();
    }

    /**
     * The requested paths are narrowed to chest tables the player has recorded, and one is picked
     * at random before any points are spent, so an empty or unrecorded selection costs nothing.
     */
    public static void recastChests(Player player, List<String> tablePaths) {
        if (player.m_9236_().f_46443_) return;
        List<String> recordedPaths = new ArrayList<>();
        if (tablePaths != null && !tablePaths.isEmpty()) {
            Set<String> recorded = new HashSet<>();
            for (ChestTableInfo info : getRecordedChestTables(player)) {
                recorded.add(info.tablePath());
            }
            for (String path : tablePaths) {
                if (path != null && recorded.contains(path)) {
                    recordedPaths.add(path);
                }
            }
        }
        if (recordedPaths.isEmpty()) {
            player.m_213846_(Component.m_237113_("§c你没有做任何选择"));
            return;
        }
        String selectedPath = recordedPaths.get(player.m_217043_().m_188503_(recordedPaths.size()));

        if (!spendCausalityValue(player, CHEST_RECAST_COST)) {
            int current = getCausalityValue(player);
            player.m_213846_(Component.m_237113_("§c因果值不足！需要 " + CHEST_RECAST_COST + " 层，当前 " + current + " 层"));
            return;
        }

        // The target is the block hit by m_19907_ with reach 5.0; a miss or a non-chest block
        // refunds the cost.
        HitResult hit = player.m_19907_(5.0, 1.0F, false);
        BlockPos chestPos = null;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            chestPos = ((BlockHitResult) hit).m_82425_();
        }
        if (chestPos == null || !(player.m_9236_().m_7702_(chestPos) instanceof ChestBlockEntity)) {
            addCausalityValue(player, CHEST_RECAST_COST);
            player.m_213846_(Component.m_237113_("§c请对准一个空箱子！已返还 " + CHEST_RECAST_COST + " 层因果"));
            return;
        }
        CompoundTag checkTag = player.m_9236_().m_7702_(chestPos).m_187482_();
        // A chest that still has a loot table or holds any item is rejected with a refund, so only
        // empty chests are recast.
        if (checkTag.m_128425_("LootTable", 8) || tagContainsItems(checkTag)) {
            addCausalityValue(player, CHEST_RECAST_COST);
            player.m_213846_(Component.m_237113_("§c这个箱子不是空箱子！已返还 " + CHEST_RECAST_COST + " 层因果"));
            return;
        }

        // The chosen table is written into the chest's tag with its items removed, and the tag is
        // loaded back so the chest refills from the new table.
        if (player.m_9236_().m_7702_(chestPos) instanceof RandomizableContainerBlockEntity container) {
            CompoundTag tag = container.m_187482_();
            tag.m_128359_("LootTable", selectedPath);
            tag.m_128473_("Items");
            container.m_142466_(tag);
            container.m_6596_();
        }

        String display = formatChestDisplayName(selectedPath);
        player.m_213846_(Component.m_237113_("§a重铸成功！该箱子已变为 " + display + " §a类型"));
    }

    /**
     * True only when an Items list exists and holds at least one compound.
     */
    private static boolean tagContainsItems(CompoundTag tag) {
        if (!tag.m_128425_("Items", 9)) return false;
        ListTag items = tag.m_128437_("Items", 10);
        return !items.isEmpty();
    }

    /**
     * The player argument is ignored; the check uses the shared position set.
     */
    public static boolean hasArchaeologyBonusAt(Player player, BlockPos pos) {
        return archaeologyScannedPositions.contains(pos);
    }

    public static void markArchaeologyBonusAt(Player player, BlockPos pos) {
        archaeologyScannedPositions.add(pos);
    }

    /**
     * The table is parsed once per player per server run, but the client is synced on every call.
     */
    public static void parseAndRecordArchaeologyItems(Player player, String lootTablePath) {
        if (player.m_9236_().f_46443_) return;
        if (scannedArchaeologyTables.add(player.m_20148_() + ":" + lootTablePath)) {
            recordLootTable(player, lootTablePath);
        }
        syncToClient(player);
    }

    /**
     * Runs only where the level's f_46443_ flag is set: six points spaced 60 degrees apart on a
     * 0.6 radius ring at height 1.2, turned by 0.02 radians per unit of player.f_19797_, drifting
     * slowly outward and up.
     */
    public static void playRecordEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        for (int i = 0; i < 6; i++) {
            double angle = 2 * Math.PI * i / 6 + player.f_19797_ * 0.02;
            double radius = 0.6;
            level.m_7106_(ModParticles.GOLDEN_SILK.get(),
                player.m_20185_() + Math.cos(angle) * radius,
                player.m_20186_() + 1.2,
                player.m_20189_() + Math.sin(angle) * radius,
                Math.cos(angle) * 0.01, 0.03, Math.sin(angle) * 0.01);
        }
    }

    /**
     * Sixty particles at random angles, 0.5 to 2.0 blocks from the chest centre and 0.3 to 1.8
     * blocks up, each moving outward at 5 percent of its offset.
     */
    public static void playMiracleTouchEffect(BlockPos chestPos, Level level) {
        if (!level.f_46443_) return;
        for (int i = 0; i < 60; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double radius = 0.5 + level.f_46441_.m_188500_() * 1.5;
            double dx = Math.cos(angle) * radius;
            double dz = Math.sin(angle) * radius;
            level.m_7106_(ParticleTypes.f_123810_,
                chestPos.m_123341_() + 0.5 + dx,
                chestPos.m_123342_() + 0.3 + level.f_46441_.m_188500_() * 1.5,
                chestPos.m_123343_() + 0.5 + dz,
                dx * 0.05, 0.05 + level.f_46441_.m_188500_() * 0.06, dz * 0.05);
        }
    }

    /**
     * Fifteen evenly spaced particles on a ring of random radius 0.3 to 0.8, plus eight stars
     * scattered in a 0.8-block square, all between 1.0 and 2.0 blocks up.
     */
    public static void playRedeemEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        for (int i = 0; i < 15; i++) {
            double angle = 2 * Math.PI * i / 15;
            double radius = 0.3 + level.f_46441_.m_188500_() * 0.5;
            level.m_7106_(ModParticles.GOLDEN_SILK.get(),
                player.m_20185_() + Math.cos(angle) * radius,
                player.m_20186_() + 1.0 + level.f_46441_.m_188500_(),
                player.m_20189_() + Math.sin(angle) * radius,
                Math.cos(angle) * 0.05, 0.08, Math.sin(angle) * 0.05);
        }
        for (int i = 0; i < 8; i++) {
            double dx = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double dz = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            level.m_7106_(ModParticles.GOLDEN_STARS.get(),
                player.m_20185_() + dx,
                player.m_20186_() + 1.0 + level.f_46441_.m_188500_(),
                player.m_20189_() + dz,
                0, 0.03, 0);
        }
    }

    /**
     * Ten particles on a fixed 0.5 ring at height 1.0 moving outward, plus twelve scattered in a
     * 1.0-block square between 0.5 and 1.5 blocks up.
     */
    public static void playRecycleEffect(Player player, Level level) {
        if (!level.f_46443_) return;
        for (int i = 0; i < 10; i++) {
            double angle = 2 * Math.PI * i / 10;
            double radius = 0.5;
            level.m_7106_(ModParticles.STAR_TAIL.get(),
                player.m_20185_() + Math.cos(angle) * radius,
                player.m_20186_() + 1.0,
                player.m_20189_() + Math.sin(angle) * radius,
                Math.cos(angle) * 0.03, 0.05, Math.sin(angle) * 0.03);
        }
        for (int i = 0; i < 12; i++) {
            double dx = (level.f_46441_.m_188500_() - 0.5) * 1.0;
            double dz = (level.f_46441_.m_188500_() - 0.5) * 1.0;
            level.m_7106_(ModParticles.GOLDEN_SILK.get(),
                player.m_20185_() + dx,
                player.m_20186_() + 0.5 + level.f_46441_.m_188500_(),
                player.m_20189_() + dz,
                dx * 0.02, 0.04, dz * 0.02);
        }
    }
}
