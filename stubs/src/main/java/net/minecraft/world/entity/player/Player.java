// Stand-in for the host (Minecraft 1.20.1 / Forge): a player: inventory, experience, abilities, messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean spectator;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    public final List<Component> receivedMessages = new ArrayList<>();
    public final List<Component> actionBarMessages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }


    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public boolean m_5833_() {
        return spectator;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return pose == Pose.CROUCHING ? EntityDimensions.m_20398_(0.6F, 1.5F) : super.m_6972_(pose);
    }

    @Override
    public float m_20192_() {
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public boolean m_20096_() {
        // Ground is read from the block below the feet on each call; the game uses a flag set by
        // movement collision.
        if (m_9236_() == null) {
            return super.m_20096_();
        }
        BlockPos below = new BlockPos((int) Math.floor(m_20185_()), (int) Math.floor(m_20186_() - 0.01), (int) Math.floor(m_20189_()));
        return !m_9236_().m_8055_(below).m_60795_();
    }

    @Override
    protected boolean movesItself() {
        return false;
    }

    // ---- messages ----

    @Override
    public void m_213846_(Component message) {
        receivedMessages.add(message);
    }

    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) {
            actionBarMessages.add(message);
        } else {
            receivedMessages.add(message);
        }
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        switch (slot) {
            case MAINHAND:
                return inventory.getSelected();
            case OFFHAND:
                return inventory.f_35976_.get(0);
            default:
                return inventory.f_35975_.get(slot.m_20749_());
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND:
                inventory.f_35974_.set(inventory.f_35977_, stack);
                break;
            case OFFHAND:
                inventory.f_35976_.set(0, stack);
                break;
            default:
                inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.f_35975_;
    }

    @Override
    public HumanoidArm m_5737_() {
        // Fixed here; the game reads the main arm from the player's synced settings.
        return HumanoidArm.RIGHT;
    }

    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) {
            return null;
        }
        // traceItem is ignored and the throw has no random spread, unlike the game.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    /** On death what the player carried falls to the ground. */
    @Override
    protected void dropEquipment() {
        // No keepInventory check or removal of vanishing-cursed items here; the game does both
        // first.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            inventory.m_6836_(i, ItemStack.f_41583_);
            m_36176_(stack, true);
        }
    }

    /** Forge's dig speed for a block: the bare-hand speed, then PlayerEvent.BreakSpeed; -1 when cancelled. */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        // Forge applies the held tool, efficiency, haste, mining fatigue, water and the off-ground
        // slowdown before the event; none of these apply here.
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, 1.0F, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    // ---- experience ----

    public int xpNeededForNextLevel() {
        if (f_36078_ >= 30) {
            return 112 + (f_36078_ - 30) * 9;
        }
        return f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    public void m_6756_(int points) {
        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, points);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        // The game also adds these points to the player's score.
        points = event.getAmount();
        this.f_36080_ += (float) points / (float) xpNeededForNextLevel();
        this.f_36079_ = Math.max(0, Math.min(f_36079_ + points, Integer.MAX_VALUE));
        while (f_36080_ < 0.0F) {
            float remaining = f_36080_ * xpNeededForNextLevel();
            if (f_36078_ > 0) {
                m_6749_(-1);
                f_36080_ = 1.0F + remaining / xpNeededForNextLevel();
            } else {
                m_6749_(-1);
                f_36080_ = 0.0F;
            }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * xpNeededForNextLevel();
            m_6749_(1);
            f_36080_ /= xpNeededForNextLevel();
        }
    }

    public void m_6749_(int levels) {
        // Forge first posts PlayerXpEvent.LevelChange, which can cancel or change the levels;
        // nothing is posted here.
        this.f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
    }

    // ---- save and load ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        // The game nests abilities in an abilities compound and saves every food value, not only
        // the level.
        tag.m_128379_("instabuild", abilities.f_35937_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Inventory")) {
            inventory.load(tag.m_128469_("Inventory"));
        }
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36079_ = tag.m_128451_("XpTotal");
        this.f_36080_ = tag.m_128457_("XpP");
        if (tag.m_128441_("foodLevel")) {
            foodData.m_38705_(tag.m_128451_("foodLevel"));
        }
        abilities.f_35937_ = tag.m_128471_("instabuild");
    }
}
