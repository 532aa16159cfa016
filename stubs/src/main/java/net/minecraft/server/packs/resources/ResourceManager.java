// Stand-in for the host (Minecraft 1.20.1 / Forge): serves data/<namespace>/<path> from the classpath (or files a run adds).
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final Map<ResourceLocation, byte[]> added = new HashMap<>();
    private final ClassLoader classLoader;

    public ResourceManager() {
        this(ResourceManager.class.getClassLoader());
    }

    public ResourceManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void add(ResourceLocation location, String content) {
        added.put(location, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Added text first, then classpath data/; the game's manager instead searches its loaded packs
     * by priority.
     */
    public Optional<Resource> m_213713_(ResourceLocation location) {
        byte[] bytes = added.get(location);
        if (bytes != null) {
            return Optional.of(new Resource(() -> new ByteArrayInputStream(bytes)));
        }
        URL url = classLoader.getResource("data/" + location.m_135827_() + "/" + location.m_135815_());
        if (url == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(url::openStream));
    }
}
