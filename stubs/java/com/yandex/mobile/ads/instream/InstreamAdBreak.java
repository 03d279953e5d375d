/* Stand-in for the Yandex mobile ads library (see InstreamAdLoader): an ad break. */
package com.yandex.mobile.ads.instream;

public interface InstreamAdBreak {
}
