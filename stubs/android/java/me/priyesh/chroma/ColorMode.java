/*
 * Stand-in for the me.priyesh:chroma library, which no registry here serves: the colour model of
 * the picker. Only RGB is used by the app.
 */
package me.priyesh.chroma;

public enum ColorMode {
    RGB
}
