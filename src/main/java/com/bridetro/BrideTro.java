/*
 * Mod entry point. The constructor hands seven deferred registers (creature entities, scene and
 * projectile entities, items, relics, creative tabs, attributes, particles) to the mod event bus.
 * It then adds this instance's setup, capability and attribute listeners to that bus, and
 * registers the instance on the Forge game bus for its @SubscribeEvent handlers. Common setup runs
 * networking and story loading as main-thread work. A story-data capability is registered,
 * attached to every Player entity and copied from the old player to the new one on clone. Two
 * story pools are set up once the server has started.
 */
package com.bridetro;

import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.entity.ShadowEntity;
import com.bridetro.event.ModEvents;
import com.bridetro.init.ModCreativeModeTab;
import com.bridetro.init.ModEntities;
import com.bridetro.init.ModEntityTypes;
import com.bridetro.init.ModItems;
import com.bridetro.init.ModParticles;
import com.bridetro.init.ModRelics;
import com.bridetro.network.ModNetwork;
import com.bridetro.story.AchievementStoryManager;
import com.bridetro.story.PlayerStoryData;
import com.bridetro.story.PlayerStoryDataProvider;
import com.bridetro.story.ResonanceSynthesisManager;
import com.bridetro.story.StoryLocationMatcher;
import com.bridetro.story.StoryManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(BrideTro.MODID)
@Mod.EventBusSubscriber(modid = BrideTro.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class BrideTro {
    /**
     * Used as the namespace of the capability key below and of this mod's texture paths in
     * ClientSetup.
     */
    public static final String MODID = "bridetro";
    public static final String APOTH_NAMESPACE = "attributeslib";
    public static final Logger LOGGER = LogManager.getLogger();
    
    public BrideTro() {
        // Use FMLJavaModLoadingContext to get the mod event bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // 【核心注册库】
        // 1. 注册生物实体 (Shadow, Legend Spirit)
        ModEntities.ENTITY_TYPES.register(modEventBus);
        
        // 2. 注册场景与投射物实体 (Resonance_Array, Sword etc)
        ModEntityTypes.ENTITY_TYPES.register(modEventBus);
        
        // 3. 注册物品
        ModItems.ITEMS.register(modEventBus);
        
        // 4. 注册神器注册表
        ModRelics.RELICS.register(modEventBus);
        
        // 5. 独立标签页注册
        ModCreativeModeTab.CREATIVE_MODE_TABS.register(modEventBus);
        
        // 6. 注册自定义属性 (减伤、高度等九个)
        ModEvents.ATTRIBUTES.register(modEventBus);
        
        // 7. 注册粒子类型
        ModParticles.PARTICLES.register(modEventBus);
        
        // 注册 Setup 事件
        modEventBus.addListener(this::commonSetup);
        // These mod-bus listeners are added in the constructor, before any of these lifecycle
        // events fire; removing one means that setup step never runs.
        modEventBus.addListener(this::clientSetup);
        // Registers the PlayerStoryData type with the capability system during mod loading; the
        // provider attached in onAttachCapabilities relies on it.
        modEventBus.addListener(this::registerCapabilities);
        
        // 注册实体属性和修改器
        modEventBus.addListener(this::registerEntityAttributes);
        // Player attribute additions need the nine attribute registry objects from
        // ModEvents.ATTRIBUTES to be registered already, which the earlier register call ensures.
        modEventBus.addListener(this::modifyPlayerAttributes);
        
        // Register events
        MinecraftForge.EVENT_BUS.register(this);
        
        LOGGER.info("The Dusty Story initialized - Mixin system active");
    }
    
    /**
     * Gives the two custom living entity types their attribute sets from each class's
     * setAttributes builder. A living entity type with no entry here has no default attributes to
     * spawn with.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SHADOW.get(), ShadowEntity.setAttributes());
        event.put(ModEntities.LEGEND_SPIRIT.get(), LegendSpiritEntity.setAttributes());
    }
    
    /**
     * 为玩家添加自定义属性
     */
    @SubscribeEvent
    public void modifyPlayerAttributes(EntityAttributeModificationEvent event) {
        // 为玩家添加减伤属性
        event.add(EntityType.f_20532_, ModEvents.DAMAGE_REDUCTION.get());
        // 为玩家添加高度属性
        event.add(EntityType.f_20532_, ModEvents.JUMP_HEIGHT.get());
        // 其余七个属性：没有 attributeslib 时作为回响与神器效果的后备属性
        event.add(EntityType.f_20532_, ModEvents.LIFE_STEAL.get());
        // Each add attaches one attribute to the f_20532_ type at that attribute's own default
        // value. The nine calls are independent, so their order does not matter.
        event.add(EntityType.f_20532_, ModEvents.HEALING_RECEIVED.get());
        event.add(EntityType.f_20532_, ModEvents.ARROW_DAMAGE.get());
        event.add(EntityType.f_20532_, ModEvents.ARROW_VELOCITY.get());
        event.add(EntityType.f_20532_, ModEvents.DRAW_SPEED.get());
        event.add(EntityType.f_20532_, ModEvents.EXPERIENCE_GAINED.get());
        event.add(EntityType.f_20532_, ModEvents.MINING_SPEED.get());
    }
    
    /**
     * enqueueWork defers the body to the main thread after the parallel setup phase. The steps
     * then run in the order written, so the packet channel is registered before any story or
     * synthesis data is loaded.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // 注册网络包
            ModNetwork.register();
            
            // 加载剧情配置
            StoryManager.loadStories();
            AchievementStoryManager.loadStories();
            
            // 初始化合成系统
            ResonanceSynthesisManager.init();
            
            // 初始化地形匹配系统
            StoryLocationMatcher.init();
            
            LOGGER.info("The Dusty Story loaded - the ancient ones await...");
        });
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        // 客户端初始化已在ClientSetup类中通过@SubscribeEvent自动处理
    }
    
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(PlayerStoryData.class);
    }
    
    @SubscribeEvent
    public void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only Player instances get a provider, under the key bridetro:player_story_data; every
        // other entity passes through untouched.
        if (event.getObject() instanceof Player) {
            event.addCapability(
                new ResourceLocation(MODID, "player_story_data"),
                new PlayerStoryDataProvider()
            );
        }
    }
    
    /**
     * A clone fires when a player entity is replaced, as on respawn after death, and by then the
     * original's capabilities are invalidated. reviveCaps makes them readable again, the data is
     * copied into the new entity's own capability through a save-then-load round trip, and
     * invalidateCaps closes the original again.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // 针对已死亡玩家读取原有的能力数据
        event.getOriginal().reviveCaps();
        
        event.getOriginal().getCapability(com.bridetro.story.PlayerStoryDataProvider.PLAYER_STORY_DATA)
            .ifPresent(oldCap -> {
                // If either entity lacks the capability, ifPresent skips the copy and the new
                // player keeps whatever its provider started with.
                event.getEntity().getCapability(com.bridetro.story.PlayerStoryDataProvider.PLAYER_STORY_DATA)
                    .ifPresent(newCap -> newCap.load(oldCap.save()));
            });
            
        event.getOriginal().invalidateCaps();
    }
    
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Runs after the server has fully started, so CausalityPool.init receives a live server
        // object; both pools are set up again on every server start.
        com.bridetro.story.CausalityPool.init(event.getServer());
        com.bridetro.story.DarkCorePool.loadModOres();
    }
}
