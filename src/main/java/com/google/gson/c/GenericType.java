package com.google.gson.c;

import com.google.gson.internal.GsonPreconditions;
import com.google.gson.internal.GsonTypes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a full generic type at runtime so that parameterized types such as lists of a bean can
 * be passed where a plain Class would lose the type argument.
 */
public class GenericType<T> {
    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Only usable through an anonymous subclass; the type argument comes from that subclass's
     * declared superclass.
     */
    protected GenericType() {
        this.type = extractType(getClass());
        this.rawType = (Class<? super T>) GsonTypes.getRawType(this.type);
        // Cached once because the type is final and the hash is read on every lookup.
        this.hash = type.hashCode();
    }
    private GenericType(Type type) {
        this.type = GsonTypes.canonicalize(GsonPreconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) GsonTypes.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
    // Reads the type argument from the anonymous subclass's generic superclass.
    private static Type extractType(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass has no type argument to read, so construction fails at once instead of
        // producing an untyped token.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Only the first type argument is used; this class declares exactly one.
        return GsonTypes.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
    public final Class<? super T> getRawType() {
        return rawType;
    }
    public final Type getType() {
        return type;
    }
    @Override
    public final int hashCode() {
        return hash;
    }
    @Override
    public final boolean equals(Object o) {
        return o instanceof GenericType
                && GsonTypes.equals(type, ((GenericType<?>) o).type);
    }
    @Override
    public final String toString() {
        return GsonTypes.typeToString(type);
    }
    public static GenericType<?> get(Type type) {
        return new GenericType<>(type);
    }
    public static <T> GenericType<T> get(Class<T> type) {
        return new GenericType<>(type);
    }
}
