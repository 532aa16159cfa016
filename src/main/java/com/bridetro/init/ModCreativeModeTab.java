/*
 * Builds one creative-mode tab in the bridetro namespace whose icon and contents come from
 * suppliers, so the item RegistryObjects from ModItems and ModRelics are resolved only when the
 * game asks for the tab's icon or display items. The order in which items appear in the tab is the
 * order of the output calls in the display lambda.
 */
package com.bridetro.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * 传奇/故事相关物品的创造模式标签页
 */
public class ModCreativeModeTab {
    /**
     * Registry names under the "bridetro" namespace are saved into worlds. Renaming the tab
     * ID here, or any item, entity or particle ID in the other registers, orphans existing
     * content.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
        DeferredRegister.create(Registries.f_279569_, "bridetro");

    /**
     * The icon lambda and the display-items lambda both call get() lazily; calling get() on these
     * RegistryObjects while the tab itself is being built, before the items are registered, would
     * fail.
     */
    public static final RegistryObject<CreativeModeTab> FORGOTTEN_STORIES_TAB =
        CREATIVE_MODE_TABS.register("forgotten_stories", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.bridetro"))
            .m_257737_(() -> new ItemStack(ModItems.NAMELESS_BOOK.get()))
            .m_257501_((params, output) -> {
                // 无名之书
                output.m_246326_(ModItems.NAMELESS_BOOK.get());
                // 故事纲要
                output.m_246326_(ModItems.STORY_COMPENDIUM.get());
                // 传奇刷怪蛋
                output.m_246326_(ModItems.SPAWN_EGG_LEGEND_SPIRIT.get());
                // 回响之尘
                output.m_246326_(ModItems.ECHO_DUST.get());
                // 圣遗物（通过遍历获取）
                for (var entry : ModRelics.getAllRelics().entrySet()) {
                    // Relics go between the echo dust and the causality branch, in whatever order
                    // the map from ModRelics.getAllRelics() yields its entries; an empty map adds
                    // nothing.
                    output.m_246326_(entry.getValue().get());
                }
                // 因果枝
                output.m_246326_(ModItems.CAUSALITY_BRANCH.get());
                // 传奇宿命器物（明确列出）
                output.m_246326_(ModItems.ARTIFACT_END_SCALES.get());
                output.m_246326_(ModItems.ARTIFACT_WITHER_STAR.get());
                output.m_246326_(ModItems.ARTIFACT_DARK_CORE.get());
                output.m_246326_(ModItems.ARTIFACT_SILENT_BLADE.get());
                output.m_246326_(ModItems.ARTIFACT_UNDYING_SOUL.get());
                output.m_246326_(ModItems.ARTIFACT_LIFE_STRING.get());
                output.m_246326_(ModItems.ARTIFACT_CAUSALITY_RING.get());
            })
            .m_257652_());
}
