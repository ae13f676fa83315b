/*
 * Shows five link buttons and several status lines inside a scrollable region between contentTop
 * and contentBottom, with Done pinned below. The scroll field is shared by three methods.
 * layoutWidgets offsets the buttons by it and hides any button not fully inside the region.
 * mouseScrolled changes it. Rendering offsets the text lines by it and draws the scrollbar. The
 * content is treated as 166 pixels tall. Each button opens the LINKS entry at its own index
 * through WigoLinks.
 */
package dev.welvelin.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Version/status plus the author and project links. */
public final class WigoInfoScreen extends WigoScreen {
	/**
	 * The order must match the labels in init, because each button looks up LINKS by its loop
	 * index.
	 */
	public static final List<URI> LINKS = List.of(URI.create("https://contact.example/author"),
			URI.create("https://code.example/author/project"),
			URI.create("https://code.example/author/project/issues"),
			URI.create("https://mods.example/project"),
			URI.create("https://addons.example/project"));
	private final List<Button> links = new ArrayList<>();
	private Button done;
	/**
	 * Pixel offset into the content, kept between 0 and maxScroll.
	 */
	private int scroll;

	public WigoInfoScreen(WigoScreen previous) {
		super(previous, "wigo.info.title");
	}

	@Override
	protected int preferredWidth() {
		return 296;
	}

	@Override
	protected int preferredHeight() {
		return 252;
	}

	@Override
	protected void init() {
		// init can run more than once, and layoutWidgets addresses buttons by index 0 to 4, so old
		// entries must not accumulate.
		links.clear();
		String[] labels = {"Contact", "Source code", "Issues", "Modrinth", "CurseForge"};
		for (int i = 0; i < labels.length; i++) {
			int index = i;
			// The texture name is chosen by position, so it follows the same order as labels and
			// LINKS.
			String icon = switch (i) {
				case 0 -> "face";
				case 1 -> "github";
				case 2 -> "issues";
				case 3 -> "modrinth";
				case 4 -> "curseforge";
				default -> null;
			};
			links.add(addRenderableWidget(new WigoIconButton(Component.literal(labels[i]),
					button -> WigoLinks.open(this, LINKS.get(index)),
					icon == null ? null : Identifier.fromNamespaceAndPath("wigo",
							"textures/gui/" + icon + ".png"), false)));
		}
		done = button(Component.translatable("gui.done"), this::onClose, null);
		layoutWidgets();
	}

	private int contentTop() {
		return bodyY() + 32;
	}

	private int contentBottom() {
		return bodyBottom() - 38;
	}

	private int maxScroll() {
		// With the preferred height of 252, the view is 214-32=182 pixels, which is at least 166,
		// so there is no scrolling. A window 200 tall clamps the body to 184, making the view 114
		// and maxScroll 52.
		return Math.max(0, 166 - (contentBottom() - contentTop()));
	}

	@Override
	public void layoutWidgets() {
		// The value is clamped again because a resize can shrink maxScroll below the current
		// offset.
		scroll = Math.clamp(scroll, 0, maxScroll());
		int x = bodyX(), y = contentTop() - scroll, w = bodyWidth();
		for (int i = 0; i < 3; i++)
			links.get(i).setRectangle(w, 20, x, y + i * 24);
		links.get(3).setRectangle((w - 6) / 2, 20, x, y + 72);
		links.get(4).setRectangle((w - 6) / 2, 20, x + (w + 6) / 2, y + 72);
		// A button that is only partly inside the region is hidden whole, not clipped.
		for (Button link : links)
			link.visible = link.getY() >= contentTop() && link.getBottom() <= contentBottom();
		done.setRectangle(w, 20, x, bodyBottom() - 28);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Scrolling is handled only over the content column, including the 8-pixel strip to its
		// right where the scrollbar sits; otherwise it goes to the default handling.
		if (mouseX < bodyX() || mouseX > bodyX() + bodyWidth() + 8
				|| mouseY < contentTop() || mouseY >= contentBottom()
				|| scrollY == 0 || maxScroll() <= 0)
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		// Each notch moves 12 pixels whatever its size; a negative scrollY moves the content down.
		scroll = Math.clamp(scroll + (scrollY < 0 ? 12 : -12), 0, maxScroll());
		layoutWidgets();
		// If the focused button has just been hidden, focus is dropped so it does not stay on an
		// invisible widget.
		if (getFocused() instanceof AbstractWidget focused && !focused.visible)
			setFocused(null);
		return true;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		super.extractRenderState(graphics, mouseX, mouseY, a);
		heading(graphics, null);
		// Text starts 106 pixels into the content, below the last button row, which ends at 92.
		int y = contentTop() + 106 - scroll;
		graphics.enableScissor(bodyX(), contentTop(), bodyX() + bodyWidth(), contentBottom());
		line(graphics, Component.translatable(WigoClient.connected ? "wigo.settings.server.connected"
				: "wigo.settings.server.missing"), y);
		line(graphics, Component.translatable("wigo.settings.received",
				GuiCapture.active() ? "—" : WigoClient.receivedBytes / 1024), y + 12);
		line(graphics, Component.translatable("wigo.info.version", BuildInfo.version()), y + 24);
		var update = UpdateChecker.result();
		int color = switch (update.state()) {
			case CURRENT -> 0xff008800;
			case AVAILABLE -> 0xff9b7400;
			default -> TEXT;
		};
		// The key comes from the enum name, so CURRENT becomes "wigo.info.update.current";
		// Locale.ROOT keeps the lowercasing independent of the system locale.
		line(graphics, Component.translatable("wigo.info.update."
							+ update.state().name().toLowerCase(Locale.ROOT),
					update.version()), y + 36, color);
		line(graphics, Component.translatable(WigoClient.networkFormatKey()), y + 48);
		graphics.disableScissor();
		if (maxScroll() > 0) {
			int trackHeight = contentBottom() - contentTop();
			// The thumb is sized to the visible fraction, with a minimum of 12. A track of 114
			// gives 114*114/166=78, and thumbY moves over the remaining 36 pixels as scroll goes
			// from 0 to maxScroll.
			int thumb = Math.max(12, trackHeight * trackHeight / 166);
			int thumbY = contentTop() + (trackHeight - thumb) * scroll / maxScroll();
			graphics.fill(bodyX() + bodyWidth() + 3, contentTop(), bodyX() + bodyWidth() + 6,
					contentBottom(), 0xff777777);
			graphics.fill(bodyX() + bodyWidth() + 3, thumbY, bodyX() + bodyWidth() + 6,
					thumbY + thumb, 0xffeeeeee);
		}
	}

	private void line(GuiGraphicsExtractor graphics, Component text, int y) {
		line(graphics, text, y, TEXT);
	}

	private void line(GuiGraphicsExtractor graphics, Component text, int y, int color) {
		// 9 is the line height; a line that does not fit entirely inside the region is skipped
		// rather than drawn partly clipped.
		if (y >= contentTop() && y + 9 <= contentBottom())
			graphics.text(font, text, bodyX(), y, color, false);
	}
}
