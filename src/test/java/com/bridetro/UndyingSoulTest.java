/*
 * Exercises the undying soul artifact by putting it in a player's off hand and checking its
 * effects on that player's gear and on blocks ahead of them. Gear effects come from ticks:
 * soulCarrier runs five ticks so the carry check has already acted, and repair is measured over a
 * further 20. Block skills go through a SkillActivatePacket sent on ModNetwork.CHANNEL with the
 * player's current angles. The tests assert right after the send with no tick, so the effect must
 * be done when the send returns. Each player stands at its own x on z 6000 facing +z, with targets
 * at z 6002.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.bridetro.network.ModNetwork;
import com.bridetro.network.SkillActivatePacket;
import com.bridetro.story.ResonanceSynthesisManager;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

/** Job 15: the Undying Soul carried in the inventory. */
class UndyingSoulTest {
    /** A player logged in carrying the soul (and whatever else), after the login check has run. */
    private static ServerPlayer soulCarrier(double x, ItemStack... more) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x, 64, 6000);
        player.m_146922_(0); // facing south (+z)
        player.m_146926_(0);
        // The soul is built from its id and goes in the off hand, leaving the main hand free for
        // the tool under test.
        player.m_21008_(InteractionHand.OFF_HAND, ResonanceSynthesisManager.createArtifactItem("artifact_undying_soul"));
        for (int i = 0; i < more.length; i++) {
            // Extra stacks fill one slot each from slot 10 in the order given, so the first ten
            // slots stay as they were.
            player.m_150109_().m_6836_(10 + i, more[i]);
        }
        // The pickaxe test reads durability right after this returns, with no tick of its own, so
        // these five ticks are what let the check act.
        for (int i = 0; i < 5; i++) {
            Main.tick();
        }
        return player;
    }

    /**
     * Changes and returns the same stack, so a caller holding the reference sees later changes
     * made by the game.
     */
    private static ItemStack damaged(ItemStack stack, int damage) {
        stack.m_41721_(damage);
        return stack;
    }

    /** Presses the skill key looking straight ahead, as the client sends it. */
    private static void pressSkill(ServerPlayer player) {
        // The two angles come from the player as soulCarrier set them, so the server acts on the
        // same facing the player has.
        ModNetwork.CHANNEL.sendToServer(new SkillActivatePacket(SkillActivatePacket.Action.PRESS, player.m_146908_(), player.m_146909_()));
    }

    /** A chest two blocks ahead of the player's eyes. */
    private static ChestBlockEntity chestAhead(ServerPlayer player) {
        // The chest sits at y 65 and 2 blocks along +z, the direction soulCarrier faces the
        // player.
        BlockPos pos = BlockPos.m_274561_(player.m_20185_(), 65, player.m_20189_() + 2);
        player.m_9236_().setBlockAndUpdate(pos, Blocks.byId("chest").m_49966_());
        // A ChestBlockEntity is built and set by hand after the block is placed, so the test holds
        // the very object the skill changes.
        ChestBlockEntity chest = new ChestBlockEntity(pos, Blocks.byId("chest").m_49966_());
        player.m_9236_().setBlockEntity(chest);
        return chest;
    }

    private static boolean toldOnActionBar(ServerPlayer player, String text) {
        return player.actionBarMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    @Test
    void carryingTheSoulLocksGearAtFullDurabilityUntilItIsDropped() {
        ItemStack pickaxe = damaged(new ItemStack(Items.f_42385_), 100);
        ServerPlayer player = soulCarrier(6000, pickaxe);
        // The pickaxe went in with 100 damage, and soulCarrier's ticks have already brought the
        // same stack object back to 0.
        assertEquals(0, pickaxe.m_41773_());
        assertTrue(pickaxe.m_41783_().m_128471_("UndyingSoul_Immortal"));

        // The soul moves from the off hand to the main hand before the toss, and once it is gone
        // the pickaxe has lost its marker key.
        player.m_21008_(InteractionHand.MAIN_HAND, player.m_21206_());
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        PlayerActions.toss(player);
        assertFalse(pickaxe.m_41783_().m_128441_("UndyingSoul_Immortal"));
    }

    @Test
    void gearPickedUpLaterIsRepairedTenPointsASecond() {
        ServerPlayer player = soulCarrier(6100);
        ItemStack sword = damaged(new ItemStack(Items.f_42383_), 35);
        player.m_150109_().m_6836_(10, sword);
        for (int i = 0; i < 20; i++) {
            Main.tick();
        }
        // 20 ticks make one second, so 35 damage falls by 10 to 25. The sword arrives after login,
        // so only this timed repair can act on it.
        assertEquals(25, sword.m_41773_());
    }

    private static void rawIronSmeltsIntoIngots() {
        // Adds a raw-iron-to-ingot smelting recipe (0.7 experience, 200 ticks) to the server's
        // recipe set, which the smelting skills read their results from.
        TestGame.server().m_129894_().addRecipe(RecipeType.f_44108_, new SmeltingRecipe(
                new ResourceLocation("minecraft", "iron_ingot_from_smelting_raw_iron"), Ingredient.of(Items.f_151050_),
                new ItemStack(Items.f_42416_), 0.7F, 200));
    }

    @Test
    void sneakingSkillKeySmeltsAChestThroughTheServersRecipesThenCoolsDown() {
        rawIronSmeltsIntoIngots();
        ServerPlayer player = soulCarrier(6200);
        ChestBlockEntity chest = chestAhead(player);
        chest.m_6836_(0, new ItemStack(Items.f_151050_, 40));
        chest.m_6836_(1, new ItemStack(Items.f_42402_, 3));
        // Sneaking selects the chest and furnace paths. The cauldron tests press without it.
        player.m_20260_(true);

        pressSkill(player);
        // All 40 raw iron become 40 ingots in slot 0 at once, with no cooking time passing.
        assertEquals(Items.f_42416_, chest.m_8020_(0).m_41720_());
        assertEquals(40, chest.m_8020_(0).m_41613_());
        assertEquals(3, chest.m_8020_(1).m_41613_()); // no recipe: left alone
        assertTrue(toldOnActionBar(player, "已烧炼40个物品"));

        // A second press straight after is turned away by the cooldown, so the raw iron newly
        // placed in slot 2 stays unsmelted.
        chest.m_6836_(2, new ItemStack(Items.f_151050_, 5));
        pressSkill(player);
        assertEquals(Items.f_151050_, chest.m_8020_(2).m_41720_());
        assertTrue(toldOnActionBar(player, "冷却中，剩余30秒"));
    }

    /** A furnace two blocks ahead, loaded with raw iron cooking for the given ticks. */
    private static FurnaceBlockEntity furnaceAhead(ServerPlayer player, int cookTime) {
        BlockPos pos = BlockPos.m_274561_(player.m_20185_(), 65, player.m_20189_() + 2);
        player.m_9236_().setBlockAndUpdate(pos, Blocks.byId("furnace").m_49966_());
        FurnaceBlockEntity furnace = new FurnaceBlockEntity(pos, Blocks.byId("furnace").m_49966_());
        CompoundTag tag = new CompoundTag();
        // CookTime is the progress so far and CookTimeTotal the full 200 of the added recipe.
        tag.m_128405_("CookTime", cookTime);
        tag.m_128405_("CookTimeTotal", 200);
        // The input is written as an item tag with Slot 0 inside an Items list, the layout a saved
        // furnace uses, so the furnace is loaded already holding 2 raw iron.
        CompoundTag input = new ItemStack(Items.f_151050_, 2).m_41739_(new CompoundTag());
        input.m_128405_("Slot", 0);
        ListTag items = new ListTag();
        items.add(input);
        tag.m_128365_("Items", items);
        furnace.m_142466_(tag);
        // Setting the entity after loading it puts this loaded furnace, not a fresh one, at the
        // position.
        player.m_9236_().setBlockEntity(furnace);
        return furnace;
    }

    @Test
    void sneakingSkillKeyAtACookingFurnaceFinishesItsItemOnTheNextTick() {
        rawIronSmeltsIntoIngots();
        ServerPlayer player = soulCarrier(6700);
        player.m_20260_(true);
        // An idle furnace with CookTime 0 is left as it was and gets no success message, so the
        // skill acts only on a furnace that is already cooking.
        FurnaceBlockEntity idle = furnaceAhead(player, 0);
        pressSkill(player);
        assertEquals(0, idle.m_187480_().m_128451_("CookTime"));
        assertFalse(toldOnActionBar(player, "回炉完成！"));

        // Replaces the idle furnace at the same position, 2 blocks ahead.
        FurnaceBlockEntity furnace = furnaceAhead(player, 100);
        pressSkill(player);
        assertTrue(toldOnActionBar(player, "回炉完成！"));
        // The item finishes on the tick after the press, not during it. Of the 2 raw iron, 1 is
        // cooked, leaving Count 1 in the first entry beside the result.
        Main.tick();
        ListTag items = furnace.m_187480_().m_128437_("Items", 10);
        assertEquals(2, items.size()); // raw iron left, and the result slot
        assertEquals(1, items.m_128728_(0).m_128451_("Count"));
    }

    private static Enchantment enchantment(String id, boolean curse) {
        ResourceLocation key = new ResourceLocation("minecraft", id);
        // Registers under minecraft:id only once, so tests calling this again reuse the same
        // enchantment. The curse flag is passed through, and the enchantment applies only to
        // SwordItem.
        if (!BuiltInRegistries.ENCHANTMENT.containsKey(key)) {
            BuiltInRegistries.ENCHANTMENT.register(key,
                    new Enchantment(Enchantment.Rarity.COMMON, 5, false, curse, item -> item instanceof SwordItem));
        }
        return BuiltInRegistries.ENCHANTMENT.m_7745_(key);
    }

    @Test
    void skillKeyAtACauldronEnchantsTheHeldToolForThirtyLevels() {
        // Sharpness is registered first so the cauldron has an enchantment the sword can take.
        enchantment("sharpness", false);
        ServerPlayer player = soulCarrier(6300);
        ItemStack sword = new ItemStack(Items.f_42383_);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        Level level = player.m_9236_();
        // The cauldron sits at y 65, two blocks ahead along +z, where the skill looks.
        level.setBlockAndUpdate(BlockPos.m_274561_(6300, 65, 6002), Blocks.f_50256_.m_49966_());

        // 29 levels is one short of the 30 the skill needs, so the sword stays plain. Adding 6
        // reaches 35, and spending 30 leaves 5.
        player.m_6749_(29);
        pressSkill(player);
        assertTrue(toldOnActionBar(player, "等级不足！需要30级"));
        assertFalse(sword.m_41793_());

        player.m_6749_(6);
        pressSkill(player);
        assertEquals(5, player.f_36078_);
        // A single use adds exactly one enchantment.
        assertEquals(1, sword.m_41785_().size());
    }

    @Test
    void skillKeyAtALavaCauldronClearsTheHeldToolsCurses() {
        ServerPlayer player = soulCarrier(6400);
        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.m_41663_(enchantment("sharpness", false), 2);
        sword.m_41663_(enchantment("vanishing_curse", true), 1);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        player.m_9236_().setBlockAndUpdate(BlockPos.m_274561_(6400, 65, 6002), Blocks.f_152477_.m_49966_());

        // Without sneaking, the lava cauldron strips only the enchantment built with the curse
        // flag, leaving sharpness as the sole entry.
        pressSkill(player);
        assertEquals(1, sword.m_41785_().size());
        assertEquals("minecraft:sharpness", sword.m_41785_().m_128728_(0).m_128461_("id"));
        assertTrue(toldOnActionBar(player, "移除 1 个诅咒附魔"));
    }

    private static boolean repairedInTheBag(ServerPlayer player, Item item) {
        // Searches the main inventory list f_35974_ for the item at 0 damage, so a repaired copy
        // is found in any slot, not only in the hand.
        return player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(item) && s.m_41773_() == 0);
    }

    /** Breaking on the attack path too, where the game empties the hand after the event. */
    @Test
    void gearThatBreaksOnAStoneOrAHitComesBackRepairedIntoTheBag() {
        ServerPlayer player = soulCarrier(6500);
        // 249 damage is set so that this single break finishes the tool off.
        player.m_21008_(InteractionHand.MAIN_HAND, damaged(new ItemStack(Items.f_42385_), 249));
        BlockPos stone = BlockPos.m_274561_(6500, 64, 6002);
        player.m_9236_().setBlockAndUpdate(stone, Blocks.f_50069_.m_49966_());
        PlayerActions.breakBlock(player, stone);
        assertTrue(repairedInTheBag(player, Items.f_42385_));

        player.m_21008_(InteractionHand.MAIN_HAND, damaged(new ItemStack(Items.f_42383_), 249));
        Mob zombie = EntityType.ZOMBIE.m_20615_(player.m_9236_());
        // The zombie stands one block along x from the player, close enough for the attack.
        zombie.m_6034_(6501, 64, 6000);
        player.m_9236_().m_7967_(zombie);
        PlayerActions.attack(player, zombie);
        assertTrue(repairedInTheBag(player, Items.f_42383_));
    }

    @Test
    void anEnchantedItemOnTheAnvilTakesTheSoulsPathAndTheAnvilShowsNothing() {
        ServerPlayer player = soulCarrier(6600);
        ItemStack enchanted = new ItemStack(Items.f_42383_);
        enchanted.m_41663_(enchantment("sharpness", false), 3);
        // A damaged sword and an enchanted one are combined while the soul is carried, and the
        // anvil is expected to show no result.
        assertTrue(PlayerActions.combineInAnvil(player, damaged(new ItemStack(Items.f_42383_), 40), enchanted).m_41619_());
    }
}
