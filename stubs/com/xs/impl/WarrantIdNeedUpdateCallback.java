// Stand-in for the SingSound speech engine's com.xs.impl.WarrantIdNeedUpdateCallback (the engine is
// not served by any registry and is not rebuilt): asked for a new warrant when the engine has none
// or it has expired.
package com.xs.impl;

public interface WarrantIdNeedUpdateCallback {
    void onWarrantIdNeedUpdate();
}
