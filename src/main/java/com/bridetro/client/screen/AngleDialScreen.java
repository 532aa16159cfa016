/*
 * Adjusts how a projectile item is rotated and offset, either for the player's own configuration
 * or, through the three-argument constructor, for one arsenal entry. State lives in the
 * rotX/rotY/rotZ and three offset fields. RotSlider and VerticalScaleBar widgets read and write
 * that state through supplier and consumer lambdas, and sliders also push each change into the
 * ProjectileRenderers client cache. The flags presetMode and presetEditMode choose which builder
 * m_7856_ runs and which branch m_88315_ draws, giving an adjustment layer, a preset list and a
 * preset editor. Presets are a static list shared by every instance, loaded from JSON once and
 * rewritten after each add, edit or delete. save() writes the final values to the client cache, to
 * the arsenal tag when one is targeted, and into a server sync packet.
 */
package com.bridetro.client.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.systems.RenderSystem;
import com.bridetro.client.renderer.ProjectileRenderers;
import com.bridetro.story.LifeStringPool;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 飞剑角度调节界面
 *   4个滑块(旋转X/Y/Z + 当前轴向偏移)
 *   数值显示旁有"编辑"链接，点击后弹出输入框
 *   预览区中心有十字标志
 *   预览区/缩放条上滚轮缩放，缩放条可点击拖拽
 *   方向按钮单选(南北/东西/上下)，决定偏移滑块控制的轴向
 *   预设按钮 → 存档列表 + 添加/修改/应用/删除
 *   存档系统：JSON持久化到 config/bridetro_proj_presets.json + 滚轮滚动
 */
public class AngleDialScreen extends Screen {

    // ==================== 存档系统 ====================

    /** 单个存档快照 */
    public record Preset(String name, float rotX, float rotY, float rotZ,
                         float offsetLR, float offsetFB, float offsetUD) {}

    /** 当前加载的存档列表 */
    private static final List<Preset> PRESETS = new ArrayList<>();
    /**
     * Static, so the JSON file is read only by the first instance whose m_7856_ runs while the
     * class stays loaded; later instances reuse PRESETS as it stands in memory.
     */
    private static boolean presetsLoaded = false;

    /**
     * Shared by loadPresets and savePresets; pretty printing only changes the layout of the
     * written file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ==================== 布局常量 ====================

    private static final int WIDTH = 300;
    /**
     * Panel height. leftPos/topPos center a WIDTH by HEIGHT box, and every builder and render
     * method positions from those two fields; the adjustment layer's bottom row starts at
     * topPos+194 and its 18-pixel buttons end at 212, inside this 220.
     */
    private static final int HEIGHT = 220;
    /**
     * Width of the zoom bar, placed at leftPos+WIDTH-8-8 = leftPos+284, two pixels right of the
     * preview area, which ends at leftPos+282.
     */
    private static final int PREVIEW_BAR_W = 8;

    /** 缩放范围 */
    private static final float SCALE_MIN = 0.5f;
    /**
     * Bounds for previewScale, enforced by wheel zoom and by the bar's mouse mapping; the bar's
     * fill normalizes against this 1.5-wide span.
     */
    private static final float SCALE_MAX = 2.0f;

    // ==================== NBT 键名 ====================

    private static final String KEY_RX = "bridetro.proj_rot_x";
    /**
     * These keys name the entries of the tag that save() hands to
     * ProjectileRenderers.setClientProjConfig; RotSlider also uses the rotation and offset keys
     * with updateClientProjEntry for live changes.
     */
    private static final String KEY_RY = "bridetro.proj_rot_y";
    private static final String KEY_RZ = "bridetro.proj_rot_z";
    private static final String KEY_PREVIEW_SCALE = "bridetro.proj_preview_scale";
    private static final String KEY_VC_ENABLED = "bridetro.proj_view_compensation";
    private static final String KEY_OFFSET_LR = "bridetro.proj_offset_lr";
    private static final String KEY_OFFSET_FB = "bridetro.proj_offset_fb";
    private static final String KEY_OFFSET_UD = "bridetro.proj_offset_ud";
    /**
     * The last four keys are written by save() with fixed constants on every save, never from
     * state of this screen.
     */
    private static final String KEY_Z_BASE = "bridetro.proj_z_base";
    private static final String KEY_PITCH_OFFSET = "bridetro.proj_pitch_offset";
    private static final String KEY_PITCH_SIGN = "bridetro.proj_pitch_sign";
    private static final String KEY_YAW_SIGN = "bridetro.proj_yaw_sign";
    // ==================== 状态 ====================

    private final Player player;
    /**
     * Rotation angles in degrees; the sliders hold them in [-180, 180], but applyPreset, the
     * preset editor and the arsenal constructor can set any float.
     */
    private float rotX;
    private float rotY;
    private float rotZ;
    /**
     * Preview-only zoom factor multiplied into the base size in renderSwordPreview; both
     * constructors reset it to 1, and save() never writes it.
     */
    private float previewScale = 1.0f;

    /** 当前选中的轴向(单选) */
    private boolean vcNorth;
    /**
     * vcNorth, vcEast and vcUp form a radio group set through toggleVectorAxis. They choose which
     * offset field the single offset slider controls and which view angle the preview uses.
     */
    private boolean vcEast;
    private boolean vcUp;
    /**
     * View compensation flag, read from ProjectileRenderers and flipped by its button. When true
     * it overrides the axis-based view angle in the preview.
     */
    private boolean vcEnabled;

    /**
     * Top-left corner of the panel, recomputed by m_7856_ from f_96543_ and f_96544_ before any
     * widget is placed.
     */
    private int leftPos;
    private int topPos;

    // ===== 预设/存档 UI 状态 =====
    private boolean presetMode = false;     // 是否处于预设UI子层
    private boolean presetEditMode = false; // 是否处于存档编辑子界面
    /**
     * Index of the first visible preset row. buildPresetUI clamps it to size minus visible rows,
     * and the wheel moves it one row per notch.
     */
    private int presetScrollOffset = 0;     // 预设列表滚动偏移
    /**
     * -1 means nothing is selected. The modify, apply and delete handlers check this index against
     * PRESETS.size() before acting.
     */
    private int selectedPresetIndex = -1;   // 当前选中的列表索引(不直接应用)
    /**
     * Assigned only in buildPresetUI and then read by renderPresetUI and the wheel handler, so the
     * list builder must run before either of them uses it.
     */
    private int presetsStartY;               // 预设列表起始Y

    // 存档编辑界面输入框
    private EditBox presetEditName;
    /**
     * savePresetEdit reads these boxes by index 0 to 5 and passes them in that order to the Preset
     * constructor, so the order built in buildPresetEditUI must match the record's component
     * order.
     */
    private EditBox[] presetEditValues; // [rotX, rotY, rotZ, lr, fb, ud]

    /** 各轴向偏移值(格) */
    private float offsetLeftRight = 0f;
    /**
     * The offset slider edits only the field that currentOffset/setCurrentOffset resolve from the
     * radio axis; the other two keep their values while not shown.
     */
    private float offsetForward = 0f;
    private float offsetUpDown = 0f;

    /** 滑块(业务值) */
    private RotSlider sliderX;
    private RotSlider sliderY;
    private RotSlider sliderZ;
    /**
     * The label, and with it the cache key used by setExternalValue, changes with the selected
     * axis through setLabel.
     */
    private RotSlider sliderOffset; // 显示当前轴向的偏移数值

    /**
     * Holds no value of its own; it reads and writes previewScale through lambdas.
     */
    private VerticalScaleBar scaleBar;

    private Button btnNorth;
    private Button btnEast;
    private Button btnUp;
    /**
     * Kept as a field so its own click handler can rewrite its text after flipping vcEnabled.
     */
    private Button btnVcToggle;

    /**
     * activeInput and activeSlider are set together while an inline number editor is open, and
     * commitActiveEdit clears both. pendingFocus defers focusing the new box to the next
     * renderNormalUI call.
     */
    private EditBox activeInput;
    private RotSlider activeSlider;
    private boolean pendingFocus;

    // ==================== 构造函数 ====================

    public AngleDialScreen(Player player) {
        // Player mode: rotations, offsets and the compensation flag come from ProjectileRenderers
        // for this player. arsenalTargetId stays null, so save() sends an empty arsenal id and
        // returnToPrevious goes through m_7379_.
        super(Component.m_237113_("飞剑角度调节"));
        this.player = player;

        // 读取玩家当前配置
        this.rotX = ProjectileRenderers.getPlayerRotX(player);
        this.rotY = ProjectileRenderers.getPlayerRotY(player);
        this.rotZ = ProjectileRenderers.getPlayerRotZ(player);
        this.vcEnabled = ProjectileRenderers.isPlayerViewCompensation(player);

        // 初始化交互值
        this.offsetLeftRight = ProjectileRenderers.getPlayerOffsetLeftRight(player);
        this.offsetForward = ProjectileRenderers.getPlayerOffsetForward(player);
        this.offsetUpDown = ProjectileRenderers.getPlayerOffsetUpDown(player);

        // 预览缩放/轴向状态为临时UI状态（默认值，不做持久化）
        this.previewScale = 1.0f;
        this.vcNorth = false;
        // East-west starts selected, so the offset slider opens on offsetLeftRight.
        this.vcEast = true;
        this.vcUp = false;
    }

    // ==================== 构造函数（阵法专用） ====================

    /** 阵法配置构造函数，指定 arsenalId 时从阵法条目读取，保存时写回同一条目 */
    private String arsenalTargetId = null;
    /**
     * A non-null arsenalTargetId makes save() also write that arsenal entry, and makes
     * returnToPrevious open ArsenalScreen.
     */
    private ItemStack arsenalTargetStack = ItemStack.f_41583_;

    /**
     * Arsenal mode reads the entry's rotX…offUD floats, the same keys save() writes back. When no
     * entry exists yet it uses the player's current config, and save() will then create the entry.
     */
    public AngleDialScreen(Player player, String arsenalId, ItemStack arsenalStack) {
        super(Component.m_237113_("飞剑角度调节"));
        this.player = player;
        this.arsenalTargetId = arsenalId;
        // renderSwordPreview draws this stored stack in preference to the player's own item.
        this.arsenalTargetStack = arsenalStack.m_41777_(); // 物品副本(用于预览渲染)

        // 从阵法条目读取旋转值，无条目时读玩家当前配置
        CompoundTag entry = LifeStringPool.getArsenalEntry(player, arsenalId);
        if (entry != null) {
            this.rotX = entry.m_128457_("rotX");
            this.rotY = entry.m_128457_("rotY");
            this.rotZ = entry.m_128457_("rotZ");
            this.offsetLeftRight = entry.m_128457_("offLR");
            this.offsetForward = entry.m_128457_("offFB");
            this.offsetUpDown = entry.m_128457_("offUD");
        } else {
            this.rotX = ProjectileRenderers.getPlayerRotX(player);
            this.rotY = ProjectileRenderers.getPlayerRotY(player);
            this.rotZ = ProjectileRenderers.getPlayerRotZ(player);
            this.offsetLeftRight = ProjectileRenderers.getPlayerOffsetLeftRight(player);
            this.offsetForward = ProjectileRenderers.getPlayerOffsetForward(player);
            this.offsetUpDown = ProjectileRenderers.getPlayerOffsetUpDown(player);
        }
        // Compensation is not kept per entry, so it always comes from the player config, even when
        // an entry exists.
        this.vcEnabled = ProjectileRenderers.isPlayerViewCompensation(player);
        this.previewScale = 1.0f;
        this.vcNorth = false;
        this.vcEast = true;
        this.vcUp = false;
    }

    // ==================== 初始化 ====================

    @Override
    protected void m_7856_() {
        // Integer division centers the panel; a width of 400 gives leftPos 50, and a screen
        // narrower than 300 gives a negative offset.
        this.leftPos = (this.f_96543_ - WIDTH) / 2;
        this.topPos = (this.f_96544_ - HEIGHT) / 2;

        // 初始化时加载存档（只加载一次）
        if (!presetsLoaded) {
            loadPresets();
            presetsLoaded = true;
        }

        // The two mode flags pick the widget set. Button handlers change the flags and then call
        // m_232761_.
        if (presetMode) {
            if (presetEditMode) {
                buildPresetEditUI();
            } else {
                buildPresetUI();
            }
        } else {
            buildNormalUI();
        }
    }

    // ==================== UI构建 ====================

    private void buildNormalUI() {
        // Everything positions from x = leftPos+8, which leaves an inner width of WIDTH-16 = 284.
        int x = leftPos + 8;

        // ===== 顶部：方向选择 + 预览 =====
        int previewY = topPos + 18;
        int previewH = 80;

        // 左侧三个方向按钮：东西、南北、上下
        int matrixX = leftPos + 8;
        int matrixY = previewY;
        int matrixW = 72;
        // With previewH 80: matrixH = 76/3 = 25 and matrixGap = (80-75)/2 = 2. The three buttons
        // start at offsets 0, 27 and 54, and the last ends at 79, within the preview's height.
        int matrixH = (previewH - 4) / 3;   // 三排稍紧凑
        int matrixGap = (previewH - matrixH * 3) / 2;  // 按总高平分间隙

        // Initial labels use §a for the selected axis and §7 otherwise; refreshVectorAxisButtons
        // later adds a ✓ marker to the selected one.
        btnEast = Button.m_253074_(Component.m_237113_(vcEast ? "§a东西方向" : "§7东西方向"),
                btn -> toggleVectorAxis("VC_EAST")).m_252987_(matrixX, matrixY, matrixW, matrixH).m_253136_();
        this.m_142416_(btnEast);

        btnNorth = Button.m_253074_(Component.m_237113_(vcNorth ? "§a南北方向" : "§7南北方向"),
                btn -> toggleVectorAxis("VC_NORTH")).m_252987_(matrixX, matrixY + matrixH + matrixGap, matrixW, matrixH).m_253136_();
        this.m_142416_(btnNorth);

        btnUp = Button.m_253074_(Component.m_237113_(vcUp ? "§a上下方向" : "§7上下方向"),
                btn -> toggleVectorAxis("VC_UP")).m_252987_(matrixX, matrixY + 2 * (matrixH + matrixGap), matrixW, matrixH).m_253136_();
        this.m_142416_(btnUp);

        // 预览区位于方向按钮右侧
        int previewX = leftPos + 8 + matrixW + 4;
        int previewW = 198;

        // 垂直缩放条（面板右边缘）
        int barX = leftPos + WIDTH - 8 - PREVIEW_BAR_W;
        int barY = previewY; // 与预览区同高
        int barH = previewH;
        // The bar's lambdas bind directly to previewScale, so wheel zoom in m_6050_ and bar drags
        // change the same value.
        scaleBar = new VerticalScaleBar(barX, barY, PREVIEW_BAR_W, barH, () -> previewScale, v -> previewScale = v);
        this.m_142416_(scaleBar);

        // ===== 中部：4个滑块（横排满宽，逐个显示）=====
        int sliderY0 = previewY + previewH + 8;
        // Sliders start at topPos+106 and step by 20, placing them at 106, 126, 146 and 166 below
        // topPos.
        int sliderW = WIDTH - 16;
        int sliderStep = 20;

        // Rotation sliders span -180 to 180 degrees. Each setter writes straight to its field, and
        // each edit link opens startEdit.
        sliderX = new RotSlider(x, sliderY0, sliderW, "X", "°", -180, 180,
                () -> rotX, v -> { rotX = v; }, this::startEdit);
        sliderY = new RotSlider(x, sliderY0 + sliderStep, sliderW, "Y", "°", -180, 180,
                () -> rotY, v -> { rotY = v; }, this::startEdit);
        sliderZ = new RotSlider(x, sliderY0 + sliderStep * 2, sliderW, "Z", "°", -180, 180,
                () -> rotZ, v -> { rotZ = v; }, this::startEdit);
        // 偏移滑块：单一滑块，根据选中轴向动态显示/控制
        sliderOffset = new RotSlider(x, sliderY0 + sliderStep * 3, sliderW,
                "左右偏移", "格", -1.0f, 1.0f,
                this::currentOffset,
                this::setCurrentOffset, this::startEdit);

        // The offset slider spans -1 to 1 block and goes through currentOffset/setCurrentOffset,
        // so one widget edits whichever offset field the radio axis names. Its starting label
        // matches the default vcEast.
        this.m_142416_(sliderX);
        this.m_142416_(sliderY);
        this.m_142416_(sliderZ);
        this.m_142416_(sliderOffset);

        // ===== 底部：操作按钮（视角补偿/清零/预设/保存，4个等分排布）=====
        int btnY = sliderY0 + sliderStep * 4 + 8;
        int btnW = 68;
        // btnGap = (284-4*68)/3 = 4, so the buttons sit at x, x+72, x+144 and x+216, and the last
        // ends exactly at x+284.
        int btnGap = (sliderW - btnW * 4) / 3;

        // 视角补偿开关
        btnVcToggle = Button.m_253074_(Component.m_237113_(vcEnabled ? "§a视角补偿" : "§7视角补偿"),
                btn -> {
                    // Only the flag and the text change here; the value reaches the cache and the
                    // server through save().
                    vcEnabled = !vcEnabled;
                    btnVcToggle.m_93666_(Component.m_237113_(vcEnabled ? "§a视角补偿" : "§7视角补偿"));
                }).m_252987_(x, btnY, btnW, 18).m_253136_();
        this.m_142416_(btnVcToggle);

        // 清零按钮
        Button btnResetZero = Button.m_253074_(Component.m_237113_("§c清零"), btn -> {
            // Rotations reset on all three axes, but only the selected axis's offset is cleared.
            // setExternalValue also pushes each zero into the client cache.
            rotX = 0;
            rotY = 0;
            rotZ = 0;
            sliderX.setExternalValue(0);
            sliderY.setExternalValue(0);
            sliderZ.setExternalValue(0);
            clearCurrentOffset();
        }).m_252987_(x + (btnW + btnGap), btnY, btnW, 18).m_253136_();
        this.m_142416_(btnResetZero);

        // 预设按钮
        Button btnPresets = Button.m_253074_(Component.m_237113_("§b预设"), btn -> {
            // Entering the list always starts scrolled to the top.
            presetMode = true;
            presetScrollOffset = 0;
            m_232761_();
        }).m_252987_(x + 2 * (btnW + btnGap), btnY, btnW, 18).m_253136_();
        this.m_142416_(btnPresets);

        // 保存并退出
        Button btnSave = Button.m_253074_(Component.m_237113_("§e保存并退出"), btn -> {
            // Saves first, then leaves. In player mode returnToPrevious goes through this class's
            // m_7379_, which runs save() once more.
            save();
            returnToPrevious();
        }).m_252987_(x + 3 * (btnW + btnGap), btnY, btnW, 18).m_253136_();
        this.m_142416_(btnSave);
    }

    // ==================== 预设系统UI ====================

    private void buildPresetUI() {
        int x = leftPos + 8;
        int rowH = 20;          // 每项行高
        // Rows start at topPos+22 and the buttons sit at topPos+172, so maxVisible = (172-4-22)/20
        // = 7 rows. renderPresetUI and m_6050_ compute the same count separately.
        presetsStartY = topPos + 22;
        int bottomBtnY = topPos + HEIGHT - 48;  // 底部按钮约两行高
        int maxVisible = Math.max(1, (bottomBtnY - 4 - presetsStartY) / rowH);

        // 列表变短时修正滚动位置与选中项
        int maxOffset = Math.max(0, PRESETS.size() - maxVisible);
        // Clamps after deletions: with 9 presets maxOffset is 2, so an offset of 5 becomes 2. A
        // selection past the end is dropped.
        if (presetScrollOffset > maxOffset) presetScrollOffset = maxOffset;
        if (selectedPresetIndex >= PRESETS.size()) selectedPresetIndex = -1;

        // 只显示可视范围内的预设项（每项一个选中按钮，无应用按钮）
        int startIdx = presetScrollOffset;
        int endIdx = Math.min(PRESETS.size(), startIdx + maxVisible);

        // Only rows in view get widgets, so a scroll needs a rebuild for the buttons to follow
        // presetScrollOffset.
        for (int i = startIdx; i < endIdx; i++) {
            int rowY = presetsStartY + (i - startIdx) * rowH;
            int fi = i; // 供回调捕获

            // 唯一选中按钮：整行点击就选中，选中后高光显示 + 底部执行
            Button btnSelect = Button.m_253074_(Component.m_237119_(), btn -> {
                selectedPresetIndex = fi;
                m_232761_();
            }).m_252987_(leftPos + 2, rowY, WIDTH - 4, 18).m_253136_();
            // Row buttons carry no text; renderPresetUI draws each name and its values on top
            // after the widgets are rendered.
            this.m_142416_(btnSelect);
        }

        // 底部操作按钮：5个(添加/修改/应用/删除/返回) — 根据选中索引操作
        int btnW = 52;
        int btnH = 18;
        // btnGap = (284-5*52)/4 = 6, placing the five buttons at x, x+58, x+116, x+174 and x+232.
        int btnGap = (WIDTH - 16 - btnW * 5) / 4;
        int btnY = bottomBtnY;

        // 添加预设 — 始终可用，基于当前角度添加
        Button btnAdd = Button.m_253074_(Component.m_237113_("§b添加"), btn -> {
            // A new preset snapshots the live rotation and all three offsets. The default name
            // uses the list size, so after deletions two presets can share a name, and only the
            // index tells them apart.
            PRESETS.add(new Preset("预设 " + (PRESETS.size() + 1), rotX, rotY, rotZ, offsetLeftRight, offsetForward, offsetUpDown));
            selectedPresetIndex = PRESETS.size() - 1;
            // Scrolls to the end so the new row is visible; 9 presets with 7 visible rows give
            // offset 2, showing indices 2 to 8.
            presetScrollOffset = Math.max(0, PRESETS.size() - maxVisible);
            // Each change rewrites the whole JSON file right away.
            savePresets();
            m_232761_();
        }).m_252987_(x, btnY, btnW, btnH).m_253136_();
        this.m_142416_(btnAdd);

        // 修改 — 进入存档编辑子界面(重命名+调值)
        Button btnModify = Button.m_253074_(Component.m_237113_("§e修改"), btn -> {
            // Needs a valid selection; with none, the click does nothing.
            if (selectedPresetIndex >= 0 && selectedPresetIndex < PRESETS.size()) {
                presetEditMode = true;
                m_232761_();
            }
        }).m_252987_(x + btnW + btnGap, btnY, btnW, btnH).m_253136_();
        this.m_142416_(btnModify);

        // 应用 — 应用当前选中的预设
        Button btnApply = Button.m_253074_(Component.m_237113_("§a应用"), btn -> {
            if (selectedPresetIndex >= 0 && selectedPresetIndex < PRESETS.size()) {
                // Applying copies values into this screen's state only; nothing is persisted until
                // save() runs.
                applyPreset(PRESETS.get(selectedPresetIndex));
                presetMode = false; // 自动退出预设子层
                presetEditMode = false;
                m_232761_();
            }
        }).m_252987_(x + 2 * (btnW + btnGap), btnY, btnW, btnH).m_253136_();
        this.m_142416_(btnApply);

        // 删除 — 删除当前选中的预设
        Button btnDelete = Button.m_253074_(Component.m_237113_("§c删除"), btn -> {
            if (selectedPresetIndex >= 0 && selectedPresetIndex < PRESETS.size()) {
                // The selection is cleared, and the scroll offset is left for the clamp in the
                // next buildPresetUI.
                PRESETS.remove(selectedPresetIndex);
                selectedPresetIndex = -1; // 取消选中
                savePresets();
                m_232761_();
            }
        }).m_252987_(x + 3 * (btnW + btnGap), btnY, btnW, btnH).m_253136_();
        this.m_142416_(btnDelete);

        // 返回主UI
        Button btnBack = Button.m_253074_(Component.m_237113_("§7返回"), btn -> {
            presetMode = false;
            presetEditMode = false;
            m_232761_();
        }).m_252987_(x + 4 * (btnW + btnGap), btnY, btnW, btnH).m_253136_();
        this.m_142416_(btnBack);
    }

    /** 构建存档编辑子界面(名称+6个坐标输入框) */
    private void buildPresetEditUI() {
        // If the selection is no longer valid, falls back to the list layout within the same build
        // call instead of building empty boxes.
        if (selectedPresetIndex < 0 || selectedPresetIndex >= PRESETS.size()) {
            // 无有效选中项时退回预设列表
            presetEditMode = false;
            buildPresetUI();
            return;
        }
        Preset p = PRESETS.get(selectedPresetIndex);

        int x = leftPos + 8;
        int startY = topPos + 22;
        int editH = 16;
        int editGap = 4;
        int innerW = WIDTH - 16;

        // 名称输入框（标签宽度按实际文字计算）
        int nameLabelW = f_96547_.m_92895_("名称: ");
        // The name box starts right after the measured label width and stretches to the panel's
        // inner right edge at leftPos+WIDTH-8.
        presetEditName = new EditBox(f_96547_, x + nameLabelW, startY, leftPos + WIDTH - 8 - (x + nameLabelW), editH, Component.m_237119_());
        presetEditName.m_94144_(p.name());
        presetEditName.m_94199_(24);
        this.m_142416_(presetEditName);

        // 6个数值输入框：前3个(rotX,rotY,rotZ)保留1位小数，后3个(lr,fb,ud)保留2位小数
        float[] vals = {p.rotX(), p.rotY(), p.rotZ(), p.offsetLR(), p.offsetFB(), p.offsetUD()};
        // Only index 3 of each row, the number format, is read here. renderPresetUI draws the
        // labels from its own arrays with the same column arithmetic.
        String[][] rowCfg = {
                {"X: ", "Y: ", "Z: ", "%.1f"},
                {"左右: ", "前后: ", "上下: ", "%.2f"}
        };
        presetEditValues = new EditBox[6];

        // 6个输入框排成两行(每行3个)：标签固定紧贴，输入框平分剩余宽度
        int numCols = 3;
        // Every column uses the width of the widest label, and inputW = (284 - 3*labelWCol - 8)/3.
        // Each box starts at x + c*(labelWCol+inputW+4) + labelWCol. renderPresetUI repeats this
        // arithmetic to place the labels, so both must change together.
        int labelWCol = f_96547_.m_92895_("左右: ");  // 取最长标签宽度作标准
        int availInputTotal = innerW - labelWCol * numCols - editGap * (numCols - 1);
        int inputW = availInputTotal / numCols;
        for (int r = 0; r < 2; r++) {
            // Value rows sit one and two steps of 20 below startY, under the name row.
            int rowY = startY + (r + 1) * (editH + editGap);
            String labelFmt = rowCfg[r][3];
            for (int c = 0; c < numCols; c++) {
                int idx = r * numCols + c;
                int colX = x + c * (labelWCol + inputW + editGap) + labelWCol;
                presetEditValues[idx] = new EditBox(f_96547_, colX, rowY, inputW, editH, Component.m_237119_());
                // Locale.ROOT keeps the decimal point a dot so parseFloat can read the text back;
                // 12.5 shows as "12.5" and an offset of 0.25 as "0.25".
                presetEditValues[idx].m_94144_(String.format(Locale.ROOT, labelFmt, vals[idx]));
                presetEditValues[idx].m_94199_(8);
                this.m_142416_(presetEditValues[idx]);
            }
        }

        // 底部按钮：保存、取消
        int bottomBtnY = topPos + HEIGHT - 48;  // 与预设列表底部按钮对齐
        int btnW = 60;
        int btnGap = 10;
        int totalBtnW = btnW * 2 + btnGap;
        // Two 60-wide buttons with a 10-pixel gap total 130, centered at leftPos+85.
        int btnX = leftPos + (WIDTH - totalBtnW) / 2;

        Button btnSave = Button.m_253074_(Component.m_237113_("§a保存"), btn -> {
            savePresetEdit();
        }).m_252987_(btnX, bottomBtnY, btnW, 18).m_253136_();
        this.m_142416_(btnSave);

        Button btnCancel = Button.m_253074_(Component.m_237113_("§7取消"), btn -> {
            presetEditMode = false;
            m_232761_();
        }).m_252987_(btnX + btnW + btnGap, bottomBtnY, btnW, 18).m_253136_();
        this.m_142416_(btnCancel);
    }

    /** 保存存档编辑并返回预设列表 */
    private void savePresetEdit() {
        // Does nothing when the selection is invalid, and the edit layer stays open.
        if (selectedPresetIndex < 0 || selectedPresetIndex >= PRESETS.size()) return;
        try {
            String newName = presetEditName.m_94155_().trim();
            // A blank name falls back to the default pattern with the one-based index.
            if (newName.isEmpty()) newName = "预设 " + (selectedPresetIndex + 1);
            // Text that does not parse, such as "abc" or an empty box, becomes 0. Values are
            // stored as typed, with no clamping to the slider ranges.
            float rx = parseFloat(presetEditValues[0].m_94155_(), 0);
            float ry = parseFloat(presetEditValues[1].m_94155_(), 0);
            float rz = parseFloat(presetEditValues[2].m_94155_(), 0);
            float lr = parseFloat(presetEditValues[3].m_94155_(), 0);
            float fb = parseFloat(presetEditValues[4].m_94155_(), 0);
            float ud = parseFloat(presetEditValues[5].m_94155_(), 0);
            // The record is replaced whole at the same index, so list order and the selection are
            // kept.
            PRESETS.set(selectedPresetIndex, new Preset(newName, rx, ry, rz, lr, fb, ud));
            savePresets();
            presetEditMode = false;
            m_232761_();
        } catch (Exception e) {
            System.out.println("[Presets] save edit failed: " + e.getMessage());
        }
    }

    /**
     * Trims before parsing and returns def on any exception, including the one thrown for a null
     * string.
     */
    private static float parseFloat(String s, float def) {
        try { return Float.parseFloat(s.trim()); } catch (Exception e) { return def; }
    }

    /** 应用预设值到当前状态 */
    private void applyPreset(Preset p) {
        // Copies the values into state first, then moves the sliders; setExternalValue also writes
        // each value to the client cache.
        this.rotX = p.rotX();
        this.rotY = p.rotY();
        this.rotZ = p.rotZ();
        this.offsetLeftRight = p.offsetLR();
        this.offsetForward = p.offsetFB();
        this.offsetUpDown = p.offsetUD();
        // 更新滑块显示值
        if (sliderX != null) {
            // The sliders exist only once buildNormalUI has run. Only sliderX is checked because
            // all three are created together.
            sliderX.setExternalValue(rotX);
            sliderY.setExternalValue(rotY);
            sliderZ.setExternalValue(rotZ);
        }
        // Only the selected axis's offset appears on the slider; the other two offsets are set in
        // state without a widget.
        updateOffsetSlider();
        // 按钮文本同步
        for (Renderable w : f_169369_) {
            // Finds the compensation button by its text and stops at the first match. Presets hold
            // no compensation value, so this only resyncs that text with vcEnabled.
            if (w instanceof Button b) {
                String msg = b.m_6035_().getString();
                if (msg.contains("视角补偿")) {
                    b.m_93666_(Component.m_237113_(vcEnabled ? "§a视角补偿" : "§7视角补偿"));
                    break;
                }
            }
        }
    }

    /** 更新偏移滑块显示值到当前轴向 */
    private void updateOffsetSlider() {
        // Sets the label first, so setExternalValue picks the cache key for the new axis.
        if (sliderOffset != null) {
            sliderOffset.setLabel(currentOffsetLabel());
            sliderOffset.setExternalValue(currentOffset());
        }
    }

    /** 切换单个轴向(单选)：先全部关闭再开启目标轴向 */
    private void toggleVectorAxis(String axisId) {
        // Clearing all three first leaves exactly one true for the three known ids. An unknown id
        // leaves all false, and the offset helpers then fall back to left-right.
        vcNorth = false;
        vcEast = false;
        vcUp = false;
        if (axisId.equals("VC_NORTH")) vcNorth = true;
        else if (axisId.equals("VC_EAST")) vcEast = true;
        else if (axisId.equals("VC_UP")) vcUp = true;
        refreshVectorAxisButtons();
        // 方向变了 → 偏移滑块显示和控制必须随之更新
        if (sliderOffset != null) {
            // Relabels, then shows the chosen axis's stored value; setExternalValue also writes
            // that value to the cache again.
            sliderOffset.setLabel(currentOffsetLabel());
            sliderOffset.setExternalValue(currentOffset());
        }
    }

    /** 刷新方向按钮文本(单选 → 只有一个亮) */
    private void refreshVectorAxisButtons() {
        btnNorth.m_93666_(Component.m_237113_(vcNorth ? "§a✓南北方向" : "§7南北方向"));
        btnEast.m_93666_(Component.m_237113_(vcEast ? "§a✓东西方向" : "§7东西方向"));
        btnUp.m_93666_(Component.m_237113_(vcUp ? "§a✓上下方向" : "§7上下方向"));
    }

    /** 获取当前选中轴向的偏移值 */
    private float currentOffset() {
        // The priority east, north, up matches setCurrentOffset and currentOffsetLabel, so all
        // three resolve the same axis.
        if (vcEast) return offsetLeftRight;
        if (vcNorth) return offsetForward;
        if (vcUp) return offsetUpDown;
        return offsetLeftRight;
    }

    /** 设置当前选中轴向的偏移值 */
    private void setCurrentOffset(float v) {
        if (vcEast) offsetLeftRight = v;
        else if (vcNorth) offsetForward = v;
        else if (vcUp) offsetUpDown = v;
        else offsetLeftRight = v;
    }

    /** 获取当前选中轴向的标签文字 */
    private String currentOffsetLabel() {
        if (vcEast) return "左右偏移";
        if (vcNorth) return "前后偏移";
        if (vcUp) return "上下偏移";
        return "左右偏移";
    }

    /** 清除当前轴向的偏移值 */
    private void clearCurrentOffset() {
        // Goes through setCurrentOffset, so when no axis is selected the left-right value is the
        // one cleared.
        setCurrentOffset(0f);
        if (sliderOffset != null) sliderOffset.setExternalValue(0f);
    }

    /** 提交当前活跃编辑(切换/关闭时) */
    private void commitActiveEdit() {
        // The typed value was already applied on each keystroke by the responder set in startEdit.
        // Committing only passes the box to m_169411_ and restores the slider's normal text.
        if (activeInput != null) {
            m_169411_(activeInput);
            if (activeSlider != null) activeSlider.setEditing(false);
            activeInput = null;
            activeSlider = null;
        }
    }

    /** 启动滑块编辑(点数值文字旁的编辑链接时触发) */
    private void startEdit(RotSlider slider) {
        // 先关闭旧的编辑框
        if (activeInput != null) {
            // Closes any open editor first, so at most one inline box exists at a time.
            m_169411_(activeInput);
            if (activeSlider != null) activeSlider.setEditing(false);
        }

        activeSlider = slider;
        slider.setEditing(true);

        // 在滑块右侧创建输入框
        int ew = 116;              // 输入框宽度
        // Right-aligns the box on the slider: with width 284 and ew 116, it starts 168 pixels past
        // the slider's x.
        int ex = slider.m_252754_() + slider.m_5711_() - ew;
        int ey = slider.m_252907_();

        activeInput = new EditBox(f_96547_, ex, ey, ew, 18, Component.m_237119_());
        // Every slider's editor starts with one decimal, so an offset of 0.12 opens as "0.1";
        // values typed afterwards keep their full precision.
        activeInput.m_94144_(String.format(Locale.ROOT, "%.1f", slider.getCurrentValue()));
        activeInput.m_94199_(7);
        // Runs on every text change. A number that parses is clamped to the slider's range and
        // applied at once, so 200 on a rotation slider becomes 180; partial text such as "-" fails
        // to parse and is ignored.
        activeInput.m_94151_(s -> {
            try {
                float v = Float.parseFloat(s);
                v = Math.max(slider.getMin(), Math.min(slider.getMax(), v));
                activeSlider.setExternalValue(v);
            } catch (Exception e) { /* 输入中无效，不处理 */ }
        });
        this.m_142416_(activeInput);
        // Focus is set during the next renderNormalUI pass rather than here.
        this.pendingFocus = true;
    }

    /** 绘制十字标志 */
    private void drawCross(net.minecraft.client.gui.GuiGraphics g, int x, int y) {
        // Each stroke is one pixel thick. With halfLen 3 the yellow bars span 3 pixels either side
        // of the center, and the black outline reaches one pixel further and is drawn first so the
        // yellow lies over it.
        int halfLen = 3;
        // 十字颜色：黄色 + 黑边，提高对比度
        int colorMain = 0xFFFFFF00;      // 纯黄
        int colorEdge = 0xFF000000;      // 纯黑轮廓

        // 黑色轮廓(比主体各向外扩1像素)
        g.m_280046_(x - halfLen - 1, y, x + halfLen + 2, y + 1, 400, colorEdge);
        g.m_280046_(x, y - halfLen - 1, x + 1, y + halfLen + 2, 400, colorEdge);
        // 主体十字(覆盖在黑边之上)
        g.m_280046_(x - halfLen, y, x + halfLen + 1, y + 1, 400, colorMain);
        g.m_280046_(x, y - halfLen, x + 1, y + halfLen + 1, 400, colorMain);
    }

    // ==================== 渲染 ====================

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 绘制背景
        this.m_280273_(graphics);

        // Draws the background first, then one of two layers; each layer draws its own panel and
        // calls the base render for its widgets.
        if (presetMode) {
            renderPresetUI(graphics, mouseX, mouseY, partialTick);
        } else {
            renderNormalUI(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderNormalUI(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 延迟聚焦编辑框
        if (pendingFocus && activeInput != null) {
            // Applies the focus that startEdit deferred, once.
            this.m_7522_(activeInput);
            pendingFocus = false;
        }

        // 背景面板（暗色半透明）
        graphics.m_280509_(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0x80000000);
        graphics.m_280637_(leftPos, topPos, WIDTH, HEIGHT, 0xFF6A6AAA);

        // 标题（居中）
        String title = "§6§l飞剑角度调节";
        int titleW = f_96547_.m_92895_(title);
        graphics.m_280488_(f_96547_, title, leftPos + (WIDTH - titleW) / 2, topPos + 5, 0xFFFFFF);

        // ===== 预览区：在fill区域内画飞剑 =====
        // 重新计算预览位置（与buildNormalUI一致）
        int matrixW = 72; // 与主方法中一致
        int previewX = leftPos + 8 + matrixW + 4;
        int previewY = topPos + 18;
        int previewW = 198;
        int previewH = 80;

        // 预览底色 + 边框
        graphics.m_280509_(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF1A1A24);
        graphics.m_280637_(previewX, previewY, previewW, previewH, 0xFF6A6AAA);
        // The sword is drawn before the widgets, so sliders and buttons render over it.
        renderSwordPreview(graphics, previewX + previewW / 2.0f, previewY + previewH / 2.0f);

        // 渲染组件(滑块等)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // 刷新渲染缓冲区（确保飞剑图渲染到帧缓冲）
        Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();

        // 预览十字准心
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // Depth testing was turned off just above and is turned back on right after, so the cross
        // is drawn without regard to depth already written by the preview.
        drawCross(graphics, (int) (previewX + previewW / 2.0f), (int) (previewY + previewH / 2.0f));
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** 渲染预设选择UI或存档编辑UI */
    private void renderPresetUI(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(leftPos, topPos, leftPos + WIDTH, topPos + HEIGHT, 0x80000000);
        graphics.m_280637_(leftPos, topPos, WIDTH, HEIGHT, 0xFF6A6AAA);

        if (presetEditMode) {
            // ===== 存档编辑子界面 =====
            String title = "§5§l编辑预设";
            int titleW = f_96547_.m_92895_(title);
            graphics.m_280488_(f_96547_, title, leftPos + (WIDTH - titleW) / 2, topPos + 5, 0xFFFFFF);

            // 标签布局：名称紧贴起点一行，6个数值输入框排成两行(每行3个)
            int x = leftPos + 8;
            // These coordinates repeat buildPresetEditUI's layout so the labels line up with its
            // boxes; each label's y is its box's y plus 2.
            int startY = topPos + 22;
            int editH = 16;
            int editGap = 4;
            int innerW = WIDTH - 16;

            // 名称标签（在输入框y起点）
            graphics.m_280488_(f_96547_, "名称: ", x, startY + 2, 0xAAAAAA);

            // 6个数值标签(两行，每行从同一x紧贴输入框起点)
            int numCols = 3;
            int labelWCol = f_96547_.m_92895_("左右: ");  // 取最长标签宽度作标准
            int availInputTotal = innerW - labelWCol * numCols - editGap * (numCols - 1);
            int inputW = availInputTotal / numCols;
            String[] row1Labels = {"X: ", "Y: ", "Z: "};
            String[] row2Labels = {"左右: ", "前后: ", "上下: "};
            for (int c = 0; c < numCols; c++) {
                int labelX = x + c * (labelWCol + inputW + editGap);
                graphics.m_280488_(f_96547_, row1Labels[c], labelX, startY + (editH + editGap) + 2, 0xAAAAAA);
                graphics.m_280488_(f_96547_, row2Labels[c], labelX, startY + 2 * (editH + editGap) + 2, 0xAAAAAA);
            }

            // In the edit layer the widgets render after the labels.
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        } else {
            // ===== 预设列表主UI =====
            String title = "§6§l角度存档";
            int titleW = f_96547_.m_92895_(title);
            // In the list layer the widgets render right after the title and before the row text,
            // so the text lands on top of the empty row buttons.
            graphics.m_280488_(f_96547_, title, leftPos + (WIDTH - titleW) / 2, topPos + 5, 0xFFFFFF);

            // 渲染按钮
            super.m_88315_(graphics, mouseX, mouseY, partialTick);

            // 渲染预设列表
            int rowH = 20;
            int bottomBtnY = topPos + HEIGHT - 48;  // 底部按钮约两行高
            // The same seven-row count that buildPresetUI and m_6050_ use.
            int maxVisible = (bottomBtnY - 4 - presetsStartY) / rowH;
            if (maxVisible < 1) maxVisible = 1;

            int startIdx = presetScrollOffset;
            int endIdx = Math.min(PRESETS.size(), startIdx + maxVisible);

            for (int i = startIdx; i < endIdx; i++) {
                int rowY = presetsStartY + (i - startIdx) * rowH;

                Preset p = PRESETS.get(i);
                // 选中的行覆盖半透明亮色，未选中无背景
                if (i == selectedPresetIndex) {
                    // The selected row gets a border and a translucent fill, and its text below
                    // also switches color.
                    graphics.m_280637_(leftPos + 2, rowY, WIDTH - 4, 18, 0xFFFFFF55);
                    graphics.m_280509_(leftPos + 3, rowY + 1, leftPos + WIDTH - 3, rowY + 17, 0x22FFFFFF);
                }
                // 预设名称 + 数值同行显示
                String label = p.name();
                // 名称太长时缩短显示
                int maxNameW = 150; // 留给值的空间
                while (f_96547_.m_92895_(label) > maxNameW) label = label.substring(0, label.length() - 1);
                // The name was cut above one character at a time until it fits 150 pixels, on
                // screen only. Angles print rounded to whole degrees and offsets to two decimals,
                // so a row can differ from the editor's one-decimal angles.
                String info = String.format(" (X:%.0f° Y:%.0f° Z:%.0f° |左右:%.2f 前后:%.2f 上下:%.2f)", p.rotX(), p.rotY(), p.rotZ(),
                        p.offsetLR(), p.offsetFB(), p.offsetUD());
                graphics.m_280488_(f_96547_, label + info, leftPos + 10, rowY + 5, i == selectedPresetIndex ? 0xFFFFAA : 0xFFFFFF);
            }

            // 滚动条提示
            if (PRESETS.size() > maxVisible) {
                // The thumb sits at the scroll fraction of a 146-pixel track below presetsStartY:
                // offset 0 at the top and offset size-7 at presetsStartY+146. For example, 10
                // presets at offset 1 give 1/3 and a thumb 48 pixels down.
                float scrollRatio = (float) presetScrollOffset / Math.max(1, PRESETS.size() - maxVisible);
                int scrollY = presetsStartY + (int) (((bottomBtnY - 4 - presetsStartY)) * scrollRatio);
                graphics.m_280509_(leftPos + WIDTH - 6, scrollY, leftPos + WIDTH - 2, scrollY + 8, 0xFF6A6AAA);
            }

            // The empty-list message sits one row below the start of the list.
            if (PRESETS.isEmpty()) {
                String empty = "§7暂无存档，点击[添加]创建";
                graphics.m_280488_(f_96547_, empty, leftPos + (WIDTH - f_96547_.m_92895_(empty)) / 2,
                        presetsStartY + 20, 0xFFFFFF);
            }

            // 显示存档数量
            String curInfo = String.format("§7共 %d 个存档", PRESETS.size());
            graphics.m_280488_(f_96547_, curInfo, leftPos + 10, topPos + HEIGHT - 22, 0xFFFFFF);
        }
    }

    /**
     * 渲染飞剑预览图。
     * 先按视角补偿或选中轴向旋转，再按旋转角度和偏移渲染。
     *
     * @param graphics  渲染上下文
     * @param centerX   预览中心X
     * @param centerY   预览中心Y
     */
    private void renderSwordPreview(GuiGraphics graphics, float centerX, float centerY) {
        // Uses the client instance's player rather than the screen's player field, and draws
        // nothing when that player is null.
        net.minecraft.world.entity.player.Player player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // 优先显示阵法目标物品，否则显示副手物品，副手为空时显示默认物品
        net.minecraft.world.item.ItemStack swordItem;
        // Picks the item: the arsenal stack when it is set and not m_41619_, otherwise the
        // player's m_21206_, otherwise a fixed Items entry.
        if (arsenalTargetStack != null && !arsenalTargetStack.m_41619_()) {
            swordItem = arsenalTargetStack;
        } else {
            swordItem = player.m_21206_();
            if (swordItem.m_41619_()) swordItem = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42388_);
        }

        // 预览视角：视角补偿优先，否则按选中轴向旋转
        float vcRotX = 0f, vcRotY = 0f, vcRotZ = 0f;
        // Picks the view angle: compensation wins, then the selected axis. With compensation off
        // and north-south selected, only the second axis turns, by 180 degrees.
        if (vcEnabled) {
            // 视角补偿模式：预览中绕X轴90°
            vcRotX = 90f;
        } else if (vcEast) {
            vcRotY = 90f;   // 东西方向：Y轴旋转
        } else if (vcNorth) {
            vcRotY = 180f;  // 南北方向：Y轴旋转
        } else if (vcUp) {
            vcRotX = -90f;  // 上下方向：X轴旋转
        }

        // 使用 PoseStack 渲染飞剑
        net.minecraft.client.gui.GuiGraphics g = graphics;
        com.mojang.blaze3d.vertex.PoseStack pose = g.m_280168_();
        // Pushed here and popped at the end, so these transforms do not carry over into later GUI
        // drawing.
        pose.m_85836_();

        // previewScale 用于滚轮缩放，基础 50f 视图大小
        float scaleF = 50f * previewScale;
        // 平移到预览中心并缩放
        pose.m_252880_(centerX, centerY, 200);
        // Size is 50 times the zoom, so the 0.5 to 2.0 range gives 25 to 100.
        pose.m_85841_(scaleF, scaleF, scaleF);

        // 旋转 — 视角方向 + 用户角度
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(vcRotX));
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(vcRotY));
        pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(vcRotZ));
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(rotX));
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(rotY));
        // After this last user rotation the offsets are applied, with up-down, forward and
        // left-right as the three components, so they follow the rotated item axes.
        pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(rotZ));
        // 偏移(放在旋转后，平移沿飞剑局部坐标轴)
        pose.m_252880_(offsetUpDown, offsetForward, offsetLeftRight);

        // 渲染飞剑 — ItemRenderer + BufferSource
        net.minecraft.client.renderer.entity.ItemRenderer itemRenderer = net.minecraft.client.Minecraft.m_91087_().m_91291_();
        // The model is resolved for this stack and the player's m_9236_; the buffer source comes
        // from the client instance.
        net.minecraft.client.resources.model.BakedModel model = itemRenderer.m_174264_(swordItem, player.m_9236_(), player, 0);
        net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource = net.minecraft.client.Minecraft.m_91087_().m_91269_().m_110104_();

        itemRenderer.m_115143_(
                swordItem, net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false, pose, bufferSource, 0xF000F0,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, model);

        // 强制刷新渲染缓冲区，确保飞剑图写入帧缓冲区后再画其他UI
        bufferSource.m_109911_();

        // Matches the push above.
        pose.m_85849_();
    }

    // ==================== 输入 ====================

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key codes follow GLFW: 257 and 335 are Enter and keypad Enter, and 256 is Escape.
        if (presetMode) {
            // In the editor, Enter saves only while the name box is focused; Enter in a value box
            // falls through to the base handler.
            if (presetEditMode) {
                // 存档编辑模式 - 回车保存，Esc取消
                if ((keyCode == 257 || keyCode == 335) && presetEditName != null && presetEditName.m_93696_()) {
                    savePresetEdit();
                    return true;
                }
                if (keyCode == 256) { presetEditMode = false; m_232761_(); return true; }
            } else {
                // 预设列表模式 - Esc返回
                if (keyCode == 256) { presetMode = false; m_232761_(); return true; }
            }
            // Any other key in either preset layer goes to the base handler.
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        // 正常UI模式
        if (activeInput != null) {
            // With an inline editor open, Enter and Escape only close it; the typed value is
            // already applied, and the screen stays open.
            if (keyCode == 257 || keyCode == 335) { commitActiveEdit(); return true; }
            if (keyCode == 256) { commitActiveEdit(); return true; }
        }
        // Escape without an editor saves and leaves, to ArsenalScreen in arsenal mode and
        // otherwise through m_7379_.
        if (keyCode == 256) { save(); returnToPrevious(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Preset layers never open the inline editor, so their clicks pass straight through.
        if (presetMode) {
            // 存档模式：点击由子组件处理
            return super.m_6375_(mouseX, mouseY, button);
        }

        // 如果有编辑框，先检查点击是否在其外部
        if (activeInput != null) {
            int ix = activeInput.m_252754_();
            int iy = activeInput.m_252907_();
            int iw = activeInput.m_5711_();
            int ih = activeInput.m_93694_();
            // Bounds are inclusive. A click anywhere outside the box closes the editor before the
            // click is dispatched, so clicking another slider's edit link opens a new editor in
            // the same event.
            if (mouseX < ix || mouseX > ix + iw || mouseY < iy || mouseY > iy + ih) {
                commitActiveEdit();
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // 存档模式 → 列表滚动
        if (presetMode) {
            // Wheel down (negative delta) moves one row further and wheel up moves one row back,
            // clamped to [0, size-7]. It then calls m_232761_, because row buttons exist only for
            // visible rows.
            if (PRESETS.size() > 0) {
                int rowH = 20;
                int maxVisible = (topPos + HEIGHT - 48 - 4 - presetsStartY) / rowH;
                if (maxVisible < 1) maxVisible = 1;
                int maxOffset = Math.max(0, PRESETS.size() - maxVisible);
                if (delta < 0) {
                    presetScrollOffset = Math.min(maxOffset, presetScrollOffset + 1);
                } else {
                    presetScrollOffset = Math.max(0, presetScrollOffset - 1);
                }
                m_232761_();
            }
            // Returns true even with no presets, so the event never reaches the base handler in
            // the preset layers.
            return true;
        }

        // 正常UI模式 → 缩放预览
        int matrixW = 72; // 与 buildNormalUI 中一致
        int previewX = leftPos + 8 + matrixW + 4;
        int previewY = topPos + 18;
        int previewW = 198;
        int previewH = 80;

        // The same preview rectangle as buildNormalUI and renderNormalUI, with inclusive edges.
        boolean overPreview = mouseX >= previewX && mouseX <= previewX + previewW
                && mouseY >= previewY && mouseY <= previewY + previewH;

        boolean overBar = scaleBar != null
                && mouseX >= scaleBar.m_252754_() && mouseX <= scaleBar.m_252754_() + scaleBar.m_5711_()
                && mouseY >= scaleBar.m_252907_() && mouseY <= scaleBar.m_252907_() + scaleBar.m_93694_();

        // Takes one 0.1 step per notch whatever the delta's size, then clamps: 1.95 scrolled up
        // becomes 2.0, and 0.55 scrolled down becomes 0.5.
        if (overPreview || overBar) {
            float step = 0.1f;
            previewScale = Math.max(SCALE_MIN, Math.min(SCALE_MAX,
                    previewScale + (delta > 0 ? step : -step)));
            // The bar's setExternalValue feeds the same setter, writing previewScale once more.
            if (scaleBar != null) scaleBar.setExternalValue(previewScale);
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // Closing from a preset layer returns to the adjustment layer instead of closing the
        // screen.
        if (presetMode) {
            // 预设模式下关闭时返回主UI而非关闭
            presetMode = false;
            presetEditMode = false;
            m_232761_();
            return;
        }
        // Closes the inline editor so its slider text is restored before saving; typed values are
        // already in state.
        commitActiveEdit();
        save();
        super.m_7379_();
    }

    // ==================== NBT & 存档 JSON ====================

    /**
     * 保存角度配置到客户端缓存；阵法模式下同时写入阵法条目，并同步到服务端。
     */
    private void save() {
        // Builds a new tag on every call, with doubles for all numeric keys, and replaces the
        // client config in one call.
        net.minecraft.nbt.CompoundTag cache = new net.minecraft.nbt.CompoundTag();
        cache.m_128347_(KEY_RX, rotX);
        cache.m_128347_(KEY_RY, rotY);
        cache.m_128347_(KEY_RZ, rotZ);
        cache.m_128347_(KEY_OFFSET_LR, offsetLeftRight);
        cache.m_128347_(KEY_OFFSET_FB, offsetForward);
        cache.m_128347_(KEY_OFFSET_UD, offsetUpDown);
        cache.m_128379_(KEY_VC_ENABLED, vcEnabled);
        // These four are written with the same values on every save; nothing in this screen reads
        // or changes them.
        cache.m_128347_(KEY_Z_BASE, 45.0);
        cache.m_128347_(KEY_PITCH_OFFSET, 90.0);
        cache.m_128347_(KEY_PITCH_SIGN, -1.0);
        cache.m_128347_(KEY_YAW_SIGN, 1.0);
        ProjectileRenderers.setClientProjConfig(cache);

        // 收集阵法配置变更，打包客户端→服务端同步
        // 空arsenalId表示非阵法配置
        String arsenalIdForPacket = "";
        net.minecraft.nbt.CompoundTag arsenalEntryForPacket = null;
        if (arsenalTargetId != null) {
            // An existing entry is edited in place, so fields not written here are kept. A new
            // entry takes its name from the stack's m_41611_ text, or from the id when the stack
            // is m_41619_.
            net.minecraft.nbt.CompoundTag arsenal = LifeStringPool.getOrCreateArsenalTag(player);
            net.minecraft.nbt.CompoundTag entry;
            if (arsenal.m_128441_(arsenalTargetId)) {
                entry = arsenal.m_128469_(arsenalTargetId);
            } else {
                entry = new net.minecraft.nbt.CompoundTag();
                entry.m_128359_("name", arsenalTargetStack.m_41619_()
                        ? arsenalTargetId : arsenalTargetStack.m_41611_().getString());
            }
            // The same keys the arsenal constructor reads, stored as floats.
            entry.m_128350_("rotX", rotX);
            entry.m_128350_("rotY", rotY);
            entry.m_128350_("rotZ", rotZ);
            entry.m_128350_("offLR", offsetLeftRight);
            entry.m_128350_("offFB", offsetForward);
            entry.m_128350_("offUD", offsetUpDown);
            // lastUsed is a long read from the player's m_9236_ at save time.
            entry.m_128356_("lastUsed", player.m_9236_().m_46467_());
            // Putting the entry back covers the newly created case; the same tag is then sent to
            // the server.
            arsenal.m_128365_(arsenalTargetId, entry);
            arsenalIdForPacket = arsenalTargetId;
            arsenalEntryForPacket = entry;
        }

        // 同步到服务端
        if (this.player instanceof net.minecraft.client.player.LocalPlayer) {
            // The packet is sent only when the screen's player is a LocalPlayer; the client cache
            // and the arsenal tag are updated either way.
            com.bridetro.network.ModNetwork.CHANNEL.sendToServer(
                    new com.bridetro.network.ProjConfigSyncPacket(
                            rotX, rotY, rotZ,
                            offsetLeftRight, offsetForward, offsetUpDown,
                            vcEnabled,
                            arsenalIdForPacket, arsenalEntryForPacket));
        }
    }

    /** 返回上一级界面：阵法配置返回阵法界面，否则关闭界面 */
    private void returnToPrevious() {
        // Arsenal mode opens a new ArsenalScreen for the same player without calling this class's
        // m_7379_.
        if (arsenalTargetId != null) {
            Minecraft.m_91087_().m_91152_(new com.bridetro.client.screen.ArsenalScreen(player));
        } else {
            m_7379_();
        }
    }

    /** 从JSON加载存档列表 */
    private static void loadPresets() {
        try {
            // The path is relative to the directory in the client instance's f_91069_. A missing
            // file leaves PRESETS as it is.
            File file = new File(Minecraft.m_91087_().f_91069_, "config/bridetro_proj_presets.json");
            if (!file.exists()) return;
            FileReader reader = new FileReader(file);
            Type type = new TypeToken<List<Preset>>() {}.getType();
            // Gson exceptions are unchecked and are caught below with the I/O errors; on that path
            // the reader is left open.
            List<Preset> loaded = GSON.fromJson(reader, type);
            reader.close();
            // An empty file or JSON null gives null and keeps the current list; otherwise the list
            // is replaced wholesale.
            if (loaded != null) {
                PRESETS.clear();
                PRESETS.addAll(loaded);
            }
        } catch (IOException | RuntimeException e) {
            // Failures are only printed; the screen keeps working with whatever PRESETS already
            // holds.
            System.out.println("[Presets] load failed: " + e.getMessage());
        }
    }

    /** 保存存档列表到JSON */
    private static void savePresets() {
        try {
            File dir = new File(Minecraft.m_91087_().f_91069_, "config");
            // Creates the config directory when it is missing, then overwrites the whole file with
            // the current list.
            if (!dir.exists()) dir.mkdirs();
            FileWriter writer = new FileWriter(new File(dir, "bridetro_proj_presets.json"));
            GSON.toJson(PRESETS, writer);
            writer.close();
        } catch (IOException e) {
            // Write errors are only printed; the in-memory list keeps the change either way.
            System.out.println("[Presets] save failed: " + e.getMessage());
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    // ==================== 垂直缩放条 ====================

    private class VerticalScaleBar extends net.minecraft.client.gui.components.AbstractWidget {
        /**
         * Holds no value of its own: the getter and setter bound in buildNormalUI read and write
         * previewScale.
         */
        private final Supplier<Float> getter;
        private final Consumer<Float> setter;

        VerticalScaleBar(int x, int y, int w, int h, Supplier<Float> getter, Consumer<Float> setter) {
            super(x, y, w, h, Component.m_237119_());
            this.getter = getter;
            this.setter = setter;
        }

        /**
         * Only forwards to the setter; drawing always rereads the getter, so there is no separate
         * state to keep in step.
         */
        public void setExternalValue(float v) { setter.accept(v); }

        @Override
        protected void m_168797_(net.minecraft.client.gui.narration.NarrationElementOutput output) {}

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // 背景 + 边框
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), 0xFF1A1A24);
            g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), 0xFF6A6AAA);

            // 浅色填充：从底部到当前缩放比例
            float normalized = (getter.get() - SCALE_MIN) / (SCALE_MAX - SCALE_MIN);
            if (normalized < 0) normalized = 0;
            if (normalized > 1) normalized = 1;

            // Fill height comes from the scale: 1.0 gives (1.0-0.5)/1.5 = 0.333, and with height
            // 80 fillH is 26 pixels, measured from the bottom.
            int fillH = (int) (m_93694_() * normalized);

            // 填充色与边框同色
            g.m_280509_(m_252754_(), m_252907_() + m_93694_() - fillH,
                    m_252754_() + m_5711_(), m_252907_() + m_93694_(), 0xFF6A6AAA);

            // 中间细线标记缩放条中点
            int centerY = m_252907_() + m_93694_() / 2;
            // The midline sits at half height, which updateFromMouse maps to scale 1.25, not 1.0.
            g.m_280656_(m_252754_(), m_252754_() + m_5711_() - 1, centerY, 0xFFAAAAAA);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // A left-button click inside the bounds sets the scale from the click height; other
            // clicks go to the base class.
            if (button == 0 && mouseX >= m_252754_() && mouseX <= m_252754_() + m_5711_()
                    && mouseY >= m_252907_() && mouseY <= m_252907_() + m_93694_()) {
                updateFromMouse(mouseY); return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
            // Dragging updates only while the pointer stays inside the bar; updates stop when it
            // leaves and resume when it returns.
            if (button == 0 && mouseX >= m_252754_() && mouseX <= m_252754_() + m_5711_()
                    && mouseY >= m_252907_() && mouseY <= m_252907_() + m_93694_()) {
                updateFromMouse(mouseY); return true;
            }
            return false;
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            // Uses the same 0.1 step and clamp as the screen's own wheel handler.
            if (mouseX >= m_252754_() && mouseX <= m_252754_() + m_5711_()
                    && mouseY >= m_252907_() && mouseY <= m_252907_() + m_93694_()) {
                float step = 0.1f;
                float newVal = Math.max(SCALE_MIN, Math.min(SCALE_MAX,
                        getter.get() + (delta > 0 ? step : -step)));
                setter.accept(newVal); return true;
            }
            return false;
        }

        private void updateFromMouse(double mouseY) {
            // The top maps to SCALE_MAX and the bottom to SCALE_MIN, with t = 1 - (mouseY -
            // top)/height clamped to [0,1]. A click 20 pixels into an 80-high bar gives t = 0.75
            // and scale 0.5 + 0.75*1.5 = 1.625.
            double t = 1.0 - Math.max(0, Math.min(1, (mouseY - m_252907_()) / m_93694_()));
            float newVal = (float) (SCALE_MIN + t * (SCALE_MAX - SCALE_MIN));
            setter.accept(newVal);
        }
    }

    // ==================== 角度滑块 ====================

    private class RotSlider extends net.minecraft.client.gui.components.AbstractSliderButton {
        /**
         * Mutable because the offset slider is relabeled per axis; the label text also selects the
         * cache key and the number format.
         */
        private String label;
        private final String unit;
        private final float min;
        private final float max;
        private final Consumer<Float> setter;
        /**
         * Called when the [编辑] link is clicked; this screen passes startEdit.
         */
        private final Consumer<RotSlider> onValueClick;
        /**
         * While true, the message shows only the label, leaving the right side for the inline box.
         */
        private boolean editing = false;

        RotSlider(int x, int y, int w, String label, String unit,
                  float min, float max,
                  Supplier<Float> getter, Consumer<Float> setter,
                  Consumer<RotSlider> onValueClick) {
            // The starting knob position is the 0..1 ratio from mapToSliderVal; rotation 90 on
            // [-180, 180] gives 0.75.
            super(x, y, w, 18, Component.m_237119_(), mapToSliderVal(getter.get(), min, max));
            this.label = label;
            this.unit = unit;
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.onValueClick = onValueClick;
            // Formats the initial message from that position.
            m_5695_();
        }

        public float getMin() { return min; }
        public float getMax() { return max; }

        public void setLabel(String newLabel) { this.label = newLabel; m_5695_(); }
        public String getLabel() { return label; }

        public float getCurrentValue() {
            // Reads the value back from the knob: position 0.75 gives 0.75*360-180 = 90.
            return mapFromSlider(f_93577_, min, max);
        }

        public void setExternalValue(float v) {
            // mapToSliderVal clamps the knob, but the setter and the cache receive v unclamped, so
            // an out-of-range preset value is stored while the knob rests at an end.
            f_93577_ = mapToSliderVal(v, min, max);
            setter.accept(v);
            // 将当前值实时写入客户端缓存供预览渲染使用
            String key = KEY_RX;
            // The key follows the label, and a label matching none keeps KEY_RX. Through setLabel,
            // the offset slider's key therefore follows the selected axis.
            if (label.equals("X")) key = KEY_RX;
            else if (label.equals("Y")) key = KEY_RY;
            else if (label.equals("Z")) key = KEY_RZ;
            else if (label.equals("左右偏移")) key = KEY_OFFSET_LR;
            else if (label.equals("前后偏移")) key = KEY_OFFSET_FB;
            else if (label.equals("上下偏移")) key = KEY_OFFSET_UD;
            ProjectileRenderers.updateClientProjEntry(key, (float) v);
            m_5695_();
        }

        public void setEditing(boolean e) { this.editing = e; m_5695_(); }

        @Override
        protected void m_5695_() {
            // Offset labels print two decimals and rotations one, so 90 shows as 90.0° and 0.25 as
            // 0.25格.
            float val = mapFromSlider(f_93577_, min, max);
            if (editing) {
                // 编辑模式：简洁文本
                m_93666_(Component.m_237113_("§f" + label + "："));
            } else {
                // 偏移滑块精度0.01，旋转角度精度0.1
                boolean isOffsetLabel = label.equals("左右偏移") || label.equals("前后偏移") || label.equals("上下偏移");
                String fmt = isOffsetLabel ? "%.2f" : "%.1f";
                // The message ends in the [编辑] suffix that m_6375_ measures to locate the link.
                m_93666_(Component.m_237113_(label + " §e" + String.format(fmt + unit, val) + " §7[编辑]"));
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // 检查点击是否在 [编辑] 文字区域
            String full = this.m_6035_().getString();
            int editW = f_96547_.m_92895_("§7[编辑]");
            int totalW = f_96547_.m_92895_(full);
            int cx = m_252754_() + m_5711_() / 2;
            // The hit area assumes the message is centered on the slider and ends with the link:
            // sx = center + totalW/2 - editW. A left click in that span opens the editor instead
            // of moving the knob.
            int sx = cx + totalW / 2 - editW;

            if (button == 0 && mouseX >= sx && mouseX <= sx + editW
                    && mouseY >= m_252907_() && mouseY <= m_252907_() + m_93694_()
                    && onValueClick != null) {
                onValueClick.accept(this);
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        protected void m_5697_() {
            // 同步滑块值到状态
            float val = mapFromSlider(f_93577_, min, max);
            // Maps the knob position to a value, writes it through the setter and mirrors it into
            // the client cache under the label's key, like setExternalValue but without moving the
            // knob.
            setter.accept(val);
            // 同步当前值到客户端缓存，预览+游戏内渲染统一读取
            String key = KEY_RX;
            if (label.equals("X")) key = KEY_RX;
            else if (label.equals("Y")) key = KEY_RY;
            else if (label.equals("Z")) key = KEY_RZ;
            else if (label.equals("左右偏移")) key = KEY_OFFSET_LR;
            else if (label.equals("前后偏移")) key = KEY_OFFSET_FB;
            else if (label.equals("上下偏移")) key = KEY_OFFSET_UD;
            ProjectileRenderers.updateClientProjEntry(key, (float) val);
        }

        private static double mapToSliderVal(float v, float min, float max) {
            // A degenerate range maps every value to 0; otherwise the ratio is clamped, so 0.25 on
            // [-1, 1] gives 1.25/2 = 0.625.
            if (max <= min) return 0.0;
            double ratio = (v - min) / (max - min);
            return Math.max(0.0, Math.min(1.0, ratio));
        }

        private static float mapFromSlider(double s, float min, float max) {
            // Inverse of mapToSliderVal within the range, with no clamping.
            return (float) (s * (max - min) + min);
        }
    }
}
