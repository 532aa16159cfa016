// Stand-in for the host (Minecraft 1.20.1 / Forge): what a player does in the game, posting Forge's events first.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerDestroyItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerFlyableFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.NetworkRegistry;

public final class PlayerActions {
    private PlayerActions() {
    }

    /**
     * Right-click with the item in a hand, in the air. With an empty hand the client sends the server nothing: it only
     * posts RightClickEmpty, when this is the client's own player.
     */
    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41619_()) {
            if (player == NetworkRegistry.getClientPlayer() && Minecraft.m_91087_().f_91074_ != null) {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(Minecraft.m_91087_().f_91074_, hand));
            }
            return InteractionResult.PASS;
        }
        if (player.m_36335_().isOnCooldown(player.m_21120_(hand).m_41720_())) {
            return InteractionResult.PASS;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.m_21120_(hand);
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        player.m_21008_(hand, result.getObject());
        return result.getResult();
    }

    /** Right-click on a block's face with the item in a hand. */
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82539_(pos), face, pos, false);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit))) {
            return InteractionResult.PASS;
        }
        // the block's own use comes first (a chest opens), unless a sneaking player holds an item
        BlockState state = player.m_9236_().m_8055_(pos);
        if (!player.m_6047_() || player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) {
            InteractionResult used = state.m_60734_().use(state, player.m_9236_(), pos, player, hand, hit);
            if (used != InteractionResult.PASS) {
                return used;
            }
        }
        ItemStack stack = player.m_21120_(hand);
        return stack.m_41720_().m_6225_(new UseOnContext(player.m_9236_(), player, hand, stack, pos, face));
    }

    /** Right-click on an entity. */
    public static InteractionResult interact(ServerPlayer player, Entity target, InteractionHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target))) {
            return InteractionResult.PASS;
        }
        return target.m_6096_(player, hand);
    }

    /** Jumps (Space) when standing on the ground. */
    public static void jump(ServerPlayer player) {
        if (player.m_20096_()) {
            player.jumpFromGround();
        }
    }

    /** Left-click on an entity: a hit with the player's attack damage; a hit on a living target wears the held item. */
    public static boolean attack(ServerPlayer player, Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            return false;
        }
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(player.m_269291_().m_269075_(player), damage);
        ItemStack held = player.m_21205_();
        if (hurt && target instanceof LivingEntity living && !held.m_41619_()) {
            ItemStack before = held.m_41777_();
            held.m_41720_().hurtEnemy(held, living, player);
            if (held.m_41619_()) {
                MinecraftForge.EVENT_BUS.post(new PlayerDestroyItemEvent(player, before, InteractionHand.MAIN_HAND));
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
        }
        return hurt;
    }

    /** Looses a held bow, fully drawn, at the target: one arrow from the inventory, a hit of 6 (speed 3 x damage 2). */
    public static boolean shoot(ServerPlayer player, Entity target) {
        ItemStack bow = player.m_21205_().m_150930_(Items.BOW) ? player.m_21205_() : player.m_21206_();
        ItemStack arrows = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42412_)).findFirst()
                .orElse(ItemStack.f_41583_);
        if (!bow.m_150930_(Items.BOW) || arrows.m_41619_()) {
            return false;
        }
        arrows.m_41774_(1);
        bow.hurtAndBreak(1, player);
        Arrow arrow = EntityType.ARROW.m_20615_(player.m_9236_());
        arrow.m_5602_(player);
        arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
        return target.m_6469_(player.m_269291_().arrow(arrow, player), 6.0F);
    }

    /** Mines a block out: the held item wears, the block becomes air and drops its items. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        ItemStack held = player.m_21205_();
        ItemStack before = held.m_41777_();
        held.m_41720_().mineBlock(held, player);
        if (held.m_41619_() && !before.m_41619_()) {
            MinecraftForge.EVENT_BUS.post(new PlayerDestroyItemEvent(player, before, InteractionHand.MAIN_HAND));
        }
        level.setBlockAndUpdate(pos, Blocks.f_50016_.m_49966_());
        Block.m_49881_(state, level, pos, null, player, before);
        return true;
    }

    /** Lands after falling the distance: one who may fly posts PlayerFlyableFallEvent and takes no fall damage. */
    public static void land(ServerPlayer player, float distance) {
        if (player.m_150110_().mayfly) {
            MinecraftForge.EVENT_BUS.post(new PlayerFlyableFallEvent(player, distance, 1.0F));
            return;
        }
        int damage = (int) Math.ceil(distance - 3.0F);
        if (damage > 0) {
            player.m_6469_(player.m_269291_().fall(), damage);
        }
    }

    /**
     * Puts two items in an anvil: AnvilUpdateEvent first; cancelled, the anvil shows nothing. Otherwise it shows the
     * left item with those of the right one's enchantments it lacks (the stand-in's anvil neither repairs, renames
     * nor raises levels).
     */
    public static ItemStack combineInAnvil(ServerPlayer player, ItemStack left, ItemStack right) {
        if (MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, "", player))) {
            return ItemStack.f_41583_;
        }
        ItemStack result = left.m_41777_();
        ListTag enchantments = result.m_41785_();
        for (Tag tag : right.m_41785_()) {
            String id = ((CompoundTag) tag).m_128461_("id");
            if (enchantments.stream().noneMatch(own -> ((CompoundTag) own).m_128461_("id").equals(id))) {
                enchantments.add(tag.m_6426_());
            }
        }
        if (!enchantments.isEmpty()) {
            result.m_41784_().m_128365_("Enchantments", enchantments);
        }
        return result;
    }

    /** Closes the open container screen (Escape). */
    public static void closeContainer(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player));
    }

    /** Takes a crafted result out of the crafting grid. */
    public static void craft(ServerPlayer player, ItemStack result) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result));
        player.m_150109_().m_36054_(result);
    }

    /** Takes a smelted result out of a furnace. */
    public static void takeSmelted(ServerPlayer player, ItemStack result) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, result));
        player.m_150109_().m_36054_(result);
    }

    /** Throws the selected stack (Q with Ctrl). */
    public static ItemEntity toss(ServerPlayer player) {
        ItemStack stack = player.m_150109_().getSelected();
        if (stack.m_41619_()) {
            return null;
        }
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20188_() - 0.3, player.m_20189_(), stack);
        // A cancelled toss keeps the item out of the world; it has left the inventory all the same.
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, player))) {
            return null;
        }
        player.m_9236_().m_7967_(item);
        return item;
    }

    /** Walks over an item on the ground. */
    public static boolean pickUp(ServerPlayer player, ItemEntity item) {
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, item))) {
            return false;
        }
        ItemStack stack = item.m_32055_();
        ItemStack taken = stack.m_41777_();
        if (!player.m_150109_().m_36054_(stack)) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, item, taken));
        item.m_146870_();
        return true;
    }

    /** Reels in a catch. */
    public static void fish(ServerPlayer player, List<ItemStack> drops) {
        if (MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(player, drops))) {
            return;
        }
        for (ItemStack drop : drops) {
            player.m_150109_().m_36054_(drop.m_41777_());
        }
    }

    /** Tames an animal. */
    public static boolean tame(ServerPlayer player, TamableAnimal animal) {
        if (MinecraftForge.EVENT_BUS.post(new AnimalTameEvent(animal, player))) {
            return false;
        }
        animal.m_21828_(player);
        return true;
    }

    /** Goes through a portal into another dimension. */
    public static void changeDimension(ServerPlayer player, ResourceKey<Level> to) {
        ServerLevel from = player.m_284548_();
        ServerLevel target = player.getServer().getLevel(to);
        from.removeEntity(player);
        player.setLevel(target);
        target.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.m_46472_(), to));
    }

    /** Leaves the game. */
    public static void logOut(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.getServer().m_6846_().savePlayer(player);
        player.getServer().m_6846_().removePlayer(player);
    }

    /** Respawns after death (or returns from the End): a new player object takes the old one's place. */
    public static ServerPlayer respawn(ServerPlayer old, boolean wasDeath) {
        MinecraftServer server = old.getServer();
        server.m_6846_().removePlayer(old);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), old.m_7755_().getString());
        if (!wasDeath) { // back from the End the player keeps everything: inventory, experience, health, food
            player.m_150109_().load(old.m_150109_().save());
            player.f_36078_ = old.f_36078_;
            player.f_36079_ = old.f_36079_;
            player.f_36080_ = old.f_36080_;
            player.m_21153_(old.m_21223_());
            player.m_36324_().m_38705_(old.m_36324_().m_38702_());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, wasDeath));
        server.m_6846_().addPlayer(player);
        if (NetworkRegistry.getClientPlayer() == old) {
            NetworkRegistry.setClientPlayer(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }
}
