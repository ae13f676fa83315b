// Stand-in for DataFixerUpper: a two-way conversion between a value and a format, done through JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

public interface Codec<A> {
    JsonElement toJson(A value);

    A fromJson(JsonElement json);

    /**
     * Encoding always goes through JSON here, whereas DataFixerUpper codecs write into any
     * DynamicOps directly.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try { return DataResult.success(ops.fromJson(toJson(value))); }
        catch (RuntimeException failure) { return DataResult.error(String.valueOf(failure.getMessage())); }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try { return DataResult.success(fromJson(ops.toJson(input))); }
        catch (RuntimeException failure) { return DataResult.error(String.valueOf(failure.getMessage())); }
    }

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override public JsonElement toJson(A value) { return encoder.apply(value); }
            @Override public A fromJson(JsonElement json) { return decoder.apply(json); }
        };
    }
}
