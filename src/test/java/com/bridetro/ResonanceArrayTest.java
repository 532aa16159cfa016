/*
 * Opens a resonance array with the nameless book on a laid floor and fills its six outer slots and
 * its centre by right-clicking each ring from above. It then ticks the game through synthesis and
 * checks what the array gives back. A matching centre and echoes yield a legend artifact that the
 * player's story data records as crafted. A wrong centre, or a netherite block before that
 * artifact exists, drops all seven items, and the wrong-centre case also leaves the array idle.
 * The last test recalls an array with an empty-hand sneak-use.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.bridetro.entity.ResonanceArrayEntity;
import com.bridetro.init.ModItems;
import com.bridetro.init.ModRelics;
import com.bridetro.item.LegendArtifactItem;
import com.bridetro.story.PlayerStoryDataProvider;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Job 10: the resonance array turns a centre item and six legend echoes into a legend artifact. */
class ResonanceArrayTest {
    /** The Dark Core's six legend echoes (centre: mortal_sculk_core). */
    private static final List<Supplier<Item>> DARK_CORE_ECHOES = List.of(ModRelics.YUGONG_PICKAXE::get,
            ModRelics.KUAFU_SOIL::get, ModRelics.INK_STONE::get, ModRelics.LIBAI_WHISKER::get,
            ModRelics.PLOWSHARE_HANDLE::get, ModRelics.TAIGONG_ROD::get);

    /** On a stone floor, sneak-uses the nameless book, as a player opens the array, and returns it. */
    private static ResonanceArrayEntity openArray(ServerPlayer player, int x, int z) {
        // The floor reaches 7.5 blocks from the centre, past the outer rings, which reach 5.5 +
        // 0.6 = 6.1.
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                player.m_9236_().setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.f_50069_.m_49966_());
            }
        }
        player.m_6034_(x + 0.5, 64, z + 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NAMELESS_BOOK.get()));
        player.m_20260_(true);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        player.m_20260_(false);
        // Only arrays close around the player are counted, and exactly one must have opened.
        List<ResonanceArrayEntity> arrays = player.m_9236_().m_45976_(ResonanceArrayEntity.class, player.m_20191_().m_82400_(2));
        assertEquals(1, arrays.size());
        return arrays.get(0);
    }

    /**
     * Right-clicks a slot's ring with one item in hand, standing over the ring and looking straight down at it.
     * Slots 0-5 sit on a hexagon of radius 5.5 (rings of radius 0.6); slot 6 is the centre (ring of radius 1).
     */
    private static void place(ServerPlayer player, ResonanceArrayEntity array, int slot, Item item) {
        // Slot n sits at n times 60 degrees. For slot 1 the angle is π/3, so x = centre + 5.5 ×
        // 0.5 + 0.6 = centre + 3.35 and z = centre + 5.5 × 0.866 ≈ centre + 4.76; for slot 6 r is
        // 0, so x = centre + 1.0 and z = centre.
        double angle = slot * Math.PI / 3;
        double r = slot == 6 ? 0 : 5.5;
        // Adding the ring's radius to x places the player over the ring's edge, where a
        // straight-down look meets the ring rather than the slot's centre.
        double ring = slot == 6 ? 1.0 : 0.6;
        player.m_6034_(array.m_20185_() + Math.cos(angle) * r + ring, array.m_20186_() + 2.0, array.m_20189_() + Math.sin(angle) * r);
        player.m_146926_(90);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        PlayerActions.interact(player, array, InteractionHand.MAIN_HAND);
        assertTrue(player.m_21205_().m_41619_(), "the item went into slot " + slot);
    }

    private static void fill(ServerPlayer player, ResonanceArrayEntity array, Item centre, List<Supplier<Item>> echoes) {
        for (int i = 0; i < 6; i++) {
            // Echoes go into slots 0 to 5 in list order, and the centre goes in last.
            place(player, array, i, echoes.get(i).get());
        }
        place(player, array, 6, centre);
    }

    /** Runs the 100-tick synthesis and the 40-tick success show. */
    private static void runSynthesis() {
        // 145 ticks = 100 for synthesis + 40 for the show + 5 to spare.
        for (int i = 0; i < 145; i++) {
            Main.tick();
        }
    }

    private static List<ItemEntity> itemsAround(ResonanceArrayEntity array) {
        return array.m_9236_().m_45976_(ItemEntity.class, array.m_20191_().m_82400_(2));
    }

    private static ItemStack pickUpArtifact(ServerPlayer player, ResonanceArrayEntity array) {
        ItemEntity reward = itemsAround(array).stream()
                .filter(e -> e.m_32055_().m_41720_() instanceof LegendArtifactItem).findFirst().orElse(null);
        assertNotNull(reward, "the array gives an artifact");
        assertTrue(PlayerActions.pickUp(player, reward));
        // After pickUp the artifact is looked up in the player's inventory rather than on the
        // ground, and the first one found is returned.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof LegendArtifactItem).findFirst().orElseThrow();
    }

    @Test
    void centreAndSixLegendEchoesMakeTheArtifact() {
        ServerPlayer player = TestGame.login();
        ResonanceArrayEntity array = openArray(player, 0, 1200);
        fill(player, array, ModRelics.MORTAL_SCULK_CORE.get(), DARK_CORE_ECHOES);
        runSynthesis();

        ItemStack artifact = pickUpArtifact(player, array);
        // The artifact records which one it is under the ArtifactId tag.
        assertEquals("artifact_dark_core", artifact.m_41783_().m_128461_("ArtifactId"));
        for (int i = 0; i < 7; i++) {
            // A success uses up all seven slots, the echoes included.
            assertTrue(array.getItemHandler().getStackInSlot(i).m_41619_(), "slot " + i + " is used up");
        }
        assertTrue(player.getCapability(PlayerStoryDataProvider.PLAYER_STORY_DATA).resolve().orElseThrow()
                .hasCraftedArtifact("artifact_dark_core"));
    }

    @Test
    void wrongCentreDropsEverythingBack() {
        ServerPlayer player = TestGame.login();
        ResonanceArrayEntity array = openArray(player, 100, 1200);
        fill(player, array, ModRelics.MORTAL_DRAGON_SCALE.get(), DARK_CORE_ECHOES);
        runSynthesis();

        List<ItemEntity> dropped = itemsAround(array);
        // Seven drops: the six echoes and the centre, none of them turned into an artifact.
        assertEquals(7, dropped.size());
        assertTrue(dropped.stream().noneMatch(e -> e.m_32055_().m_41720_() instanceof LegendArtifactItem));
        assertTrue(dropped.stream().anyMatch(e -> e.m_32055_().m_150930_(ModRelics.MORTAL_DRAGON_SCALE.get())));
        // After a failure the array returns to idle, ready for another fill.
        assertEquals(ResonanceArrayEntity.STATE_IDLE, array.getSynthesisState());
    }

    @Test
    void netheriteBlockReforgesOnlyAnArtifactAlreadyMade() {
        ServerPlayer player = TestGame.login();
        ResonanceArrayEntity array = openArray(player, 200, 1200);
        Item netherite = Blocks.f_50721_.m_5456_();

        // Not made yet: the netherite block refuses and everything comes back.
        fill(player, array, netherite, DARK_CORE_ECHOES);
        runSynthesis();
        List<ItemEntity> dropped = itemsAround(array);
        assertEquals(7, dropped.size());
        // The refused items are removed from the world so that later searches near the array do
        // not count them.
        dropped.forEach(e -> e.m_146870_());

        // Made once the ordinary way, then re-forged with the netherite block in the centre.
        fill(player, array, ModRelics.MORTAL_SCULK_CORE.get(), DARK_CORE_ECHOES);
        runSynthesis();
        // The first artifact is picked up so that the search for the reforged one cannot find it
        // instead.
        pickUpArtifact(player, array);
        fill(player, array, netherite, DARK_CORE_ECHOES);
        runSynthesis();
        ItemEntity reforged = itemsAround(array).stream()
                .filter(e -> e.m_32055_().m_41720_() instanceof LegendArtifactItem).findFirst().orElseThrow();
        assertEquals("artifact_dark_core", reforged.m_32055_().m_41783_().m_128461_("ArtifactId"));
        assertTrue(array.getItemHandler().getStackInSlot(6).m_41619_(), "the netherite block is used up");
    }

    @Test
    void sneakingWithAnEmptyHandRecallsTheArraysAroundAndDropsTheirItems() {
        ServerPlayer player = TestGame.login();
        ResonanceArrayEntity array = openArray(player, 300, 1200);
        place(player, array, 6, ModRelics.MORTAL_SCULK_CORE.get());
        // Two blocks south of the array's centre, with the main hand empty because place used up
        // the item.
        player.m_6034_(array.m_20185_(), array.m_20186_(), array.m_20189_() + 2);
        player.m_20260_(true);
        // The client-side player sneaks as well, for the length of this one use.
        ClientKit.client().m_20260_(true);
        PlayerActions.useItem(player, InteractionHand.MAIN_HAND);
        ClientKit.client().m_20260_(false);
        player.m_20260_(false);

        // The array is removed, and its centre item comes back as a drop near where it stood.
        assertTrue(array.m_213877_());
        assertTrue(itemsAround(array).stream().anyMatch(e -> e.m_32055_().m_150930_(ModRelics.MORTAL_SCULK_CORE.get())));
    }
}
