// Stand-in for DataFixerUpper: a value or the message of why there is none.
package com.mojang.serialization;

import java.util.Optional;

public record DataResult<R>(R value, String error) {
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }
}
