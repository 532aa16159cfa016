/*
 * Creates a motionless figure that copies a player's position, rotations and the f_20883_ and
 * f_20885_ fields at creation, then calls m_146870_ after 20 updates. Both constructors set the
 * same three flags, but only the player constructor records the player's UUID, which getPlayerUUID
 * exposes. Equipment and movement hooks are emptied, and nothing is written to or read from tags.
 */
package com.bridetro.entity;

import com.bridetro.init.ModEntities;

import java.util.Collections;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ShadowEntity extends LivingEntity {
    /**
     * Counts m_8119_ calls on this instance; it is never persisted, because the tag handlers are
     * empty.
     */
    private int despawnTimer = 0;
    /**
     * Stays null when the entity is built through the type-only constructor.
     */
    private UUID playerUUID;

    public static AttributeSupplier setAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22265_();
    }

    public ShadowEntity(EntityType<? extends ShadowEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6842_(false);
    }

    public ShadowEntity(Level level, Player player) {
        super(ModEntities.SHADOW.get(), level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6842_(false);
        this.playerUUID = player.m_20148_();
        this.m_6034_(player.m_20185_(), player.m_20186_(),
                player.m_20189_());
        this.m_146922_(player.m_146908_());
        this.m_146926_(player.m_146909_());
        // These two fields are copied directly from the player, so the figure's pose matches the
        // player's at the moment of creation.
        this.f_20883_ = player.f_20883_;
        this.f_20885_ = player.f_20885_;
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @Override
    public Iterable<ItemStack> m_20158_() {
        return Collections.emptyList();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        despawnTimer++;
        // The counter is checked after super.m_8119_, so the inherited update still runs on the
        // 20th update before m_146870_ is called.
        if (despawnTimer >= 20) {
            m_146870_();
        }
    }

    @Override
    public void m_8107_() {
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
    }
}
