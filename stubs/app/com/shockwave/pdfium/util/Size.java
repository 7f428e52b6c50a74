/* Stand-in for pdfium-android's Size (its native library cannot load on this JVM). */
package com.shockwave.pdfium.util;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
