/*
 * Checks, on a test client joined to a test server, what the mod registers at startup. It also
 * checks that the mod's server-side entities, packets and items show up on the client. ours lists
 * the mod's entries in a registry by namespace, and frame counts the vertices drawn during one
 * tick. Each drawing test compares a frame before a change with a frame after it, and send
 * delivers a packet to one player over the mod's channel.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.bridetro.client.ClientSetup;
import com.bridetro.client.particle.ModParticleTypes;
import com.bridetro.entity.CrowCageEntity;
import com.bridetro.entity.ShadowEntity;
import com.bridetro.init.ModItems;
import com.bridetro.item.LegendSoulSpawnEggItem;
import com.bridetro.network.ModNetwork;
import com.bridetro.network.ParticleTriggerPacket;
import com.bridetro.story.LifeStringPool;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.PacketDistributor;

/** Job 20: what the mod registers when it starts on a client, and the server's packets reaching the client. */
class ClientRegistrationTest {
    private static <T> List<T> ours(Registry<T> registry) {
        // Filters the registry's ids against BrideTro.MODID and returns the entries registered
        // under them.
        return registry.keySet().stream().filter(id -> id.m_135827_().equals(BrideTro.MODID))
                .map(registry::m_7745_).toList();
    }

    @Test
    void startOnAClientRegistersKeyColoursRenderersOverlaysAndParticles() {
        TestGame.server();
        assertTrue(ModLoader.posted(RegisterKeyMappingsEvent.class).getMappings().contains(ClientSetup.KEY_SKILL));

        ItemStack egg = new ItemStack(ModItems.SPAWN_EGG_LEGEND_SPIRIT.get());
        ItemColor colour = ModLoader.posted(RegisterColorHandlersEvent.Item.class).getColors().get(egg.m_41720_());
        LegendSoulSpawnEggItem eggItem = (LegendSoulSpawnEggItem) egg.m_41720_();
        // The registered colour handler must give the same colour as the egg item's own getColor
        // for both tint layers, 0 and 1.
        assertEquals(eggItem.getColor(0), colour.m_92671_(egg, 0));
        assertEquals(eggItem.getColor(1), colour.m_92671_(egg, 1));

        Map<EntityType<?>, ?> renderers = ModLoader.posted(EntityRenderersEvent.RegisterRenderers.class).getRenderers();
        List<EntityType<?>> types = ours(BuiltInRegistries.ENTITY_TYPE);
        // Six entity types in the mod's namespace, and every one of them must have a renderer.
        assertEquals(6, types.size());
        types.forEach(type -> assertTrue(renderers.containsKey(type), type.toString()));

        // Comparing lists checks the order of the three overlays as well as their names.
        assertEquals(List.of("night_hunt_icon", "undying_soul_hotbar", "life_string_charge"),
                List.copyOf(ModLoader.posted(RegisterGuiOverlaysEvent.class).getOverlays().keySet()));

        Map<?, ParticleProvider<?>> providers = ModLoader.posted(RegisterParticleProvidersEvent.class).getProviders();
        List<?> particleTypes = ours(BuiltInRegistries.PARTICLE_TYPE);
        // All 14 particle types need a provider, and each provider, given the type itself as its
        // options, must create a particle at (0, 64, 0) in the client level.
        assertEquals(14, particleTypes.size());
        for (Object type : particleTypes) {
            @SuppressWarnings("unchecked")
            ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(type);
            assertNotNull(provider, type.toString());
            assertNotNull(provider.m_6966_((ParticleOptions) type, ClientKit.mc().f_91073_, 0, 64, 0, 0, 0.1, 0));
        }
    }

    /** Vertices drawn in one frame (Main.tick). */
    private static int frame() {
        MultiBufferSource.BufferSource buffers = ClientKit.mc().m_91269_().m_110104_();
        // drawnVertices is a running total, so its difference across one tick is that frame's
        // count.
        int before = buffers.drawnVertices();
        ClientKit.tick(1);
        return buffers.drawnVertices() - before;
    }

    @Test
    void ourEntitiesOnTheServerAreTrackedToTheClientAndDrawnEachFrame() {
        // The client copy stands at the same spot, and each of the six types spawns three blocks
        // along z from it.
        ServerPlayer player = ClientKit.playerAt(-3100, 64, 0);
        ClientLevel client = ClientKit.mc().f_91073_;
        for (EntityType<?> type : ours(BuiltInRegistries.ENTITY_TYPE)) {
            Entity entity = type.m_20615_(player.m_9236_());
            entity.m_6034_(-3100, 64, 3);
            if (entity instanceof CrowCageEntity cage) {
                cage.lock(); // a bare cage counts as deployed and long expired
            }
            // One frame before and one after spawning; the difference is what the new entity
            // draws.
            int without = frame();
            player.m_9236_().m_7967_(entity);
            int with = frame();
            // The client copy is looked up by the server entity's id and must match it on m_20148_
            // and on class.
            Entity copy = client.m_6815_(entity.m_19879_());
            assertEquals(entity.m_20148_(), copy.m_20148_(), type.toString());
            assertEquals(entity.getClass(), copy.getClass());
            // the shadow (a humanoid model) draws through the host's model renderer, which draws nothing here, and a
            // bare imperial sword holds no item to draw; the other renderers draw their own vertices
            boolean ownVertices = !(entity instanceof ShadowEntity || entity instanceof LifeStringPool.ImperialSwordEntity);
            assertEquals(ownVertices, with > without, type.toString());
            // After this call and one tick, the client must no longer hold the copy.
            entity.m_146870_();
            ClientKit.tick(1);
            assertNull(client.m_6815_(entity.m_19879_()), type.toString());
        }
    }

    @Test
    void worldEffectsAreDrawnAfterTheParticles() {
        ServerPlayer player = ClientKit.playerAt(-3200, 64, 0);
        Entity marked = EntityType.f_20513_.m_20615_(player.m_9236_());
        marked.m_6034_(-3200, 64, 4);
        player.m_9236_().m_7967_(marked); // its client copy, under the same id, is the one the mark names
        // LinkedHashMap runs the effects in insertion order. Each effect gets its own
        // before-and-after frame, so each must add vertices by itself.
        Map<String, Runnable> effects = new LinkedHashMap<>();
        // Each packet takes an effect number and a position; type 9 takes an entity id instead,
        // and type 24 adds two more numbers.
        effects.put("miracle touch beam", () -> send(player, new ParticleTriggerPacket(3, -3200, 64, 3)));
        effects.put("dragon aura mark", () -> send(player, new ParticleTriggerPacket(9, marked.m_19879_())));
        effects.put("wither resonance wave", () -> send(player, new ParticleTriggerPacket(10, -3200, 64, 3)));
        effects.put("dark core pulse", () -> send(player, new ParticleTriggerPacket(15, -3200, 64, 3)));
        effects.put("giant post spin", () -> send(player, new ParticleTriggerPacket(24, -3200, 64, 3, 25, 30)));
        // The last two effects go straight into the client player's inventory rather than through
        // a packet.
        effects.put("undying soul flame", () -> ClientKit.client().m_150109_().m_36054_(new ItemStack(ModItems.ARTIFACT_UNDYING_SOUL.get())));
        effects.put("end scales aura", () -> ClientKit.client().m_150109_().m_36054_(new ItemStack(ModItems.ARTIFACT_END_SCALES.get())));
        effects.forEach((name, effect) -> {
            int without = frame();
            effect.run();
            assertTrue(frame() > without, name);
        });
        marked.m_146870_();
    }

    @Test
    void hudOverlaysAreDrawnEachFrame() {
        ClientKit.playerAt(-3600, 64, 0);
        // under a roof it is dark enough for the night hunt icon
        ClientKit.mc().f_91073_.setBlockAndUpdate(BlockPos.m_274561_(-3600, 70, 0), Blocks.f_50069_.m_49966_());
        int without = frame();
        ClientKit.client().m_150109_().m_36054_(ResonanceSynthesisManager.createArtifactItem("artifact_silent_blade"));
        // Adding the blade to the client inventory must raise the next frame by exactly 4
        // vertices.
        assertEquals(without + 4, frame()); // the moon icon's quad
    }

    @Test
    void sporesSentByTheServerAreMadeByOurProviderTickedAndDie() {
        ServerPlayer player = ClientKit.playerAt(-3800, 64, 0);
        ClientKit.hold(player, ResonanceSynthesisManager.createArtifactItem("artifact_wither_star"));
        // The zombie is placed two blocks along x from the player and spawned on the server.
        Mob zombie = EntityType.ZOMBIE.m_20615_(player.m_9236_());
        zombie.m_6034_(-3798, 64, 0);
        zombie.m_21557_(true);
        player.m_9236_().m_7967_(zombie);
        ClientKit.tick(1); // the camera comes to the player
        // A snapshot taken before the attack; removeAll below then leaves only the particles the
        // attack created.
        List<Particle> before = ClientKit.mc().particleEngine().particles();
        PlayerActions.attack(player, zombie);
        List<Particle> spores = new ArrayList<>(ClientKit.mc().particleEngine().particles());
        spores.removeAll(before);
        // Exactly 16 spores, every one made by the mod's BlackSporeParticle provider.
        assertEquals(16, spores.size());
        spores.forEach(spore -> assertInstanceOf(ModParticleTypes.BlackSporeParticle.class, spore));
        // 50 ticks outlast the longest lifetime, so every spore must be dead.
        ClientKit.tick(50); // they live 30 to 49 ticks
        spores.forEach(spore -> assertFalse(spore.isAlive()));
        zombie.m_146870_();
    }

    private static void send(ServerPlayer player, Object packet) {
        // PacketDistributor.PLAYER targets only the given player's connection.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    @Test
    void aServerPacketReachesTheClientPacketHandler() {
        ServerPlayer player = ClientKit.playerAt(-3000, 64, 0);
        ItemStack worn = new ItemStack(Items.f_42383_);
        // The stack is worn first, so the client has a damaged item for the packet to mark.
        worn.m_41721_(100);
        ClientKit.give(player, worn);
        // the undying soul's repair spark (type 6): the client marks its damaged items for the HUD flash
        send(player, new ParticleTriggerPacket(6));
        ItemStack onClient = ClientKit.client().m_150109_().m_8020_(0);
        assertTrue(onClient.m_41784_().m_128441_("UndyingSoul_RepairSpark"));
    }
}
