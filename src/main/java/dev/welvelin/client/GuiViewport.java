/*
 * Each open pushes a size onto a per-thread chain and close restores the one before it, so
 * viewports must be closed in reverse order on the same thread.
 */
package dev.welvelin.client;

/** Thread-local stack of viewport sizes; width and height are 0 when none is open. */
public final class GuiViewport implements AutoCloseable {
	private static final ThreadLocal<GuiViewport> current = new ThreadLocal<>();
	private final GuiViewport previous;
	private final int width;
	private final int height;

	/**
	 * Links to whichever viewport was current when constructed.
	 */
	private GuiViewport(int width, int height) {
		this.width = width;
		this.height = height;
		previous = current.get();
		current.set(this);
	}

	public static GuiViewport open(int width, int height) { return new GuiViewport(width, height); }
	public static int width() { return current.get() == null ? 0 : current.get().width; }
	public static int height() { return current.get() == null ? 0 : current.get().height; }

	@Override public void close() {
		if (previous == null) current.remove();
		else current.set(previous);
	}
}
