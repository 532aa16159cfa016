/*
 * Client screen where the player spends causality value on recorded items, or marks recorded chest
 * tables for recasting. The recastMode flag switches between two views. Exchange mode shows a grid
 * of CausalityPool.getRecordedItems entries, filtered by the current tab's source string. Recast
 * mode shows a two-column checklist of chest tables, loaded once when the mode is entered. Layout
 * numbers are computed in m_7856_ and then shared by the drawing code and the click hit-testing.
 * Both actions end by sending a packet over ModNetwork.CHANNEL and posting a status message to the
 * player.
 */
package com.bridetro.client.screen;

import com.bridetro.network.CausalityExchangeRedeemPacket;
import com.bridetro.network.CausalityRecastPacket;
import com.bridetro.network.ModNetwork;
import com.bridetro.story.CausalityPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class CausalityExchangeScreen extends Screen {

    /**
     * Bounds for the 60% width rule in m_7856_; the later cap to f_96543_ - 20 can push the width
     * below this minimum on narrow screens.
     */
    private static final int MIN_WINDOW_WIDTH = 480;
    private static final int MAX_WINDOW_WIDTH = 600;

    private static final int ITEM_SLOT_SIZE = 18;
    /**
     * One pixel wider than ITEM_SLOT_SIZE, leaving a 1px gap between slots; the 18-column grid is
     * 18 * 19 = 342 px wide.
     */
    private static final int ITEM_SPACING = 19;
    private static final int GRID_COLS = 18;
    /**
     * With 18 columns this gives 144 slots, and entries past that are neither drawn nor clickable.
     * The 8 rows need 152 px, which fits in the 170 px gridHeight.
     */
    private static final int GRID_ROWS = 8;

    private static final int TAB_WIDTH = 60;
    private static final int TAB_HEIGHT = 16;
    private static final int TOP_PADDING = 8;
    private static final int TOP_MARGIN = 12;
    private static final int BOTTOM_PADDING = 10;
    private static final int BOTTOM_INFO_HEIGHT = 30;

    private int windowWidth;
    private int windowHeight;
    private int gridWidth;
    private int gridHeight;
    private int startX;
    private int startY;

    /**
     * Index into filteredItems for the current tab, or -1 for no selection. It is only meaningful
     * for the tab that was active when it was set, so switchTab resets it.
     */
    private int selectedSlot = -1;
    private CausalityPool.TabMode currentTab = CausalityPool.TabMode.CHEST;

    private int leftPos;
    private int topPos;
    /**
     * Rebuilt by refreshItemList on every frame, every click and every tab switch, so it tracks
     * the latest recorded items.
     */
    private List<CausalityPool.RecordedItemEntry> filteredItems = List.of();

    private Button chestTab;
    private Button monsterTab;
    private Button fishingTab;
    private Button archaeologyTab;
    private Button exchangeButton;
    private Button recastButton;
    private Button confirmRecastButton;
    private Button backButton;

    private boolean recastMode = false;
    private List<CausalityPool.ChestTableInfo> recordedChestTables = List.of();
    /**
     * Positions in recordedChestTables, not table paths. Both are replaced or cleared when recast
     * mode is entered again.
     */
    private final Set<Integer> selectedRecastIndices = new HashSet<>();

    public CausalityExchangeScreen() {
        super(Component.m_237113_("执念兑换"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Takes 60% of f_96543_, clamped to 480..600, then capped at 20 less than f_96543_.
        // Example: 1000 gives 600, while 427 gives 256, raised to 480, then capped to 407.
        windowWidth = Math.max(MIN_WINDOW_WIDTH, Math.min(MAX_WINDOW_WIDTH, (int)(f_96543_ * 0.6)));
        windowWidth = Math.min(windowWidth, f_96543_ - 20);

        gridWidth = GRID_COLS * ITEM_SPACING;
        gridHeight = 170;

        // The sum is 8 + 16 + 12 + 170 + 10 + 30 = 246, capped at 20 less than f_96544_.
        windowHeight = TOP_PADDING + TAB_HEIGHT + TOP_MARGIN + gridHeight + BOTTOM_PADDING + BOTTOM_INFO_HEIGHT;
        windowHeight = Math.min(windowHeight, f_96544_ - 20);

        leftPos = (f_96543_ - windowWidth) / 2;
        topPos = (f_96544_ - windowHeight) / 2;

        // Centers the 342 px grid horizontally. The grid starts just below the tab row and its
        // margin.
        startX = leftPos + (windowWidth - gridWidth) / 2;
        startY = topPos + TOP_PADDING + TAB_HEIGHT + TOP_MARGIN;

        // Four tabs, each 60 px plus a 4 px gap, for 256 px, centered across the window. The
        // creation order below puts the tabs left to right: monster, chest, fishing, archaeology.
        int totalTabWidth = 4 * (TAB_WIDTH + 4);
        int tabStartX = leftPos + (windowWidth - totalTabWidth) / 2;
        int tabY = topPos + TOP_PADDING;

        monsterTab = Button.m_253074_(Component.m_237113_("§c生物"), b -> switchTab(CausalityPool.TabMode.MONSTER))
                .m_252987_(tabStartX, tabY, TAB_WIDTH, TAB_HEIGHT)
                .m_253136_();

        chestTab = Button.m_253074_(Component.m_237113_("§6宝箱"), b -> switchTab(CausalityPool.TabMode.CHEST))
                .m_252987_(tabStartX + TAB_WIDTH + 4, tabY, TAB_WIDTH, TAB_HEIGHT)
                .m_253136_();

        fishingTab = Button.m_253074_(Component.m_237113_("§b钓鱼"), b -> switchTab(CausalityPool.TabMode.FISHING))
                .m_252987_(tabStartX + (TAB_WIDTH + 4) * 2, tabY, TAB_WIDTH, TAB_HEIGHT)
                .m_253136_();

        archaeologyTab = Button.m_253074_(Component.m_237113_("§e考古"), b -> switchTab(CausalityPool.TabMode.ARCHAEOLOGY))
                .m_252987_(tabStartX + (TAB_WIDTH + 4) * 3, tabY, TAB_WIDTH, TAB_HEIGHT)
                .m_253136_();

        m_142416_(monsterTab);
        m_142416_(chestTab);
        m_142416_(fishingTab);
        m_142416_(archaeologyTab);

        // Buttons sit 4 px above the bottom info strip, so their top is topPos + windowHeight -
        // 34.
        int btnY = topPos + windowHeight - BOTTOM_INFO_HEIGHT - 4;
        int btnH = 18;

        int exchangeBtnWidth = 50;
        // Exchange is right-aligned 10 px from the window edge, and recast is placed 4 px to its
        // left.
        int exchangeX = leftPos + windowWidth - exchangeBtnWidth - 10;
        exchangeButton = Button.m_253074_(Component.m_237113_("§a兑换"), b -> tryExchange())
                .m_252987_(exchangeX, btnY, exchangeBtnWidth, btnH)
                .m_253136_();
        m_142416_(exchangeButton);

        int recastBtnWidth = 50;
        int recastX = exchangeX - recastBtnWidth - 4;
        recastButton = Button.m_253074_(Component.m_237113_("§d重铸"), b -> enterRecastMode())
                .m_252987_(recastX, btnY, recastBtnWidth, btnH)
                .m_253136_();
        m_142416_(recastButton);

        int confirmBtnWidth = 70;
        // Confirm and back take the same bottom-right spot as exchange and recast. Their f_93624_
        // starts false and is flipped by enterRecastMode and exitRecastMode, so the two pairs are
        // never true at the same time.
        int confirmX = leftPos + windowWidth - confirmBtnWidth - 10;
        confirmRecastButton = Button.m_253074_(Component.m_237113_("§a确认重铸"), b -> tryRecast())
                .m_252987_(confirmX, btnY, confirmBtnWidth, btnH)
                .m_253136_();
        confirmRecastButton.f_93624_ = false;
        m_142416_(confirmRecastButton);

        int backBtnWidth = 40;
        int backX = confirmX - backBtnWidth - 4;
        backButton = Button.m_253074_(Component.m_237113_("§7返回"), b -> exitRecastMode())
                .m_252987_(backX, btnY, backBtnWidth, btnH)
                .m_253136_();
        backButton.f_93624_ = false;
        m_142416_(backButton);

        // Must run after all buttons exist, because switchTab writes to every tab button and to
        // exchangeButton.
        switchTab(currentTab);
    }

    /**
     * Sets f_93623_ false on the chosen tab's button and true on the other three. Clears the
     * selection, because slot indices differ per tab, then rebuilds the list.
     */
    private void switchTab(CausalityPool.TabMode tab) {
        currentTab = tab;
        selectedSlot = -1;
        chestTab.f_93623_ = tab != CausalityPool.TabMode.CHEST;
        monsterTab.f_93623_ = tab != CausalityPool.TabMode.MONSTER;
        fishingTab.f_93623_ = tab != CausalityPool.TabMode.FISHING;
        archaeologyTab.f_93623_ = tab != CausalityPool.TabMode.ARCHAEOLOGY;
        refreshItemList();
        // Only updated here, so exchangeButton's f_93623_ reflects the list size at the last tab
        // switch.
        exchangeButton.f_93623_ = !filteredItems.isEmpty();
    }

    /**
     * Rebuilds the tab's list from fresh data instead of using filteredItems. Then it checks the
     * index, because the list may have shrunk since the slot was clicked. It also checks the
     * balance before sending, so a request is not sent when the price is already unaffordable.
     */
    private void tryExchange() {
        if (selectedSlot < 0) {
            f_96541_.f_91074_.m_213846_(Component.m_237113_("§c§l 请先选择一个物品！"));
            return;
        }

        List<CausalityPool.RecordedItemEntry> allItems = CausalityPool.getRecordedItems(f_96541_.f_91074_);
        List<CausalityPool.RecordedItemEntry> items = allItems.stream()
                .filter(item -> switch (currentTab) {
                    case CHEST -> "chest".equals(item.source());
                    case MONSTER -> "monster".equals(item.source());
                    case FISHING -> "fishing".equals(item.source());
                    case ARCHAEOLOGY -> "archaeology".equals(item.source());
                })
                .toList();

        if (selectedSlot >= items.size()) {
            f_96541_.f_91074_.m_213846_(Component.m_237113_("§c§l 所选物品无效！"));
            return;
        }

        CausalityPool.RecordedItemEntry entry = items.get(selectedSlot);
        int causalityValue = CausalityPool.getCausalityValue(f_96541_.f_91074_);

        // Example: price 5 with a value of 3 stops here with a message showing both numbers. A
        // value of exactly 5 passes.
        if (causalityValue < entry.price()) {
            f_96541_.f_91074_.m_213846_(Component.m_237113_("§c§l 因果值不足！需要 " + entry.price() + " 层，当前有 " + causalityValue + " 层"));
            return;
        }

        // Only the item key and price are sent. No local state changes here, and the selection is
        // kept.
        ModNetwork.CHANNEL.sendToServer(new CausalityExchangeRedeemPacket(
                entry.itemKey(), entry.price()));

        f_96541_.f_91074_.m_213846_(Component.m_237113_("§7正在处理兑换请求..."));
    }

    /**
     * Reloads the chest table list on each entry and clears old checks. Then it sets f_93624_
     * false on the tabs, exchange and recast, and true on confirm and back.
     */
    private void enterRecastMode() {
        recastMode = true;
        selectedRecastIndices.clear();
        recordedChestTables = CausalityPool.getRecordedChestTables(f_96541_.f_91074_);
        monsterTab.f_93624_ = false;
        chestTab.f_93624_ = false;
        fishingTab.f_93624_ = false;
        archaeologyTab.f_93624_ = false;
        exchangeButton.f_93624_ = false;
        recastButton.f_93624_ = false;
        confirmRecastButton.f_93624_ = true;
        backButton.f_93624_ = true;
    }

    /**
     * Undoes enterRecastMode's f_93624_ changes. recordedChestTables is left as is and reloaded on
     * the next entry.
     */
    private void exitRecastMode() {
        recastMode = false;
        selectedRecastIndices.clear();
        monsterTab.f_93624_ = true;
        chestTab.f_93624_ = true;
        fishingTab.f_93624_ = true;
        archaeologyTab.f_93624_ = true;
        exchangeButton.f_93624_ = true;
        recastButton.f_93624_ = true;
        confirmRecastButton.f_93624_ = false;
        backButton.f_93624_ = false;
    }

    /**
     * Converts checked positions to table paths, skipping any outside the current list. The
     * "nothing chosen" message appears both when the set is empty and when every index is out of
     * range.
     */
    private void tryRecast() {
        if (selectedRecastIndices.isEmpty()) {
            f_96541_.f_91074_.m_213846_(Component.m_237113_("§c§l你没有做任何选择"));
            return;
        }
        List<String> paths = new ArrayList<>();
        for (int idx : selectedRecastIndices) {
            if (idx >= 0 && idx < recordedChestTables.size()) {
                paths.add(recordedChestTables.get(idx).tablePath());
            }
        }
        if (paths.isEmpty()) {
            f_96541_.f_91074_.m_213846_(Component.m_237113_("§c§l你没有做任何选择"));
            return;
        }
        // Exits recast mode right after sending, which also clears the checks.
        ModNetwork.CHANNEL.sendToServer(new CausalityRecastPacket(paths));
        f_96541_.f_91074_.m_213846_(Component.m_237113_("§7正在处理重铸请求..."));
        exitRecastMode();
    }

    /**
     * Maps the current tab to the source strings "chest", "monster", "fishing" and "archaeology".
     * Entries with any other source appear under no tab.
     */
    private void refreshItemList() {
        List<CausalityPool.RecordedItemEntry> allItems = CausalityPool.getRecordedItems(f_96541_.f_91074_);
        filteredItems = allItems.stream()
                .filter(entry -> switch (currentTab) {
                    case CHEST -> "chest".equals(entry.source());
                    case MONSTER -> "monster".equals(entry.source());
                    case FISHING -> "fishing".equals(entry.source());
                    case ARCHAEOLOGY -> "archaeology".equals(entry.source());
                })
                .toList();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        graphics.m_280509_(leftPos, topPos, leftPos + windowWidth, topPos + windowHeight, 0xC0101010);
        graphics.m_280637_(leftPos, topPos, windowWidth, windowHeight, 0xFFFFFFFF);

        // Only one of the grid or the checklist is drawn. The causality footer and super's widgets
        // are drawn in both modes.
        if (recastMode) {
            renderRecastList(graphics, mouseX, mouseY);
        } else {
            renderExchangeGrid(graphics, mouseX, mouseY);
        }

        int bottomY = topPos + windowHeight - BOTTOM_INFO_HEIGHT;
        // Read every frame, so the footer shows the current value from CausalityPool.
        int causalityValue = CausalityPool.getCausalityValue(f_96541_.f_91074_);
        int causalityColor = 0xFFFFFF;

        graphics.m_280488_(this.f_96547_,
                "§6因果值: " + "§e" + causalityValue,
                leftPos + 10, bottomY, causalityColor);

        if (recastMode) {
            // Centers the recast title on its measured text width, at the same y as the tab row.
            int titleX = leftPos + (windowWidth - this.f_96547_.m_92895_("§d选择要重铸的宝箱类型")) / 2;
            graphics.m_280488_(this.f_96547_, "§d选择要重铸的宝箱类型", titleX, topPos + TOP_PADDING, 0xFFFFFF);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderExchangeGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        // Refreshing per frame keeps the grid in step with CausalityPool. It also keeps slot i
        // aligned with the index that tryExchange resolves.
        refreshItemList();

        for (int i = 0; i < Math.min(filteredItems.size(), GRID_COLS * GRID_ROWS); i++) {
            int row = i / GRID_COLS;
            int col = i % GRID_COLS;
            int x = startX + col * ITEM_SPACING;
            int y = startY + row * ITEM_SPACING;

            CausalityPool.RecordedItemEntry entry = filteredItems.get(i);
            ItemStack stack = new ItemStack(entry.item());

            // Treats dropRate as a fraction. Example: 0.0525 becomes 5.25, shown as "5.25%".
            double dropRatePercent = entry.dropRate() * 100.0;

            // Known sources get fixed labels. Any other source string is shown as-is after the
            // color code.
            String sourceCn = switch (entry.source()) {
                case "monster" -> "§6怪物";
                case "chest" -> "§6宝箱";
                case "fishing" -> "§6钓鱼";
                case "archaeology" -> "§6考古";
                default -> "§6" + entry.source();
            };
            String sourceDetail = CausalityPool.lookupPathDisplayName(entry.sourceName());

            graphics.m_280509_(x, y, x + ITEM_SLOT_SIZE, y + ITEM_SLOT_SIZE, 0x55000000);
            graphics.m_280480_(stack, x + 1, y + 1);

            // The yellow outline sits 1 px outside the slot, and a translucent fill is drawn over
            // the item.
            if (i == selectedSlot) {
                graphics.m_280637_(x - 1, y - 1, ITEM_SLOT_SIZE + 2, ITEM_SLOT_SIZE + 2, 0xFFFFFF00);
                graphics.m_280509_(x, y, x + ITEM_SLOT_SIZE, y + ITEM_SLOT_SIZE, 0x30FFFFFF);
            }

            // The hit test uses the same bounds as in m_6375_, so the tooltip's slot is the one a
            // click would select.
            if (mouseX >= x && mouseX < x + ITEM_SLOT_SIZE && mouseY >= y && mouseY < y + ITEM_SLOT_SIZE) {
                graphics.m_280677_(this.f_96547_, List.of(
                        Component.m_237113_("§f§l" + entry.itemName()),
                        Component.m_237113_("§8--"),
                        Component.m_237113_("§6> 来源  " + sourceCn + " §8(§7" + sourceDetail + "§8)"),
                        Component.m_237113_("§6> 概率  §e" + String.format("%.2f%%", dropRatePercent)),
                        Component.m_237113_("§6> 权重  §d" + entry.weight()),
                        Component.m_237113_("§8--"),
                        Component.m_237113_("§e> 价格  §a" + entry.price() + " §7因果值")
                ), Optional.empty(), mouseX, mouseY);
            }
        }
    }

    /**
     * Two columns, filled left to right and then down. Position i here is the same index that
     * mouseClickedRecast toggles and tryRecast resolves.
     */
    private void renderRecastList(GuiGraphics graphics, int mouseX, int mouseY) {
        if (recordedChestTables.isEmpty()) {
            String msg = "§7尚未记录任何宝箱";
            int tx = leftPos + (windowWidth - this.f_96547_.m_92895_(msg)) / 2;
            int ty = startY + 40;
            graphics.m_280488_(this.f_96547_, msg, tx, ty, 0xFFFFFF);
            return;
        }
        // Example: with the minimum 246 px height, maxVisible is (246 - 8 - 16 - 12 - 50) / 14 =
        // 11 entries, which fill 6 rows. Tables past that are neither shown nor selectable.
        int colW = (windowWidth - 40) / 2;
        int rowH = 14;
        int maxVisible = (windowHeight - TOP_PADDING - TAB_HEIGHT - TOP_MARGIN - 50) / rowH;
        int visibleCount = Math.min(recordedChestTables.size(), maxVisible);

        for (int i = 0; i < visibleCount; i++) {
            int col = i % 2;
            int row = i / 2;
            int x = leftPos + 10 + col * colW;
            int y = startY + row * rowH;
            
            boolean hovered = mouseX >= x && mouseX < x + colW && mouseY >= y && mouseY < y + rowH;
            boolean selected = selectedRecastIndices.contains(i);
            
            if (selected) {
                graphics.m_280509_(x, y, x + colW, y + rowH, 0x30303000);
            } else if (hovered) {
                graphics.m_280509_(x, y, x + colW, y + rowH, 0x18181818);
            }
            
            String checkbox = selected ? "§a[✔] " : "§7[  ] ";
            String label = checkbox + recordedChestTables.get(i).displayName();
            graphics.m_280488_(this.f_96547_, label, x + 2, y + 2, selected ? 0xAAFFAA : 0xCCCCCC);
        }
    }

    /**
     * In recast mode the click toggles a row and still reaches super, so the confirm and back
     * widgets work. In exchange mode, a hit on a slot returns true without passing the click on.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (recastMode) {
            mouseClickedRecast(mouseX, mouseY, button);
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Refreshes before hit-testing so the index stored in selectedSlot matches the list the
        // grid is drawn from.
        refreshItemList();

        for (int i = 0; i < Math.min(filteredItems.size(), GRID_COLS * GRID_ROWS); i++) {
            int row = i / GRID_COLS;
            int col = i % GRID_COLS;
            int x = startX + col * ITEM_SPACING;
            int y = startY + row * ITEM_SPACING;

            if (mouseX >= x && mouseX < x + ITEM_SLOT_SIZE && mouseY >= y && mouseY < y + ITEM_SLOT_SIZE) {
                selectedSlot = i;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Repeats renderRecastList's geometry. The two must change together, or clicks would toggle
     * rows other than the ones drawn.
     */
    private void mouseClickedRecast(double mouseX, double mouseY, int button) {
        if (recordedChestTables.isEmpty()) return;
        int colW = (windowWidth - 40) / 2;
        int rowH = 14;
        int maxVisible = (windowHeight - TOP_PADDING - TAB_HEIGHT - TOP_MARGIN - 50) / rowH;
        int visibleCount = Math.min(recordedChestTables.size(), maxVisible);
        
        for (int i = 0; i < visibleCount; i++) {
            int col = i % 2;
            int row = i / 2;
            int x = leftPos + 10 + col * colW;
            int y = startY + row * rowH;
            
            if (mouseX >= x && mouseX < x + colW && mouseY >= y && mouseY < y + rowH) {
                if (selectedRecastIndices.contains(i)) {
                    // Set has only remove(Object), so i is boxed to Integer and the element is
                    // removed by value.
                    selectedRecastIndices.remove(i);
                } else {
                    selectedRecastIndices.add(i);
                }
                return;
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is handled here directly and does not reach super.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        // Returning false from m_7043_ is passed back to the caller unchanged.
        return false;
    }
}
