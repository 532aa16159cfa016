/*
 * Shows the compendium pages held in ClientCompendiumData as a paged book. Layout sizes the book
 * from the GUI scale and window size, derives how many lines fit, and re-splits the stored pages.
 * In the new pages tier headers start a page, and legend entries and the ending paragraph stay
 * whole. Rendering clamps currentPage before drawing the page text and its indicator. The buttons
 * and arrow keys only move currentPage. Closing clears the shared client data before the
 * superclass closes the screen.
 */
package com.bridetro.client.screen;

import com.bridetro.client.ClientCompendiumData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StoryCompendiumScreen extends Screen {
    private int currentPage = 0;
    private Button prevButton;
    private Button nextButton;
    private Button closeButton;
    
    // 书页尺寸
    private int bookWidth;
    /**
     * All five sizes are recomputed on every layout pass; maxLines depends on bookHeight, margin
     * and lineHeight, so it must be computed after them.
     */
    private int bookHeight;
    private int margin;
    private int lineHeight;
    private int maxLines;
    
    // 页面位置（居中）
    private int bookLeft;
    private int bookTop;
    
    // 书页内容区域内边距
    private static final int PAGE_INNER_PADDING = 8;
    
    // 重新分页后的内容
    private List<String> paginatedPages;
    
    public StoryCompendiumScreen() {
        super(Component.m_237113_("忆尘集"));
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // 根据GUI缩放尺寸动态计算
        int guiScale = (int) this.f_96541_.m_91268_().m_85449_();
        
        // 计算书页尺寸（根据GUI大小调整）
        switch (guiScale) {
            case 1: // 小尺寸
                // Each case caps the book by the window, e.g. a 640×480 window at scale 1 gives
                // bookWidth min(580, 560) = 560 and bookHeight min(540, 380) = 380.
                bookWidth = Math.min(580, this.f_96543_ - 80);
                bookHeight = Math.min(540, this.f_96544_ - 100);
                margin = 14;
                lineHeight = this.f_96547_.f_92710_ + 3;
                break;
            case 2: // 中等尺寸
                bookWidth = Math.min(500, this.f_96543_ - 60);
                bookHeight = Math.min(460, this.f_96544_ - 80);
                margin = 10;
                lineHeight = this.f_96547_.f_92710_ + 2;
                break;
            case 3: // 大尺寸
                bookWidth = Math.min(420, this.f_96543_ - 40);
                bookHeight = Math.min(380, this.f_96544_ - 60);
                margin = 8;
                lineHeight = this.f_96547_.f_92710_ + 2;
                break;
            case 4: // 超大尺寸
                bookWidth = Math.min(350, this.f_96543_ - 30);
                bookHeight = Math.min(320, this.f_96544_ - 50);
                margin = 6;
                lineHeight = this.f_96547_.f_92710_ + 1;
                break;
            default: // 自动/默认
                bookWidth = Math.min(460, this.f_96543_ - 60);
                bookHeight = Math.min(420, this.f_96544_ - 80);
                margin = 10;
                lineHeight = this.f_96547_.f_92710_ + 2;
                break;
        }
        
        // 居中书页
        bookLeft = (this.f_96543_ - bookWidth) / 2;
        // The book is lifted 30 px above centre, but never above y = 10, to leave room for the
        // button row below it.
        bookTop = Math.max(10, (this.f_96544_ - bookHeight) / 2 - 30);
        
        // 计算书页能容纳的行数（预留底部空间给页码和按钮）
        int availableHeight = bookHeight - margin * 2 - 25; // 底部预留空间
        // The 25 px reserve keeps text clear of the page indicator, e.g. bookHeight 420, margin 10
        // and lineHeight 11 give (420-20-25)/11 = 34 lines.
        maxLines = availableHeight / lineHeight;
        
        // 重新分页内容
        List<String> pages = ClientCompendiumData.getPages();
        // With no data, paginatedPages stays null and rendering stops after the background.
        if (!pages.isEmpty()) {
            this.paginatedPages = repaginateContent(pages);
        } else {
            this.paginatedPages = null;
        }
        
        // 重置页码
        this.currentPage = 0;
        
        // 创建按钮（放在书页下方）
        int centerX = this.f_96543_ / 2;
        // Prev sits at centerX-80, close at centerX-20 and next at centerX+40, each 40 wide,
        // leaving 20 px gaps.
        int bottomY = bookTop + bookHeight + 10;
        
        this.prevButton = Button.m_253074_(Component.m_237113_("◀"), b -> {
            currentPage--;
            // Clamping at 0 keeps repeated clicks from pushing the index negative.
            if (currentPage < 0) currentPage = 0;
        }).m_252987_(centerX - 80, bottomY, 40, 20).m_253136_();
        
        this.nextButton = Button.m_253074_(Component.m_237113_("▶"), b -> {
            currentPage++;
            // 使用重新分页后的页数判断
            if (paginatedPages != null && currentPage >= paginatedPages.size()) {
                // The clamp only applies when pages exist; rendering clamps again in any case.
                currentPage = paginatedPages.size() - 1;
            }
        }).m_252987_(centerX + 40, bottomY, 40, 20).m_253136_();
        
        this.closeButton = Button.m_253074_(Component.m_237115_("gui.bridetro.close"), b -> {
            this.m_7379_();
        }).m_252987_(centerX - 20, bottomY, 40, 20).m_253136_();
        
        this.m_142416_(prevButton);
        this.m_142416_(nextButton);
        this.m_142416_(closeButton);
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 渲染背景
        this.m_280273_(guiGraphics);
        
        // 获取页面内容
        List<String> pages = ClientCompendiumData.getPages();
        // Returning here also skips drawing the widgets, so an empty compendium shows only the
        // background.
        if (pages.isEmpty()) {
            return;
        }
        
        // 使用重新分页后的内容
        if (paginatedPages == null || paginatedPages.isEmpty()) {
            // 如果分页内容为空，清空按钮后重新初始化
            this.m_232761_();
            // This branch is reached when data arrives after the last layout; the rebuild re-runs
            // pagination, so drawing resumes on the next frame with the new pages.
            return;
        }
        
        // 确保当前页有效
        if (currentPage >= paginatedPages.size()) {
            currentPage = paginatedPages.size() - 1;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }
        
        // 更新按钮状态
        prevButton.f_93624_ = currentPage > 0;
        nextButton.f_93624_ = currentPage < paginatedPages.size() - 1;
        
        // 绘制书页背景
        int bgColor = 0xFF2C1E0F; // 深棕色背景
        int borderColor = 0xFF8B7355; // 边框颜色
        int pageColor = 0xFFF5E6C8; // 米色书页
        
        // 绘制外边框
        guiGraphics.m_280509_(bookLeft, bookTop, bookLeft + bookWidth, bookTop + bookHeight, bgColor);
        guiGraphics.m_280637_(bookLeft, bookTop, bookWidth, bookHeight, borderColor);
        
        // 绘制书页
        guiGraphics.m_280509_(bookLeft + 4, bookTop + 4, bookLeft + bookWidth - 4, bookTop + bookHeight - 4, pageColor);
        
        // 绘制书页内容（文字）
        if (currentPage >= 0 && currentPage < paginatedPages.size()) {
            String pageText = paginatedPages.get(currentPage);
            renderPageContent(guiGraphics, pageText);
        }
        
        // 页码显示（放在固定位置，确保可见）
        String pageIndicator = (currentPage + 1) + " / " + paginatedPages.size();
        // The indicator is centred on the window, not the book (the same point, since the book is
        // centred), and sits 20 px above the book's bottom inside the reserved strip.
        guiGraphics.m_280056_(this.f_96547_, pageIndicator, 
            (this.f_96543_ - this.f_96547_.m_92895_(pageIndicator)) / 2, 
            bookTop + bookHeight - 20, 0xFF8B7355, false);
        
        // Calling the superclass last draws the buttons over the book.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * 智能分页
     * 章节标题另起一页，图鉴条目和结束段落尽量不被拆开
     * 避免把"✓杀死苦叶鼠鼠队长"这种应该在同一页的内容分开
     */
    private List<String> repaginateContent(List<String> originalPages) {
        if (originalPages == null || originalPages.isEmpty()) {
            return new ArrayList<>();
        }
        
        // 将所有页面内容合并成一个长文本
        String allContent = String.join("\n", originalPages);
        String[] allLines = allContent.split("\n");
        
        List<String> newPages = new ArrayList<>();
        List<String> currentPageLines = new ArrayList<>();
        // Heights are in pixels against a capacity of maxLines * lineHeight, with blank lines
        // costing half a line, e.g. 11 vs 5.5.
        double currentHeight = 0; // 当前页已使用的高度
        boolean pageHasContent = false; // 当前页是否有内容
        
        // 遍历所有行，智能分页
        int i = 0;
        while (i < allLines.length) {
            // The checks run in order: tier header first, then ending paragraph, then legend
            // title; a line matching several is handled by the first.
            String line = allLines[i];
            
            // 判断是否是段落开头（章节标题）
            boolean isTierHeader = line.contains("【尘封】") || line.contains("【微光】") || 
                                   line.contains("【明烛】") || line.contains("【辉光】") || line.contains("【传说】");
            
            // 判断是否是图鉴条目标题（以✓或✗开头，但不以"→"或"A:"~"D:"选项开头）
            boolean isLegendTitle = line.matches("(§.)?[✓✗].*") && 
                                    !line.trim().startsWith("→") && !line.trim().matches("^[A-D]:.*");
            
            // 判断是否是结束段落（重要文本）
            boolean isEndingParagraph = line.contains("图鉴到此为止了") || 
                                        line.contains("不是故事讲完了") || 
                                        line.contains("是册子太薄");
            
            // A header breaks the page only if lines are already collected, and it does not check
            // capacity itself, so a header and its blank line may overfill a page.
            if (isTierHeader) {
                // 章节标题：当前页已有内容时，提交当前页，从新页开始
                if (pageHasContent && !currentPageLines.isEmpty()) {
                    newPages.add(String.join("\n", currentPageLines));
                    currentPageLines.clear();
                    currentHeight = 0;
                    pageHasContent = false;
                }
                currentPageLines.add(line);
                currentHeight += lineHeight;
                i++;
                
                // 标题后的空行随标题一起加入
                if (i < allLines.length && allLines[i].trim().isEmpty()) {
                    currentPageLines.add(allLines[i]);
                    currentHeight += lineHeight / 2.0; // 空行高度减半
                    i++;
                }
            } else if (isEndingParagraph) {
                // 结束段落：收集整个结束段落（从当前行到末尾），确保在同一页显示
                List<String> endingLines = new ArrayList<>();
                // The ending takes every remaining line, so it ends pagination. If it is taller
                // than a page it still lands on one page, and rendering stops drawing at the
                // bottom boundary.
                double endingHeight = 0;
                
                // 收集从当前行到末尾的所有行
                while (i < allLines.length) {
                    String endLine = allLines[i];
                    endingLines.add(endLine);
                    
                    // 计算每行的实际高度（空行更矮）
                    double endLineHeight = endLine.trim().isEmpty() ? lineHeight / 2.0 : lineHeight;
                    endingHeight += endLineHeight;
                    
                    i++;
                }
                
                // 如果当前页放不下整个结束段落，分到新页
                if (currentHeight + endingHeight > maxLines * lineHeight && !currentPageLines.isEmpty()) {
                    newPages.add(String.join("\n", currentPageLines));
                    currentPageLines.clear();
                    currentHeight = 0;
                    pageHasContent = false;
                }
                
                // 添加整个结束段落
                currentPageLines.addAll(endingLines);
                currentHeight += endingHeight;
                pageHasContent = true;
                
            } else if (isLegendTitle) {
                // 图鉴条目：收集整个条目（直到下一个条目标题或段落结束）
                // 确保每个图鉴条目（包括标题和内容）作为一个整体，不会被分开
                List<String> entryLines = new ArrayList<>();
                double entryHeight = 0;
                
                // 收集标题行
                entryLines.add(line);
                entryHeight += lineHeight;
                i++;
                
                // 收集整个条目（直到下一个条目标题或段落结束）
                int j = i;
                // A blank line ends the entry only after a body line exists; a blank directly
                // under the title is kept as body. E.g. "✓X", "desc", "" costs 11 + 11 + 5.5 =
                // 27.5.
                while (j < allLines.length) {
                    String nextLine = allLines[j];
                    
                    // 如果遇到空行且条目已有内容，结束当前条目
                    if (nextLine.trim().isEmpty() && entryLines.size() > 1) {
                        entryLines.add(nextLine);
                        entryHeight += lineHeight / 2.0;
                        j++;
                        break;
                    }
                    
                    // 如果遇到新的图鉴条目标题，结束当前条目
                    boolean nextIsLegendTitle = nextLine.matches("(§.)?[✓✗].*") && 
                                                !nextLine.trim().startsWith("→") && 
                                                !nextLine.trim().matches("^[A-D]:.*");
                    if (nextIsLegendTitle) {
                        break;
                    }
                    
                    // 如果遇到新的段落标题，结束当前条目
                    boolean nextIsTierHeader = nextLine.contains("【") && nextLine.contains("】");
                    if (nextIsTierHeader) {
                        break;
                    }
                    
                    // 添加当前行到条目
                    entryLines.add(nextLine);
                    // 计算实际高度（空行更矮）
                    double nextLineHeight = nextLine.trim().isEmpty() ? lineHeight / 2.0 : lineHeight;
                    entryHeight += nextLineHeight;
                    j++;
                }
                
                // 如果当前页放不下整个条目，分到新页
                if (currentHeight + entryHeight > maxLines * lineHeight && !currentPageLines.isEmpty()) {
                    newPages.add(String.join("\n", currentPageLines));
                    currentPageLines.clear();
                    currentHeight = 0;
                    pageHasContent = false;
                }
                
                // 添加整个条目（从标题到内容结束）
                currentPageLines.addAll(entryLines);
                currentHeight += entryHeight;
                pageHasContent = true;
                // 更新i，跳过已收集的行，避免重复处理（标题和内容）
                i = j;
                
            } else {
                // 普通内容行
                double lineHeightUsed = line.trim().isEmpty() ? lineHeight / 2.0 : lineHeight;
                
                // 如果当前页放不下这行，分到新页
                if (currentHeight + lineHeightUsed > maxLines * lineHeight && !currentPageLines.isEmpty()) {
                    newPages.add(String.join("\n", currentPageLines));
                    currentPageLines.clear();
                    currentHeight = 0;
                    pageHasContent = false;
                }
                
                currentPageLines.add(line);
                currentHeight += lineHeightUsed;
                pageHasContent = true;
                i++;
            }
        }
        
        // 添加最后一页
        if (!currentPageLines.isEmpty()) {
            // The last, partly filled page is kept; empty input returns an empty list.
            newPages.add(String.join("\n", currentPageLines));
        }
        
        return newPages;
    }
    
    
    /**
     * 渲染书页内容
     */
    private void renderPageContent(GuiGraphics guiGraphics, String pageText) {
        // Text is inset by margin + PAGE_INNER_PADDING on every side, matching maxWidth below.
        int textLeft = bookLeft + margin + PAGE_INNER_PADDING;
        int textTop = bookTop + margin + PAGE_INNER_PADDING;
        // 预留底部空间给页码显示
        int actualTextBottom = bookTop + bookHeight - margin - 25; // 预留25像素给页码
        int maxWidth = bookWidth - (margin + PAGE_INNER_PADDING) * 2;
        
        String[] lines = pageText.split("\n");
        int y = textTop;
        
        for (String line : lines) {
            // 确保不超出底部边界
            if (y >= actualTextBottom) {
                break; // 超出边界，停止渲染
            }
            
            if (line.trim().isEmpty()) {
                // Integer halving differs from the 2.0 used in pagination, e.g. lineHeight 11
                // renders blanks 5 px tall against 5.5 counted.
                y += lineHeight / 2; // 空行减半
                if (y >= actualTextBottom) {
                    break; // 空行后检查边界
                }
                continue;
            }
            
            // 处理过长的行（截断）
            int lineWidth = this.f_96547_.m_92895_(line);
            // Only lines wider than the text area are measured again for truncation.
            if (lineWidth <= maxWidth) {
                // 正常显示
                guiGraphics.m_280056_(this.f_96547_, line, textLeft, y, 0xFF252525, false);
            } else {
                // 截断并添加省略号
                String truncated = truncateToFit(line, maxWidth);
                guiGraphics.m_280056_(this.f_96547_, truncated, textLeft, y, 0xFF252525, false);
            }
            
            y += lineHeight;
        }
    }
    
    /**
     * 截断文本以适应宽度
     */
    private String truncateToFit(String text, int maxWidth) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        
        StringBuilder result = new StringBuilder();
        // Characters are added until the measured width passes maxWidth-15; the overflowing
        // character stays and "..." follows it.
        for (int i = 0; i < text.length(); i++) {
            result.append(text.charAt(i));
            if (this.f_96547_.m_92895_(result.toString()) > maxWidth - 15) {
                result.append("...");
                break;
            }
        }
        
        return result.toString();
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 支持键盘翻页
        if (keyCode == 263) { // 左箭头
            // A key is consumed only when the page actually changes; at either end it goes to the
            // superclass.
            if (currentPage > 0) {
                currentPage--;
                return true;
            }
        } else if (keyCode == 262) { // 右箭头
            if (paginatedPages != null && currentPage < paginatedPages.size() - 1) {
                currentPage++;
                return true;
            }
        }
        
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean m_6913_() {
        return true;
    }
    
    @Override
    public void m_7379_() {
        // 清理客户端数据
        ClientCompendiumData.clear();
        super.m_7379_();
    }
    
    /**
     * 不让游戏在打开时暂停
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
