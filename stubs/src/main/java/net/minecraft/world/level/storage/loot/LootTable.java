// Stand-in for the host (Minecraft 1.20.1 / Forge): a loot table read from its JSON pools, rolled for items.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(new JsonArray(), null);

    private final JsonArray pools;
    private final LootDataManager manager;

    public LootTable(JsonArray pools, LootDataManager manager) {
        this.pools = pools;
        this.manager = manager;
    }

    public static LootTable fromJson(JsonObject json, LootDataManager manager) {
        JsonArray pools = json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
        return new LootTable(pools, manager);
    }

    public List<ItemStack> roll(RandomSource random) {
        return roll(random, 0);
    }

    /**
     * Only random_chance conditions are checked and bonus_rolls is ignored; the game evaluates
     * every condition, while any other condition passes here.
     */
    private List<ItemStack> roll(RandomSource random, int depth) {
        List<ItemStack> out = new ArrayList<>();
        if (depth > 8) {
            return out;
        }
        for (JsonElement poolElement : pools) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditionsPass(pool, random)) {
                continue;
            }
            int rolls = number(pool.get("rolls"), random, 1);
            JsonArray entries = pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray();
            for (int r = 0; r < rolls; r++) {
                JsonObject entry = pick(entries, random);
                if (entry != null) {
                    addEntry(entry, random, depth, out);
                }
            }
        }
        return out;
    }

    private JsonObject pick(JsonArray entries, RandomSource random) {
        List<JsonObject> usable = new ArrayList<>();
        int total = 0;
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (conditionsPass(entry, random)) {
                usable.add(entry);
                total += weight(entry);
            }
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.m_188503_(total);
        for (JsonObject entry : usable) {
            roll -= weight(entry);
            if (roll < 0) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Entry quality is ignored, so luck never shifts weights as it does in the game.
     */
    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    /**
     * Only item and loot_table entries yield loot, and set_count is the only function applied;
     * tag, group and alternatives entries give nothing here.
     */
    private void addEntry(JsonObject entry, RandomSource random, int depth, List<ItemStack> out) {
        String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
        if (type.endsWith("item") && entry.has("name")) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.get("name").getAsString()));
            if (item == null || item == Items.f_41852_) {
                return;
            }
            int count = 1;
            if (entry.has("functions")) {
                for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject function = f.getAsJsonObject();
                    String name = function.has("function") ? function.get("function").getAsString() : "";
                    if (name.endsWith("set_count") && conditionsPass(function, random)) {
                        count = number(function.get("count"), random, 1);
                    }
                }
            }
            if (count > 0) {
                out.add(new ItemStack(item, count));
            }
        } else if (type.endsWith("loot_table") && entry.has("name") && manager != null) {
            LootTable sub = manager.m_278676_(new ResourceLocation(entry.get("name").getAsString()));
            out.addAll(sub.roll(random, depth + 1));
        }
    }

    private static boolean conditionsPass(JsonObject holder, RandomSource random) {
        if (!holder.has("conditions")) {
            return true;
        }
        for (JsonElement c : holder.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            String name = condition.has("condition") ? condition.get("condition").getAsString() : "";
            if (name.endsWith("random_chance") && condition.has("chance")
                    && random.m_188500_() >= condition.get("chance").getAsDouble()) {
                return false;
            }
        }
        return true;
    }

    private static int number(JsonElement element, RandomSource random, int fallback) {
        if (element == null) {
            return fallback;
        }
        if (element.isJsonPrimitive()) {
            return (int) Math.floor(element.getAsDouble());
        }
        JsonObject range = element.getAsJsonObject();
        if (range.has("min") || range.has("max")) {
            int min = (int) Math.floor(range.has("min") ? range.get("min").getAsDouble() : 0);
            int max = (int) Math.floor(range.has("max") ? range.get("max").getAsDouble() : min);
            return max <= min ? min : min + random.m_188503_(max - min + 1);
        }
        if (range.has("value")) {
            return (int) Math.floor(range.get("value").getAsDouble());
        }
        return fallback;
    }

    /**
     * Each rolled stack goes whole into one random empty slot, and stacks beyond the free slots
     * are dropped; the game's fill also splits stacks across slots.
     */
    public void fill(RandomizableContainerBlockEntity container, RandomSource random) {
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_41619_()) {
                empty.add(i);
            }
        }
        for (ItemStack stack : roll(random)) {
            if (empty.isEmpty()) {
                break;
            }
            int slot = empty.remove(random.m_188503_(empty.size()));
            container.m_6836_(slot, stack);
        }
    }
}
