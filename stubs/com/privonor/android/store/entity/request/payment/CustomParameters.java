package com.privonor.android.store.entity.request.payment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class CustomParameters {
    public abstract static class Value {
        public static final class String extends Value {
            public final java.lang.String value;

            public String(java.lang.String value) {
                this.value = value;
            }
        }
    }

    public static final class Builder {
        private final Map<java.lang.String, Value> params = new LinkedHashMap<>();

        public Builder addParam(java.lang.String name, Value value) {
            params.put(name, value);
            return this;
        }

        public CustomParameters build() {
            return new CustomParameters(params);
        }
    }

    public final Map<java.lang.String, Value> params;

    private CustomParameters(Map<java.lang.String, Value> params) {
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }
}
