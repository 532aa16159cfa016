package com.bridetro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Small helpers for the client-side job tests (jobs 18-21, the screens): the player's side of the game. */
final class ClientKit {
    /**
     * This class has no instances.
     */
    private ClientKit() {
    }

    static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    /** A fresh player at (x, y, z) on the server, with its client copy at the same place. */
    static ServerPlayer playerAt(double x, double y, double z) {
        ServerPlayer player = TestGame.login();
        player.m_6034_(x, y, z);
        // The client copy is moved too, so screens and drawing start at the same place as the
        // server player.
        client().m_6034_(x, y, z);
        return player;
    }

    static LocalPlayer client() {
        return mc().f_91074_;
    }

    /** The player holds the stack; a tick's slot sync shows it on the client. */
    static ItemStack hold(ServerPlayer player, ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        tick(1);
        return stack;
    }

    /** The stack goes into the inventory; a tick's slot sync shows it on the client. */
    static void give(ServerPlayer player, ItemStack stack) {
        player.m_150109_().m_36054_(stack);
        tick(1);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each Main.tick is one game tick together with one drawn frame.
            Main.tick();
        }
    }

    static Screen screen() {
        return mc().f_91080_;
    }

    /** A drawn frame of the open screen with the mouse at (x, y). */
    static void frame(int x, int y) {
        screen().m_88315_(new GuiGraphics(mc().m_91269_().m_110104_()), x, y, 0.0F);
    }

    static void click(double x, double y) {
        // Button 0 is the left button; rightClick passes 1.
        screen().m_6375_(x, y, 0);
    }

    static void rightClick(double x, double y) {
        screen().m_6375_(x, y, 1);
    }

    static void key(int keyCode) {
        screen().m_7933_(keyCode, 0, 0);
    }

    static void type(String text) {
        for (char c : text.toCharArray()) {
            screen().charTyped(c, 0);
        }
    }

    /** The open screen's widget whose label contains the text. */
    static AbstractWidget widget(String label) {
        // The first matching widget wins. A label that is contained in another (重铸 inside 确认重铸)
        // therefore depends on widget order, and no match fails with an AssertionError.
        return screen().children().stream().filter(w -> w.m_6035_().getString().contains(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget '" + label + "' on " + screen()));
    }

    /** Clicks the middle of the widget labelled with the text. */
    static void press(String label) {
        AbstractWidget w = widget(label);
        // The click lands in the middle: for a widget at x 100 that is 40 wide, x is 100 + 20 =
        // 120.
        click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0);
    }

    static boolean heard(net.minecraft.world.entity.player.Player player, String text) {
        // A message counts whether it arrived in chat or in the action bar.
        return player.receivedMessages.stream().anyMatch(m -> m.getString().contains(text))
                || player.actionBarMessages.stream().anyMatch(m -> m.getString().contains(text));
    }
}
