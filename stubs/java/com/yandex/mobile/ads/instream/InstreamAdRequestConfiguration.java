/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): what a load asks for. */
package com.yandex.mobile.ads.instream;

import java.util.Map;

public class InstreamAdRequestConfiguration {

    public static class Builder {
        public Builder(String pageId) {
        }

        public Builder setParameters(Map<String, String> parameters) {
            return this;
        }

        public Builder setCategoryId(String categoryId) {
            return this;
        }

        public InstreamAdRequestConfiguration build() {
            return new InstreamAdRequestConfiguration();
        }
    }
}
