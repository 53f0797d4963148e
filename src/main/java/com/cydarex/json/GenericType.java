/*
 * Reads the type argument from the subclass's generic superclass, which Java keeps at run time.
 * The subclass must extend GenericType directly with a concrete argument, or the cast to
 * ParameterizedType fails.
 */
package com.cydarex.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps the full generic type a JSON text is parsed into: a subclass names it as the type
 * argument, e.g. {@code class ResultType extends GenericType<Result<String>> {}}.
 */
public abstract class GenericType<T> {
    private final Type type;

    protected GenericType() {
        ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
        type = superclass.getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
