package dev.welvelin.config;

/** Menu sharing distance limits and the effective distance policy. */
public final class SharingDistance {
    public static final int DEFAULT = 8;
    public static final int MIN = 1;
    public static final int MAX = 128;

    private SharingDistance() {
    }

    /**
     * The accepted range is 1 to 128 inclusive. Valid values are returned unchanged.
     */
    public static int validate(int value) {
        if (value < MIN || value > MAX) {
            throw new IllegalArgumentException("Menu distance must be 1–128 blocks");
        }
        return value;
    }

    /** The effective session policy can only tighten the server maximum, never exceed or remove it. */
    public static int effective(int requested, int maximum, boolean personal) {
        validate(maximum);
        // A personal request can only lower the limit. For example, with maximum 32, a request of
        // 200 gives 32 and 0 gives 1. Validating maximum first keeps it at least MIN, so the clamp
        // bounds are always ordered.
        return personal ? Math.clamp(requested, MIN, maximum) : maximum;
    }
}
