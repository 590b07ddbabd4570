// Stand-in for the ad service (play-services-ads, which no registry serves): see README.md.
// No ad network is reached and nothing is fetched.
package com.google.android.gms.ads;

/**
 * An ad's size in dp.
 */
public class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
