/*
 * Drives legend resonance end to end on a server player. Scene helpers set the biome, blocks, clue
 * and held book. A sneak-use of the book then opens a resonance array and may start a legend task,
 * and each test performs that legend's action through PlayerActions and StoryKit ticks. Results
 * are read back from PlayerStoryData, from chat StoryKit heard, and from arrays and spirits found
 * near the player. Each test works at its own x, at least 100 blocks from any other test's. The
 * two tests that change weather or day time restore it in a finally block.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.bridetro.entity.LegendSpiritEntity;
import com.bridetro.entity.ResonanceArrayEntity;
import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;
import com.bridetro.story.PlayerStoryData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

/** Job 7: a sneak-use of the book where a legend's place matches starts that legend's resonance. */
class LegendResonanceTest {
    /** A mountain biome, which the mod names none of. */
    private static final ResourceKey<Biome> SNOWY_SLOPES = Biomes.register("snowy_slopes", BiomeTags.f_207606_);

    /** The foot of a mountain (legend_16's place): mountain biome, stone overhead, ground underfoot. */
    private static ServerPlayer atMountainFoot(int x, boolean clueLit) {
        // The player stands on the block centre at (x + 0.5, 64, 0.5), so the biome at (x, 64, 0),
        // the block at y 70 above and the block at y 63 below all lie in the player's own column.
        ServerPlayer player = StoryKit.playerAt(x + 0.5, 64, 0.5);
        Level level = player.m_9236_();
        level.setBiome(new BlockPos(x, 64, 0), SNOWY_SLOPES);
        level.setBlockAndUpdate(new BlockPos(x, 70, 0), Blocks.f_50069_.m_49966_());
        level.setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.f_50069_.m_49966_());
        // With clueLit false the place still matches legend_16, so a caller can check the array
        // opening without a task, or light another legend's clue for the same place.
        if (clueLit) {
            StoryKit.data(player).unlockLegendClue("legend_16");
        }
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        return player;
    }

    private static void sneakUseBook(ServerPlayer player) {
        // Sneaking is on for this one use only and off again right after, so later moves and uses
        // in a test are not sneak actions.
        player.m_20260_(true);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        player.m_20260_(false);
    }

    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type) {
        // Callers read a size of 1 as exactly one array or spirit around the player; an entity
        // outside this search area would not be counted.
        return player.m_9236_().m_45976_(type, player.m_20191_().m_82400_(8));
    }

    @Test
    void breakingStoneCompletesLegend16AndTheArraySummonsItsSpirit() {
        ServerPlayer player = atMountainFoot(97000, true);
        PlayerStoryData data = StoryKit.data(player);
        // The use must open one array, make legend_16 the active task and tell the player the
        // task's condition in chat.
        sneakUseBook(player);
        assertEquals(1, near(player, ResonanceArrayEntity.class).size());
        assertEquals("legend_16", data.getActiveResonanceLegend());
        assertTrue(StoryKit.heard(player, "共鸣条件：§e挖掘1000块石头"));

        // The broken position is one block east of the player, off the column whose blocks
        // atMountainFoot set.
        BlockPos stone = new BlockPos(97001, 64, 0);
        for (int i = 0; i < 1000; i++) {
            // The block is put back before every break, so all 1000 breaks hit the same position;
            // progress is reported from the first break on, as 1 of 1000.
            player.m_9236_().setBlockAndUpdate(stone, Blocks.f_50069_.m_49966_());
            PlayerActions.breakBlock(player, stone);
            if (i == 0) {
                assertTrue(StoryKit.heard(player, "进度：§e1§7/§e1000"));
            }
        }
        // Reaching the count both marks the legend complete and ends the active task.
        assertTrue(data.isLegendCompleted("legend_16"));
        assertFalse(data.hasActiveResonance());

        // The spirit's arrival and the array's removal come after a delay, and 141 ticks must
        // cover both.
        StoryKit.tick(141);
        List<LegendSpiritEntity> spirits = near(player, LegendSpiritEntity.class);
        assertEquals(1, spirits.size());
        assertEquals("legend_16", spirits.get(0).getStoryId());
        assertTrue(near(player, ResonanceArrayEntity.class).isEmpty());
    }

    @Test
    void withoutTheClueTheArrayOpensButNoLegendStarts() {
        // Only the clue differs from the test above, so the array opening alone shows that the
        // place check and the clue check are separate.
        ServerPlayer player = atMountainFoot(97100, false);
        sneakUseBook(player);
        assertEquals(1, near(player, ResonanceArrayEntity.class).size());
        assertFalse(StoryKit.data(player).hasActiveResonance());
        assertTrue(StoryKit.heard(player, "此地有传说信物，但书册未点亮"));
    }

    @Test
    void enteringTheNetherCompletesLegend14AndSummonsItsSpiritThere() {
        ServerPlayer player = StoryKit.playerAt(97200.5, 64, 0.5);
        // These two blocks, two blocks south of the player at y 64 and 65, are the only ones this
        // test sets in the overworld; with legend_14's clue lit, the book starts legend_14 here.
        player.m_9236_().setBlockAndUpdate(new BlockPos(97200, 64, 2), Blocks.f_50080_.m_49966_());
        player.m_9236_().setBlockAndUpdate(new BlockPos(97200, 65, 2), Blocks.f_50142_.m_49966_());
        StoryKit.data(player).unlockLegendClue("legend_14");
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        sneakUseBook(player);
        assertEquals("legend_14", StoryKit.data(player).getActiveResonanceLegend());

        Level nether = player.getServer().getLevel(Level.f_46429_);
        // A block is set in the nether at y 63 under the player's overworld x and z before the
        // change.
        nether.setBlockAndUpdate(new BlockPos(97200, 63, 0), Blocks.f_50080_.m_49966_());
        PlayerActions.changeDimension(player, Level.f_46429_);
        // Completion and the spirit are checked straight after changeDimension with no ticks
        // between, so both must happen while the change itself is handled; near then searches the
        // level the player is in after the change.
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_14"));
        List<LegendSpiritEntity> spirits = near(player, LegendSpiritEntity.class);
        assertEquals(1, spirits.size());
        assertEquals("legend_14", spirits.get(0).getStoryId());
    }

    @Test
    void goingMoreThan32BlocksAwayLetsTheArrayCollapse() {
        ServerPlayer player = atMountainFoot(97300, true);
        sneakUseBook(player);
        // The array is kept in a variable because the player walks away next and near would no
        // longer find it.
        ResonanceArrayEntity array = near(player, ResonanceArrayEntity.class).get(0);
        // 97340.5 puts the player 40 blocks east of the array's spot, past the 32 in the test's
        // name; 20 ticks are enough for the leaving to be noticed.
        player.m_6034_(97340.5, 64, 0.5);
        StoryKit.tick(20);
        assertTrue(StoryKit.heard(player, "你离开了法阵范围，法阵将在 5 分钟后消散"));
        // Leaving only starts the countdown; the task stays active until the array goes.
        assertTrue(StoryKit.data(player).hasActiveResonance());

        // Five minutes is 6000 ticks. After 20 + 5940 = 5960 ticks the array must still stand, and
        // the loop then allows up to 60 more, to tick 6020, so the collapse must fall inside that
        // window.
        StoryKit.tick(5940);
        assertFalse(array.m_213877_());
        for (int i = 0; i < 60 && !array.m_213877_(); i++) {
            StoryKit.tick(1);
        }
        assertTrue(array.m_213877_());
        // The array's removal also ends the task and tells the player.
        assertFalse(StoryKit.data(player).hasActiveResonance());
        assertTrue(StoryKit.heard(player, "共鸣法阵已消散"));

        // back at the mountain foot right after the collapse, a new task starts: the player has not left this one
        player.m_6034_(97300.5, 64, 0.5);
        sneakUseBook(player);
        StoryKit.tick(20);
        assertEquals("legend_16", StoryKit.data(player).getActiveResonanceLegend());
        assertFalse(StoryKit.heard(player, "你已回到法阵范围"));
    }

    @Test
    void theArraysChunkUnloadingKeepsTheTask() {
        ServerPlayer player = atMountainFoot(90000, true);
        sneakUseBook(player);
        ResonanceArrayEntity array = near(player, ResonanceArrayEntity.class).get(0);
        player.m_6034_(90200.5, 64, 0.5);
        array.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK); // the player walked away: the array's chunk unloads
        // A removal for an unload must not end the task, unlike the collapse in the test above.
        assertEquals("legend_16", StoryKit.data(player).getActiveResonanceLegend());
    }

    @Test
    void anIdleArrayExpiringLeavesTheTaskOfAnotherArray() {
        ServerPlayer player = atMountainFoot(99000, true);
        sneakUseBook(player);
        // 40 blocks east lies outside the scene atMountainFoot built at x 99000, and the book
        // opens an idle array there.
        player.m_6034_(99040.5, 64, 0.5);
        sneakUseBook(player); // no legend here: an idle array
        assertTrue(StoryKit.heard(player, "此地有传说信物，但书册未点亮"));
        // near is expected to return the idle array here, since the first array stands 40 blocks
        // away.
        ResonanceArrayEntity idle = near(player, ResonanceArrayEntity.class).get(0);
        // Back at the first array the player is 40 blocks from the idle one, past 32, so 6020
        // ticks cover the idle array's five-minute collapse as in the test above; the task it must
        // leave alone belongs to the first array.
        player.m_6034_(99000.5, 64, 0.5);
        StoryKit.tick(6020);
        assertTrue(idle.m_213877_());
        assertEquals("legend_16", StoryKit.data(player).getActiveResonanceLegend());
    }

    /** A task under way, as the book starts it where the legend's place matches. */
    private static ServerPlayer onTask(int x, String legendId) {
        ServerPlayer player = StoryKit.playerAt(x + 0.5, 64, 0.5);
        // startResonance takes the legend, the current game time and the player's block position
        // directly, with no book use, place check or array, so the counter tests need no scene.
        StoryKit.data(player).startResonance(legendId, player.m_9236_().m_46467_(), player.m_20183_());
        return player;
    }

    @Test
    void legend3CountsPhantomsKilledByThePlayersArrows() {
        ServerPlayer player = onTask(99400, "legend_3");
        StoryKit.hold(player, Items.BOW);
        // Nine of one item are added to the inventory, one for each of the nine shots.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42412_, 9));
        for (int i = 0; i < 9; i++) {
            Mob phantom = EntityType.f_20509_.m_20615_(player.m_9236_());
            phantom.m_6034_(99400.5, 80, 10.5);
            // Each target is left at 1 health, so one hit kills it and shoot must report the hit;
            // nine kills from the player's shots complete the legend.
            phantom.m_21153_(1.0F);
            player.m_9236_().m_7967_(phantom);
            assertTrue(PlayerActions.shoot(player, phantom));
        }
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_3"));
    }

    @Test
    void aTorchPlacedAfterTheGlassPaneCompletesLegend31() {
        ServerPlayer player = onTask(99500, "legend_31");
        BlockPos ground = new BlockPos(99502, 63, 0);
        // Three floor spots: ground, one block east of it and one block south of it; each block
        // placed on them ends up at y 64 above its spot.
        BlockPos[] spots = {ground, ground.m_7918_(1, 0, 0), ground.m_7918_(0, 0, 1)};
        for (BlockPos spot : spots) {
            player.m_9236_().setBlockAndUpdate(spot, Blocks.f_50069_.m_49966_());
        }
        StoryKit.hold(player, Blocks.f_50081_.m_5456_());
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        assertFalse(StoryKit.data(player).isLegendCompleted("legend_31"), "a torch before any pane");
        StoryKit.hold(player, Blocks.f_50185_.m_5456_());
        // The pane lands right beside the first torch and diagonal to the south spot, where the
        // last torch goes.
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, spots[1], Direction.UP);
        assertTrue(StoryKit.heard(player, "请在玻璃板旁放火把"));
        StoryKit.hold(player, Blocks.f_50081_.m_5456_());
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, spots[2], Direction.UP);
        // The legend completes only after a torch placed later than the pane.
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_31"));
    }

    @Test
    void legend27NeedsNineDifferentItemsTossed() {
        ServerPlayer player = onTask(99200, "legend_27");
        player.m_9236_().setBlockAndUpdate(player.m_20183_(), Blocks.f_49990_.m_49966_()); // standing in the river
        Item[] items = {Items.f_42412_, Items.f_42497_, Items.f_42539_, Items.f_42494_, Items.f_42535_,
                Items.f_42498_, Items.f_42402_, Items.f_42416_, Items.f_42413_};
        for (int i = 0; i < items.length; i++) {
            StoryKit.hold(player, items[i]);
            PlayerActions.toss(player);
            // The expected flag is i == 8, so the legend must stay open through the first eight
            // tosses and complete on the ninth item; the first toss is reported as 1 of 9.
            assertEquals(i == 8, StoryKit.data(player).isLegendCompleted("legend_27"), "after " + (i + 1));
        }
        assertTrue(StoryKit.heard(player, "伊西斯：§e1§7/§e9"));
    }

    @Test
    void usingUpTheCarriedArrowsCompletesLegend35() {
        // The mountain foot again, with legend_16's clue dark and legend_35's lit, so the same
        // place starts legend_35 instead.
        ServerPlayer player = atMountainFoot(99300, false);
        StoryKit.data(player).unlockLegendClue("legend_35");
        // A full stack of 64 goes into inventory slot 9 before the book is used.
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42412_, 64));
        sneakUseBook(player);
        assertEquals("legend_35", StoryKit.data(player).getActiveResonanceLegend());
        // Two ticks with the stack still there leave the legend open. Clearing the slot directly,
        // with no shot, then completes it within two ticks, so the condition is read from the
        // inventory on ticks.
        StoryKit.tick(2);
        assertFalse(StoryKit.data(player).isLegendCompleted("legend_35"));
        player.m_150109_().m_6836_(9, ItemStack.f_41583_); // the last arrow shot
        StoryKit.tick(2);
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_35"));
    }

    @Test
    void aBareHandedClickAtAFortressWallCompletesLegend5WithoutAnyArtifact() {
        ServerPlayer player = StoryKit.playerAt(99100.5, 64, 0.5);
        BlockPos wall = new BlockPos(99100, 64, 2);
        // The wall block is two blocks south of the player at foot height; with legend_5's clue
        // lit, this is the place the book matches.
        player.m_9236_().setBlockAndUpdate(wall, Blocks.f_50197_.m_49966_());
        StoryKit.data(player).unlockLegendClue("legend_5");
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        sneakUseBook(player);
        assertEquals("legend_5", StoryKit.data(player).getActiveResonanceLegend());

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, wall, Direction.NORTH);
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_5"));
    }

    @Test
    void aLegendWhoseEchoIsCarriedDoesNotStartAgain() {
        ServerPlayer player = atMountainFoot(97400, true);
        // One relic is added to the inventory before the book is used; while it is carried, the
        // book declines to start legend_16 and says so in chat.
        player.m_150109_().m_36054_(new ItemStack(ModRelics.getRelic("yugong_rubble").get()));
        sneakUseBook(player);
        assertFalse(StoryKit.data(player).hasActiveResonance());
        assertTrue(StoryKit.heard(player, "[传说] §7已在你的行囊中"));
    }

    @Test
    void onlyOneArrayOpensAroundThePlayer() {
        ServerPlayer player = atMountainFoot(97500, true);
        sneakUseBook(player);
        // A second sneak-use at the same spot must be turned away with a message rather than open
        // another array.
        sneakUseBook(player);
        assertEquals(1, near(player, ResonanceArrayEntity.class).size());
        assertTrue(StoryKit.heard(player, "附近已有共鸣法阵"));
    }

    @Test
    void placingACobwebInTheJungleCompletesLegend39() {
        ServerPlayer player = withClue(97600, "legend_39");
        Level level = player.m_9236_();
        level.setBiome(new BlockPos(97600, 64, 0), Biomes.f_48222_);
        sneakUseBook(player);
        assertEquals("legend_39", StoryKit.data(player).getActiveResonanceLegend());

        BlockPos ground = new BlockPos(97602, 63, 0);
        level.setBlockAndUpdate(ground, Blocks.f_50069_.m_49966_());
        StoryKit.hold(player, Blocks.f_50033_.m_5456_());
        PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        // The placed block must stand above the ground spot, showing the placement went through
        // before completion is checked.
        assertTrue(level.m_8055_(ground.m_7494_()).m_60713_(Blocks.f_50033_));
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_39"));
    }

    @Test
    void tenPitchesOfANoteBlockOnAMountainTopCompleteLegend11() {
        // This test starts at y 128 rather than 64, as the mountain top of its name.
        ServerPlayer player = StoryKit.playerAt(97700.5, 128, 0.5);
        Level level = player.m_9236_();
        level.setBiome(new BlockPos(97700, 128, 0), SNOWY_SLOPES);
        level.setBlockAndUpdate(new BlockPos(97702, 128, 0), Blocks.f_49990_.m_49966_());
        StoryKit.data(player).unlockLegendClue("legend_11");
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        sneakUseBook(player);
        assertEquals("legend_11", StoryKit.data(player).getActiveResonanceLegend());

        BlockPos note = new BlockPos(97700, 128, 2);
        level.setBlockAndUpdate(note, Blocks.f_50065_.m_49966_());
        // Ten right-clicks on the same block, made with the book still in the main hand.
        for (int i = 0; i < 10; i++) {
            PlayerActions.useItemOn(player, InteractionHand.MAIN_HAND, note, Direction.UP);
        }
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_11"));
    }

    /** A fresh player at (x, 64, 0) with the legend's clue lit and the book in hand. */
    private static ServerPlayer withClue(int x, String legend) {
        ServerPlayer player = StoryKit.playerAt(x + 0.5, 64, 0.5);
        StoryKit.data(player).unlockLegendClue(legend);
        StoryKit.hold(player, ModItems.NAMELESS_BOOK.get());
        return player;
    }

    /** Eats or drinks the stack in hand through its use duration. */
    private static void consume(ServerPlayer player, ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        // An item whose use takes longer than 32 ticks would still be in use when the helper
        // returns.
        StoryKit.tick(32);
    }

    @Test
    void standingStillInTheRainByALakeCompletesLegend8() {
        ServerPlayer player = withClue(99600, "legend_8");
        // A 4 by 3 patch from x + 1 to x + 4 and z -1 to 1, at the player's own height, forms the
        // lake of the test's name.
        for (int dx = 1; dx <= 4; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                player.m_9236_().setBlockAndUpdate(new BlockPos(99600 + dx, 64, dz), Blocks.f_49990_.m_49966_());
            }
        }
        player.m_9236_().setWeather(true, false); // /weather rain
        try {
            sneakUseBook(player);
            assertEquals("legend_8", StoryKit.data(player).getActiveResonanceLegend());
            // The player stays still for 200 ticks with the task active, and that must be enough
            // to complete it.
            StoryKit.tick(200);
            assertTrue(StoryKit.data(player).isLegendCompleted("legend_8"));
        } finally {
            // The weather is reset in finally so a failed assertion does not leave rain for later
            // tests.
            player.m_9236_().setWeather(false, false);
        }
    }

    @Test
    void eatingTenFoodsInAJungleCompletesLegend9() {
        ServerPlayer player = withClue(99700, "legend_9");
        player.m_9236_().setBiome(new BlockPos(99700, 64, 0), Biomes.f_48222_);
        sneakUseBook(player);
        assertEquals("legend_9", StoryKit.data(player).getActiveResonanceLegend());
        // Ten different foods, each eaten through in full by consume.
        for (Item food : List.of(Items.f_42486_, Items.f_42580_, Items.f_42582_, Items.f_42659_, Items.f_42530_,
                Items.f_42531_, Items.f_42581_, Items.f_42579_, Items.f_42485_, Items.f_42658_)) {
            consume(player, new ItemStack(food));
        }
        assertTrue(StoryKit.data(player).isLegendCompleted("legend_9"));
    }

    @Test
    void drinkingTenPotionsOnAFullMoonMountainCompletesLegend15() {
        ServerPlayer player = withClue(99800, "legend_15");
        player.m_9236_().setBiome(new BlockPos(99800, 64, 0), SNOWY_SLOPES);
        // The current day time is saved so finally can put it back.
        long time = player.m_9236_().m_46468_();
        // 18000 falls on day 0, and moon phase 0 of the eight-day cycle is the full moon.
        player.m_9236_().setDayTime(18000); // midnight of a full moon
        try {
            sneakUseBook(player);
            assertEquals("legend_15", StoryKit.data(player).getActiveResonanceLegend());
            for (String potion : List.of("swiftness", "strength", "healing", "regeneration", "fire_resistance",
                    "night_vision", "water_breathing", "invisibility", "leaping", "slow_falling")) {
                ItemStack stack = new ItemStack(Items.f_42589_);
                // Each bottle gets its type through the Potion tag, ten different types in all.
                stack.m_41784_().m_128359_("Potion", "minecraft:" + potion);
                consume(player, stack);
            }
            assertTrue(player.m_21205_().m_150930_(Items.f_42590_), "the last potion leaves its bottle");
            assertTrue(StoryKit.data(player).isLegendCompleted("legend_15"));
        } finally {
            player.m_9236_().setDayTime(time);
        }
    }
}
