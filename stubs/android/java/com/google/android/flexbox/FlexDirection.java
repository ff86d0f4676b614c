/*
 * Stand-in for the com.google.android:flexbox library, whose served versions are built on androidx
 * and cannot go into an android.support RecyclerView: the main axis of a FlexboxLayoutManager.
 * Only ROW, the value the app uses, exists.
 */
package com.google.android.flexbox;

public final class FlexDirection {

    public static final int ROW = 0;

    private FlexDirection() {
    }
}
