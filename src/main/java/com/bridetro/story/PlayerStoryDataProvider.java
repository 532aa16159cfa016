/*
 * Attaches one PlayerStoryData to a player as a Forge capability. getCapability hands out a single
 * LazyOptional for PLAYER_STORY_DATA, and NBT saving and loading go through the same lazily
 * created instance. Queries, saves and loads therefore all see one object.
 */
package com.bridetro.story;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 玩家故事数据的能力提供者
 * 每个玩家挂一个，随玩家存档一起保存
 */
public class PlayerStoryDataProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<PlayerStoryData> PLAYER_STORY_DATA = CapabilityManager.get(new CapabilityToken<>(){});

    /**
     * Stays null until getOrCreate runs; every reader of this field goes through getOrCreate.
     */
    private PlayerStoryData data = null;
    private final LazyOptional<PlayerStoryData> optional = LazyOptional.of(this::getOrCreate);

    public PlayerStoryDataProvider() {}

    // 第一次被请求时才创建数据
    private PlayerStoryData getOrCreate() {
        if (data == null) {
            data = new PlayerStoryData();
        }
        return data;
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == PLAYER_STORY_DATA) {
            return optional.cast();
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        // A player whose data was never requested still gets a freshly created PlayerStoryData
        // saved, rather than nothing being written.
        return getOrCreate().save();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        getOrCreate().load(tag);
    }
}
