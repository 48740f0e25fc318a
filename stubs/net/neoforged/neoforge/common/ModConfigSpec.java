// Stand-in for the host (NeoForge): only what this mod and its example server call.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private FileConfig loadedConfig;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Takes each value from the loaded config where it is there and valid, else its default.
     */
    public void acceptConfig(FileConfig config) {
        loadedConfig = config;
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    /**
     * Writes every value to the loaded config's file.
     */
    public void save() {
        for (ConfigValue<?> value : values) {
            loadedConfig.set(value.path, value.get());
        }
        loadedConfig.save();
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * This stand-in writes its config file without comments.
         */
        public Builder comment(String comment) {
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                       Supplier<T> newElementSupplier,
                                                                       Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        /**
         * Gives the default before acceptConfig runs, where NeoForge throws an
         * IllegalStateException for a value read before its config is loaded.
         */
        public T get() {
            return value;
        }

        /**
         * Changes the value in memory; save() writes it to the config file.
         */
        public void set(T value) {
            this.value = value;
        }

        /**
         * Saves the whole config, not only this value.
         */
        public void save() {
            spec.save();
        }

        Object convert(Object raw) {
            return raw;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            Object converted = raw == null ? null : convert(raw);
            // A missing or invalid entry falls back to the default only in memory, and the file
            // keeps the bad entry, whereas NeoForge corrects such entries and saves the file.
            value = validator.test(converted) ? (T) converted : defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Double d && d >= min && d <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number number ? number.doubleValue() : raw;
        }
    }
}
