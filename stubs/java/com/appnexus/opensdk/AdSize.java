// Stand-in for the AppNexus (Xandr) ad SDK: an ad size asked for by a banner.
package com.appnexus.opensdk;

public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
