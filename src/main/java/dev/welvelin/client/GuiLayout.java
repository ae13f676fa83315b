/*
 * Temporarily lays out an open screen as if it were WIDTH by HEIGHT pixels, then puts every
 * captured widget back. open builds the object and calls apply. apply records widgets, lists and
 * scroll areas through collect, and finds layout objects and position fields by reflection in
 * discoverLayouts. It then resizes the screen, moves or re-lays-out its widgets, and builds a
 * PointerMap from old to new coordinates. close reverses this from the recorded boxes, and as an
 * AutoCloseable the object suits try-with-resources; container and chat screens are not resized
 * and only expose left and top.
 */
package dev.welvelin.client;

import dev.welvelin.mixin.ContainerScreenAccessor;
import dev.welvelin.mixin.GameModeSlotAccessor;
import dev.welvelin.mixin.GameModeSwitcherAccessor;
import dev.welvelin.mixin.ScreenLayoutInvoker;
import dev.welvelin.mixin.WidgetAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractContainerWidget;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookSignScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.JigsawBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.StructureBlockEditScreen;
import net.minecraft.network.chat.CommonComponents;

public final class GuiLayout implements AutoCloseable {
	/**
	 * Fixed virtual size given to resized screens; the dx and dy offsets in apply centre the old
	 * screen inside it.
	 */
	public static final int WIDTH = 512;
	public static final int HEIGHT = 300;
	/**
	 * Resolved once when the class loads; if the field is absent, the IllegalStateException
	 * surfaces as an ExceptionInInitializerError.
	 */
	private static final Field LIST_HOVERED = listHoveredField();
	private final Screen screen;
	private final int oldWidth;
	private final int oldHeight;
	private final List<WidgetBox> widgets = new ArrayList<>();
	private final List<ListBox> lists = new ArrayList<>();
	private final List<ScrollBox> scrolls = new ArrayList<>();
	/**
	 * Maps each widget found under a selection list to that list, by identity, so rows move with
	 * their list rather than on their own.
	 */
	private final Map<AbstractWidget, AbstractSelectionList<?>> widgetLists = new IdentityHashMap<>();
	/**
	 * Widgets inside a scrollable layout container; they get no mapping of their own because the
	 * container's mapping covers them.
	 */
	private final Set<AbstractWidget> scrollChildren = Collections.newSetFromMap(new IdentityHashMap<>());
	private final List<HeaderAndFooterLayout> layouts = new ArrayList<>();
	/**
	 * Original values of leftPos and topPos fields in discovery order; apply shifts them and close
	 * writes these values back.
	 */
	private final Map<Field, Integer> offsets = new LinkedHashMap<>();
	private final boolean virtual;
	/**
	 * Set once apply starts mutating, so close restores only when something changed, and cleared
	 * again so a second close does nothing.
	 */
	private boolean changed;
	private boolean nativeScrollLayout;
	private final int left;
	private final int top;
	private PointerMap pointer;
	private GameModeSwitcherAccessor switcher;
	/**
	 * The game mode switcher's first mouse position, saved so close can undo the dx and dy shift
	 * applied to it.
	 */
	private int firstMouseX;
	private int firstMouseY;
	private boolean firstMouseSet;

	private GuiLayout(final Screen screen) {
		this.screen = screen;
		this.oldWidth = screen.width;
		this.oldHeight = screen.height;
		// Only screens that are neither container nor chat screens are resized; for the others
		// apply returns at once.
		this.virtual = !(screen instanceof AbstractContainerScreen<?>) && !(screen instanceof ChatScreen);
		if (screen instanceof final AbstractContainerScreen<?> container) {
			final ContainerScreenAccessor accessor = (ContainerScreenAccessor) container;
			// Centres a WIDTH by HEIGHT box on the container area: with left 100 and width 176,
			// left becomes 100 + (176 - 512) / 2 = -68.
			this.left = accessor.wigoLeft() + (accessor.wigoWidth() - WIDTH) / 2;
			this.top = accessor.wigoTop() + (accessor.wigoHeight() - HEIGHT) / 2;
		} else {
			this.left = this.top = 0;
		}
		this.pointer = new PointerMap(0f, 0f, List.of());
	}

	/**
	 * If apply throws partway, close undoes what was already moved before the error is rethrown.
	 */
	public static GuiLayout open(final Screen screen, final int mouseX, final int mouseY) {
		final GuiLayout view = new GuiLayout(screen);
		try {
			view.apply(mouseX, mouseY);
			return view;
		} catch (final RuntimeException error) {
			view.close();
			throw error;
		}
	}

	public int left() {
		return this.left;
	}

	public int top() {
		return this.top;
	}

	public boolean virtual() {
		return this.virtual;
	}

	public PointerMap pointer() {
		return this.pointer;
	}

	/**
	 * Order matters: every box is recorded before anything moves, because both the layout
	 * arithmetic and close read the original positions, and the pointer map is built last from the
	 * final positions.
	 */
	private void apply(final int mouseX, final int mouseY) {
		if (!this.virtual)
			return;
		// Identity set, so a listener reachable through several parents is recorded once.
		final Set<GuiEventListener> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		for (final GuiEventListener child : this.screen.children())
			this.collect(child, seen);
		// Slots are also collected from the accessor; seen skips any already found among the
		// children.
		if (this.screen instanceof GameModeSwitcherScreen) {
			this.switcher = (GameModeSwitcherAccessor) this.screen;
			for (final AbstractWidget slot : this.switcher.wigoSlots())
				this.collect(slot, seen);
			this.firstMouseX = this.switcher.wigoFirstX();
			this.firstMouseY = this.switcher.wigoFirstY();
			this.firstMouseSet = this.switcher.wigoFirstSet();
		}
		this.discoverLayouts();
		// Widgets to reposition and map: preview widgets are left out, and on the pause screen
		// only those GuiCapture.pauseWidget accepts are kept.
		final List<WidgetBox> presentationWidgets = this.widgets.stream().filter(item -> !(item.widget instanceof SettingsPreviewWidget)).filter(item -> !(this.screen instanceof PauseScreen) || GuiCapture.pauseWidget(item.widget)).toList();
		final List<WidgetBox> pauseBounds = this.screen instanceof PauseScreen ? presentationWidgets.stream().filter(item -> item.widget instanceof AbstractButton).toList() : presentationWidgets;
		final NavigableMap<Integer, Integer> pauseGaps = this.omittedPauseRows(pauseBounds);
		// Offsets that centre the old screen in the virtual one: for an old size of 427 by 240, dx
		// is 256 - 213 = 43 and dy is 150 - 120 = 30.
		final int dx = WIDTH / 2 - this.oldWidth / 2;
		final int dy = HEIGHT / 2 - this.oldHeight / 2;
		// Bounding box of the visible pause controls, ignoring text, falling back to the whole old
		// screen when none are visible.
		final int pauseLeft = pauseBounds.stream().filter(item -> item.visible && !(item.widget instanceof StringWidget)).mapToInt(item -> item.x).min().orElse(0);
		final int pauseRight = pauseBounds.stream().filter(item -> item.visible && !(item.widget instanceof StringWidget)).mapToInt(item -> item.x + item.width).max().orElse(this.oldWidth);
		final int pauseTop = pauseBounds.stream().filter(item -> item.visible && !(item.widget instanceof StringWidget)).mapToInt(item -> item.y).min().orElse(0);
		final int pauseBottom = pauseBounds.stream().filter(item -> item.visible && !(item.widget instanceof StringWidget)).mapToInt(item -> item.y + item.height).max().orElse(this.oldHeight);
		final int pauseHeight = pauseBottom - pauseTop + 54;
		final int removedHeight = pauseGaps.values().stream().mapToInt(Integer::intValue).sum();
		// The menu moves by the change in a quarter of the free height, with omitted rows given
		// back: top 60, bottom 180 and 24 removed give pauseHeight 174 and pauseDy = (300 - 174 +
		// 24) / 4 - (240 - 174) / 4 = 37 - 16 = 21.
		final int pauseDy = (HEIGHT - pauseHeight + removedHeight) / 4 - (this.oldHeight - pauseHeight) / 4;
		// Marked before the first mutation, so close restores even when a later step throws.
		this.changed = true;
		this.screen.width = WIDTH;
		this.screen.height = HEIGHT;
		// Hidden widgets keep their recorded visibility, which close puts back.
		if (this.screen instanceof PauseScreen) {
			for (final WidgetBox box : this.widgets)
				if (!GuiCapture.pauseWidget(box.widget)) {
					box.widget.visible = false;
				}
		}
		if (this.screen instanceof BookLayoutCache cache) {
			cache.wigoClearBookLayout();
		}
		if (this.switcher != null) {
			this.switcher.wigoFirstX(this.firstMouseX + dx);
			this.switcher.wigoFirstY(this.firstMouseY + dy);
		}
		// leftPos is shifted by dx and every other recorded field, which is topPos, by dy.
		for (final Map.Entry<Field, Integer> entry : this.offsets.entrySet())
			this.set(entry.getKey(), entry.getValue() + (entry.getKey().getName().equals("leftPos") ? dx : dy));
		// Screens with a ScrollableLayout, or with their own layoutWidgets, lay themselves out at
		// the new size; only other screens get the per-widget moves below.
		if (this.nativeScrollLayout) {
			((ScreenLayoutInvoker) this.screen).wigoRepositionElements();
		} else if (this.screen instanceof final WigoScreen owned) {
			owned.layoutWidgets();
		} else
			for (final WidgetBox box : presentationWidgets) {
				final AbstractWidget w = box.widget;
			// Lists themselves are resized in the loops after this one.
			if (w instanceof AbstractSelectionList<?>)
				continue;
			// A list row moves by the shift of its list's centre: a list at x 0 growing from 427
			// to 512 wide gives rowDx = 0 - 0 + 256 - 213 = 43, and the row keeps its y because
			// the list does.
			final AbstractSelectionList<?> parent = this.widgetLists.get(w);
				if (parent != null) {
					final ListBox list = this.lists.stream().filter(l -> l.widget == parent).findFirst().orElseThrow();
					final int rowDx = this.listX(list) - list.x + this.listWidth(list) / 2 - list.width / 2;
					w.setRectangle(box.width, box.height, box.x + rowDx, box.y);
					continue;
				}
				// Done and Cancel on sign and command block screens move by the change in a
				// quarter height, 75 - 60 = 15 for an old height of 240.
				final boolean quarterButton = (this.screen instanceof AbstractSignEditScreen || this.screen instanceof AbstractCommandBlockEditScreen) && w instanceof final Button button && (button.getMessage().getString().equals(CommonComponents.GUI_DONE.getString()) || button.getMessage().getString().equals(CommonComponents.GUI_CANCEL.getString()));
				// Book and technical screens keep y. The switcher moves by dy, and pause widgets
				// other than text by pauseDy. Elsewhere rows above y 33 stay as a header, and the
				// bottom 40 pixels (64 with lists) move by the full height change to stay at the
				// bottom. The rest move by dy.
				final int moveY = quarterButton ? HEIGHT / 4 - this.oldHeight / 4 : this.bookScreen() || this.technicalScreen() ? 0 : this.screen instanceof GameModeSwitcherScreen ? dy : this.screen instanceof PauseScreen ? w instanceof StringWidget ? 0 : pauseDy : box.y < 33 ? 0 : box.y >= this.oldHeight - (this.lists.isEmpty() ? 40 : 64) ? HEIGHT - this.oldHeight : dy;
				// Pause controls also move up by the gaps of omitted rows strictly above them.
				final int translatedY = this.screen instanceof PauseScreen && !(w instanceof StringWidget) ? moveY - pauseGaps.headMap(box.y).values().stream().mapToInt(Integer::intValue).sum() : moveY;
				// An edit box nearly as wide as the screen keeps its x and side margins: width 400
				// on a 427 screen becomes 512 - 27 = 485, never below 20.
				final boolean fullWidth = w instanceof EditBox && box.width >= this.oldWidth - 64;
				// Pause controls are centred as a block on the virtual width, using the bounds of
				// their original positions.
				final int moveX = fullWidth ? 0 : this.screen instanceof PauseScreen && !(w instanceof StringWidget) ? WIDTH / 2 - (pauseLeft + pauseRight) / 2 : dx;
				final int width = fullWidth ? Math.max(20, WIDTH - (this.oldWidth - box.width)) : box.width;
				w.setRectangle(width, box.height, box.x + moveX, box.y + translatedY);
		}
		// Each list keeps its y and its distance to the old bottom, and grows with the height: y
		// 32 and height 168 on a 240 screen leave a 40 footer and become 300 - 32 - 40 = 228, at
		// least 25.
		for (final ListBox box : this.lists) {
			if (this.screen instanceof WigoScreen)
				continue;
			final int y = box.y;
			final int footer = Math.max(0, this.oldHeight - box.y - box.height);
			final int x = this.listX(box);
			final int width = this.listWidth(box);
			box.widget.updateSizeAndPosition(width, Math.max(25, HEIGHT - y - footer), x, y);
		}
		// The second sizing pass below runs after these layouts are arranged, so the list boxes
		// computed here are the ones that remain.
		if (!this.nativeScrollLayout)
			this.layouts.forEach(HeaderAndFooterLayout::arrangeElements);
		for (final ListBox box : this.lists) {
			if (!(this.screen instanceof WigoScreen)) {
				final int footer = Math.max(0, this.oldHeight - box.y - box.height);
				box.widget.updateSizeAndPosition(this.listWidth(box), Math.max(25, HEIGHT - box.y - footer), this.listX(box), box.y);
			}
			// A list scrolled to its end stays at its new end. A list that ended up shorter
			// scrolls down by how far the pointer, clamped to the old list, lies past the new
			// bottom, plus 8: y 32, new height 200 and pointer 250 add 250 - 32 - 200 + 8 = 26.
			double scroll = box.scroll;
			if (box.atBottom)
				scroll = box.widget.maxScrollAmount();
			else if (box.height > box.widget.getHeight())
				scroll += Math.max(0, Math.clamp(mouseY, box.y, box.y + box.height) - box.y - box.widget.getHeight() + 8);
			box.widget.setScrollAmount(scroll);
		}
		for (final ScrollBox box : this.scrolls) {
			double scroll = box.scroll;
			if (box.height > box.widget.getHeight())
				scroll += Math.max(0, Math.clamp(mouseY, box.y, box.y + box.height) - box.y - box.widget.getHeight() + 8);
			box.widget.setScrollAmount(scroll);
		}
		// On the pause screen, rows of two or more small icon buttons that shared their y with a
		// widget hidden above are recentred as a group on the virtual width, using their new
		// positions.
		if (this.screen instanceof PauseScreen) {
			final Map<Integer, List<WidgetBox>> iconRows = new LinkedHashMap<>();
			for (final WidgetBox box : presentationWidgets)
				if (box.visible && box.widget instanceof AbstractButton && box.width <= 24 && box.height <= 24)
					iconRows.computeIfAbsent(box.y, ignored -> new ArrayList<>()).add(box);
			for (final Map.Entry<Integer, List<WidgetBox>> entry : iconRows.entrySet()) {
				final List<WidgetBox> row = entry.getValue();
				if (row.size() >= 2 && !this.widgets.stream().noneMatch(item -> item.visible && item.y == entry.getKey() && !GuiCapture.pauseWidget(item.widget))) {
					final int min = row.stream().mapToInt(item -> item.widget.getX()).min().orElse(0);
					final int max = row.stream().mapToInt(item -> item.widget.getX() + item.widget.getWidth()).max().orElse(0);
					final int shift = WIDTH / 2 - (min + max) / 2;
					for (final WidgetBox box : row)
						box.widget.setRectangle(box.width, box.height, box.widget.getX() + shift, box.widget.getY());
				}
			}
		}
		// Lists and scroll areas are added before widgets, and PointerMap.point takes the first
		// mapping containing a point, so they win where they overlap a widget.
		final List<Mapping> mappings = new ArrayList<>();
		for (final ListBox box : this.lists)
			if (box.widget.visible && box.width > 0 && box.height > 0)
				mappings.add(new Mapping(box.x, box.y, box.width, box.height, box.widget.getX() + (box.widget.getWidth() - box.width) / 2f, box.widget.getY() + (float) (box.scroll - box.widget.scrollAmount()), 1f, 1f));
		for (final ScrollBox box : this.scrolls)
			if (box.widget.visible && box.width > 0 && box.height > 0)
				mappings.add(new Mapping(box.x, box.y, box.width, box.height, box.widget.getX(), box.widget.getY() + (float) (box.scroll - box.widget.scrollAmount()), 1f, 1f));
		// Each remaining widget gets its own mapping, scaled by its size change. Lists, list rows,
		// scroll areas and their children are covered by the mappings above, and non-button
		// containers on the pause screen are left out.
		for (final WidgetBox box : presentationWidgets)
			if (box.visible && box.width > 0 && box.height > 0 && !(box.widget instanceof AbstractSelectionList<?>) && !this.widgetLists.containsKey(box.widget) && (!(this.screen instanceof PauseScreen) || !(box.widget instanceof ContainerEventHandler) || box.widget instanceof AbstractButton) && !this.scrollChildren.contains(box.widget) && !this.scrolls.stream().anyMatch(s -> s.widget == box.widget))
				mappings.add(new Mapping(box.x, box.y, box.width, box.height, box.widget.getX(), box.widget.getY(), box.widget.getWidth() / (float) Math.max(1, box.width), box.widget.getHeight() / (float) Math.max(1, box.height)));
		// Points outside every mapping fall back to interpolation, or with no mappings to the
		// plain dx and dy shift.
		this.pointer = new PointerMap(dx, dy, List.copyOf(mappings));
	}

	/**
	 * Finds hidden pause buttons that spanned the full width of the kept controls and lay strictly
	 * inside their vertical range without overlapping any kept control. Each becomes a gap keyed
	 * by its y, sized at its height plus 4, so a 20 high row at y 120 gives 120 to 24. Buttons
	 * sharing a y keep the largest gap, and other screens get an empty map.
	 */
	private NavigableMap<Integer, Integer> omittedPauseRows(final List<WidgetBox> controls) {
		final NavigableMap<Integer, Integer> gaps = new TreeMap<>();
		if (!(this.screen instanceof PauseScreen))
			return gaps;
		final List<WidgetBox> visible = controls.stream().filter(w -> w.visible && w.width > 0 && w.height > 0).toList();
		final int left = visible.stream().mapToInt(w -> w.x).min().orElse(0);
		final int right = visible.stream().mapToInt(w -> w.x + w.width).max().orElse(0);
		final int top = visible.stream().mapToInt(w -> w.y).min().orElse(0);
		final int bottom = visible.stream().mapToInt(w -> w.y + w.height).max().orElse(0);
		for (final WidgetBox box : this.widgets)
			if (box.visible && box.widget instanceof AbstractButton && !GuiCapture.pauseWidget(box.widget) && box.x == left && box.x + box.width == right && box.y > top && box.y + box.height < bottom && visible.stream().noneMatch(w -> box.y < w.y + w.height && box.y + box.height > w.y))
				gaps.merge(box.y, box.height + 4, Math::max);
		return gaps;
	}

	private boolean bookScreen() {
		return this.screen instanceof BookEditScreen || this.screen instanceof BookViewScreen || this.screen instanceof BookSignScreen;
	}

	private boolean technicalScreen() {
		return this.screen instanceof AbstractCommandBlockEditScreen || this.screen instanceof StructureBlockEditScreen || this.screen instanceof JigsawBlockEditScreen;
	}

	/**
	 * Exactly two lists, each narrower than the old width minus 64, are treated as side-by-side
	 * columns.
	 */
	private boolean columns() {
		return this.lists.size() == 2 && this.lists.stream().allMatch(l -> l.width < this.oldWidth - 64);
	}

	private int listWidth(final ListBox box) {
		if (this.screen instanceof WigoScreen)
			return box.widget.getWidth();
		// Columns get a fixed 224 width; a single list keeps its side margins and is at least 20
		// wide.
		return this.columns() ? 224 : Math.max(20, WIDTH - (this.oldWidth - box.width));
	}

	private int listX(final ListBox box) {
		if (this.screen instanceof WigoScreen)
			return box.widget.getX();
		if (!this.columns())
			return box.x;
		final int left = this.lists.stream().mapToInt(l -> l.x).min().orElse(0);
		// The left column starts at 24 and the other at 264, leaving 24 pixels at each outer edge
		// of the 512 width (264 + 224 = 488).
		return 24 + (box.x == left ? 0 : 240);
	}

	private void collect(final GuiEventListener child, final Set<GuiEventListener> seen) {
		this.collect(child, seen, null, false);
	}

	/**
	 * Walks the listener tree depth first. parent and inScroll are reassigned locally, so only
	 * descendants of a list or scroll container inherit them, not its siblings.
	 */
	private void collect(final GuiEventListener child, final Set<GuiEventListener> seen, AbstractSelectionList<?> parent, boolean inScroll) {
		if (!seen.add(child))
			return;
		if (child instanceof final AbstractWidget widget) {
			this.widgets.add(new WidgetBox(widget));
			if (parent != null)
				this.widgetLists.put(widget, parent);
			if (inScroll)
				this.scrollChildren.add(widget);
		}
		if (child instanceof final AbstractSelectionList<?> list) {
			this.lists.add(new ListBox(list));
			parent = list;
		}
		// The scroll container is matched by class name because the comparison is with a nested
		// class of ScrollableLayout.
		if (child instanceof final AbstractContainerWidget area && area.getClass().getName().equals("net.minecraft.client.gui.components.ScrollableLayout$Container")) {
			this.scrolls.add(new ScrollBox(area));
			inScroll = true;
		}
		if (child instanceof final ContainerEventHandler container)
			for (final GuiEventListener nested : container.children())
				this.collect(nested, seen, parent, inScroll);
	}

	/**
	 * Scans instance fields of the screen's class and its superclasses, stopping before Screen, so
	 * fields declared on Screen itself are not examined. Non-null HeaderAndFooterLayout fields are
	 * kept for rearranging, and any non-null ScrollableLayout switches to the screen's own
	 * repositioning. Non-final int fields named leftPos or topPos are recorded with their current
	 * values.
	 */
	private void discoverLayouts() {
		for (Class<?> type = this.screen.getClass(); type != Screen.class; type = type.getSuperclass()) {
			for (final Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				try {
					if (field.getType() == HeaderAndFooterLayout.class) {
						field.setAccessible(true);
						final HeaderAndFooterLayout layout = (HeaderAndFooterLayout) field.get(this.screen);
						if (layout != null)
							this.layouts.add(layout);
					} else if (field.getType() == ScrollableLayout.class) {
						field.setAccessible(true);
						this.nativeScrollLayout |= field.get(this.screen) != null;
					} else if (field.getType() == int.class && !Modifier.isFinal(field.getModifiers()) && Set.of("leftPos", "topPos").contains(field.getName())) {
						field.setAccessible(true);
						this.offsets.put(field, field.getInt(this.screen));
					}
				} catch (final IllegalAccessException error) {
					throw new IllegalStateException("Vanilla layout", error);
				}
			}
		}
	}

	private void set(final Field field, final int value) {
		try {
			field.setInt(this.screen, value);
		} catch (final IllegalAccessException error) {
			throw new IllegalStateException("Vanilla layout", error);
		}
	}

	@Override
	public void close() {
		if (!this.changed)
			return;
		this.screen.width = this.oldWidth;
		this.screen.height = this.oldHeight;
		if (this.screen instanceof BookLayoutCache cache)
			cache.wigoClearBookLayout();
		try {
			for (final Map.Entry<Field, Integer> entry : this.offsets.entrySet())
				this.set(entry.getKey(), entry.getValue());
			// Lists return to their old boxes before the screen re-lays out, and again afterwards
			// with scroll and hover, so the recorded values have the last word.
			for (final ListBox box : this.lists)
				box.widget.updateSizeAndPosition(box.width, box.height, box.x, box.y);
			if (this.nativeScrollLayout) {
				((ScreenLayoutInvoker) this.screen).wigoRepositionElements();
			} else if (this.screen instanceof final WigoScreen owned) {
				owned.layoutWidgets();
			} else
				this.layouts.forEach(HeaderAndFooterLayout::arrangeElements);
			for (final ScrollBox box : this.scrolls)
				box.widget.setScrollAmount(box.scroll);
			for (final ListBox box : this.lists) {
				box.widget.updateSizeAndPosition(box.width, box.height, box.x, box.y);
				box.widget.setScrollAmount(box.scroll);
				setListHovered(box.widget, box.hovered);
			}
		} finally {
			if (this.switcher != null) {
				this.switcher.wigoFirstX(this.firstMouseX);
				this.switcher.wigoFirstY(this.firstMouseY);
				this.switcher.wigoFirstSet(this.firstMouseSet);
			}
			for (final WidgetBox box : this.widgets) {
				box.widget.setRectangle(box.width, box.height, box.x, box.y);
				box.widget.visible = box.visible;
				((WidgetAccessor) box.widget).wigoHovered(box.hovered);
				if (box.selected != null)
					((GameModeSlotAccessor) box.widget).wigoSelected(box.selected);
			}
			this.changed = false;
		}
	}

	public record PointerMap(float dx, float dy, List<Mapping> mappings) {
		/**
		 * A point inside a mapping uses it directly. Otherwise the tops and bottoms of all
		 * mappings form row edges, and the two edges bracketing y are each mapped with row before
		 * being blended linearly. Above the first edge or below the last, the two outermost edges
		 * are used and t falls outside 0 to 1, extrapolating. With edges 40 and 60 and y 50, t is
		 * 0.5.
		 */
		public float[] point(final float x, final float y) {
			for (final Mapping m : this.mappings)
				if (x >= m.x && x < m.x + m.width && y >= m.y && y < m.y + m.height)
					return m.point(x, y);
			if (this.mappings.isEmpty())
				return new float[] { x + this.dx, y + this.dy };
			final NavigableSet<Integer> rows = new TreeSet<>();
			for (final Mapping m : this.mappings) {
				rows.add(m.y);
				rows.add(m.y + m.height);
			}
			// floor and ceil make an integer y lying on an edge give from equal to to, which skips
			// the blend.
			Integer from = rows.floor((int) Math.floor(y));
			Integer to = rows.ceiling((int) Math.ceil(y));
			if (from == null) {
				from = rows.first();
				to = rows.higher(from);
			} else if (to == null) {
				to = rows.last();
				from = rows.lower(to);
			}
			final float[] a = this.row(from, x);
			if (from.equals(to))
				return a;
			return between(a, this.row(to, x), (y - from) / (to - from));
		}

		/**
		 * Collects the mapped left and right edges of every mapping whose vertical range includes
		 * y, ends inclusive, and the first mapping wins at a shared x. x is then bracketed and
		 * blended as y is in point. Since y is an edge of a mapping with positive width, at least
		 * two points exist.
		 */
		private float[] row(final int y, final float x) {
			final NavigableMap<Integer, float[]> points = new TreeMap<>();
			for (final Mapping m : this.mappings)
				if (y >= m.y && y <= m.y + m.height) {
					points.putIfAbsent(m.x, m.point(m.x, y));
					points.putIfAbsent(m.x + m.width, m.point(m.x + m.width, y));
				}
			Map.Entry<Integer, float[]> from = points.floorEntry((int) Math.floor(x));
			Map.Entry<Integer, float[]> to = points.ceilingEntry((int) Math.ceil(x));
			if (from == null) {
				from = points.firstEntry();
				to = points.higherEntry(from.getKey());
			} else if (to == null) {
				to = points.lastEntry();
				from = points.lowerEntry(to.getKey());
			}
			if (from.getKey().equals(to.getKey()))
				return from.getValue();
			return between(from.getValue(), to.getValue(), (x - from.getKey()) / (to.getKey() - from.getKey()));
		}

		private static float[] between(final float[] a, final float[] b, final float t) {
			return new float[] { a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t };
		}
	}

	public record Mapping(int x, int y, int width, int height, float targetX, float targetY, float scaleX, float scaleY) {
		/**
		 * Maps linearly from the source box: with x at 10, scale 2 and target 50, a point at 15
		 * gives 50 + 5 * 2 = 60.
		 */
		private float[] point(final float x, final float y) {
			return new float[] { this.targetX + (x - this.x) * this.scaleX, this.targetY + (y - this.y) * this.scaleY };
		}
	}

	/**
	 * Recorded before any change; selected stays null for widgets that are not game mode slots,
	 * and close then leaves their selection alone.
	 */
	private record WidgetBox(AbstractWidget widget, int x, int y, int width, int height, boolean hovered, Boolean selected, boolean visible) {
		WidgetBox(final AbstractWidget widget) {
			this(widget, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), ((WidgetAccessor) widget).wigoHovered(), widget instanceof GameModeSlotAccessor slot ? slot.wigoSelected() : null, widget.visible);
		}
	}

	private static Field listHoveredField() {
		try {
			final Field field = AbstractSelectionList.class.getDeclaredField("hovered");
			field.setAccessible(true);
			return field;
		} catch (final ReflectiveOperationException error) {
			throw new IllegalStateException("Vanilla list hover", error);
		}
	}

	private static Object listHovered(final AbstractSelectionList<?> widget) {
		try {
			return LIST_HOVERED.get(widget);
		} catch (final IllegalAccessException error) {
			throw new IllegalStateException("Vanilla list hover", error);
		}
	}

	private static void setListHovered(final AbstractSelectionList<?> widget, final Object hovered) {
		try {
			LIST_HOVERED.set(widget, hovered);
		} catch (final IllegalAccessException error) {
			throw new IllegalStateException("Vanilla list hover", error);
		}
	}

	private record ListBox(AbstractSelectionList<?> widget, int x, int y, int width, int height, double scroll, boolean atBottom, Object hovered) {
		ListBox(final AbstractSelectionList<?> widget) {
			// atBottom needs a positive scroll within one pixel of the maximum, so a list at 0
			// with nothing to scroll does not count as at the bottom.
			this(widget, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.scrollAmount(), widget.scrollAmount() > 0 && widget.scrollAmount() >= widget.maxScrollAmount() - 1, listHovered(widget));
		}

		boolean contains(final float px, final float py) {
			return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
		}
	}

	private record ScrollBox(AbstractContainerWidget widget, int x, int y, int width, int height, double scroll) {
		ScrollBox(final AbstractContainerWidget widget) {
			this(widget, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.scrollAmount());
		}
	}
}
