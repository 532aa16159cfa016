// Stand-in for the host (Minecraft 1.20.1 / Forge): the integrated server with its levels, players, recipes and data.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.placement.OrePlacements;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LootDataManager lootData = new LootDataManager(resourceManager);
    private final RecipeManager recipeManager = new RecipeManager();

    public MinecraftServer() {
        Items.f_41852_.getClass();
        net.minecraft.world.item.alchemy.Potions.EMPTY.getClass();
        // Always these three fixed levels here; Minecraft builds its levels from the world's
        // dimension settings, so there can be more.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_));
        OrePlacements.bootstrap(registryAccess.m_175515_(Registries.f_256988_));
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public ResourceManager m_177941_() {
        return resourceManager;
    }

    public LootDataManager m_278653_() {
        return lootData;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public void tickServer() {
        // Only ticks each level here; Minecraft's tickServer also posts Forge's server tick
        // events, handles connections and autosaves.
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }
}
