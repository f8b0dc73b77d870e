// Stand-in for ExoPlayer's cronet extension (not served by any registry): every data source comes from the fallback factory.
package com.google.android.exoplayer2.ext.cronet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CronetDataSourceFactory extends HttpDataSource.BaseFactory {

    @Nullable private final TransferListener transferListener;
    private final HttpDataSource.Factory fallbackFactory;

    public CronetDataSourceFactory(
            CronetEngineWrapper cronetEngineWrapper,
            Executor executor,
            @Nullable TransferListener transferListener,
            int connectTimeoutMs,
            int readTimeoutMs,
            boolean resetTimeoutOnRedirects,
            HttpDataSource.Factory fallbackFactory) {
        this.transferListener = transferListener;
        this.fallbackFactory = fallbackFactory;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // ExoPlayer's factory builds a Cronet data source whenever the wrapper holds an engine;
        // this stub ignores the engine, executor and timeouts and always uses the fallback
        // factory.
        HttpDataSource dataSource = fallbackFactory.createDataSource();
        for (Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
            dataSource.setRequestProperty(property.getKey(), property.getValue());
        }
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }
}
