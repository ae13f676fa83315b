package dev.welvelin.client;

import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;

/** Routes every link through the same small confirmation screen. */
public final class WigoLinks {
	/**
	 * Weak keys let a closed confirmation screen be collected without removal here.
	 */
	private static final Map<Screen, WigoScreen> confirmations = new WeakHashMap<>();

	private WigoLinks() {}

	public static void open(WigoScreen previous, URI uri) {
		ConfirmLinkScreen.confirmLinkNow(previous, uri);
		// Relies on confirmLinkNow having just made the confirmation the current screen; that
		// screen is mapped to the Wigo screen that opened it.
		confirmations.put(Minecraft.getInstance().gui.screen(), previous);
	}

	public static boolean owns(Screen screen) {
		return screen instanceof WigoScreen || confirmations.containsKey(screen);
	}

	/** The real parent behind either our screen or a link confirmation. */
	public static Screen previous(Screen screen) {
		// Only valid where owns(screen) is true; any other screen has no entry in the map.
		return screen instanceof WigoScreen own ? own.previousScreen()
				: confirmations.get(screen).previousScreen();
	}
}
