// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt (AndroidAutoSize is not
// served by any registry): implemented by screens that give their own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /**
     * @return true to fit getSizeInDp() to the screen width, false to fit it to the height
     */
    boolean isBaseOnWidth();

    /**
     * @return the design width (or height) of the screen in dp
     */
    float getSizeInDp();
}
