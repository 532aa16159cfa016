/*
 * Shows a fixed-size panel with five projectile-gear buttons and four action buttons for the given
 * item. The constructor caches the gear id and weapon mode read from the ItemStack. Every button
 * handler edits those cached fields and sends them to the server as a LifeStringGearPacket.
 * Picking a gear sends at once and rebuilds the widgets so the ▶ marker moves. Toggling the mode
 * only relabels its button, so the new mode travels with the next gear pick, the save button or
 * ESC.
 */
package com.bridetro.client.screen;

import com.bridetro.network.LifeStringGearPacket;
import com.bridetro.network.ModNetwork;
import com.bridetro.story.LifeStringPool;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 须弥一念档位选择界面。
 * 打开时从ItemStack读取 gear 和 mode，按钮使用缓存值。
 */
public class LifeStringGearScreen extends Screen {

    /**
     * The layout adds up inside HEIGHT: five rows of SLOT_H + PAD = 29 start at topPos+16 and end
     * at +161, the angle button sits at +165, the mode/arsenal row at +185 and the save button at
     * +205, ending at +223 of 232.
     */
    private static final int WIDTH   = 360;
    private static final int HEIGHT  = 232;
    private static final int SLOT_H  = 26;
    private static final int PAD     = 3;
    private static final int BTN_H   = 18;
    private static final int BTN_GAP = 2;

    private final Player    player;
    private final ItemStack lifeStringStack;
    private int leftPos, topPos;

    /**
     * These are working copies; the shown code reads them from the stack once and never writes
     * them back to it, only into packets.
     */
    private int currentGear;
    private int weaponMode;

    public LifeStringGearScreen(Player player, ItemStack stack) {
        super(Component.m_237113_("须弥一念"));
        this.player           = player;
        this.lifeStringStack  = stack;
        this.currentGear      = LifeStringPool.getGearFromStack(stack).id;
        this.weaponMode       = LifeStringPool.getModeFromStack(stack);
    }

    @Override
    protected void m_7856_() {
        leftPos = (this.f_96543_ - WIDTH)  / 2;
        topPos  = (this.f_96544_ - HEIGHT) / 2;

        for (int i = 0; i < 5; i++) {
            final LifeStringPool.ProjectileGear gear = LifeStringPool.ProjectileGear.byId(i);
            int y = topPos + 16 + i * (SLOT_H + PAD);
            // A row counts as selected when its id matches the cached gear, so after a rebuild
            // exactly the row for currentGear gets the green ▶ prefix.
            boolean selected = (gear.id == currentGear);

            String label = (selected ? "§a▶ " : "  ") + gear.displayName;

            // 冷却间隔文本；匕首和飞蛾档无视无敌帧
            String cdText;
            // DAGGER and MOTH show fixed interval text. Other gears convert damageCooldown from
            // ticks at 20 per second, e.g. 10 → "间隔0.5秒".
            if (gear == LifeStringPool.ProjectileGear.DAGGER) {
                cdText = "§7间隔0.25秒 §b无视无敌帧";
            } else if (gear == LifeStringPool.ProjectileGear.MOTH) {
                cdText = "§7间隔0.05秒 §b无视无敌帧";
            } else {
                cdText = String.format("§7间隔%.1f秒", gear.damageCooldown / 20.0f);
            }

            // Multipliers become whole percentages, e.g. dmgMult 1.5 → "150%", while xpCost is
            // truncated by the int cast.
            String detail = String.format(" §7| §f%.2f×大小 §f%.0f%%伤害 §f%.0f%%速度 %s §c%d经验",
                    gear.sizeMult, gear.dmgMult * 100f, gear.spdMult * 100f,
                    cdText,
                    (int) gear.xpCost);
            String txt = label + detail;

            Button btn = Button.m_253074_(Component.m_237113_(txt), b -> selectGear(gear))
                    .m_252987_(leftPos + 10, y, WIDTH - 20, SLOT_H)
                    .m_253136_();
            m_142416_(btn);
        }

        int btnYAngle = topPos + 16 + 5 * (SLOT_H + PAD) + 4;
        // halfW = (360-30)/2 = 165, so two half buttons with a 10 px gap fill 10+165+10+165 = 350
        // px, leaving a 10 px right margin.
        int halfW     = (WIDTH - 30) / 2;
        int btnY1     = btnYAngle + BTN_H + BTN_GAP;
        int btnY2     = btnY1 + BTN_H + BTN_GAP;

        m_142416_(Button.m_253074_(Component.m_237113_("§b角度调节"),
                        btn -> f_96541_.m_91152_(new AngleDialScreen(this.player)))
                .m_252987_(leftPos + 10, btnYAngle, WIDTH - 20, BTN_H).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(modeLabel()), btn -> {
                    // Any mode other than 1 becomes 1, so an unexpected stored value still toggles
                    // into the two-state cycle.
                    weaponMode = (weaponMode == 1) ? 0 : 1;
                    btn.m_93666_(Component.m_237113_(modeLabel()));
                }).m_252987_(leftPos + 10,  btnY1, halfW, BTN_H).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("§b兵器库"),
                        btn -> f_96541_.m_91152_(new ArsenalScreen(this.player)))
                .m_252987_(leftPos + 10 + halfW + 10, btnY1, halfW, BTN_H).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("§e保存并关闭"), btn -> saveAndClose())
                .m_252987_(leftPos + 10, btnY2, WIDTH - 20, BTN_H).m_253136_());
    }

    private String modeLabel() {
        boolean tingtian = (weaponMode == 1);
        // The active side is drawn white and the other grey, e.g. mode 1 gives grey "执刃" and white
        // "听天".
        return (tingtian ? "§7" : "§f") + "执刃 §7| " + (tingtian ? "§f" : "§7") + "听天";
    }

    private void saveAndClose() {
        ModNetwork.CHANNEL.sendToServer(new LifeStringGearPacket(currentGear, weaponMode));
        m_7379_();
    }

    private void selectGear(LifeStringPool.ProjectileGear gear) {
        currentGear = gear.id;
        // The packet carries the current weaponMode too, so a pending mode toggle is sent along
        // with the gear; the rebuild that follows re-runs the layout to move the marker.
        ModNetwork.CHANNEL.sendToServer(new LifeStringGearPacket(gear.id, weaponMode));
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        // The translucent dark fill (alpha C0) goes under a white outline of the same bounds.
        g.m_280509_(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0xC0101010);
        g.m_280637_(leftPos, topPos, WIDTH, HEIGHT, 0xFFFFFFFF);
        int titleX = leftPos + (WIDTH - this.f_96547_.m_92895_("§6§l须弥一念 — 档位选择")) / 2;
        g.m_280488_(this.f_96547_, "§6§l须弥一念 — 档位选择", titleX, topPos + 5, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC sends the cached values before closing, and returning true keeps the superclass from
        // handling the key as well.
        if (keyCode == 256) { // ESC
            saveAndClose();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }
}
