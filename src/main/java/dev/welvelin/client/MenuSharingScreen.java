/*
 * A settings screen that lists every catalogued menu and filters the list with a search box. Each
 * row shows an on/off toggle, or a red blocked notice when the server does not allow that menu.
 * Typing rebuilds the rows and scrolls back to the top, while init and tick rebuild them and keep
 * the scroll position. Tick compares the server-blocked ids among the filtered menus with the
 * snapshot taken at the last rebuild, so rows switch between toggle and blocked form while the
 * screen stays open. Bodies under 210 tall get compact offsets and no help paragraph.
 */
package dev.welvelin.client;

import dev.welvelin.config.MenuCatalog;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public final class MenuSharingScreen extends WigoScreen {
    private EditBox search;
    private Button done;
    private MenuList menuList;
    /**
     * The menus matching the current query, in catalog order; it is replaced as a whole on each
     * rebuild and read by blocked() and the count label.
     */
    private java.util.List<MenuCatalog.Menu> filtered = java.util.List.of();
    private String query = "";
    /**
     * Blocked ids among the filtered menus at the last rebuild; tick compares against this to
     * notice server changes.
     */
    private java.util.Set<String> lastBlocked = java.util.Set.of();

    public MenuSharingScreen(WigoSettingsScreen previous) {
        super(previous, "wigo.settings.menus.title");
    }

    /**
     * Colons become dots in the key, e.g. "wigo:settings" gives "wigo.menu.wigo.settings".
     */
    public static Component name(String id) {
        return Component.translatable("wigo.menu." + id.replace(':', '.'));
    }

    @Override
    protected int preferredHeight() {
        return 360;
    }

    @Override
    protected void init() {
        search = addRenderableWidget(new EditBox(font, 0, 0, 100, 20, Component.translatable("wigo.settings.menus.search")));
        search.setMaxLength(64);
        search.setHint(Component.translatable("wigo.settings.menus.search"));
        search.setValue(query);
        menuList = addRenderableWidget(new MenuList());
        // A changed query produces a different row set, so the scroll goes back to zero.
        search.setResponder(text -> { query = text; refreshRows(false); });
        done = button(Component.translatable("gui.done"), this::onClose, null);
        layoutWidgets();
        // The first fill keeps the list's current scroll.
        refreshRows(true);
    }

    private void refreshRows(boolean preserveScroll) {
        // Read before the entries are replaced, because replacing them discards the old rows.
        double scroll = preserveScroll ? menuList.scrollAmount() : 0;
        // An empty or all-space query gives an empty needle, and contains("") is true for
        // everything, so every menu is shown.
        String needle = query.strip().toLowerCase(java.util.Locale.ROOT);
        // Matches the translated name or the raw id without regard to case, e.g. "set" matches the
        // id "wigo:settings".
        filtered = MenuCatalog.menus().stream().filter(m -> name(m.id()).getString()
                .toLowerCase(java.util.Locale.ROOT).contains(needle) || m.id().toLowerCase(java.util.Locale.ROOT).contains(needle)).toList();
        lastBlocked = blocked();
        // Focus is cleared so it does not stay on a row that the next line discards.
        menuList.setFocused(null);
        // Each new MenuRow reads serverAllows again, so this is where a row's toggle or blocked
        // form is decided.
        menuList.replaceEntries(filtered.stream().map(menu -> new MenuRow(menu)).toList());
        menuList.setScrollAmount(scroll);
    }

    /**
     * Only filtered menus are checked, so server changes to menus hidden by the search cause no
     * rebuild; the immutable copy is compared with equals in tick.
     */
    private java.util.Set<String> blocked() {
        Set<String> out = new HashSet<>();
        for (MenuCatalog.Menu menu : filtered) if (!WigoClient.serverAllows(menu.id())) out.add(menu.id());
        return Set.copyOf(out);
    }

    @Override
    public void layoutWidgets() {
        int x = bodyX(), w = bodyWidth();
        boolean compact = bodyHeight() < 210;
        search.setRectangle(w, 20, x, bodyY() + (compact ? 44 : 76));
        // The list starts 26 below the search box (20 for the box and a 6 gap) and is at least 26
        // tall, one row; e.g. body height 300 gives a 150-tall list at bodyY+102.
        menuList.updateSizeAndPosition(w, Math.max(26, bodyHeight() - (compact ? 118 : 150)), x, bodyY() + (compact ? 70 : 102));
        done.setRectangle(w, 20, x, bodyBottom() - 26);
    }

    @Override
    public void tick() {
        // Polled every tick; any difference in the blocked set rebuilds the rows and keeps the
        // scroll.
        if (!blocked().equals(lastBlocked)) refreshRows(true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        heading(g, null);
        if (bodyHeight() >= 210) paragraph(g, Component.translatable("wigo.settings.menus.help"), 34, 0xFF555555);
        if (filtered.isEmpty()) g.centeredText(font, Component.translatable("wigo.settings.menus.empty"), width / 2, bodyY() + 120, 0xFF555555);
        // Drawn 41 above the body bottom, just above the done button at bottom minus 26.
        g.centeredText(font, Component.translatable("wigo.settings.menus.count", filtered.size()), width / 2, bodyBottom() - 41, 0xFF555555);
    }

    /**
     * The size and position passed to super are replaced by layoutWidgets; the last argument fixes
     * each row at 26 tall.
     */
    private final class MenuList extends ContainerObjectSelectionList<MenuRow> {
        MenuList() { super(MenuSharingScreen.this.minecraft, 100, 26, 102, 26); }
        /**
         * Rows are 12 narrower than the list, which leaves room for the scrollbar 6 from the right
         * edge.
         */
        @Override public int getRowWidth() { return getWidth() - 12; }
        @Override protected int scrollBarX() { return getRight() - 6; }
        @Override protected void extractListBackground(GuiGraphicsExtractor g) {}
        @Override protected void extractListSeparators(GuiGraphicsExtractor g) {}
    }

    private final class MenuRow extends ContainerObjectSelectionList.Entry<MenuRow> {
        private final MenuCatalog.Menu menu;
        private final Button toggle;

        MenuRow(MenuCatalog.Menu menu) {
            this.menu = menu;
            // A toggle exists only if the server allowed the menu when the row was built. Clicking
            // flips the setting and relabels the button from the stored state.
            this.toggle = WigoClient.serverAllows(menu.id()) ? Button.builder(value(), b -> { Settings.toggleMenu(menu.id()); b.setMessage(value()); })
                    .bounds(0, 0, 72, 20)
                    .tooltip(Tooltip.create(Component.translatable(menu.id().equals("wigo:settings") ? "wigo.settings.f8.description" : "wigo.settings.menu.description")))
                    .build() : null;
        }

        private Component value() {
            return Component.translatable(Settings.menuEnabled(menu.id()) ? "options.on" : "options.off");
        }

        private void layoutToggle() {
            // Right-aligned, 72 wide and 1 below the content top; rows without a toggle skip this.
            if (toggle != null) toggle.setRectangle(72, 20, getContentRight() - 72, getContentY() + 1);
        }

        // Keeps the toggle aligned whenever the row is moved or resized.
        @Override public void setX(int x) { super.setX(x); layoutToggle(); }
        @Override public void setY(int y) { super.setY(y); layoutToggle(); }
        @Override public void setWidth(int width) { super.setWidth(width); layoutToggle(); }
        /**
         * Blocked rows expose no children, so they receive no input or narration.
         */
        @Override public List<? extends GuiEventListener> children() {
            return toggle == null ? List.of() : List.of(toggle);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return toggle == null ? List.of() : List.of(toggle);
        }

        @Override
        public void visitWidgets(java.util.function.Consumer<AbstractWidget> visitor) {
            if (toggle != null) visitor.accept(toggle);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partial) {
            int x = getContentX(), y = getContentY();
            graphics.item(MenuIcons.item(menu.id()), x, y + 2);
            int textX = x + 24, textWidth = getContentWidth() - 24;
            if (toggle == null) {
                // A blocked row shows two lines, the name and then the red notice, each cut to the
                // text width.
                graphics.text(font, font.plainSubstrByWidth(name(menu.id()).getString(), textWidth), textX, y, 0xFF404040, false);
                graphics.text(font, font.plainSubstrByWidth(Component.translatable("wigo.settings.admin.blocked").getString(), textWidth),
                        textX, y + 11, 0xFF9C2525, false);
            } else {
                // The name is cut 80 short of the text width so it stops before the 72-wide
                // toggle, and it is lowered 6 to sit level with the button.
                graphics.text(font, font.plainSubstrByWidth(name(menu.id()).getString(), textWidth - 80), textX, y + 6, 0xFF404040, false);
                toggle.extractRenderState(graphics, mouseX, mouseY, partial);
            }
        }
    }
}
