/*
 * Starts the test server and counts how many entries the mod placed in each registry, keeping only
 * ids that the filter ties to BrideTro.MODID. It then checks the network channel's message count
 * and that a logged-in player carries the story-data capability.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.network.ModNetwork;
import com.bridetro.story.PlayerStoryDataProvider;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

class LoadingTest {
    private static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.m_135827_().equals(BrideTro.MODID)).count();
    }

    @Test
    void loadingRegistersEverythingAndAttachesStoryData() {
        TestGame.server();
        // Every registration added or removed changes these exact counts, so they have to be
        // updated along with it.
        assertEquals(13 + 200, ours(BuiltInRegistries.f_257033_));
        assertEquals(6, ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(9, ours(BuiltInRegistries.ATTRIBUTE));
        assertEquals(14, ours(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(20, ModNetwork.CHANNEL.messageCount());
        assertTrue(TestGame.login().getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).isPresent());
    }
}
