/*
 * Unlike AdMob's request, this stub exposes no getter for the keywords it keeps.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdMob ad request: holds the keywords and test devices collected by its
 * Builder.
 */
public class AdRequest {

    private final List<String> keywords;
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
        testDevices = builder.testDevices;
    }

    public static class Builder {

        private final List<String> keywords = new ArrayList<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
