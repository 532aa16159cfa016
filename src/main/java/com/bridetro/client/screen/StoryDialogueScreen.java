/*
 * Client screen that shows one NPC story dialogue in three states: opening text, a list of player
 * choices, then the NPC response. All content is read once from ClientStoryData in the
 * constructor. The showingChoices and showingResponse flags decide which buttons updateButtons
 * shows and how clicks are handled. A tick-driven typewriter reveals currentFullText, and
 * textComplete gates closing during a response. The chosen index goes to the server as a
 * StoryChoicePacket, and closing always sends a StoryClosePacket and clears the client story
 * state.
 */
package com.bridetro.client.screen;

import com.bridetro.story.StoryData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 剧情对话界面
 * 逻辑：
 * 1. 显示标题、副标题、对话开场
 * 2. 两个按钮：下一页、关闭
 * 3. 点击下一页 -> 显示选择按钮
 * 4. 选择后：隐藏选择 -> 显示NPC回应（打字机效果）
 * 5. 回应完成后：隐藏下一页，显示关闭
 */
public class StoryDialogueScreen extends Screen {
    
    /**
     * Only five numbered prefixes exist, so a sixth or later choice is shown with the "§c?" prefix
     * instead.
     */
    private static final String[] CHOICE_NUMBERS = {"①", "②", "③", "④", "⑤"};

    private final String title;
    private final String subtitle;
    private final String dialogueOpening;
    private final List<StoryData.StoryChoice> choices;
    /**
     * Identifies the story NPC in every packet this screen sends to the server.
     */
    private final int entityId;
    /**
     * A value from 0 up to choices.size() - 1 opens the screen straight on that choice's response,
     * skipping the opening and choice pages.
     */
    private final int preSelectedChoice;
    
    // 页面状态：true=显示选择，false=显示对话
    private boolean showingChoices = false;
    // 选择后显示NPC回应
    private boolean showingResponse = false;
    
    // 打字机效果
    private int textTickCounter = 0;
    /**
     * How many leading characters of currentFullText the render method draws; the tick method
     * raises it by one every other tick.
     */
    private int displayedCharCount = 0;
    private String currentFullText = "";
    private boolean textComplete = false;
    
    // 双击检测
    private long lastClickTime = 0;
    /**
     * Counts clicks that each land within DOUBLE_CLICK_TIME milliseconds of the previous one; it
     * resets to 1 after a slower click and to 0 after a double click.
     */
    private int clickCount = 0;
    private static final long DOUBLE_CLICK_TIME = 300;
    
    // 选择按钮列表
    private final List<Button> choiceButtons = new ArrayList<>();
    
    // 按钮引用
    private Button nextButton;
    private Button closeButton;

    /**
     * Picks the starting text: the pre-selected response if its index is valid, else a non-empty
     * opening, else the empty string. With empty text the typewriter never sets textComplete, so
     * only the buttons or a double click move on.
     */
    public StoryDialogueScreen() {
        super(Component.m_237113_(""));
        this.title = com.bridetro.client.ClientStoryData.getTitle();
        this.subtitle = com.bridetro.client.ClientStoryData.getSubtitle();
        this.dialogueOpening = com.bridetro.client.ClientStoryData.getDialogueOpening();
        this.choices = com.bridetro.client.ClientStoryData.getChoices();
        this.entityId = com.bridetro.client.ClientStoryData.getEntityId();
        this.preSelectedChoice = com.bridetro.client.ClientStoryData.getPreSelectedChoice();
        
        // 预选了回应时，直接显示回应
        if (preSelectedChoice >= 0 && preSelectedChoice < choices.size()) {
            StoryData.StoryChoice choice = choices.get(preSelectedChoice);
            this.currentFullText = choice.ghostResponse();
            this.showingResponse = true;
        } else if (dialogueOpening != null && !dialogueOpening.isEmpty()) {
            this.currentFullText = dialogueOpening;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        int centerX = this.f_96543_ / 2;
        int dialogBottom = this.f_96544_ / 2 + 80;
        
        // 下一页按钮
        this.nextButton = Button.m_253074_(
            Component.m_237115_("gui.bridetro.next"),
            button -> advancePage()
        ).m_252987_(centerX - 40, dialogBottom + 5, 80, 20).m_253136_();
        
        // 关闭按钮
        this.closeButton = Button.m_253074_(
            Component.m_237115_("gui.bridetro.close"),
            button -> this.m_7379_()
        ).m_252987_(centerX + 50, dialogBottom + 5, 80, 20).m_253136_();
        
        this.m_142416_(nextButton);
        this.m_142416_(closeButton);
        
        // Rebuilds the choice buttons when this method runs again while choices are already
        // showing, because the screen's widgets are re-added here.
        if (showingChoices) {
            createChoiceButtons();
        }
        
        // 预选了回应时，立即通知服务器
        if (preSelectedChoice >= 0) {
            com.bridetro.network.ModNetwork.CHANNEL.sendToServer(
                new com.bridetro.network.StoryChoicePacket(entityId, preSelectedChoice)
            );
        }
        
        // Must run after both buttons exist, because updateButtons writes their visibility fields
        // directly.
        updateButtons();
    }

    /**
     * 下一页：显示选择按钮
     */
    private void advancePage() {
        // Has no effect once choices or a response are on screen, so repeated clicks or double
        // clicks can't rebuild the choice list.
        if (showingChoices || showingResponse) return;
        
        showingChoices = true;
        createChoiceButtons();
        updateButtons();
    }
    
    /**
     * 创建选择按钮
     */
    private void createChoiceButtons() {
        // 清除旧按钮
        for (Button btn : choiceButtons) {
            // Removes old buttons from the screen before clearing the list, so a rebuild leaves no
            // stale clickable buttons behind.
            this.m_169411_(btn);
        }
        choiceButtons.clear();
        
        int centerX = this.f_96543_ / 2;
        int startY = this.f_96544_ / 2 + 30;
        
        for (int i = 0; i < choices.size(); i++) {
            final int choiceIndex = i;
            StoryData.StoryChoice choice = choices.get(i);
            
            String prefix = i < CHOICE_NUMBERS.length ? CHOICE_NUMBERS[i] : "§c?";
            String displayText = prefix + " " + choice.playerText();
            // Caps the label at 40 characters: a 45-character label keeps its first 37 characters
            // plus "...", which makes exactly 40.
            if (displayText.length() > 40) {
                displayText = displayText.substring(0, 37) + "...";
            }
            
            Button choiceBtn = Button.m_253074_(
                Component.m_237113_(displayText),
                button -> selectChoice(choiceIndex)
            ).m_252987_(centerX - 150, startY + i * 25, 300, 20).m_253136_();
            
            choiceButtons.add(choiceBtn);
            this.m_142416_(choiceBtn);
        }
    }
    
    /**
     * 选择对话
     */
    private void selectChoice(int index) {
        // 发送选择到服务器
        com.bridetro.network.ModNetwork.CHANNEL.sendToServer(
            new com.bridetro.network.StoryChoicePacket(entityId, index)
        );
        
        // 获取选择，显示NPC回应
        StoryData.StoryChoice choice = choices.get(index);
        // Restarts the typewriter on the response text so it is revealed from its first character.
        this.currentFullText = choice.ghostResponse();
        this.textTickCounter = 0;
        this.displayedCharCount = 0;
        this.textComplete = false;
        
        // 切换状态
        this.showingChoices = false;
        this.showingResponse = true;
        
        // 移除选择按钮
        for (Button btn : choiceButtons) {
            this.m_169411_(btn);
        }
        choiceButtons.clear();
        
        // 更新按钮（回应时隐藏下一页）
        updateButtons();
    }
    
    /**
     * 根据状态更新按钮
     */
    private void updateButtons() {
        if (showingChoices) {
            // 显示选择时：隐藏下一页和关闭
            nextButton.f_93624_ = false;
            closeButton.f_93624_ = false;
        } else if (showingResponse) {
            // 显示回应时：
            // - 隐藏下一页
            // - 打字中：隐藏关闭
            // - 打字完成：显示关闭
            nextButton.f_93624_ = false;
            // The close button stays hidden until the response finishes typing, matching the close
            // rule in m_6913_.
            closeButton.f_93624_ = textComplete;
        } else {
            // 显示对话时：显示下一页和关闭
            nextButton.f_93624_ = true;
            closeButton.f_93624_ = true;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        
        textTickCounter++;
        
        // 打字机效果
        if (textTickCounter % 2 == 0 && displayedCharCount < currentFullText.length()) {
            displayedCharCount++;
            
            if (displayedCharCount >= currentFullText.length()) {
                textComplete = true;
                updateButtons();
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Layout: a 340×200 box whose top edge is 100 pixels above center, with content stacked
        // downward from 8 pixels below that edge.
        this.m_280273_(graphics);
        
        int centerX = this.f_96543_ / 2;
        int dialogTop = this.f_96544_ / 2 - 100;
        int dialogWidth = 340;
        int dialogHeight = 200;
        
        // 对话框背景
        graphics.m_280509_(
            centerX - dialogWidth / 2, dialogTop,
            centerX + dialogWidth / 2, dialogTop + dialogHeight,
            0xE0202020
        );
        
        // 边框
        graphics.m_280637_(
            centerX - dialogWidth / 2, dialogTop,
            dialogWidth, dialogHeight,
            0xFF8B7355
        );
        
        int currentY = dialogTop + 8;
        
        // 绘制标题
        if (title != null) {
            graphics.m_280137_(this.f_96547_, "§6§l" + title, centerX, currentY, 0xFFD4AF37);
        }
        // 标题行高度始终保留
        currentY += this.f_96547_.f_92710_ + 2;
        
        // 绘制副标题
        if (subtitle != null && !subtitle.isEmpty()) {
            // The subtitle wraps to 320 pixels (the box width minus 10 pixels of padding on each
            // side) and takes 10 pixels per line.
            List<FormattedCharSequence> wrappedSub = this.f_96547_.m_92923_(
                Component.m_237113_("§7" + subtitle), dialogWidth - 20
            );
            int subY = currentY;
            for (FormattedCharSequence line : wrappedSub) {
                graphics.m_280648_(this.f_96547_, line, centerX - dialogWidth / 2 + 10, subY, 0xFFAAAAAA);
                subY += 10;
            }
            currentY = subY + 2;
        }
        
        // 分隔线
        graphics.m_280509_(
            centerX - dialogWidth / 2 + 10, currentY,
            centerX + dialogWidth / 2 - 10, currentY + 1,
            0xFF4A3F30
        );
        currentY += 6;
        
        // 绘制文本内容（对话或NPC回应）
        if (currentFullText != null && !currentFullText.isEmpty()) {
            // Draws only the revealed prefix, re-wrapped each frame, so the line breaks can shift
            // as more characters appear.
            String displayText = displayedCharCount >= currentFullText.length() 
                ? currentFullText 
                : currentFullText.substring(0, displayedCharCount);
            
            // A response is drawn in a light green tint, the opening in light grey.
            int textColor = showingResponse ? 0xFFB0E0B0 : 0xFFE0E0E0;
            int lineHeight = 12;
            List<FormattedCharSequence> wrappedLines = this.f_96547_.m_92923_(
                Component.m_237113_(displayText), dialogWidth - 20
            );
            
            int textY = currentY;
            for (FormattedCharSequence line : wrappedLines) {
                graphics.m_280648_(this.f_96547_, line, centerX - dialogWidth / 2 + 10, textY, textColor);
                textY += lineHeight;
                // Stops drawing once the next line would start more than 180 pixels below the box
                // top, so long text is cut off instead of running past the box.
                if (textY > dialogTop + dialogHeight - 20) break;
            }
        }
        
        // 显示选择提示
        if (showingChoices) {
            graphics.m_280653_(this.f_96547_, 
                Component.m_237113_("§6请选择你的回应："),
                centerX, this.f_96544_ / 2 + 15, 0xFFD4AF37);
        }
        
        // 显示收取提示（回应时）
        if (showingResponse && !textComplete) {
            graphics.m_280137_(this.f_96547_, 
                Component.m_237115_("gui.bridetro.collect_reminder").getString(),
                centerX, this.f_96544_ / 2 + 95, 0xFFAAFFAA);
        }
        
        // Widgets are drawn last so the buttons appear on top of the box and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returns false only while a response is still typing, the same window in which the close
     * button is hidden.
     */
    @Override
    public boolean m_6913_() {
        // 回应进行时不能关闭
        return !(showingResponse && !textComplete);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // 跳过打字动画
        if (!showingChoices && !showingResponse) {
            // On the opening page a click on the close button is passed straight to the widgets,
            // so it is never used to finish or advance the text.
            if (closeButton.m_5953_(mouseX, mouseY)) {
                return super.m_6375_(mouseX, mouseY, button);
            }
            // Otherwise the first click finishes the typewriter and the next one advances to the
            // choices. Either click counts even when it lands outside the next button.
            if (displayedCharCount < currentFullText.length()) {
                displayedCharCount = currentFullText.length();
                textComplete = true;
                updateButtons();
                return true;
            }
            if (textComplete) {
                advancePage();
                return true;
            }
        } else if (showingResponse && !textComplete) {
            displayedCharCount = currentFullText.length();
            textComplete = true;
            updateButtons();
            return true;
        }
        
        // 双击检测
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < DOUBLE_CLICK_TIME) {
            clickCount++;
        } else {
            clickCount = 1;
        }
        lastClickTime = currentTime;
        
        // A double click finishes any text, and on the opening page it also opens the choices.
        // While choices are showing it does nothing, so choice buttons still take the clicks.
        if (clickCount >= 2) {
            if (!showingChoices) {
                displayedCharCount = currentFullText.length();
                textComplete = true;
                if (!showingResponse) {
                    advancePage();
                } else {
                    updateButtons();
                }
            }
            clickCount = 0;
        }
        
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // 关闭时通知服务器
        boolean madeChoice = showingResponse && textComplete;
        com.bridetro.network.ModNetwork.CHANNEL.sendToServer(
            new com.bridetro.network.StoryClosePacket(entityId, madeChoice)
        );
        
        // Clears the client copy of the story and resets the opened flag before the base close
        // runs.
        com.bridetro.client.ClientStoryData.clearStory();
        com.bridetro.client.ClientEvents.resetScreenOpened();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        // Returns false for this override.
        return false;
    }
}
