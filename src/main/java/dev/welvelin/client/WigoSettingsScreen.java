/*
 * Builds the two-tab settings screen: one tab for what the player shares, one for how other
 * players' shared menus are shown. Each tab's controls go into one scrollable column beside a live
 * preview. Calling init reads the server permissions into the policy fields, creates the current
 * tab's controls in a fixed order and lays them out. The scroll handlers and tick call
 * layoutWidgets or rebuildWidgets again. Scrolling shows and hides whole rows, and the scroll bar
 * is drawn by hand next to the column. Each change writes to Settings straight away, and
 * Settings.save runs after toggles, on slider release or key use, and on close.
 */
package dev.welvelin.client;

import dev.welvelin.config.SharingRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class WigoSettingsScreen extends WigoScreen {
    /**
     * Vertical distance between control rows: a 20-pixel control plus a 1-pixel gap.
     */
    private static final int ROW_STEP = 21;

    public enum Tab { MINE, OTHERS }

    private Tab tab;
    private Button mine;
    private Button others;
    private Button done;
    private Button reset;
    private final SettingsPreviewWidget preview = new SettingsPreviewWidget();
    /**
     * Requested first visible row. It is stored unclamped, so rowOffset clamps it against the
     * current row and visible counts.
     */
    private int controlScroll;
    private int visibleRows;
    private int firstRowY;
    private boolean draggingScroll;
    /**
     * Distance from the thumb's top to the pointer when a drag starts, so the thumb does not jump
     * under the cursor.
     */
    private double scrollGrab;
    /**
     * Permission values read in init. tick compares them with the live values to see when the
     * controls must be rebuilt.
     */
    private int policyMaximum;
    private boolean policyPersonal;
    private boolean policyCounter;
    private boolean policySmooth;
    /**
     * Scrollable controls in creation order. The MINE layout maps list positions to rows and
     * widths, so the add order in init must match layoutWidgets.
     */
    private final List<AbstractWidget> controls = new ArrayList<>();

    public WigoSettingsScreen(Screen previous) {
        this(previous, Tab.MINE);
    }

    public WigoSettingsScreen(Screen previous, Tab tab) {
        super(previous, "wigo.settings.title");
        this.tab = tab;
    }

    public Tab tab() {
        return tab;
    }

    private int previewWidth() {
        // Roughly 30% of the width after a 24-pixel margin, kept between 64 and 240. At width 500
        // that is 476*3/10 = 142.
        return Math.min(240, Math.max(64, (width - 24) * 3 / 10));
    }

    @Override
    protected int bodyWidth() {
        // Outside capture, leaves room for the preview and 44 pixels of gaps. At width 500:
        // min(400, 500-44-142) = 314.
        return GuiCapture.active() ? super.bodyWidth() : Math.min(400, width - 44 - previewWidth());
    }

    @Override
    protected int bodyX() {
        // Centers the column, the 20-pixel gap and the preview as one block. At width 500:
        // (500-314-20-142)/2 = 12, so the preview ends 12 pixels from the right edge.
        return GuiCapture.active() ? super.bodyX() : (width - bodyWidth() - 20 - previewWidth()) / 2;
    }

    public void selectTab(Tab value) {
        tab = value;
        // Starts the new tab at its top row instead of keeping the old tab's offset.
        controlScroll = 0;
        rebuildWidgets();
    }

    public void resetSettings() {
        // Only the settings of the current tab are reset.
        if (tab == Tab.MINE) {
            Settings.resetMyMenus();
            // Clears the shown observer count so no value from before the reset stays on screen.
            WigoClient.observerCount = 0;
        } else {
            Settings.resetOtherMenus();
            PanelRenderer.close();
        }
        rebuildWidgets();
    }

    @Override
    protected void init() {
        // Screen.rebuildWidgets clears the screen's widgets and calls init again, so the local
        // list must be emptied too or stale controls would stay in the layout.
        controls.clear();
        draggingScroll = false;
        policyMaximum = WigoClient.maxSharingDistance();
        policyPersonal = WigoClient.personalDistance();
        policyCounter = WigoClient.allowsObserverCounter();
        policySmooth = WigoClient.allowsSmoothMode();

        mine = button(Component.translatable("wigo.settings.tab.mine"), () -> selectTab(Tab.MINE),
                "wigo.settings.tab.mine.description");
        others = button(Component.translatable("wigo.settings.tab.others"), () -> selectTab(Tab.OTHERS),
                "wigo.settings.tab.others.description");
        // The button for the tab already shown is disabled, which also marks which tab is
        // selected.
        mine.active = tab != Tab.MINE;
        others.active = tab != Tab.OTHERS;

        if (tab == Tab.MINE) {
            controls.add(button(toggle("wigo.settings.share", Settings.share), () -> {
                Settings.share = !Settings.share;
                Settings.save();
                rebuildWidgets();
            }, "wigo.settings.share.description"));
            // Icon button placed beside the share toggle on row 0. It opens the screen for
            // choosing which menus are shared.
            WigoIconButton menus = addRenderableWidget(new WigoIconButton(Component.empty(),
                    b -> minecraft.gui.setScreen(new MenuSharingScreen(this)), null, true));
            menus.setTooltip(Tooltip.create(Component.translatable("wigo.settings.menus.description")));
            controls.add(menus);
            controls.add(button(Component.translatable("wigo.settings.audience",
                    Component.translatable(modeKey(Settings.rules().mode()))),
                    () -> minecraft.gui.setScreen(new PlayerSharingScreen(this)),
                    "wigo.settings.audience.description"));
            controls.add(button(Component.translatable("wigo.settings.side",
                    Component.translatable(sideKey(Settings.rules().side()))), () -> {
                SharingRules.Side[] choices = SharingRules.Side.values();
                // Steps to the next side and wraps from the last constant back to the first.
                Settings.side(choices[(Settings.rules().side().ordinal() + 1) % choices.length]);
                rebuildWidgets();
            }, "wigo.settings.side.description"));
            // Shown as on only while the player's choice and the server permission are both true.
            // When locked, the tooltip explains the lock instead.
            Button counter = button(toggle("wigo.settings.observers",
                    Settings.showObservers && policyCounter), () -> {
                Settings.showObservers = !Settings.showObservers;
                WigoClient.observerCount = 0;
                Settings.save();
                rebuildWidgets();
            }, policyCounter ? "wigo.settings.observers.description" : "wigo.settings.observers.locked");
            counter.active = policyCounter;
            controls.add(counter);
            // Opens the screen for placing the observer counter.
            WigoIconButton position = addRenderableWidget(new WigoIconButton(Component.empty(),
                    b -> minecraft.gui.setScreen(new ObserverPositionScreen(this)), null, true));
            position.active = policyCounter;
            position.setTooltip(Tooltip.create(Component.translatable(policyCounter
                    ? "wigo.settings.observers.position" : "wigo.settings.observers.locked")));
            controls.add(position);
            controls.add(addRenderableWidget(new DistanceSlider()));
            controls.add(addRenderableWidget(WigoIconButton.cursorButton(Component.translatable("wigo.settings.cursor",
                    Component.translatable(Settings.cursorStyle.label())),
                    b -> minecraft.gui.setScreen(new CursorSelectionScreen(this)), Settings.cursorStyle)));
        } else {
            controls.add(button(toggle("wigo.settings.receive", Settings.receive), () -> {
                Settings.receive = !Settings.receive;
                Settings.save();
                // Turning receiving off also drops the menus already received and closes any open
                // panel.
                if (!Settings.receive) {
                    WigoClient.menus.clear();
                    PanelRenderer.close();
                }
                rebuildWidgets();
            }, "wigo.settings.receive.description"));
            // The label shows smooth only when the player chose it and the server allows it. It
            // shows unavailable when connected to a server that lacks smooth support.
            Button viewing = button(Component.translatable("wigo.settings.viewing",
                    Component.translatable(Settings.smoothMenus && policySmooth
                            ? (WigoClient.connected && !WigoClient.supportsSmoothMenus()
                            ? "wigo.settings.viewing.unavailable"
                            : "wigo.settings.viewing.smooth") : "wigo.settings.viewing.economical")), () -> {
                Settings.smoothMenus = !Settings.smoothMenus;
                Settings.save();
                rebuildWidgets();
            }, policySmooth
                    ? "wigo.settings.viewing.description" : "wigo.settings.viewing.locked");
            viewing.active = policySmooth;
            controls.add(viewing);
            controls.add(button(toggle("wigo.settings.unsupported", Settings.showUnsupportedMenus), () -> {
                Settings.showUnsupportedMenus = !Settings.showUnsupportedMenus;
                Settings.save();
                rebuildWidgets();
            }, "wigo.settings.unsupported.description"));
            slider("transparency", Settings.transparency, 0, 100, v -> Settings.transparency = v);
            controls.add(button(toggle("wigo.settings.autoBrightness", Settings.autoBrightness), () -> {
                Settings.autoBrightness = !Settings.autoBrightness;
                Settings.save();
                rebuildWidgets();
            }, "wigo.settings.autoBrightness.description"));
            slider("brightness", Settings.brightness, 0, 200, v -> Settings.brightness = v);
            slider("size", Settings.size, 50, 200, v -> Settings.size = v);
            slider("panelOffset", Settings.panelOffset, -200, 200, v -> Settings.panelOffset = v);
            slider("panelPitch", Settings.panelPitch, -60, 60, v -> Settings.panelPitch = v);
            controls.add(button(Component.translatable("wigo.settings.placement.reset"), () -> {
                Settings.panelOffset = 0;
                Settings.panelPitch = 0;
                Settings.save();
                rebuildWidgets();
            }, "wigo.settings.placement.reset.description"));
            // Curvature is stored as a magnitude plus a reverse flag, but the slider shows one
            // signed range. For example, -40 stores curvature 40 with reverseCurvature true.
            slider("curvature", Settings.reverseCurvature ? -Settings.curvature : Settings.curvature,
                    -100, 100, v -> {
                        Settings.curvature = Math.abs(v);
                        Settings.reverseCurvature = v < 0;
                    });
            controls.add(button(toggle("wigo.settings.mirror", Settings.realisticMirroring), () -> {
                Settings.realisticMirroring = !Settings.realisticMirroring;
                Settings.save();
                rebuildWidgets();
            }, "wigo.settings.mirror.description"));
        }
        done = button(Component.translatable("gui.done"), this::onClose, null);
        reset = addRenderableWidget(WigoIconButton.resetButton(b ->
                minecraft.gui.setScreen(new WigoResetScreen(this, tab))));
        reset.setTooltip(Tooltip.create(Component.translatable("wigo.settings.reset.description")));
        addRenderableWidget(preview);
        // Controls are created at zero size, so they get their real rectangles only here.
        layoutWidgets();
    }

    private void slider(String key, int value, int min, int max, IntConsumer change) {
        AppearanceSlider slider = new AppearanceSlider(key, value, min, max, change);
        controls.add(addRenderableWidget(slider));
    }

    @Override
    public void layoutWidgets() {
        int x = bodyX(), w = bodyWidth(), top = bodyY();
        // Splits the width into two halves with a 4-pixel gap. The second half starts at x +
        // (w+4)/2.
        mine.setRectangle((w - 4) / 2, 20, x, top + 30);
        others.setRectangle((w - 4) / 2, 20, x + (w + 4) / 2, top + 30);
        if (tab == Tab.MINE) {
            // Leaves 20 extra pixels when the body is at least 300 tall, because heading then
            // draws a subtitle at bodyY + 60.
            firstRowY = top + (bodyHeight() < 300 ? 60 : 80);
            // Counts the rows whose full 20-pixel height fits above the done row, capped at the
            // tab's six rows. With 120 free pixels, (120+1)/21 = 5 rows, ending at 4*21+20 = 104.
            visibleRows = Math.max(1, Math.min(6, (bodyBottom() - 32 - firstRowY + ROW_STEP - 20) / ROW_STEP));
            int offset = rowOffset();
            for (int i = 0; i < controls.size(); i++) {
                // Packs eight controls into six rows. Indices 0-1 share row 0, 2 and 3 go to rows
                // 1 and 2, 4-5 share row 3, and 6 and 7 go to rows 4 and 5.
                int row = i < 2 ? 0 : i < 4 ? i - 1 : i < 6 ? 3 : i - 2;
                int y = firstRowY + (row - offset) * ROW_STEP;
                // On the shared rows, the icon at index 1 or 5 takes the rightmost 24 pixels. Its
                // partner gets the remaining w-28, leaving a 4-pixel gap.
                controls.get(i).setRectangle(i == 0 || i == 4 ? w - 28 : i == 1 || i == 5 ? 24 : w,
                        20, i == 1 || i == 5 ? x + w - 24 : x, y);
                // Rows above or below the visible window are hidden rather than clipped.
                controls.get(i).visible = row >= offset && row < offset + visibleRows;
            }
        } else {
            firstRowY = top + (bodyHeight() >= 300 ? 80 : 60);
            int bottom = bodyBottom() - 32;
            // Each control here is its own row, so the cap is the control count rather than six.
            visibleRows = Math.max(1, Math.min(controls.size(), (bottom - firstRowY + ROW_STEP - 20) / ROW_STEP));
            int offset = rowOffset();
            for (int i = 0; i < controls.size(); i++) {
                AbstractWidget widget = controls.get(i);
                widget.setRectangle(w, 20, x, firstRowY + (i - offset) * ROW_STEP);
                widget.visible = i >= offset && i < offset + visibleRows;
            }
        }
        preview.setRectangle(previewWidth(), bodyHeight() - 16, x + w + 20, top + 8);
        done.setRectangle(w - 28, 20, x, bodyBottom() - 26);
        reset.setRectangle(24, 20, x + w - 24, bodyBottom() - 26);
    }

    private int rowCount() { return tab == Tab.MINE ? 6 : controls.size(); }
    /**
     * Keeps the offset between 0 and the last offset that still fills the window. It is 0 when
     * every row fits.
     */
    private int rowOffset() { return Math.clamp(controlScroll, 0, Math.max(0, rowCount() - visibleRows)); }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Wheel scrolling applies only over the column and its scroll bar, and only when rows are
        // hidden. Elsewhere the event goes to the base screen.
        if (visibleRows < rowCount() && x >= bodyX() && x <= bodyX() + bodyWidth() + 10
                && y >= firstRowY && y < bodyBottom() - 32 && vertical != 0) {
            // Wheel down, a negative vertical value, moves one row further down the list.
            scrollTo(rowOffset() + (vertical < 0 ? 1 : -1));
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    /**
     * The track spans the visible rows minus the last gap.
     */
    private int scrollTrack() { return visibleRows * ROW_STEP - 1; }
    /**
     * The thumb's size follows the visible share of rows, with a 12-pixel minimum. For 3 of 6 rows
     * the track is 62 and the thumb 31.
     */
    private int scrollThumb() { return Math.max(12, scrollTrack() * visibleRows / rowCount()); }
    private int scrollTop() {
        // Callers check visibleRows < rowCount first, so the divisor is positive. For 3 of 6 rows
        // at offset 3, the thumb top is firstRowY + 31*3/3.
        return firstRowY + (scrollTrack() - scrollThumb()) * rowOffset()
                / (rowCount() - visibleRows);
    }

    private void scrollTo(int row) {
        controlScroll = Math.clamp(row, 0, Math.max(0, rowCount() - visibleRows));
        layoutWidgets();
        // A focused control that scrolled out of view loses focus, so keys cannot act on a hidden
        // control.
        if (getFocused() instanceof AbstractWidget widget && !widget.visible) {
            setFocused(null);
        }
    }

    private void dragScroll(double y) {
        int travel = scrollTrack() - scrollThumb();
        if (travel > 0) {
            // Turns the thumb position into a row offset. With travel 31 and 3 hidden rows, a
            // thumb 20 pixels down gives round(20*3/31) = 2.
            scrollTo((int) Math.round((y - firstRowY - scrollGrab) * (rowCount() - visibleRows) / travel));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double x = event.x(), y = event.y();
        int edge = bodyX() + bodyWidth() + 4;
        if (event.buttonInfo().button() == 0 && visibleRows < rowCount()
                && x >= edge - 2 && x < edge + 5 && y >= firstRowY && y < firstRowY + scrollTrack()) {
            int top = scrollTop();
            // A press on the thumb keeps its grab point. A press elsewhere on the track centers
            // the thumb under the pointer.
            scrollGrab = y >= top && y < top + scrollThumb() ? y - top : scrollThumb() / 2.0;
            draggingScroll = true;
            // Focus is cleared so the drag is not also handled by a focused control.
            setFocused(null);
            dragScroll(y);
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingScroll) {
            dragScroll(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only the left-button release ends a drag, matching the button that started it.
        if (draggingScroll && event.buttonInfo().button() == 0) {
            draggingScroll = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        // The subtitle is left out on short bodies, where layoutWidgets starts the rows at 60 and
        // would overlap it.
        heading(g, bodyHeight() < 300 ? null : tab == Tab.MINE
                ? "wigo.settings.mine.subtitle" : "wigo.settings.others.subtitle");
        if (visibleRows < rowCount()) {
            int scrollBarX = bodyX() + bodyWidth() + 4;
            int top = scrollTop();
            g.fill(scrollBarX, firstRowY, scrollBarX + 3, firstRowY + scrollTrack(), 0xFF343D49);
            g.fill(scrollBarX, top, scrollBarX + 3, top + scrollThumb(), 0xFF98A5B6);
        }
    }

    @Override
    protected void heading(GuiGraphicsExtractor g, String description) {
        // Shrinks the title to fit within the body width minus 8 pixels, but never enlarges it.
        float scale = Math.min(1.0F, (bodyWidth() - 8f) / font.width(title));
        g.pose().pushMatrix();
        g.pose().translate(bodyX() + bodyWidth() / 2f, bodyY() + 12);
        g.pose().scale(scale, scale);
        // The origin was moved to the body's center, so a left edge of minus half the width
        // centers the title.
        g.text(font, title, -font.width(title) / 2, 0, TEXT, false);
        g.pose().popMatrix();
        if (description != null) {
            MutableComponent text = Component.translatable(description);
            g.text(font, text, bodyX() + (bodyWidth() - font.width(text)) / 2,
                    bodyY() + 60, SECONDARY, false);
        }
    }

    public static String modeKey(SharingRules.Mode mode) {
        // Locale.ROOT keeps the key independent of the user's locale case rules.
        return "wigo.settings.mode." + mode.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public void tick() {
        // Rebuild when the announced permissions change, so the controls
        // follow them without reopening the screen.
        if (policyCounter != WigoClient.allowsObserverCounter()
                || policySmooth != WigoClient.allowsSmoothMode()
                || tab == Tab.MINE && (policyMaximum != WigoClient.maxSharingDistance()
                || policyPersonal != WigoClient.personalDistance())) {
            rebuildWidgets();
        }
    }

    private static final class DistanceSlider extends AbstractSliderButton {
        /**
         * Captured once per instance. tick rebuilds the screen when the server maximum changes.
         */
        private final int maximum = WigoClient.maxSharingDistance();

        DistanceSlider() {
            super(0, 0, 100, 20, Component.empty(),
                    WigoClient.maxSharingDistance() == 1 ? 0 : (WigoClient.sharingDistance() - 1.0)
                            / (WigoClient.maxSharingDistance() - 1));
            // Locked when the server forbids personal distances, or when there is only one
            // distance to choose.
            active = WigoClient.personalDistance() && maximum > 1;
            setTooltip(Tooltip.create(Component.translatable(WigoClient.personalDistance()
                    ? "wigo.settings.distance.description" : "wigo.settings.distance.locked", maximum)));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("wigo.settings.distance", WigoClient.sharingDistance()));
        }

        @Override
        protected void applyValue() {
            // The reverse of the constructor's mapping. With maximum 8, value 0.5 gives 1 +
            // round(3.5) = 5.
            Settings.sharingDistance = 1 + (int) Math.round(value * (maximum - 1));
            updateMessage();
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            // Saves once on release rather than on every drag step.
            Settings.save();
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            boolean used = super.keyPressed(event);
            // Keyboard changes have no release event, so they are saved as soon as a key is used.
            if (used) Settings.save();
            return used;
        }
    }

    public static String sideKey(SharingRules.Side side) {
        return "wigo.settings.side." + side.name().toLowerCase(Locale.ROOT);
    }

    private static final class AppearanceSlider extends AbstractSliderButton {
        private final String key;
        private final int min, max;
        private final IntConsumer change;

        AppearanceSlider(String key, int current, int min, int max, IntConsumer change) {
            // Normalizes the current value into 0..1. For panelOffset, 0 in -200..200 gives 0.5.
            super(0, 0, 100, 20, Component.empty(), (current - (double) min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.change = change;
            // The brightness slider is locked while automatic brightness is on.
            active = !key.equals("brightness") || !Settings.autoBrightness;
            setTooltip(Tooltip.create(Component.translatable("wigo.settings." + key + ".description")));
            updateMessage();
        }

        /**
         * Turns the slider position back into an integer in min..max, rounded to the nearest step.
         */
        private int amount() { return min + (int) Math.round(value * (max - min)); }

        @Override
        protected void updateMessage() {
            if (key.equals("brightness") && Settings.autoBrightness) {
                setMessage(Component.translatable("wigo.settings.brightness.automatic"));
            } else if (key.equals("panelOffset")) {
                setMessage(Component.translatable("wigo.settings.panelOffset.value",
                        String.format(Locale.ROOT, "%+.2f", amount() / 100.0)));
            } else if (key.equals("panelPitch")) {
                setMessage(Component.translatable("wigo.settings.panelPitch.value",
                        (amount() > 0 ? "+" : "") + amount()));
            } else if (key.equals("curvature")) {
                setMessage(Component.translatable("wigo.settings.percent",
                        Component.translatable("wigo.settings.curvature"),
                        (amount() > 0 ? "+" : "") + amount()));
            } else {
                setMessage(Component.translatable("wigo.settings.percent",
                        Component.translatable("wigo.settings." + key), amount()));
            }
        }

        @Override
        protected void applyValue() { if (active) change.accept(amount()); }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            Settings.save();
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Locked sliders ignore keys and return false, so the key can be handled elsewhere.
            if (!active) return false;
            boolean result = super.keyPressed(event);
            if (result) Settings.save();
            return result;
        }
    }

    @Override
    public void onClose() {
        // Saves on close so any change made without a save still gets written.
        Settings.save();
        super.onClose();
    }
}
