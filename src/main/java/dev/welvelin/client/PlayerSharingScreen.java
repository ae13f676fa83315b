/*
 * Lets the user cycle the sharing audience mode and, in every mode except ALL, manage that mode's
 * saved player list. The search box filters the rows, and its text is also the name the add button
 * saves. refreshRows rebuilds the rows from Settings and from the connection's online players. It
 * runs on init, after every edit, and from tick when the rules revision changes or when the online
 * list differs at the ten-tick poll. Each row's toggle adds or removes its player through Settings
 * and then triggers another rebuild.
 */
package dev.welvelin.client;

import dev.welvelin.config.SharingRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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

public final class PlayerSharingScreen extends WigoScreen {
	private Button mode;
	private EditBox search;
	private Button add;
	private Button done;
	private PlayerList playerList;
	/**
	 * Online players as of the last rebuild; tick compares a fresh sorted list against it to
	 * notice joins and leaves.
	 */
	private List<SharingRules.PlayerRef> lastOnline = List.of();
	/**
	 * Settings revision seen at the last rebuild, so changes made anywhere else trigger a rebuild
	 * on the next tick.
	 */
	private long lastRevision;
	/**
	 * Drives the online-player poll, which runs only when this counter reaches a multiple of ten.
	 */
	private int ticks;
	/**
	 * Outlives a re-init, because init writes it back into the newly created search box.
	 */
	private String query = "";
	/**
	 * Translation key of the current error, empty when there is none; while set it replaces the
	 * help paragraph.
	 */
	private String error = "";

	public PlayerSharingScreen(WigoSettingsScreen previous) {
		super(previous, "wigo.settings.players.title");
	}

	@Override protected int preferredHeight() { return 360; }

	@Override
	protected void init() {
		// Cycles by ordinal and wraps around: with three modes, ordinal 2 becomes (2 + 1) % 3 = 0.
		// The rebuild resets scroll to the top because the whole row set changes.
		mode = button(Component.empty(), () -> {
			var modes = SharingRules.Mode.values();
			Settings.mode(modes[(Settings.rules().mode().ordinal() + 1) % modes.length]);
			error = "";
			refreshRows(false);
		}, "wigo.settings.audience.description");
		search = addRenderableWidget(new EditBox(font, 0, 0, 100, 20, Component.translatable("wigo.settings.players.search")));
		search.setMaxLength(64);
		search.setHint(Component.translatable("wigo.settings.players.search"));
		search.setValue(query);
		add = button(Component.translatable("wigo.settings.players.add.name"), this::addByName, "wigo.settings.players.add.name.description");
		playerList = addRenderableWidget(new PlayerList());
		// Attached only after playerList exists, since refreshRows dereferences it along with
		// mode, search and add.
		search.setResponder(value -> { query = value; error = ""; refreshRows(false); });
		done = button(Component.translatable("gui.done"), this::onClose, null);
		layoutWidgets();
		refreshRows(true);
	}

	/**
	 * Empty when there is no connection. Names outside 1 to 16 letters, digits or underscores are
	 * dropped. The list is sorted case-insensitively by name with the UUID string as tie-break, so
	 * the equals check in tick reacts to membership changes rather than ordering.
	 */
	private List<SharingRules.PlayerRef> onlinePlayers() {
		if (minecraft.getConnection() == null) return List.of();
		return minecraft.getConnection().getOnlinePlayers().stream()
			.map(info -> info.getProfile())
			.filter(profile -> profile.name().matches("[A-Za-z0-9_]{1,16}"))
			.map(profile -> new SharingRules.PlayerRef(profile.name(), profile.id()))
			.sorted(Comparator.comparing(SharingRules.PlayerRef::name, String.CASE_INSENSITIVE_ORDER)
				.thenComparing(player -> player.uuid().toString()))
			.toList();
	}

	/**
	 * Matches by UUID when the saved entry has one, otherwise by name ignoring case, because
	 * entries added by name for absent players carry a null UUID; null when nothing matches.
	 */
	private SharingRules.PlayerRef selected(SharingRules.PlayerRef player, List<SharingRules.PlayerRef> saved) {
		return saved.stream().filter(selected -> selected.uuid() != null
			? selected.uuid().equals(player.uuid()) : selected.name().equalsIgnoreCase(player.name()))
			.findFirst().orElse(null);
	}

	/**
	 * Stores the typed name with the UUID of an online player of that name, ignoring case, or with
	 * a null UUID if none is online. A false result from addPlayer becomes the duplicate error,
	 * and the rows are rebuilt only on success.
	 */
	private void addByName() {
		String name = search.getValue().strip();
		if (!name.matches("[A-Za-z0-9_]{1,16}")) { error = "wigo.settings.players.invalid"; return; }
		SharingRules.PlayerRef player = onlinePlayers().stream()
			.filter(candidate -> candidate.name().equalsIgnoreCase(name)).findFirst()
			.orElse(new SharingRules.PlayerRef(name, null));
		error = Settings.addPlayer(Settings.rules().mode(), player) ? "" : "wigo.settings.players.duplicate";
		if (error.isEmpty()) refreshRows(true);
	}

	private void refreshRows(boolean preserveScroll) {
		double scroll = preserveScroll ? playerList.scrollAmount() : 0;
		var selectedMode = Settings.rules().mode();
		mode.setMessage(Component.translatable("wigo.settings.audience", Component.translatable(WigoSettingsScreen.modeKey(selectedMode))));
		// ALL keeps no player list, so search, add and the list are hidden and no rows are built.
		boolean selectable = selectedMode != SharingRules.Mode.ALL;
		search.setVisible(selectable); add.visible = selectable; playerList.visible = selectable;
		var saved = selectable ? Settings.players(selectedMode) : List.<SharingRules.PlayerRef>of();
		lastOnline = onlinePlayers(); lastRevision = Settings.rulesRevision();
		var rows = new ArrayList<PlayerRow>();
		// Saved entries already paired with an online player, so the second loop lists each
		// remaining saved entry once, as offline.
		var shown = new HashSet<SharingRules.PlayerRef>();
		String wanted = query.strip().toLowerCase(Locale.ROOT);
		if (selectable) {
			for (var player : lastOnline) {
				var retained = selected(player, saved);
				if (retained != null) shown.add(retained);
				// The local player is only listed when already saved
				if (retained == null && minecraft.player != null && player.uuid().equals(minecraft.player.getUUID())) continue;
				// Matches on either the live name or the saved name, so an entry stored under a
				// different name is still found by either.
				if (matches(player, retained, wanted)) rows.add(new PlayerRow(player, retained, true, selectedMode));
			}
			for (var player : saved) if (!shown.contains(player) && matches(player, null, wanted))
				rows.add(new PlayerRow(player, player, false, selectedMode));
		}
		// One sort over both loops' rows, so online and offline players interleave alphabetically.
		rows.sort(Comparator.comparing(row -> row.player.name(), String.CASE_INSENSITIVE_ORDER));
		// Focus is cleared before the entries are replaced so it does not stay on a discarded row.
		playerList.setFocused(null); playerList.replaceEntries(rows); playerList.setScrollAmount(scroll);
		// Needs a valid name, fewer than 64 saved entries and no saved entry with that name
		// ignoring case. For example, with 64 saved the button stays disabled even for a new name.
		add.active = selectable && query.strip().matches("[A-Za-z0-9_]{1,16}") && saved.size() < 64
			&& saved.stream().noneMatch(player -> player.name().equalsIgnoreCase(query.strip()));
		layoutWidgets();
	}

	/**
	 * An empty query matches every player, since contains("") is always true.
	 */
	private static boolean matches(SharingRules.PlayerRef player, SharingRules.PlayerRef saved, String query) {
		return player.name().toLowerCase(Locale.ROOT).contains(query)
			|| saved != null && saved.name().toLowerCase(Locale.ROOT).contains(query);
	}

	@Override
	public void tick() {
		// A revision change rebuilds at once and, by short-circuit, skips the increment. Otherwise
		// the counter advances, and on every tenth counted tick the online players are re-queried.
		if (lastRevision != Settings.rulesRevision() || ++ticks % 10 == 0 && !onlinePlayers().equals(lastOnline))
			refreshRows(true);
	}

	@Override
	public void layoutWidgets() {
		int x = bodyX(), width = bodyWidth(), top = bodyY(), height = bodyHeight();
		// Bodies under 210 pixels tall move the search row up from 88 to 64, in step with the help
		// paragraph being hidden at that height.
		int y = top + (height < 210 ? 64 : 88);
		mode.setRectangle(width, 20, x, top + 36);
		search.setRectangle(width - 108, 20, x, y);
		add.setRectangle(104, 20, x + width - 104, y);
		// The list starts 26 below the search row and stops 74 above the bottom, leaving room for
		// the count line and the done button. Its height never drops below 26, one row.
		playerList.updateSizeAndPosition(width, Math.max(26, bodyBottom() - y - 74), x, y + 26);
		done.setRectangle(width, 20, x, bodyBottom() - 26);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(graphics, mouseX, mouseY, delta);
		heading(graphics, null);
		var selectedMode = Settings.rules().mode();
		int selected = selectedMode == SharingRules.Mode.ALL ? 0 : Settings.players(selectedMode).size();
		// Key: the error if set; otherwise "empty." plus the lowercase mode name when a non-ALL
		// mode has no players, else "help." plus it (ALL gives "wigo.settings.players.help.all").
		// Errors are drawn red.
		if (bodyHeight() >= 210 || selectedMode == SharingRules.Mode.ALL) paragraph(graphics,
			Component.translatable(!error.isEmpty() ? error : "wigo.settings.players." + (selected == 0 && selectedMode != SharingRules.Mode.ALL ? "empty." : "help.") + selectedMode.name().toLowerCase(Locale.ROOT)),
			62, error.isEmpty() ? 0xFF555555 : 0xFF9C2525);

		if (selectedMode == SharingRules.Mode.ALL) return;
		// Shows "none" when nothing is typed, otherwise "notfound".
		if (playerList.children().isEmpty()) graphics.centeredText(font, Component.translatable(query.isBlank() ? "wigo.settings.players.none" : "wigo.settings.players.notfound"),
			width / 2, playerList.getY() + 8, 0xFF555555);
		graphics.centeredText(font, Component.translatable("wigo.settings.players.count", selected, 64), width / 2, bodyBottom() - 41, 0xFF555555);
	}

	private final class PlayerList extends ContainerObjectSelectionList<PlayerRow> {
		/**
		 * Rows are 26 pixels tall; layoutWidgets replaces this initial size and position.
		 * Background and separators are suppressed below.
		 */
		PlayerList() { super(PlayerSharingScreen.this.minecraft, 100, 26, 114, 26); }
		@Override public int getRowWidth() { return getWidth() - 12; }
		@Override protected int scrollBarX() { return getRight() - 6; }
		@Override protected void extractListBackground(GuiGraphicsExtractor graphics) {}
		@Override protected void extractListSeparators(GuiGraphicsExtractor graphics) {}
	}

	private final class PlayerRow extends ContainerObjectSelectionList.Entry<PlayerRow> {
		private final SharingRules.PlayerRef player;
		private final boolean online;
		private final Button toggle;

		/**
		 * saved is the stored entry matched to this player, or null when unsaved; online tells
		 * which loop created the row.
		 */
		PlayerRow(SharingRules.PlayerRef player, SharingRules.PlayerRef saved, boolean online, SharingRules.Mode selectedMode) {
			this.player = player; this.online = online;
			// Removal passes the stored entry, whose name or UUID may differ from the shown
			// player; addition passes the shown player. Both paths rebuild and keep the scroll
			// position.
			toggle = Button.builder(Component.translatable(saved == null ? "wigo.settings.players.add" : "wigo.settings.players.remove.button"), button -> {
				if (saved != null) { Settings.removePlayer(selectedMode, saved); error = ""; }
				else error = Settings.addPlayer(selectedMode, player) ? "" : "wigo.settings.players.duplicate";
				refreshRows(true);
			}).bounds(0, 0, 72, 20).tooltip(Tooltip.create(Component.translatable(saved == null ? "wigo.settings.players.add.description" : "wigo.settings.players.remove"))).build();
			// Adding is disabled once 64 players are saved; removing stays enabled.
			toggle.active = saved != null || Settings.players(selectedMode).size() < 64;
		}

		/**
		 * Called from each position or width setter so the button follows the row to its right
		 * edge whenever the list moves it.
		 */
		private void layoutToggle() { toggle.setRectangle(72, 20, getContentRight() - 72, getContentY() + 1); }
		@Override public void setX(int x) { super.setX(x); layoutToggle(); }
		@Override public void setY(int y) { super.setY(y); layoutToggle(); }
		@Override public void setWidth(int width) { super.setWidth(width); layoutToggle(); }
		/**
		 * The toggle is the only child, so clicks, focus and narration all reach it.
		 */
		@Override public List<? extends GuiEventListener> children() { return List.of(toggle); }
		@Override public List<? extends NarratableEntry> narratables() { return List.of(toggle); }
		@Override public void visitWidgets(Consumer<AbstractWidget> visitor) { visitor.accept(toggle); }

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
			// The text width leaves 80 pixels for the 72-pixel toggle plus an 8-pixel gap; longer
			// names are cut to fit.
			int x = getContentX(), y = getContentY(), textWidth = getContentWidth() - 80;
			graphics.text(font, font.plainSubstrByWidth(player.name(), textWidth), x, y, 0xFF404040, false);
			graphics.text(font, font.plainSubstrByWidth(Component.translatable(online ? "wigo.settings.players.online" : "wigo.settings.players.offline").getString(), textWidth),
				x, y + 11, online ? 0xFF356B35 : 0xFF666666, false);
			toggle.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}
}
