/*
 * Shows a two-tab book screen: one tab lists achievement stories decoded from the book's NBT tag,
 * and the other lists every story from StoryManager with its clue state read from
 * ClientNamelessBookData. Each setup pass reloads both lists, adds the two tab buttons and calls
 * rebuildButtons, which recreates the close and page buttons from the active tab's page count.
 * Paging is greedy by pixel height, and drawing, page counting and click hit-testing all walk the
 * same entry heights and limits, so pages, indicators and hit boxes agree. currentPage and
 * viewMode are shared by all of these, and a tab switch resets the page to 0. Clicking the unlock
 * spot of a locked legend while the inventory holds ModItems.ECHO_DUST sends a
 * LegendClueUnlockPacket to the server, and closing the screen clears the client book data.
 */
package com.bridetro.client.screen;

import com.bridetro.client.ClientNamelessBookData;
import com.bridetro.init.ModItems;
import com.bridetro.network.LegendClueUnlockPacket;
import com.bridetro.network.ModNetwork;
import com.bridetro.story.AchievementStory;
import com.bridetro.story.AchievementStoryManager;
import com.bridetro.story.StoryData;
import com.bridetro.story.StoryManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class NamelessBookScreen extends Screen {

    /**
     * Breaks ties between story entries of equal tier rank, so names in the same tier follow
     * Chinese locale ordering rather than raw char order.
     */
    private static final Collator CHINESE_COLLATOR = Collator.getInstance(Locale.CHINESE);

    private static final int TOP_PADDING = 48;
    private static final int ENTRY_GAP = 6;
    /**
     * Story-tab paging starts here, and its bottom limit is this value plus getAvailableHeight,
     * which works out to screen height minus 60.
     */
    private static final int CONTENT_START_Y = 70;
    /**
     * The legend list starts lower than the story list because three hint and counter lines are
     * drawn above it, at y 46, 58 and 70.
     */
    private static final int LEGEND_CONTENT_START_Y = 87;
    /**
     * Subtracted from screen height in getAvailableHeight. With a screen 250 high, story entries
     * may fill y 70 to 190.
     */
    private static final int CONTENT_END_Y_OFFSET = 130;

    private static final int TITLE_Y = 32;
    
    /**
     * The unlock spot is hit-tested by hand in the click handler rather than being a widget, so
     * drawing and clicking must both use these two sizes.
     */
    private static final int UNLOCK_BTN_WIDTH = 30;
    private static final int UNLOCK_BTN_HEIGHT = 12;

    /**
     * Read only by loadEntries. Its "Stories" list is the sole source of the achievement tab.
     */
    private final CompoundTag bookTag;
    private final List<StoryEntry> entries = new ArrayList<>();
    private final List<LegendEntry> legendEntries = new ArrayList<>();
    /**
     * Selects the purple title and the two closing lines at the foot of the story tab.
     */
    private final boolean isFinalBook;
    /**
     * Holds the number of decoded entries, not the raw list size, so strings that are skipped are
     * not counted.
     */
    private int achievementCount;
    /**
     * Zero-based page index that both tabs share; each tab button sets it back to 0 because the
     * two tabs have different page counts.
     */
    private int currentPage = 0;
    private ViewMode viewMode = ViewMode.ACHIEVEMENTS;

    private Button prevButton;
    private Button nextButton;
    private Button closeButton;
    private Button achievementTab;
    private Button legendTab;
    private Component titleText;

    private enum ViewMode {
        ACHIEVEMENTS,
        LEGENDS
    }

    /**
     * The book tag may be null; loadEntries then yields an empty story list.
     */
    public NamelessBookScreen(boolean isFinalBook, CompoundTag bookTag) {
        super(Component.m_237113_(""));
        this.isFinalBook = isFinalBook;
        this.bookTag = bookTag;
    }

    /**
     * Entries are reloaded from bookTag each time the screen is initialised, for example after a
     * resize; both lists are cleared first.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Stories are loaded before rebuildButtons runs below, because the page count that decides
        // whether page buttons exist depends on the loaded entries.
        achievementCount = loadEntries(bookTag);
        loadLegendEntries();

        int centerX = this.f_96543_ / 2;
        int bottom = this.f_96544_ - 40;

        // Tab buttons, centered horizontally
        int btnWidth = 80;
        int btnHeight = 20;
        int btnGap = 8;
        int totalWidth = btnWidth * 2 + btnGap;
        int startX = centerX - (totalWidth / 2);
        
        // Each tab button switches the mode, resets the page and rebuilds the bottom buttons, so
        // the page count is recomputed for the new tab.
        achievementTab = Button.m_253074_(Component.m_237113_("§6§l尘封故事§r"), b -> {
            this.viewMode = ViewMode.ACHIEVEMENTS;
            this.currentPage = 0;
            this.rebuildButtons();
        }).m_252987_(startX, 5, btnWidth, btnHeight).m_253136_();

        legendTab = Button.m_253074_(Component.m_237113_("§6§l传说线索§r"), b -> {
            this.viewMode = ViewMode.LEGENDS;
            this.currentPage = 0;
            this.rebuildButtons();
        }).m_252987_(startX + btnWidth + btnGap, 5, btnWidth, btnHeight).m_253136_();

        this.m_142416_(achievementTab);
        this.m_142416_(legendTab);

        this.rebuildButtons();
        // The title is set after the buttons are built. Drawing reads titleText, so it must not be
        // null by the time a frame is drawn.
        this.titleText = Component.m_237113_(isFinalBook ? "§5 无名书册 · 终章§r" : "§6 无名书册§r");
    }

    private int loadEntries(CompoundTag tag) {
        // Cleared first so that repeated setup passes do not add the same stories twice.
        entries.clear();
        if (tag == null || !tag.m_128441_("Stories")) {
            return 0;
        }
        // Type id 8 is the NBT string tag type, so only string elements of the list are read.
        ListTag storiesList = tag.m_128437_("Stories", 8);
        
        for (int i = 0; i < storiesList.size(); i++) {
            String entry = storiesList.m_128778_(i);
            // Only strings of the form achievement:<number> are used, and other prefixes are
            // ignored. substring(12) removes exactly the 12-character prefix, so achievement:42
            // gives id 42.
            if (entry.startsWith("achievement:")) {
                // A non-numeric id is dropped silently, and an id that AchievementStoryManager
                // does not know (null story) is also dropped.
                try {
                    int id = Integer.parseInt(entry.substring(12));
                    AchievementStory story = AchievementStoryManager.getStory(id);
                    if (story != null) {
                        entries.add(new StoryEntry(
                            story.getName(), 
                            "", 
                            story.getTriggerCondition(), 
                            story.getTier(),
                            story.getRelicEffect()
                        ));
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
        
        // Entries are sorted by tier rank first and then by collated name. A GLIMMER entry (rank
        // 1) comes before a RADIANCE entry (rank 3) whatever their names.
        entries.sort((a, b) -> {
            int oa = getSortOrder(a);
            int ob = getSortOrder(b);
            if (oa != ob) return oa - ob;
            return CHINESE_COLLATOR.compare(a.name, b.name);
        });
        
        return entries.size();
    }

    private void loadLegendEntries() {
        // Every story from StoryManager gets an entry, locked or not. No sort is applied, so the
        // order is the one the returned map's values iterate in.
        legendEntries.clear();
        Map<String, StoryData> allStories = StoryManager.getAllStories();
        
        for (StoryData story : allStories.values()) {
            legendEntries.add(new LegendEntry(
                story.getId(),
                story.getTitle(),
                story.getLocationDescription(),
                story.getResonanceMethod(),
                story.getSpawningLocation()
            ));
        }
    }

    /**
     * The height is one line for the name plus one line when a summary exists, plus ENTRY_GAP.
     * Paging and page ranges both use this, so it must track how rows advance in
     * renderStoryListTab.
     */
    private int calcEntryHeight(StoryEntry e) {
        // Name line, plus one line for the summary
        int h = this.f_96547_.f_92710_;
        if (e.summary != null && !e.summary.isEmpty()) {
            h += this.f_96547_.f_92710_;
        }
        return h + ENTRY_GAP;
    }
    
    /**
     * Locked legends take one line and unlocked ones take three. The value therefore changes when
     * a clue unlock arrives, and page breaks shift with it on the next frame.
     */
    private int calcLegendEntryHeight(LegendEntry e) {
        int baseHeight = this.f_96547_.f_92710_; // Name line
        if (ClientNamelessBookData.isClueUnlocked(e.storyId)) {
            baseHeight += this.f_96547_.f_92710_ * 2; // Location + Resonance (one line each)
        }
        return baseHeight + ENTRY_GAP;
    }

    /**
     * Wraps text to lines no wider than maxWidth by measuring one character at a time.
     * Section-sign formatting pairs are copied through at no width. The result is never empty:
     * empty or null input gives one empty string.
     */
    private List<String> splitTextToLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            lines.add("");
            return lines;
        }

        // Handle existing newlines
        String[] paragraphs = text.split("\n");
        for (String paragraph : paragraphs) {
            // Blank paragraphs, including those from a trailing or doubled newline, produce no
            // line at all.
            if (paragraph.isEmpty()) continue;
            
            // Check total width first to avoid unnecessary splitting
            String plainParagraph = paragraph.replaceAll("§[0-9a-fk-or]", "");
            int paragraphWidth = this.f_96547_.m_92895_(plainParagraph);
            
            if (paragraphWidth <= maxWidth) {
                lines.add(paragraph);
                continue;
            }

            StringBuilder currentLine = new StringBuilder();
            int currentWidth = 0;
            
            // Iterate characters, keeping formatting codes intact
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                
                // Handle formatting codes
                if (c == '§' && i + 1 < paragraph.length()) {
                    currentLine.append(c).append(paragraph.charAt(i + 1));
                    i++; // Skip the code character
                    continue;
                }
                
                // Measure single character
                String testChar = String.valueOf(c);
                int charWidth = this.f_96547_.m_92895_(testChar);
                
                // If adding this char exceeds width, break line
                // Note: A single char wider than maxWidth will just be put on its own line
                if (currentWidth + charWidth > maxWidth && !currentLine.isEmpty()) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder();
                    currentWidth = 0;
                }
                
                currentLine.append(c);
                currentWidth += charWidth;
                
                // A single char that doesn't fit even on an empty line gets its own line
                if (charWidth > maxWidth && currentLine.length() == 1) {
                     lines.add(currentLine.toString());
                     currentLine = new StringBuilder();
                     currentWidth = 0;
                }
            }
            
            if (!currentLine.isEmpty()) {
                lines.add(currentLine.toString());
            }
        }
        
        if (lines.isEmpty()) lines.add("");
        return lines;
    }

    private int getAvailableHeight() {
        // Gives the usable height of the story list. It can be zero or negative on very short
        // screens, and then each entry gets its own page.
        return f_96544_ - CONTENT_END_Y_OFFSET;
    }

    private int getStoryTotalPages() {
        // An empty list still counts as one page, so no page buttons or indicator appear.
        if (entries.isEmpty()) return 1;
        return calcPages(entries.size(), i -> calcEntryHeight(entries.get(i)), CONTENT_START_Y);
    }
    
    private int getLegendTotalPages() {
        if (legendEntries.isEmpty()) return 1;
        // Legend pages use an explicit maxY that matches the rendering
        int maxY = f_96544_ - 78;
        
        int totalPages = calcPagesWithMaxY(legendEntries.size(), i -> calcLegendEntryHeight(legendEntries.get(i)), LEGEND_CONTENT_START_Y, maxY);
        return totalPages;
    }

    /**
     * Counts pages greedily. An entry that would pass maxY starts a new page unless the page is
     * still empty, so an entry taller than a page sits alone rather than looping. For example,
     * with 15-pixel entries, startY 70 and maxY 190, 8 entries fit per page, so 20 entries give 3
     * pages.
     */
    private int calcPages(int totalItems, IntUnaryOperator heightFn, int startY) {
        int y = startY;
        int maxY = startY + getAvailableHeight();
        int page = 1;
        int entriesOnPage = 0;

        for (int i = 0; i < totalItems; i++) {
            int h = heightFn.applyAsInt(i);
            if (y + h > maxY && entriesOnPage > 0) {
                page++;
                y = startY;
                entriesOnPage = 0;
            }
            y += h;
            entriesOnPage++;
        }
        return page;
    }
    
    /**
     * Same greedy count as calcPages, but the caller gives the bottom limit directly.
     */
    private int calcPagesWithMaxY(int totalItems, IntUnaryOperator heightFn, int startY, int maxY) {
        int y = startY;
        int page = 1;
        int entriesOnPage = 0;

        for (int i = 0; i < totalItems; i++) {
            int h = heightFn.applyAsInt(i);
            if (y + h > maxY && entriesOnPage > 0) {
                page++;
                y = startY;
                entriesOnPage = 0;
            }
            y += h;
            entriesOnPage++;
        }
        return page;
    }

    /**
     * Must use the same height function and start as getStoryTotalPages, or the range and the page
     * count would disagree.
     */
    private PageRange getStoryPageRange(int page) {
        return calcPageRange(entries.size(), page, i -> calcEntryHeight(entries.get(i)), CONTENT_START_Y);
    }
    
    private PageRange getLegendPageRange(int page) {
        int maxY = f_96544_ - 78;
        return calcPageRangeWithMaxY(legendEntries.size(), page, i -> calcLegendEntryHeight(legendEntries.get(i)), LEGEND_CONTENT_START_Y, maxY);
    }

    private PageRange calcPageRange(int totalItems, int page, IntUnaryOperator heightFn, int startY) {
        int y = startY;
        int maxY = startY + getAvailableHeight();
        return calcPageRangeLogic(totalItems, page, heightFn, startY, maxY);
    }
    
    private PageRange calcPageRangeWithMaxY(int totalItems, int page, IntUnaryOperator heightFn, int startY, int maxY) {
         return calcPageRangeLogic(totalItems, page, heightFn, startY, maxY);
    }

    /**
     * Replays the greedy page breaks and returns the half-open index range [start, end) of the
     * given zero-based page. With the 8-per-page example above, page 1 gives start 8 (at i 8 the
     * counter reaches 1) and end 16 (at i 16 it passes 1). A page past the last one gives start 0
     * and end totalItems.
     */
    private PageRange calcPageRangeLogic(int totalItems, int page, IntUnaryOperator heightFn, int startY, int maxY) {
        int y = startY;
        int currentPage = 0;
        int entriesOnPage = 0;
        int start = 0;
        int end = totalItems;

        for (int i = 0; i < totalItems; i++) {
            int h = heightFn.applyAsInt(i);
            if (y + h > maxY && entriesOnPage > 0) {
                currentPage++;
                y = startY;
                entriesOnPage = 0;
                if (currentPage > page) {
                    end = i;
                    break;
                }
                if (currentPage == page) {
                    start = i;
                }
            }
            y += h;
            entriesOnPage++;
        }
        return new PageRange(start, end);
    }

    /**
     * A half-open index range into an entry list: start is included and end is excluded.
     */
    private static class PageRange {
        final int start, end;
        PageRange(int start, int end) { this.start = start; this.end = end; }
    }

    /**
     * Sets the primary sort key. Null tiers and any tier not listed get 5, so they follow all
     * ranked tiers.
     */
    private int getSortOrder(StoryEntry e) {
        if (e.tier == null) return 5;
        return switch (e.tier) {
            case DUST_SEALED -> 0;
            case GLIMMER -> 1;
            case BRIGHT_CANDLE -> 2;
            case RADIANCE -> 3;
            default -> 5;
        };
    }

    /**
     * The bottom buttons are removed and recreated each time the page or tab changes. This
     * refreshes the page count and whether each arrow responds.
     */
    private void rebuildButtons() {
        int centerX = this.f_96543_ / 2;
        int bottom = this.f_96544_ - 40; // Match init
        
        if (prevButton != null) { this.m_169411_(prevButton); prevButton = null; }
        if (nextButton != null) { this.m_169411_(nextButton); nextButton = null; }
        if (closeButton != null) { this.m_169411_(closeButton); closeButton = null; }

        closeButton = Button.m_253074_(Component.m_237113_("§c§l关闭§r"), b -> this.m_7379_())
                .m_252987_(centerX - 25, bottom, 50, 20).m_253136_();

        // The page count is captured by the next-button lambda, so it stays fixed until the next
        // rebuild, which every page change triggers.
        int pages = viewMode == ViewMode.LEGENDS ? getLegendTotalPages() : getStoryTotalPages();
        if (pages > 1) {
            prevButton = Button.m_253074_(Component.m_237113_("§e<§r"), b -> { if (currentPage > 0) { currentPage--; this.rebuildButtons(); } })
                    .m_252987_(centerX - 80, bottom, 50, 20).m_253136_();
            // f_93623_ is set true only when a move in that direction exists: false on the first
            // page for the back arrow and on the last page for the forward arrow.
            prevButton.f_93623_ = currentPage > 0;

            nextButton = Button.m_253074_(Component.m_237113_("§e>§r"), b -> { if (currentPage < pages - 1) { currentPage++; this.rebuildButtons(); } })
                    .m_252987_(centerX + 30, bottom, 50, 20).m_253136_();
            nextButton.f_93623_ = currentPage < pages - 1;
            // The back arrow is added before the close button and the forward arrow after it, so
            // the widget list runs back, close, forward.
            this.m_142416_(prevButton);
        }

        this.m_142416_(closeButton);
        if (pages > 1) {
            this.m_142416_(nextButton);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The background is drawn first, then the title and tab content, and the super call comes
        // last so widgets draw over the content.
        this.m_280273_(g);
        int centerX = this.f_96543_ / 2;
        // The title is centred on its width with formatting codes removed, since those codes take
        // no space when drawn.
        String stripped = titleText.getString().replaceAll("§[0-9a-fk-or]", "");
        g.m_280614_(this.f_96547_, titleText, centerX - this.f_96547_.m_92895_(stripped) / 2, TITLE_Y, 0xFFFFFF, false);

        if (viewMode == ViewMode.LEGENDS) {
            renderLegendTab(g, mouseX, mouseY);
        } else {
            renderStoryListTab(g, mouseX, mouseY);
        }

        super.m_88315_(g, mouseX, mouseY, pt);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
    }

    private void renderStoryListTab(GuiGraphics g, int mouseX, int mouseY) {
        int centerX = this.f_96543_ / 2;
        // Content is at most 360 wide and keeps a 20-pixel margin on each side on narrow screens.
        int contentWidth = Math.min(360, this.f_96543_ - 40);
        int leftX = centerX - contentWidth / 2;
        int y = CONTENT_START_Y;

        PageRange range = getStoryPageRange(currentPage);
        int pages = getStoryTotalPages();

        // Both bounds are checked, because calcPageRangeLogic returns end equal to the list size
        // for the last page, or for a page past the end.
        for (int i = range.start; i < range.end && i < entries.size(); i++) {
            StoryEntry e = entries.get(i);

            int titleColor = getEntryColor(e);
            String icon = "§8●";
            
            // Calculate title width available
            int titleAvailableWidth = leftX + contentWidth - leftX - 5; // simple padding
            List<String> titleLines = splitTextToLines(icon + " §r" + e.name, titleAvailableWidth);
            // Only the first line of the title is drawn
            if (!titleLines.isEmpty()) {
                g.m_280056_(this.f_96547_, titleLines.get(0), leftX, y, titleColor, false);
            }
            y += this.f_96547_.f_92710_;

            if (e.summary != null && !e.summary.isEmpty()) {
                int summaryIndentX = leftX + 16;
                int summaryAvailableWidth = leftX + contentWidth - summaryIndentX - 5;
                
                List<String> summaryLines = splitTextToLines(e.summary, summaryAvailableWidth);
                // Up to two summary lines are drawn, though calcEntryHeight reserves only one.
                for (int lineIdx = 0; lineIdx < Math.min(summaryLines.size(), 2); lineIdx++) { // Limit to 2 lines
                    g.m_280056_(this.f_96547_, "   §8→ §7" + summaryLines.get(lineIdx), summaryIndentX, y, 0x666666, false);
                    y += this.f_96547_.f_92710_;
                }
            }
            y += ENTRY_GAP;
        }

        if (entries.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237113_("§7书页空空如也……§r"), centerX - 45, CONTENT_START_Y + 18, 0x666666, false);
        }

        if (pages > 1) {
            g.m_280614_(this.f_96547_, Component.m_237113_("§8第 " + (currentPage + 1) + "/" + pages + " 页§r"), centerX - 25, f_96544_ - 75, 0x555555, false);
        }

        // Uses the count stored when entries were loaded.
        g.m_280614_(this.f_96547_, Component.m_237113_("§7共 §e" + achievementCount + " §7则故事§r"), centerX - 40, 53, 0x777777, false);

        if (isFinalBook) {
            int qy = f_96544_ - 95;
            g.m_280614_(this.f_96547_, Component.m_237113_("§5无数个名字，无数段路。§r"), centerX - 55, qy, 0xDDA0DD, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("§5你走过，你听见，你把它折进书页里。§r"), centerX - 75, qy + 12, 0xDDA0DD, false);
        }
    }
    
    private void renderLegendTab(GuiGraphics g, int mouseX, int mouseY) {
        int centerX = this.f_96543_ / 2;
        int contentWidth = Math.min(360, this.f_96543_ - 40);
        int leftX = centerX - contentWidth / 2;
        PageRange range = getLegendPageRange(currentPage);
        int totalLegendCount = legendEntries.size();
        // The unlocked count is read fresh each frame from ClientNamelessBookData, so the counter
        // changes as soon as the client data changes.
        int unlockedCount = (int) legendEntries.stream().filter(e -> ClientNamelessBookData.isClueUnlocked(e.storyId)).count();

        int totalLegendPages = getLegendTotalPages();

        // Hint for unlocking (only show if there are locked entries)
        if (unlockedCount < totalLegendCount && f_96541_.f_91074_ != null) {
             int dustCount = countEchoDust(f_96541_.f_91074_);
             String hint = dustCount > 0 ? "§a解锁需要纸飞机 §e×1" : "§7解锁需要纸飞机 §8×1";
             g.m_280614_(this.f_96547_, Component.m_237113_(hint), centerX - 45, 46, 0x777777, false);
        }

        g.m_280614_(this.f_96547_, Component.m_237113_("§7共鸣需要共鸣法阵存在§r"), centerX - 55, 58, 0x777777, false);

        g.m_280614_(this.f_96547_, Component.m_237113_("§7传说 §e" + unlockedCount + "§8/§e" + totalLegendCount + " §7则§r"), centerX - 40, 70, 0x777777, false);

        int y = LEGEND_CONTENT_START_Y;
        int maxY = f_96544_ - 78;

        for (int i = range.start; i < range.end && i < totalLegendCount; i++) {
            LegendEntry e = legendEntries.get(i);
            boolean unlocked = ClientNamelessBookData.isClueUnlocked(e.storyId);
            boolean completed = ClientNamelessBookData.isLegendCompleted(e.storyId);
            int entryHeight = calcLegendEntryHeight(e);

            // Keeps an entry from drawing below the same limit that paging uses, so a page never
            // overflows even if the range was computed differently.
            if (y + entryHeight > maxY) break;

            // Completed overrides unlocked: gold with a star, then light blue with a diamond for
            // unlocked, and grey for locked.
            int color = completed ? 0xFFD700 : (unlocked ? 0x88CCFF : 0x555555);
            String icon = completed ? "§6★" : (unlocked ? "§b◇" : "§8●");

            int entryTopY = y;

            // Draw name (first line only)
            int titleAvailableWidth = leftX + contentWidth - leftX - UNLOCK_BTN_WIDTH - 5;
            List<String> titleLines = splitTextToLines(icon + " §r" + e.name, titleAvailableWidth);
             if (!titleLines.isEmpty()) {
                g.m_280056_(this.f_96547_, titleLines.get(0), leftX, y, color, false);
            }
            y += this.f_96547_.f_92710_;

            if (unlocked) {
                int indentX = leftX + 16;
                int availableWidth = leftX + contentWidth - indentX - UNLOCK_BTN_WIDTH - 10;

                String locationText = "§7地点：§f" + e.locationDescription;
                String resonanceText = "§7共鸣：§e" + e.resonanceMethod;

                List<String> locLines = splitTextToLines(locationText, availableWidth);
                List<String> resLines = splitTextToLines(resonanceText, availableWidth);

                // Render Location (first line only)
                if (!locLines.isEmpty()) {
                    g.m_280056_(this.f_96547_, locLines.get(0), indentX, y, 0x888888, false);
                    y += this.f_96547_.f_92710_;
                }

                // Render Resonance (first line only)
                if (!resLines.isEmpty()) {
                    g.m_280056_(this.f_96547_, resLines.get(0), indentX, y, 0x888888, false);
                    y += this.f_96547_.f_92710_;
                }
            }

            // Ensure y advances
            int entryBottomY = entryTopY + entryHeight;
            if (y < entryBottomY) y = entryBottomY;

            // Draw unlock button at the right edge
            if (!completed && !unlocked && f_96541_.f_91074_ != null) {
                int dustCount = countEchoDust(f_96541_.f_91074_);
                boolean canUnlock = dustCount > 0;
                
                String btnText = canUnlock ? "§a解锁" : "§8§lX";
                int btnX = leftX + contentWidth - UNLOCK_BTN_WIDTH - 5;
                // Centres the spot in the row. If the font line height were 9, a locked entry
                // would be 15 high and the spot would sit 1 pixel below the row top.
                int btnY = entryTopY + (entryHeight - UNLOCK_BTN_HEIGHT) / 2; // Vertical center
                
                // Button Hover Effect
                boolean hovered = mouseX >= btnX && mouseX <= btnX + UNLOCK_BTN_WIDTH && mouseY >= btnY && mouseY <= btnY + UNLOCK_BTN_HEIGHT;
                if (canUnlock && hovered) {
                    // The hover tint shows only when an unlock is possible, matching the cases the
                    // click handler acts on.
                    g.m_280509_(btnX, btnY, btnX + UNLOCK_BTN_WIDTH, btnY + UNLOCK_BTN_HEIGHT, 0x80228B22); // Translucent green tint
                }
                g.m_280056_(this.f_96547_, btnText, btnX + 2, btnY + 1, canUnlock ? 0x00FF00 : 0x666666, false);
            }
        }

        if (totalLegendPages > 1) {
            g.m_280614_(this.f_96547_, Component.m_237113_("§8第 " + (currentPage + 1) + "/" + totalLegendPages + " 页§r"), centerX - 25, f_96544_ - 75, 0x555555, false);
        }
    }

    /**
     * Adds up the stack sizes of every inventory slot holding ModItems.ECHO_DUST, so split stacks
     * count together. It is called per locked row each frame and on each click.
     */
    private int countEchoDust(Player player) {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.ECHO_DUST.get())) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Hit-testing is done only on the legend tab. It replays renderLegendTab's row layout so
        // the clickable box matches the drawn unlock spot.
        if (viewMode == ViewMode.LEGENDS) {
            int centerX = this.f_96543_ / 2;
            int contentWidth = Math.min(360, this.f_96543_ - 40);
            int leftX = centerX - contentWidth / 2;
            PageRange range = getLegendPageRange(currentPage);
            int y = LEGEND_CONTENT_START_Y;
            int maxY = f_96544_ - 78;

            for (int i = range.start; i < range.end && i < legendEntries.size(); i++) {
                LegendEntry e = legendEntries.get(i);
                int entryHeight = calcLegendEntryHeight(e);
                int entryTopY = y;
                
                // The row is advanced by the same line counts as calcLegendEntryHeight and then
                // raised to entryBottomY, so y ends at the row bottom just as in rendering.
                y += this.f_96547_.f_92710_; // Title
                boolean unlocked = ClientNamelessBookData.isClueUnlocked(e.storyId);
                if (unlocked) {
                    y += this.f_96547_.f_92710_ * 2; // Details
                }
                
                // Advance Y to bottom
                int entryBottomY = entryTopY + entryHeight;
                if (y < entryBottomY) y = entryBottomY;

                // Checked after advancing to the row bottom, which matches the y + entryHeight >
                // maxY cut-off in renderLegendTab.
                if (y > maxY) break;

                boolean completed = ClientNamelessBookData.isLegendCompleted(e.storyId);
                if (!completed && !unlocked && f_96541_.f_91074_ != null) {
                    int dustCount = countEchoDust(f_96541_.f_91074_);
                    // With no dust the click is not consumed and passes to the superclass. The
                    // server gets a request only when the client sees at least one dust.
                    if (dustCount > 0) {
                        int btnX = leftX + contentWidth - UNLOCK_BTN_WIDTH - 5;
                        int btnY = entryTopY + (entryHeight - UNLOCK_BTN_HEIGHT) / 2;
                        if (mouseX >= btnX && mouseX <= btnX + UNLOCK_BTN_WIDTH && 
                            mouseY >= btnY && mouseY <= btnY + UNLOCK_BTN_HEIGHT) {
                            // Only the request is sent here. The entry shows as unlocked once
                            // ClientNamelessBookData reports it so, since that is read again on
                            // every frame.
                            ModNetwork.CHANNEL.sendToServer(new LegendClueUnlockPacket(e.storyId));
                            return true;
                        }
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private int getEntryColor(StoryEntry e) {
        // A null tier gets a blue of its own. The switch covers DUST_SEALED, GLIMMER,
        // BRIGHT_CANDLE and RADIANCE.
        if (e.tier == null) return 0x4169E1;
        return switch (e.tier) {
            case DUST_SEALED -> 0x555555;
            case GLIMMER -> 0x5555FF;
            case BRIGHT_CANDLE -> 0xAA0000;
            case RADIANCE -> 0xAA00AA;
        };
    }

    @Override
    public boolean m_6913_() { return true; }

    @Override
    public void m_7379_() {
        // The clear runs only when f_96541_ is set, and always before the superclass call.
        if (f_96541_ != null) {
            // 关闭前清除客户端书册数据
            ClientNamelessBookData.clearData();
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * loadEntries fills summary from the story's trigger condition, sets subtitle to an empty
     * string, and keeps relicEffect without drawing it.
     */
    private static class StoryEntry {
        final String name;
        final String subtitle;
        final String summary;
        final String relicEffect;
        final AchievementStory.StoryTier tier;

        StoryEntry(String name, String subtitle, String summary, AchievementStory.StoryTier tier, String relicEffect) {
            this.name = name;
            this.subtitle = subtitle;
            this.summary = summary;
            this.tier = tier;
            this.relicEffect = relicEffect;
        }
    }
    
    /**
     * storyId is the key for clue and completion lookups in ClientNamelessBookData and for the
     * unlock packet. The name, location and resonance method are drawn.
     */
    private static class LegendEntry {
        final String storyId;
        final String name;
        final String locationDescription;
        final String resonanceMethod;
        final String spawningLocation;
        
        LegendEntry(String storyId, String name, String locationDescription, String resonanceMethod, String spawningLocation) {
            this.storyId = storyId;
            this.name = name;
            this.locationDescription = locationDescription;
            this.resonanceMethod = resonanceMethod;
            this.spawningLocation = spawningLocation;
        }
    }
}
