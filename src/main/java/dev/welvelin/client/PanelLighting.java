/*
 * Each instance smooths one panel's brightness between update calls.
 */
package dev.welvelin.client;

/** Smooths the in-world panel's automatic brightness; manual brightness applies at once. */
public final class PanelLighting {
    private boolean initialized, automatic;
    private long updated;
    private double current;

    public static int target(int light) {
        // Maps light 0..15 onto 30..100, e.g. 0 gives 30, 8 gives 67 and 15 gives 100.
        return 30 + Math.round(70 * Math.clamp(light, 0, 15) / 15f);
    }

    public static int skyDarken(double timeOfDay, float rain, float thunder) {
        double leveled = Math.clamp(Math.cos(timeOfDay * Math.PI * 2), -0.25, 0.25);
        double skyLight = 0.5 + 2 * leveled;
        return (int) ((1 - skyLight * (1 - rain * 5 / 16d) * (1 - thunder * 5 / 16d)) * 11);
    }

    public int update(boolean automatic, int manual, int light, long now) {
        int destination = automatic ? target(light) : Math.clamp(manual, 0, 200);
        // Jumps straight to the destination on the first call, in manual mode, or when switching
        // into automatic mode.
        if (!initialized || !automatic || !this.automatic) current = destination;
        else {
            double seconds = Math.clamp((now - updated) / 1_000_000_000d, 0d, 1d);
            // Exponential approach with a 0.35 s time constant and the gap capped at 1 s; after
            // 0.35 s about 63% of the distance is closed.
            current += (destination - current) * (1 - Math.exp(-seconds / 0.35));
        }
        initialized = true;
        this.automatic = automatic;
        updated = now;
        return (int) Math.round(current);
    }
}
