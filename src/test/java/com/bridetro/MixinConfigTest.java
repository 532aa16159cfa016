package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Job 21: no weaver runs here; the shipped mixin config must name mixin classes that exist. */
class MixinConfigTest {
    @Test
    void theMixinConfigNamesItsThreeMixinClasses() throws Exception {
        JsonObject config;
        try (InputStreamReader in = new InputStreamReader(
                BrideTro.class.getResourceAsStream("/bridetro.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        List<String> named = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(e -> named.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> named.add(e.getAsString()));
        assertEquals(List.of("ItemStackMixin", "InventoryItemOverlayMixin", "PlayerModelMixin"), named);
        for (String name : named) { // each one loads: it exists and links against the game's classes
            Class.forName(config.get("package").getAsString() + "." + name);
        }
    }
}
