/* Stand-in for DilatingDotsProgressBar (no registry serves it): the code uses only its log tag. */
package com.zl.reik.dilatingdotsprogressbar;

public class DilatingDotsProgressBar {
    public static final String TAG = DilatingDotsProgressBar.class.getSimpleName();
}
