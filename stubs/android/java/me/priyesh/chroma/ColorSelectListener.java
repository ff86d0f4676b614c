/*
 * Stand-in for the me.priyesh:chroma library, which no registry here serves: receives the colour
 * picked in a ChromaDialog.
 */
package me.priyesh.chroma;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
