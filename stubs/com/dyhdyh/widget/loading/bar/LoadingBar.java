// Stand-in for dyhdyh LoadingBar's com.dyhdyh.widget.loading.bar.LoadingBar (not served by any
// registry): only release(), which the app calls when a screen is destroyed. The library's
// LoadingBar overlays loading views on parent views; the app never creates one, so the stand-in
// holds none and release() has nothing to let go.
package com.dyhdyh.widget.loading.bar;

public class LoadingBar {

    public static void release() {
    }
}
