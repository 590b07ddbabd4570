// Stand-in for the ad service (play-services-ads, which no registry serves): see README.md.
// No ad network is reached and nothing is fetched.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        /**
         * Test devices only matter to the real ad network; this stand-in serves no ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
