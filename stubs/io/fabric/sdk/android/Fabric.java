// Stand-in for Fabric (io.fabric.sdk.android): starts the crash reporting kits, which only log here.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private final boolean debuggable;

    private Fabric(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public static class Builder {
        private boolean debuggable;

        public Builder(Context context) {
        }

        /**
         * The kits are dropped in this stub, while real Fabric keeps them and starts them in
         * with().
         */
        public Builder kits(Crashlytics... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(debuggable);
        }
    }

    public static Fabric with(Fabric fabric) {
        Log.i("Fabric", "started, debuggable " + fabric.debuggable);
        return fabric;
    }
}
