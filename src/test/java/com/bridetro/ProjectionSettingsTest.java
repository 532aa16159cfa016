/*
 * Drives the client screens reached from the Life String gear screen (gear selection, the arsenal
 * and the angle dial) with simulated clicks, keys and typing through ClientKit. Each test checks
 * where a choice was stored: the held stack's tag, the server player's persistent data, per-weapon
 * arsenal entries, or the presets file in the game directory. The BeforeAll hook builds a client
 * in a temp directory seeded with one preset before any test runs. Every test starts from
 * openGearScreen, at its own x.
 */
package com.bridetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.bridetro.client.screen.AngleDialScreen;
import com.bridetro.client.screen.ArsenalScreen;
import com.bridetro.client.screen.LifeStringGearScreen;
import com.bridetro.init.ModItems;
import com.bridetro.story.LifeStringPool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.PlayerActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/** Job 19: the life string's gear screen, the arsenal and the angle dial, kept by the server and in presets. */
class ProjectionSettingsTest {
    private static Path gameDir;

    /** The client runs in a temp game directory holding one saved preset (rotX 45). */
    @BeforeAll
    static void clientInATempGameDirectory() throws IOException {
        // Starting the server first lets the existing client's fields be copied below.
        TestGame.server();
        gameDir = Files.createTempDirectory("bridetro-game");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bridetro_proj_presets.json"),
                "[{\"name\":\"Saved\",\"rotX\":45.0,\"rotY\":0.0,\"rotZ\":0.0,"
                        + "\"offsetLR\":0.0,\"offsetFB\":0.0,\"offsetUD\":0.0}]");
        Minecraft old = Minecraft.m_91087_();
        // The new client is rooted in the temp directory. It takes two fields from the previous
        // instance so it keeps that client's state.
        Minecraft mc = new Minecraft(gameDir.toFile());
        mc.f_91073_ = old.f_91073_;
        mc.f_91074_ = old.f_91074_;
    }

    /** Sneaking with the life string in the main hand, the player presses the skill key. */
    private static ItemStack openGearScreen(ServerPlayer player) {
        ItemStack lifeString = ClientKit.hold(player, new ItemStack(ModItems.ARTIFACT_LIFE_STRING.get()));
        // Shift is set on both the client player and the server player so both sides see the same
        // state.
        ClientKit.client().m_20260_(true);
        player.m_20260_(true);
        // A right-click press and a release, each followed by a tick, so the client handles them
        // on separate ticks.
        ClientKit.mc().m_91268_().pressMouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        ClientKit.tick(1);
        ClientKit.mc().m_91268_().releaseMouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        ClientKit.tick(1);
        assertInstanceOf(LifeStringGearScreen.class, ClientKit.screen());
        // A frame lays out the screen's widgets so they can be found and pressed by label.
        ClientKit.frame(0, 0);
        return lifeString;
    }

    /** Clicks the angle dial's X slider a quarter along its track: -90 degrees. */
    private static void setRotXToMinus90() {
        ClientKit.frame(0, 0);
        AbstractWidget slider = ClientKit.widget("X §e");
        // Clicks 4 px plus a quarter of the track width (width minus 8) from the slider's left
        // edge, 5 px down. On a -180 to 180 track, -180 plus a quarter of 360 gives -90.
        ClientKit.click(slider.m_252754_() + 4 + 0.25 * (slider.m_5711_() - 8), slider.m_252907_() + 5);
    }

    private static double serverRotX(ServerPlayer player) {
        return player.getPersistentData().m_128459_("bridetro.proj_rot_x");
    }

    @Test
    void theGearScreenSavesGearAndModeOnTheHeldLifeString() {
        ServerPlayer player = ClientKit.playerAt(6000, 64, 0);
        ItemStack lifeString = openGearScreen(player);
        assertFalse(player.getPersistentData().m_128471_("LifeString_Charging")); // no skill press was sent
        ClientKit.press(LifeStringPool.ProjectileGear.DAGGER.displayName);
        ClientKit.press("执刃"); // the mode toggle
        ClientKit.press("保存并关闭");
        assertNull(ClientKit.screen());
        // Gear 3 is the DAGGER gear's index, and the toggle moved the mode from 0 to 1.
        assertEquals(3, lifeString.m_41783_().m_128451_("LifeString_Gear"));
        assertEquals(1, lifeString.m_41783_().m_128451_("LifeString_Mode"));
    }

    @Test
    void theGearScreensButtonsOpenTheArsenalAndTheAngleDial() {
        ServerPlayer player = ClientKit.playerAt(6100, 64, 0);
        openGearScreen(player);
        ClientKit.press("兵器库");
        assertInstanceOf(ArsenalScreen.class, ClientKit.screen());
        // Key 256 is GLFW's escape, which closes the arsenal before the gear screen is opened
        // again.
        ClientKit.key(256);
        openGearScreen(player);
        ClientKit.press("角度调节");
        assertInstanceOf(AngleDialScreen.class, ClientKit.screen());
    }

    @Test
    void savedAnglesAreKeptByTheServerAndSentBackAtTheNextLogin() {
        ServerPlayer player = ClientKit.playerAt(6200, 64, 0);
        openGearScreen(player);
        ClientKit.press("角度调节");
        setRotXToMinus90();
        ClientKit.press("保存并退出");
        assertNull(ClientKit.screen());
        // Saving the dial sends the angle to the server, which keeps it in the player's persistent
        // data.
        assertEquals(-90.0, serverRotX(player), 0.01);

        PlayerActions.logOut(player);
        // A fresh login by the same name; the server's stored -90 must reach the client's
        // persistent data.
        Main.login(player.m_7755_().getString());
        assertEquals(-90.0, ClientKit.client().getPersistentData().m_128459_("bridetro.proj_rot_x"), 0.01);
    }

    @Test
    void presetsAreReadFromAndAddedToTheGameDirectory() throws IOException {
        ServerPlayer player = ClientKit.playerAt(6300, 64, 0);
        openGearScreen(player);
        ClientKit.press("角度调节");
        ClientKit.press("预设");
        // The preset list's first row is at (100, 40), and the seeded file holds only the "Saved"
        // row.
        ClientKit.click(100, 40); // the first row: "Saved", read from the file
        ClientKit.press("应用");
        ClientKit.press("保存并退出");
        // Applying the preset replaces the angle with the 45 read from the file.
        assertEquals(45.0, serverRotX(player), 0.01);

        openGearScreen(player);
        ClientKit.press("角度调节");
        setRotXToMinus90();
        ClientKit.press("预设");
        // Adding writes the file again. The old row must remain next to a -90 row, and the check
        // expects a space after the colon.
        ClientKit.press("添加");
        String saved = Files.readString(gameDir.resolve("config/bridetro_proj_presets.json"));
        assertTrue(saved.contains("\"Saved\""), saved);
        assertTrue(saved.contains("\"rotX\": -90.0"), saved);
    }

    /** The player carries an iron sword and a netherite axe and opens the arsenal from the gear screen. */
    private static ServerPlayer playerAtArsenal(int x) {
        ServerPlayer player = ClientKit.playerAt(x, 64, 0);
        ClientKit.hold(player, new ItemStack(ModItems.ARTIFACT_LIFE_STRING.get()));
        // Two weapons in the inventory give the arsenal two slots to search between.
        ClientKit.give(player, new ItemStack(Items.f_42383_));
        ClientKit.give(player, new ItemStack(Items.f_42396_));
        openGearScreen(player);
        ClientKit.press("兵器库");
        return player;
    }

    private static void search(String text) {
        ClientKit.press("搜索");
        ClientKit.type(text);
    }

    /** Right-clicks the first weapon slot and picks a line of its menu (0: edit, 1: hide). */
    private static void menuOnFirstSlot(int line) {
        // Right-clicking the first slot opens its menu. Its lines are 16 px apart starting at y
        // 60, and a frame lays the menu out before the click.
        ClientKit.rightClick(70, 50);
        ClientKit.frame(100, 60 + 16 * line);
        ClientKit.click(100, 60 + 16 * line);
    }

    @Test
    void theArsenalsSearchFindsAWeaponThatItsMenuHides() {
        ServerPlayer player = playerAtArsenal(6400);
        // The search leaves the axe in the first slot, so hiding marks the axe and the sword gets
        // no arsenal entry at all.
        search("axe");
        menuOnFirstSlot(1);
        CompoundTag axe = LifeStringPool.getArsenalEntry(player, "minecraft:netherite_axe");
        assertTrue(axe != null && axe.m_128471_("hidden"));
        assertNull(LifeStringPool.getArsenalEntry(player, "minecraft:iron_sword"));
    }

    @Test
    void aSearchThatMatchesNothingLeavesNoWeaponToPick() {
        ServerPlayer player = playerAtArsenal(6500);
        search("zzz");
        menuOnFirstSlot(1);
        // With nothing matched, the hide click selects no weapon: the arsenal compound stays empty
        // and the arsenal screen stays open.
        assertTrue(LifeStringPool.getOrCreateArsenalTag(player).m_128456_());
        assertInstanceOf(ArsenalScreen.class, ClientKit.screen());
    }

    @Test
    void editingAWeaponFromTheArsenalSavesItsAnglesForThatWeapon() {
        ServerPlayer player = playerAtArsenal(6600);
        search("sword");
        menuOnFirstSlot(0);
        assertInstanceOf(AngleDialScreen.class, ClientKit.screen());
        setRotXToMinus90();
        ClientKit.press("保存并退出");
        // Saving a weapon's angles returns to the arsenal, not to the gear screen.
        assertInstanceOf(ArsenalScreen.class, ClientKit.screen()); // back to the arsenal
        assertEquals(-90.0F, LifeStringPool.getArsenalEntry(player, "minecraft:iron_sword").m_128457_("rotX"), 0.01F);
        // The angle goes only into that weapon's entry, so the global key stays absent.
        assertFalse(player.getPersistentData().m_128441_("bridetro.proj_rot_x"), "the global angles stay unset");
    }

    @Test
    void hidingAWeaponLeavesTheGlobalAnglesThatTheClientDrawsWith() {
        ServerPlayer player = playerAtArsenal(6700);
        // Escape leaves the arsenal so the global angle dial can be reached from a fresh gear
        // screen.
        ClientKit.key(256);
        openGearScreen(player);
        ClientKit.press("角度调节");
        setRotXToMinus90();
        ClientKit.press("保存并退出");

        openGearScreen(player);
        ClientKit.press("兵器库");
        search("sword");
        menuOnFirstSlot(1);
        // Hiding sets only the entry's hidden flag, and the client's global angle keeps the -90
        // saved before.
        assertTrue(LifeStringPool.getArsenalEntry(player, "minecraft:iron_sword").m_128471_("hidden"));
        assertEquals(-90.0, ClientKit.client().getPersistentData().m_128459_("bridetro.proj_rot_x"), 0.01);
    }
}
