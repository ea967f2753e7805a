/*
 * Unlike Google Analytics, which keys hits by protocol parameters such as &ec and gives screen
 * views a hit type, this stub uses plain names, keeps products as toString text and leaves
 * ScreenViewBuilder's map empty.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders: each build() returns the map of the values
 * that were set.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public EventBuilder addProduct(Product product) {
            hit.put("product", String.valueOf(product));
            return this;
        }

        public EventBuilder setProductAction(ProductAction productAction) {
            hit.put("productAction", String.valueOf(productAction));
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
