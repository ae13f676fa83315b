package dev.welvelin.client;

/** Pure descriptions for the in-world panel's surface and its cylindrical geometry. */
public final class PanelShape {
    /** One renderer vertex with a surface-local position and UV. */
    public record Vertex(float x, float y, float z, float u, float v) {}

    private PanelShape() {}

    public static Vertex[] mesh(float halfWidth, float halfHeight, int curvaturePercent, boolean mirrored, boolean backFacing) {
        return mesh(halfWidth, halfHeight, curvaturePercent, mirrored, backFacing, false);
    }

    /** Emits both sides of a cylindrical strip so culling cannot hollow out curved panels. */
    public static Vertex[] mesh(float halfWidth, float halfHeight, int curvaturePercent, boolean mirrored,
                                boolean backFacing, boolean reflectedRenderNormal) {
        float ratio = Math.clamp(curvaturePercent, 0, 100) / 100f;
        // A flat panel is a single quad; any curvature uses 32 segments.
        int segments = ratio == 0 ? 1 : 32;
        // At full curvature the half-width spans at most 60 degrees of arc.
        float radius = ratio == 0 ? Float.POSITIVE_INFINITY : Math.max(0.85f, halfWidth / (float) (Math.PI / 3)) / ratio;
        // Each segment has 8 vertices: a front quad and a back quad.
        Vertex[] out = new Vertex[segments * 8];
        // The tiny z offset separates the two sides so they do not z-fight.
        final float depth = 0.0002f;
        for (int i = 0; i < segments; i++) {
            float u0 = i / (float) segments, u1 = (i + 1) / (float) segments;
            // Positive u runs from +halfWidth towards -halfWidth.
            float tangential0 = halfWidth * (1 - 2 * u0), tangential1 = halfWidth * (1 - 2 * u1);
            float x0 = ratio == 0 ? tangential0 : radius * (float) Math.sin(tangential0 / radius);
            float x1 = ratio == 0 ? tangential1 : radius * (float) Math.sin(tangential1 / radius);
            // A reflected render normal bends the arc the other way.
            float arcSign = reflectedRenderNormal ? -1f : 1f;
            float z0 = ratio == 0 ? 0 : arcSign * radius * ((float) Math.cos(tangential0 / radius) - 1f);
            float z1 = ratio == 0 ? 0 : arcSign * radius * ((float) Math.cos(tangential1 / radius) - 1f);
            // Unmirrored back-facing panels reverse u so the texture reads the right way from
            // behind.
            float a0 = backFacing && !mirrored ? 1 - u0 : u0, a1 = backFacing && !mirrored ? 1 - u1 : u1;
            int q = i * 8;
            out[q] = new Vertex(x0, halfHeight, z0 - depth, a0, 1);
            out[q + 1] = new Vertex(x0, -halfHeight, z0 - depth, a0, 0);
            out[q + 2] = new Vertex(x1, -halfHeight, z1 - depth, a1, 0);
            out[q + 3] = new Vertex(x1, halfHeight, z1 - depth, a1, 1);
            // The back quad lists its corners in the opposite order to the front quad, so it faces
            // the other way.
            out[q + 4] = new Vertex(x1, halfHeight, z1 + depth, a1, 1);
            out[q + 5] = new Vertex(x1, -halfHeight, z1 + depth, a1, 0);
            out[q + 6] = new Vertex(x0, -halfHeight, z0 + depth, a0, 0);
            out[q + 7] = new Vertex(x0, halfHeight, z0 + depth, a0, 1);
        }
        return out;
    }

    /** Converts transparency to a vertex tint understood by the texture's alpha channel. */
    public static int tint(int transparencyPercent) {
        int alpha = Math.round(255 * (1 - Math.clamp(transparencyPercent, 0, 100) / 100f));
        // Alpha is repeated in all four bytes. For example, 25% transparency gives 191, which is
        // 0xBFBFBFBF.
        return alpha * 0x01010101;
    }

    /** Packs alpha and a brightness percentage of up to 200 into the vertex colour. */
    public static int vertexColor(int alpha, int brightnessPercent) {
        // The percentage itself is stored in each RGB byte, and 200 still fits in a byte. For
        // example, 150 gives 0x969696.
        int brightness = Math.clamp(brightnessPercent, 0, 200) * 0x010101;
        return (Math.clamp(alpha, 0, 255) << 24) | brightness;
    }

    /** Scales the grey level by alpha and a brightness percentage capped at 100. */
    public static int legacyVertexColor(int alpha, int brightnessPercent) {
        int normalAlpha = Math.clamp(alpha, 0, 255);
        // For example, alpha 200 at 50% brightness gives a grey level of 100.
        int value = Math.round(normalAlpha * Math.clamp(brightnessPercent, 0, 100) / 100f);
        return (normalAlpha << 24) | (value * 0x010101);
    }

    /** True when the view offset lies on or in front of the plane given by yaw and pitch. */
    public static boolean backView(double viewX, double viewY, double viewZ, double yaw, double pitch) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        // This is the dot product of the view offset with the normal given by yaw and pitch.
        double facing = Math.cos(p) * (-Math.sin(y) * viewX + Math.cos(y) * viewZ) - Math.sin(p) * viewY;
        return facing >= 0;
    }
}
