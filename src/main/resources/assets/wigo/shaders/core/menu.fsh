#version 330

uniform sampler2D Sampler0;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0);
#ifdef WIGO_OPAQUE
    if (color.a < 0.1) discard;
#endif
    // The vertex color's gray level is the brightness in percent (up to 200) out of 255.
    fragColor = vec4(color.rgb * vertexColor.rgb * 2.55, color.a) * vertexColor.a;
}
