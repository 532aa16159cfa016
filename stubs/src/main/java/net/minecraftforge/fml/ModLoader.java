// Stand-in for the host (Minecraft 1.20.1 / Forge): loads a mod the way Forge does.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    private static final Map<Class<?>, Event> POSTED = new LinkedHashMap<>();

    public static Object load(Class<?> modClass, Dist dist) {
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass.getName() + " is not annotated @Mod");
        }
        String modid = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        POSTED.clear();

        Object mod = construct(modClass);

        // Forge finds these subscribers through its annotation scan of the mod file. This stub
        // loads every class under the mod's code source, without initializing them.
        for (Class<?> c : scanClasses(modClass)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            if (!sub.modid().isEmpty() && !sub.modid().equals(modid)) {
                continue;
            }
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
            bus.register(c);
        }

        for (Registry<?> registry : registryOrder()) {
            post(modBus, new RegisterEvent(registry));
        }
        post(modBus, new RegisterCapabilitiesEvent());
        post(modBus, new EntityAttributeCreationEvent());
        post(modBus, new EntityAttributeModificationEvent());
        // Forge dispatches the setup events to mods in parallel on worker threads; here each event
        // is posted in turn on the calling thread.
        post(modBus, new FMLCommonSetupEvent());
        if (dist.isClient()) {
            post(modBus, new FMLClientSetupEvent());
            post(modBus, new EntityRenderersEvent.RegisterRenderers());
            post(modBus, new RegisterParticleProvidersEvent());
            post(modBus, new RegisterKeyMappingsEvent());
            post(modBus, new RegisterGuiOverlaysEvent());
            post(modBus, new RegisterColorHandlersEvent.Item());
        }
        return mod;
    }

    public static <E extends Event> E posted(Class<E> type) {
        return type.cast(POSTED.get(type));
    }

    private static void post(IEventBus bus, Event event) {
        POSTED.put(event.getClass(), event);
        bus.post(event);
    }

    private static Object construct(Class<?> modClass) {
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e);
        }
    }

    private static List<Registry<?>> registryOrder() {
        List<Registry<?>> order = new ArrayList<>();
        order.add(BuiltInRegistries.f_256975_);
        order.add(BuiltInRegistries.f_257033_);
        List<Registry<?>> rest = new ArrayList<>(BuiltInRegistries.all());
        rest.removeAll(order);
        rest.sort(Comparator.comparing(r -> r.key().m_135782_()));
        order.addAll(rest);
        return order;
    }

    private static List<Class<?>> scanClasses(Class<?> modClass) {
        List<String> names = new ArrayList<>();
        try {
            URL location = modClass.getProtectionDomain().getCodeSource().getLocation();
            Path root = Paths.get(location.toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                        names.add(rel);
                    });
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.endsWith(".class")) {
                            names.add(name);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan classes of " + modClass.getName(), e);
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = modClass.getClassLoader();
        for (String name : names) {
            if (name.equals("module-info.class") || name.endsWith("package-info.class")) {
                continue;
            }
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load scanned class " + className, e);
            }
        }
        return classes;
    }
}
