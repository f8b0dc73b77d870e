// Stand-in for ExoPlayer's cronet extension (not served by any registry): wraps the engine it is given.
package com.google.android.exoplayer2.ext.cronet;

import androidx.annotation.Nullable;

import org.chromium.net.CronetEngine;

public final class CronetEngineWrapper {

    @Nullable private final CronetEngine cronetEngine;

    public CronetEngineWrapper(@Nullable CronetEngine cronetEngine) {
        this.cronetEngine = cronetEngine;
    }
}
