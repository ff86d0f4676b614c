/*
 * Stand-in for the com.google.android:flexbox library, whose served versions are built on androidx
 * and cannot go into an android.support RecyclerView: how items sit along a row of a
 * FlexboxLayoutManager. Only FLEX_START, the value the app uses, exists.
 */
package com.google.android.flexbox;

public final class JustifyContent {

    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
