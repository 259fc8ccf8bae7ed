package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core, not on Maven
 * Central): holds the "disabled" switch the app sets; it reports nothing either way.
 */
public class CrashlyticsCore extends Kit {

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
