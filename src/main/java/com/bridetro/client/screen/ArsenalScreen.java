/*
 * Shows a client-side arsenal panel that lists the player's tool and weapon items in a scrolling
 * 8-column grid, with a search box, a three-way hidden filter, per-slot tooltips with stored
 * rotation and offset values, and a right-click menu. refreshWeapons merges inventory stacks with
 * the arsenal compound tag from LifeStringPool, so recorded items no longer carried still appear,
 * then sorts them by lastUsed, newest first. Drawing and click handling each recompute the same
 * layout numbers and call getVisibleWeapons, so the grid indices used for hit tests match what was
 * drawn. Hover indices written during rendering are read by the tooltip and by the next click, so
 * a click acts on what was hovered in the last frame. Toggling hidden edits the tag, rebuilds the
 * list and sends the changed entry to the server.
 */
package com.bridetro.client.screen;

import com.bridetro.network.ModNetwork;
import com.bridetro.network.ProjConfigSyncPacket;
import com.bridetro.story.LifeStringPool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 兵器库界面
 *
 * 核心思想：兵器库 NBT 是唯一有效记录。
 * 扫描玩家背包里的武器，与 NBT 中记录的 ID 比对，为每个武器构造 {@link WeaponEntry}，
 * 即使玩家把武器放进箱子（不在背包里），NBT 中记录仍然存在，
 * 兵器库照常显示。
 *
 * 三种显示模式：
 *  - 全部（默认）
 *  - 显示
 *  - 隐藏
 */
public class ArsenalScreen extends Screen {

    /**
     * Panel size in pixels. The grid area height is 220 - 28 - 30 - 8 = 154, which gives 154 / 38
     * = 4 visible rows.
     */
    private static final int WIDTH  = 320;
    private static final int HEIGHT = 220;
    private static final int SLOT_W  = 32;
    private static final int SLOT_H  = 32;
    private static final int SLOT_GAP_X = 4;
    private static final int SLOT_GAP_Y = 6;
    /**
     * A step of 36 px means 8 columns need 288 px, which fits in the 304 px grid width (320 - 2 *
     * 8).
     */
    private static final int SLOT_STEP_X = SLOT_W + SLOT_GAP_X;
    private static final int SLOT_STEP_Y = SLOT_H + SLOT_GAP_Y;
    private static final int TITLE_H = 28;
    private static final int FOOTER_H = 30;
    private static final int PAD = 8;

    // ── 文本缩放 ────────────────────────────────────────────────────────────
    private static final float TEXT_SCALE = 0.5f;

    /**
     * ARGB colours; the high byte is alpha, so values such as 0xC0 or 0x80 draw partly
     * transparent.
     */
    private static final int COL_BG          = 0xC0101018;
    private static final int COL_BORDER      = 0xFF6A6AAA;
    private static final int COL_TITLE       = 0xFFE9A857;
    private static final int COL_TEXT        = 0xFFEDE9FE;
    private static final int COL_TEXT_DIM    = 0xFF9CA3AF;
    private static final int COL_SLOT_BG     = 0x801A1A24;
    private static final int COL_SLOT_HOVER  = 0xFF2A2438;
    private static final int COL_SLOT_SEL    = 0xFF6D28D9;
    private static final int COL_SLOT_HIDDEN = 0x80231F35;
    private static final int COL_DIVIDER     = 0x55303045;
    private static final int COL_FILTER_ON   = 0xFF6A6AAA;
    private static final int COL_FILTER_OFF  = 0xFF2A2A3F;
    private static final int COL_MENU_BG     = 0xEE1E1B2E;
    private static final int COL_MENU_HOVER  = 0xFF4C1D95;
    private static final int COL_DIALOG_BG   = 0xFF101018;

    /**
     * Set in m_7856_ so the panel is centred on the current screen size.
     */
    private int leftPos, topPos;
    private final Player player;
    /**
     * Assigned in m_7856_ and used as the divisor for rows and page indices, so it must be set
     * before the first draw, scroll or click.
     */
    private int cols;

    /**
     * Counts rows, not pixels: the first drawn index is scrollOffset * cols. It is reset to 0 when
     * the search text or the filter changes, and drawGrid clamps it when the list shrinks.
     */
    private int scrollOffset = 0;
    private FilterMode filterMode = FilterMode.ALL;
    private EditBox searchBox;

    /**
     * Joins an arsenal id, a stack used only for drawing, and the stored tag, which is null for
     * items carried but never recorded.
     */
    private static class WeaponEntry {
        final String id;              // NBT key（命名空间:路径）
        final ItemStack stack;        // 在背包中找到的实例（可能是 empty）
        final CompoundTag entry;      // NBT 中的条目（可为 null，仅背包中存在但未录入）
        final String displayName;

        /**
         * The name stored in the tag wins; otherwise the stack's name is used, and the id is used
         * when the stack is empty. Example: an unresolvable recorded id without a name shows as
         * the id itself.
         */
        WeaponEntry(String id, ItemStack stack, CompoundTag entry) {
            this.id = id;
            this.stack = stack;
            this.entry = entry;
            if (entry != null && entry.m_128441_("name")) {
                this.displayName = entry.m_128461_("name");
            } else {
                this.displayName = stack.m_41619_() ? id : stack.m_41611_().getString();
            }
        }

        String getDisplayName() { return displayName; }
        /**
         * A null entry counts as visible and reports lastUsed 0, so unrecorded items pass the
         * VISIBLE filter and sort last.
         */
        boolean isHidden() { return entry != null && entry.m_128471_("hidden"); }
        long getLastUsed() { return entry != null && entry.m_128441_("lastUsed") ? entry.m_128454_("lastUsed") : 0; }
    }

    /**
     * Order matches the three footer buttons left to right.
     */
    private enum FilterMode { ALL, VISIBLE, HIDDEN }

    /**
     * Full, unfiltered list. hoveredSlotIndex indexes this list, while findSlotAt returns indices
     * into the filtered list.
     */
    private final List<WeaponEntry> weapons = new ArrayList<>();

    /** 当前选中的槽位（左键选中） */
    private WeaponEntry selected = null;
    /** 右键菜单状态 */
    private WeaponEntry contextEntry = null;
    /**
     * Mouse position of the right click; drawContextMenu moves the menu back on screen without
     * changing these fields.
     */
    private int contextMenuX, contextMenuY;
    /** 鼠标悬停的槽位（渲染时记录，为 weapons 中的索引） */
    private int hoveredSlotIndex = -1;
    /** 当前菜单中鼠标悬停的动作索引 */
    private int hoveredMenuItem = -1;
    /** 当前菜单动作列表 */
    private final List<MenuItem> currentMenuItems = new ArrayList<>();

    /** 右键菜单项 */
    private enum MenuItem {
        /**
         * Each item's position in currentMenuItems sets its row, and hoveredMenuItem is an index
         * into that list.
         */
        EDIT,       // 更改武器数据 → 跳转角度设置界面
        TOGGLE_HIDDEN
    }

    /**
     * The list is built before m_7856_ runs, so refreshWeapons must not rely on searchBox or on
     * layout fields.
     */
    public ArsenalScreen(Player player) {
        super(Component.m_237113_("兵器库"));
        this.player = player;
        refreshWeapons();
    }

    // ─────────────────────────────────────────────────────────────────
    //  数据刷新
    // ─────────────────────────────────────────────────────────────────

    private void refreshWeapons() {
        // Cleared first so that calling this again after a toggle does not duplicate entries.
        weapons.clear();
        CompoundTag arsenal = LifeStringPool.getOrCreateArsenalTag(player);

        // 建立 背包物品 → WeaponEntry
        List<WeaponEntry> inventoryEntries = new ArrayList<>();
        // Scans every inventory slot. Two stacks with the same id each become an entry sharing one
        // tag, and these duplicates are not removed.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            if (!LifeStringPool.isToolOrWeapon(stack)) continue;
            String id = LifeStringPool.getArsenalItemId(stack);
            if (id == null) continue;
            // Null when the id has no record yet; the tooltip then prints zero values and the
            // toggle path creates a new entry.
            CompoundTag entry = arsenal.m_128441_(id) ? arsenal.m_128469_(id) : null;
            inventoryEntries.add(new WeaponEntry(id, stack, entry));
        }

        // 再把 NBT 中有 entry 但背包中找不到 stack 的 id 再补一次（已录入但被收纳）
        for (String key : arsenal.m_128431_()) {
            // Skips keys already represented by a carried stack. This is a linear scan for each
            // key, so its cost is keys × entries.
            if (inventoryEntries.stream().anyMatch(e -> e.id.equals(key))) continue;
            CompoundTag entry = arsenal.m_128469_(key);
            String name = entry.m_128441_("name") ? entry.m_128461_("name") : key;
            // 按 id 解析物品，构造用于渲染的占位 ItemStack
            ItemStack placeholder = makeStackFromId(key, name);
            inventoryEntries.add(new WeaponEntry(key, placeholder, entry));
        }

        // 按最近使用排序（无记录的排后面）
        inventoryEntries.sort(Comparator.comparingLong(WeaponEntry::getLastUsed).reversed());

        weapons.addAll(inventoryEntries);
    }

    /** 从 ID 解析出 ItemStack（解析失败或物品不存在时返回空 ItemStack） */
    private static ItemStack makeStackFromId(String id, String fallbackName) {
        // Any exception from parsing a malformed key yields an empty stack instead of stopping the
        // whole refresh.
        ResourceLocation rl;
        try {
            rl = new ResourceLocation(id);
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        // An id with no registered item also yields an empty stack.
        if (item == null) return ItemStack.f_41583_;
        return new ItemStack(item);
    }

    /**
     * Drops every square bracket and trims, e.g. "[Iron Sword] " becomes "Iron Sword". Null
     * becomes "".
     */
    private static String cleanName(String name) {
        if (name == null) return "";
        return name.replace("[", "")
                   .replace("]", "")
                   .trim();
    }

    /** 获取过滤后的武器列表 */
    private List<WeaponEntry> getVisibleWeapons() {
        // searchBox is still null during the constructor's refresh, so the query counts as empty
        // there. Lower-casing with Locale.ROOT keeps matching independent of the user's locale.
        String query = searchBox != null ? searchBox.m_94155_().toLowerCase(Locale.ROOT).trim() : "";
        List<WeaponEntry> result = new ArrayList<>();
        for (WeaponEntry e : weapons) {
            if (!matchesFilter(e)) continue;
            if (!query.isEmpty()) {
                String name = e.getDisplayName().toLowerCase(Locale.ROOT);
                // Substring match on either the name or the id, e.g. "sword" matches id
                // "minecraft:iron_sword" even when the display name differs.
                if (!name.contains(query) && !e.id.toLowerCase(Locale.ROOT).contains(query)) continue;
            }
            result.add(e);
        }
        return result;
    }

    private boolean matchesFilter(WeaponEntry e) {
        return switch (filterMode) {
            case ALL -> true;
            case VISIBLE -> !e.isHidden();
            case HIDDEN -> e.isHidden();
        };
    }

    // ─────────────────────────────────────────────────────────────────
    //  生命周期
    // ─────────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        // Centres the panel, e.g. a screen width of 480 gives leftPos (480 - 320) / 2 = 80.
        leftPos = (this.f_96543_  - WIDTH)  / 2;
        topPos  = (this.f_96544_ - HEIGHT) / 2;

        // 固定列数
        this.cols = 8;

        // 搜索框（标题栏右侧，显示在网格上方）
        int searchW = 110;
        // Right-aligned in the title bar at leftPos + 320 - 8 - 110 = leftPos + 202.
        int searchX = leftPos + WIDTH - PAD - searchW;
        int searchY = topPos + 7;
        searchBox = new EditBox(this.f_96547_, searchX, searchY, searchW, 14, Component.m_237113_("搜索..."));
        searchBox.m_94199_(32);
        searchBox.m_94182_(false);
        searchBox.m_94202_(COL_TEXT);
        // Any text change jumps back to the first row so the filtered results are not scrolled
        // past.
        searchBox.m_94151_(s -> scrollOffset = 0);
        // Registered as a child widget of the screen; super.m_88315_ at the end of rendering draws
        // it over the panel.
        this.m_142416_(searchBox);
    }

    // ─────────────────────────────────────────────────────────────────
    //  渲染
    // ─────────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Painter's order: panel, title, grid, footer, menu, tooltip, then the registered widgets,
        // so later layers cover earlier ones.
        this.m_280273_(g);

        // 背景面板
        g.m_280509_(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, COL_BG);
        g.m_280637_(leftPos, topPos, WIDTH, HEIGHT, COL_BORDER);

        // 标题栏
        drawTitleBar(g);

        // 主网格
        drawGrid(g, mouseX, mouseY);

        // 底部过滤器
        drawFooter(g, mouseX, mouseY);

        // 渲染右键菜单（最顶层）
        if (contextEntry != null) {
            // The menu is drawn after the grid and footer so it covers them.
            drawContextMenu(g, mouseX, mouseY);
        }

        // ── 槽位 Tooltip（右键菜单打开时不显示）─────────────────────────────
        if (contextEntry == null) {
            // No tooltip while the menu is open, so the two do not overlap.
            drawSlotTooltip(g, mouseX, mouseY);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * 渲染标题栏
     */
    private void drawTitleBar(GuiGraphics g) {
        String title = "§6§l✦ 兵器库 ✦";
        int tw = this.f_96547_.m_92895_(title);
        // Centred using the measured width, e.g. a title 60 px wide starts at leftPos + 130.
        g.m_280056_(this.f_96547_, title, leftPos + (WIDTH - tw) / 2, topPos + 10, COL_TITLE, true);
        // 分隔线
        g.m_280509_(leftPos, topPos + TITLE_H - 1, leftPos + WIDTH, topPos + TITLE_H, COL_DIVIDER);
    }

    /**
     * 渲染主网格
     */
    private void drawGrid(GuiGraphics g, int mx, int my) {
        int gridX = leftPos + PAD;
        int gridY = topPos + TITLE_H + 4;
        int gridW = WIDTH - PAD * 2;
        // 220 - 28 - 30 - 8 = 154 px for the grid, shared with findSlotAt and the scroll handler.
        int gridH = HEIGHT - TITLE_H - FOOTER_H - 8;

        // 计算可见行数与滚动范围
        int visibleRows = gridH / SLOT_STEP_Y;
        // Example: 30 matching entries give ceil(30 / 8) = 4 rows and maxScroll 0, while 40
        // entries give 5 rows and maxScroll 1.
        int totalRows = (int) Math.ceil((double) getVisibleWeapons().size() / cols);
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // Needed because filtering or refreshing can shrink the list while the offset still points
        // further down.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        // 鼠标悬停状态
        hoveredSlotIndex = -1;

        // 绘制槽位
        List<WeaponEntry> visible = getVisibleWeapons();
        int startIdx = scrollOffset * cols;
        // At most 4 rows × 8 = 32 slots are drawn. With scrollOffset 1 the page spans indices 8 to
        // 39.
        int endIdx = Math.min(visible.size(), startIdx + visibleRows * cols);

        for (int i = startIdx; i < endIdx; i++) {
            WeaponEntry entry = visible.get(i);
            // Column and row are relative to the page, not to the whole list.
            int col = (i - startIdx) % cols;
            int row = (i - startIdx) / cols;

            int x = gridX + col * SLOT_STEP_X;
            int y = gridY + row * SLOT_STEP_Y;

            drawSlot(g, entry, x, y, mx, my);
        }

        // 滚动条
        if (totalRows > visibleRows) {
            int sbX = leftPos + WIDTH - PAD - 3;
            int sbY = gridY;
            int sbH = gridH;
            g.m_280509_(sbX, sbY, sbX + 2, sbY + sbH, 0x40000000);
            // Reached only when totalRows > visibleRows, so maxScroll is at least 1 and the
            // division is safe.
            float ratio = (float) scrollOffset / maxScroll;
            // The thumb height is proportional to the visible share, with a minimum of 8 px.
            // Example: 4 of 5 rows gives 154 * 0.8 = 123 px.
            int thumbH = Math.max(8, (int)(sbH * ((float) visibleRows / totalRows)));
            // Ratio 0 puts the thumb at the top, and ratio 1 puts it at sbY + (154 - thumbH).
            int thumbY = sbY + (int)((sbH - thumbH) * ratio);
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, COL_BORDER);
        }
    }

    /**
     * 渲染单个槽位
     */
    private void drawSlot(GuiGraphics g, WeaponEntry entry, int x, int y, int mx, int my) {
        // The bounds are inclusive. The 4 px gap keeps neighbouring slots from both matching the
        // same pixel.
        boolean isHover = mx >= x && mx <= x + SLOT_W && my >= y && my <= y + SLOT_H;
        if (isHover) {
            // Maps the filtered entry back into the full list. WeaponEntry keeps the default
            // equals, so indexOf finds this exact instance; with duplicate ids each stack still
            // has its own index.
            hoveredSlotIndex = weapons.indexOf(entry);
        }
        boolean isSelected = entry == selected;
        boolean isHidden = entry.isHidden();

        // 底部阴影
        g.m_280509_(x+1, y + SLOT_H - 1, x + SLOT_W, y + SLOT_H, 0x60000000);

        // 槽位背景
        int bg = isHidden ? COL_SLOT_HIDDEN
                         : (isSelected ? COL_SLOT_SEL : (isHover ? COL_SLOT_HOVER : COL_SLOT_BG));
        // The hidden state takes priority over selection and hover for the fill colour; the border
        // below still shows selection and hover.
        g.m_280509_(x, y, x + SLOT_W, y + SLOT_H, bg);

        // 槽位边框
        int border = isSelected ? COL_TITLE : (isHover ? 0xFFA78BFA : COL_BORDER);
        g.m_280637_(x, y, SLOT_W, SLOT_H, border);
        if (!entry.stack.m_41619_()) {
            // A 16 px icon at offset 8 is centred horizontally in the 32 px slot.
            int ix = x + 8;
            int iy = y + 5;
            g.m_280480_(entry.stack, ix, iy);
        }

        // 武器名（过长截断，采用 0.5 倍缩放）
        String name = cleanName(entry.getDisplayName());
        // The limit is checked against the unscaled width, so after the 0.5 scale the label,
        // including "..", is at most 15 px wide on screen.
        int nameMaxW = 30;
        if (f_96547_.m_92895_(name) > nameMaxW) {
            // Removes one character at a time until the name plus ".." fits. It stops at one
            // character even if that still does not fit.
            while (name.length() > 1 && f_96547_.m_92895_(name + "..") > nameMaxW) {
                name = name.substring(0, name.length() - 1);
            }
            name = name + "..";
        }
        int nameColor = isHidden ? COL_TEXT_DIM : (isSelected ? COL_TITLE : COL_TEXT);

        // 0.5 倍缩放渲染
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(TEXT_SCALE, TEXT_SCALE, 1.0f);
        int scaledNameW = (int) (f_96547_.m_92895_(name) * TEXT_SCALE);
        int nameX = (x + (SLOT_W - scaledNameW) / 2);
        int nameY = (y + 23);
        // Positions are divided by the scale because the pose multiplies them back, e.g. nameX 100
        // is passed as 200 and lands at 100 on screen.
        int scaledNameX = (int) (nameX / TEXT_SCALE);
        int scaledNameY = (int) (nameY / TEXT_SCALE);
        g.m_280056_(f_96547_, name, scaledNameX, scaledNameY, nameColor, false);
        g.m_280168_().m_85849_();

        // 隐藏标记（右上角小眼睛）
        if (isHidden) {
            // Three small fills in the top-right corner form the hidden marker; the last fill
            // punches a background-coloured dot in the middle.
            int hx = x + SLOT_W - 7;
            int hy = y + 2;
            g.m_280509_(hx, hy + 1, hx + 5, hy + 2, COL_TEXT_DIM);
            g.m_280509_(hx + 1, hy, hx + 4, hy + 4, COL_TEXT_DIM);
            g.m_280509_(hx + 2, hy + 1, hx + 3, hy + 2, COL_BG);
        }
    }

    /**
     * 渲染底部过滤器栏
     */
    private void drawFooter(GuiGraphics g, int mx, int my) {
        int fy = topPos + HEIGHT - FOOTER_H;
        // 分隔线
        g.m_280509_(leftPos, fy, leftPos + WIDTH, fy + 1, COL_DIVIDER);

        int btnW = 50;
        int btnH = 18;
        int btnGap = 6;
        // Buttons are centred vertically: fy + (30 - 18) / 2 = fy + 6.
        int btnY = fy + (FOOTER_H - btnH) / 2;

        // 过滤按钮
        String[] labels = {"全部", "显示", "隐藏"};
        FilterMode[] modes = {FilterMode.ALL, FilterMode.VISIBLE, FilterMode.HIDDEN};
        int filterTotalW = btnW * 3 + btnGap * 2;
        int btnX = leftPos + PAD;

        // Three buttons at a 56 px step from the left padding. m_6375_ repeats this geometry, so
        // any change must be made in both places.
        for (int i = 0; i < 3; i++) {
            boolean sel = filterMode == modes[i];
            boolean hover = mx >= btnX && mx <= btnX + btnW && my >= btnY && my <= btnY + btnH;
            int bg = sel ? COL_FILTER_ON : (hover ? 0xFF3A3A55 : COL_FILTER_OFF);
            int border = sel ? COL_TITLE : COL_BORDER;
            g.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, bg);
            g.m_280637_(btnX, btnY, btnW, btnH, border);
            String label = (sel ? "§6§l" : "§7") + labels[i];
            int lw = this.f_96547_.m_92895_(label);
            g.m_280056_(this.f_96547_, label, btnX + (btnW - lw) / 2, btnY + 5, COL_TEXT, false);
            btnX += btnW + btnGap;
        }

        // 右侧：关闭按钮
        int closeW = 40;
        // Right-aligned at leftPos + 320 - 8 - 40 = leftPos + 272, with the same vertical band as
        // the filter buttons.
        int closeX = leftPos + WIDTH - PAD - closeW;
        boolean closeHover = mx >= closeX && mx <= closeX + closeW && my >= btnY && my <= btnY + btnH;
        g.m_280509_(closeX, btnY, closeX + closeW, btnY + btnH, closeHover ? COL_BORDER : COL_FILTER_OFF);
        g.m_280637_(closeX, btnY, closeW, btnH, closeHover ? COL_TITLE : COL_BORDER);
        g.m_280056_(this.f_96547_, "§c关闭", closeX + 6, btnY + 5, COL_TEXT, false);
    }

    /**
     * 渲染右键上下文菜单（阴影 + 深底 + 边框）
     */
    private void drawContextMenu(GuiGraphics g, int mx, int my) {
        // Rebuilt every frame; the click handler reads it through hoveredMenuItem, so clicks use
        // the drawn order.
        currentMenuItems.clear();
        currentMenuItems.add(MenuItem.EDIT);
        currentMenuItems.add(MenuItem.TOGGLE_HIDDEN);

        int itemH = 16;
        int menuW = 100;
        // Two items give 16 * 2 + 4 = 36 px.
        int menuH = itemH * currentMenuItems.size() + 4;
        int menuX = contextMenuX;
        int menuY = contextMenuY;

        // 防超出屏幕
        if (menuX + menuW > this.f_96543_) menuX = this.f_96543_ - menuW - 2;
        // Pulled back inside the screen with a 2 px margin. Hover is computed from this adjusted
        // position, so clicks match what is drawn.
        if (menuY + menuH > this.f_96544_) menuY = this.f_96544_ - menuH - 2;

        // 阴影
        g.m_280509_(menuX + 2, menuY + 2, menuX + menuW + 2, menuY + menuH + 2, 0x80000000);
        // 背景
        g.m_280509_(menuX, menuY, menuX + menuW, menuY + menuH, COL_MENU_BG);
        g.m_280637_(menuX, menuY, menuW, menuH, COL_BORDER);

        // Reset each frame so a click made after the mouse leaves the menu runs no action.
        hoveredMenuItem = -1;
        for (int i = 0; i < currentMenuItems.size(); i++) {
            int iy = menuY + 2 + i * itemH;
            // The inclusive bounds let the shared edge pixel match two rows; the later row wins
            // because the loop overwrites the index.
            boolean hov = mx >= menuX && mx <= menuX + menuW && my >= iy && my <= iy + itemH;
            if (hov) {
                g.m_280509_(menuX + 1, iy, menuX + menuW - 1, iy + itemH, COL_MENU_HOVER);
                hoveredMenuItem = i;
            }
            String label = switch (currentMenuItems.get(i)) {
                case EDIT -> "§e✎ 更改数据";
                // The label follows the entry's current state, so the same item reads as either
                // hide or unhide.
                case TOGGLE_HIDDEN -> contextEntry != null && contextEntry.isHidden() ? "§a✦ 取消隐藏" : "§7✦ 隐藏";
            };
            g.m_280056_(this.f_96547_, label, menuX + 8, iy + 4, COL_TEXT, false);
        }
    }

    /**
     * 槽位 Tooltip：显示武器名与角度、偏移数据
     */
    private void drawSlotTooltip(GuiGraphics g, int mx, int my) {
        // Guards against an index left over from a frame drawn before the list was rebuilt.
        if (hoveredSlotIndex < 0 || hoveredSlotIndex >= weapons.size()) return;
        WeaponEntry e = weapons.get(hoveredSlotIndex);
        if (e == contextEntry) return; // 正在右键菜单中的格子不额外渲染Tooltip
        StringBuilder sb = new StringBuilder();
        sb.append("§f").append(cleanName(e.getDisplayName())).append("\n");
        if (e.entry != null) {
            // Recorded entries show their stored angles to one decimal place and offsets to two;
            // unrecorded items get the literal zero lines below.
            sb.append(String.format("§7X:§e%.1f° §7Y:§e%.1f° §7Z:§e%.1f°\n",
                    e.entry.m_128457_("rotX"), e.entry.m_128457_("rotY"), e.entry.m_128457_("rotZ")));
            sb.append(String.format("§7左右:§b%.2f 前后:§b%.2f 上下:§b%.2f",
                    e.entry.m_128457_("offLR"), e.entry.m_128457_("offFB"), e.entry.m_128457_("offUD")));
        } else {
            sb.append("§7X:§e0.0° §7Y:§e0.0° §7Z:§e0.0°\n");
            sb.append("§7左右:§b0.00 前后:§b0.00 上下:§b0.00");
        }

        g.m_280557_(f_96547_, Component.m_237113_(sb.toString()), mx, my);
    }

    // ─────────────────────────────────────────────────────────────────
    //  输入处理
    // ─────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Truncated to ints so hit tests use the same integer pixel grid as drawing.
        int x = (int) mx, y = (int) my;

        // ── 上下文菜单优先 ────────────────────────────────────────
        if (contextEntry != null) {
            // While the menu is open, every click is consumed and closes it, running the hovered
            // action first if there is one; clicks outside the menu just dismiss it.
            if (hoveredMenuItem >= 0 && hoveredMenuItem < currentMenuItems.size()) {
                handleMenuAction(currentMenuItems.get(hoveredMenuItem));
            }
            contextEntry = null;
            return true;
        }

        // ── 搜索框 ────────────────────────────────────────────────
        if (searchBox != null && searchBox.m_6375_(mx, my, button)) {
            this.m_7522_(searchBox);
            return true;
        }

        // ── 底部过滤器按钮 ─────────────────────────────────────────
        int fy0 = topPos + HEIGHT - FOOTER_H;
        int fbtnH = 18;
        int fbtnY = fy0 + (FOOTER_H - fbtnH) / 2;
        int fbtnW = 50;
        int fbtnGap = 6;
        int fbtnX = leftPos + PAD;
        FilterMode[] modes = {FilterMode.ALL, FilterMode.VISIBLE, FilterMode.HIDDEN};
        for (int i = 0; i < 3; i++) {
            // Any mouse button selects the filter. The scroll reset keeps the new list from
            // opening mid-way.
            if (x >= fbtnX && x <= fbtnX + fbtnW && y >= fbtnY && y <= fbtnY + fbtnH) {
                filterMode = modes[i];
                scrollOffset = 0;
                return true;
            }
            fbtnX += fbtnW + fbtnGap;
        }
        // 关闭按钮
        int closeX = leftPos + WIDTH - PAD - 40;
        if (x >= closeX && x <= closeX + 40 && y >= fbtnY && y <= fbtnY + fbtnH) {
            this.m_7379_();
            return true;
        }

        // ── 网格中的槽位点击 ───────────────────────────────────────
        int slotIdx = findSlotAt(x, y);
        if (slotIdx >= 0) {
            WeaponEntry clicked = getVisibleWeapons().get(slotIdx);
            if (button == 0) {
                selected = clicked;
                return true;
            } else if (button == 1) {
                // 显示上下文菜单
                contextEntry = clicked;
                contextMenuX = x;
                contextMenuY = y;
                return true;
            }
        } else if (button == 0) {
            // A left click outside any slot clears the selection and then falls through to the
            // default handling.
            selected = null;
        }

        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolling is ignored while the menu is open, so the grid stays under the menu.
        if (contextEntry != null) return true;
        // 网格区域滚动
        int gridY = topPos + TITLE_H + 4;
        int gridH = HEIGHT - TITLE_H - FOOTER_H - 8;
        int visibleRows = gridH / SLOT_STEP_Y;
        int totalRows = (int) Math.ceil((double) getVisibleWeapons().size() / cols);
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // A negative delta (wheel down) moves one row forward; each event moves one row, clamped
        // to 0..maxScroll.
        if (delta < 0) scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        else scrollOffset = Math.max(0, scrollOffset - 1);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC 关闭菜单/界面
        if (keyCode == 256) {
            if (contextEntry != null) {
                contextEntry = null;
                return true;
            }
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // ─────────────────────────────────────────────────────────────────
    //  右键菜单动作
    // ─────────────────────────────────────────────────────────────────

    private void handleMenuAction(MenuItem action) {
        // The action reads the entry the menu was opened on, so it does nothing once that entry is
        // cleared.
        if (contextEntry == null) return;
        switch (action) {
            case EDIT ->
                // 跳转角度设置界面，传入ID和物品用于编辑
                Minecraft.m_91087_().m_91152_(new AngleDialScreen(player, contextEntry.id, contextEntry.stack));

            case TOGGLE_HIDDEN -> {
                CompoundTag arsenal = LifeStringPool.getOrCreateArsenalTag(player);
                // An unrecorded item gets a new entry with zero rotation and offset, hidden set to
                // true, the current world time as lastUsed, and its display name, so it stays
                // listed once it leaves the inventory.
                if (contextEntry.entry == null) {
                    // 新建条目（角度与偏移均为 0，直接标记为隐藏）
                    CompoundTag newEntry = new CompoundTag();
                    newEntry.m_128350_("rotX", 0f);
                    newEntry.m_128350_("rotY", 0f);
                    newEntry.m_128350_("rotZ", 0f);
                    newEntry.m_128350_("offLR", 0f);
                    newEntry.m_128350_("offFB", 0f);
                    newEntry.m_128350_("offUD", 0f);
                    newEntry.m_128379_("hidden", true);
                    newEntry.m_128356_("lastUsed", player.m_9236_().m_46467_());
                    newEntry.m_128359_("name", contextEntry.getDisplayName());
                    arsenal.m_128365_(contextEntry.id, newEntry);
                } else {
                    // Flips the flag on the tag held by the WeaponEntry.
                    boolean now = !contextEntry.entry.m_128471_("hidden");
                    contextEntry.entry.m_128379_("hidden", now);
                }
                // Rebuilt so the filter and sort see the change. contextEntry still holds the old
                // WeaponEntry, whose id is used for the packet below.
                refreshWeapons();
                // 通过 ModNetwork 同步修改后的数据，并携带被修改的 id 和 entry
                ModNetwork.CHANNEL.sendToServer(new com.bridetro.network.ProjConfigSyncPacket(
                    0, 0, 0, 0, 0, 0, false, contextEntry.id,
                    arsenal.m_128469_(contextEntry.id)));
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  工具方法
    // ─────────────────────────────────────────────────────────────────

    /**
     * 找到指定坐标上的槽位索引（-1 表示无）
     */
    private int findSlotAt(int x, int y) {
        int gridX = leftPos + PAD;
        int gridY = topPos + TITLE_H + 4;
        int gridW = WIDTH - PAD * 2;
        int gridH = HEIGHT - TITLE_H - FOOTER_H - 8;
        // Same rectangle as drawGrid; points outside it hit nothing.
        if (x < gridX || y < gridY || x > gridX + gridW || y > gridY + gridH) return -1;

        // Example: an offset of 40 px gives column 1 (40 / 36), inside that slot. An offset of 34
        // px gives column 0, but 34 > 32, so it lies in the gap and returns -1.
        int col = (x - gridX) / SLOT_STEP_X;
        int row = (y - gridY) / SLOT_STEP_Y;
        int idx = scrollOffset * cols + row * cols + col;
        List<WeaponEntry> visible = getVisibleWeapons();
        // col can reach 8 in the 16 px strip to the right of the eighth column, so it is rejected
        // here.
        if (col >= cols || idx < 0 || idx >= visible.size()) return -1;
        // 确保坐标确实在槽位区域内
        int sx = gridX + col * SLOT_STEP_X;
        int sy = gridY + row * SLOT_STEP_Y;
        if (x < sx || x > sx + SLOT_W || y < sy || y > sy + SLOT_H) return -1;
        return idx;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        // Only delegates to the default behaviour; the ESC handler and the close button both route
        // through here.
        super.m_7379_();
    }
}
