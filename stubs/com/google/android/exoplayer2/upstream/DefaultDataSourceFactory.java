// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory:
// holds the context and User-Agent with which the stand-in SimpleExoPlayer opens a source's URI
// (asset, raw resource, file, content or http(s)).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
