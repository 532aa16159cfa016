// Stand-in for the host (Minecraft 1.20.1 / Forge): finds loot tables by id in the served data (data/<ns>/loot_tables/<path>.json).
package net.minecraft.world.level.storage.loot;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class LootDataManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager(ResourceManager resources) {
        this.resources = resources;
    }

    public void register(ResourceLocation id, LootTable table) {
        tables.put(id, table);
    }

    /**
     * A table file is read on first request and cached, where the game loads all tables on reload;
     * a missing or unreadable file gives the empty table.
     */
    public LootTable m_278676_(ResourceLocation id) {
        LootTable cached = tables.get(id);
        if (cached != null) {
            return cached;
        }
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "loot_tables/" + id.m_135815_() + ".json");
        Optional<Resource> resource = resources.m_213713_(file);
        if (resource.isEmpty()) {
            return LootTable.f_79105_;
        }
        try (BufferedReader reader = resource.get().m_215508_()) {
            LootTable table = LootTable.fromJson(new Gson().fromJson(reader, JsonObject.class), this);
            tables.put(id, table);
            return table;
        } catch (Exception e) {
            return LootTable.f_79105_;
        }
    }
}
