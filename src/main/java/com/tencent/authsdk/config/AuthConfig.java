/*
 * Nested configuration holder types: a base with a display label and hint, a plain named config,
 * and an abstract action config whose subclasses supply start, stop and reset hooks.
 */
package com.tencent.authsdk.config;

public class AuthConfig {

    public static class BasicConfig extends ConfigBase {
        public String name;
    }

    public abstract static class ActionConfig extends ConfigBase {
        /**
         * Actions start enabled unless a caller or subclass clears this.
         */
        public boolean enabled = true;
        public String title;
        public String description;

        public ActionConfig() {
        }

        public abstract void onStart();

        public abstract void onStop();

        public abstract void onReset();
    }

    public abstract static class ConfigBase {
        public CharSequence label;
        public CharSequence hint;

        public ConfigBase() {
        }
    }
}
