// Stand-in for the host (Minecraft 1.20.1 / Forge): a block kind, its states, tags, item and drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

public class Block implements ItemLike {
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final List<Property<?>> properties = new ArrayList<>();
    private BlockState defaultState;
    private Item item;
    private boolean collision = true;
    private boolean air;
    private Fluid fluid;

    public Block() {
    }

    public Block noCollision() {
        this.collision = false;
        return this;
    }

    public Block air() {
        this.air = true;
        this.collision = false;
        return this;
    }

    public Block liquid(Fluid fluid) {
        this.fluid = fluid;
        this.collision = false;
        return this;
    }

    public Block addTag(TagKey<Block> tag) {
        tags.add(tag);
        return this;
    }

    protected void addProperty(Property<?> property) {
        properties.add(property);
        defaultState = null;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public boolean hasCollision() {
        return collision;
    }

    public boolean isAir() {
        return air;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public BlockState m_49966_() {
        if (defaultState == null) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> property : properties) {
                values.put(property, property.getDefault());
            }
            defaultState = new BlockState(this, values);
        }
        return defaultState;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item m_5456_() {
        return item == null ? Items.f_41852_ : item;
    }

    public ResourceLocation getId() {
        return BuiltInRegistries.f_256975_.m_7981_(this);
    }

    /** A right-click on the block (before the held item's useOn); PASS lets the item act. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static Block m_49814_(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.m_40614_() : Blocks.f_50016_;
    }

    /**
     * The pos, blockEntity, entity and tool arguments are ignored here; Minecraft passes them to
     * the loot table as context.
     */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity entity, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = state.m_60734_().getId();
        if (level != null && id != null) {
            LootTable table = level.m_7654_().m_278653_()
                    .m_278676_(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
            if (table != LootTable.f_79105_) {
                drops.addAll(table.roll(level.f_46441_));
                return drops;
            }
        }
        // A block without a loot table drops its own item here, while in Minecraft a block with no
        // table drops nothing.
        Item own = state.m_60734_().m_5456_();
        if (own != Items.f_41852_) {
            drops.add(new ItemStack(own));
        }
        return drops;
    }

    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity,
            ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack drop : m_49874_(state, serverLevel, pos, blockEntity, entity, tool)) {
                m_49840_(level, pos, drop);
            }
        }
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) {
            return;
        }
        // The item spawns at the exact block centre here; Minecraft adds a small random offset to
        // the spawn position.
        ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(entity);
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }
}
