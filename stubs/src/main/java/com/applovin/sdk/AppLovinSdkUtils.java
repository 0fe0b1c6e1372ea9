package com.applovin.sdk;

/**
 * Stand-in for AppLovin's utilities: an ad's size.
 */
public class AppLovinSdkUtils {
    public static class Size {
        final int width;
        final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }
}
