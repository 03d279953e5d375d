/*
 * Builds ordered URL lists or thread-safe queues: a non-empty main URL goes first, followed by the
 * alternative URLs with null and empty entries dropped. The two-argument forms shuffle the
 * alternatives, so their order can differ between calls, while the one-argument queue keeps input
 * order.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    public static final CollectionUtils INSTANCE = new CollectionUtils();

    private CollectionUtils() {
    }

    /**
     * A null alternatives list returns the main URL alone, so ("a", null) gives [a]; a copy of the
     * main URL among the alternatives is not removed.
     */
    public static final List<String> createValidList(String mainUrl, List<String> alternativeUrls) {
        List<String> list = new ArrayList<>();

        if (mainUrl != null && mainUrl.length() != 0) {
            list.add(mainUrl);
        }

        if (alternativeUrls == null) return list;

        for (String url : CollectionsKt.shuffled(alternativeUrls)) {
            if (url == null || url.length() == 0) continue;
            list.add(url);
        }

        return list;
    }

    public static final Queue<String> createValidQueue(String mainUrl, List<String> alternativeUrls) {
        // ConcurrentLinkedQueue rejects null elements, which the filtering below keeps out.
        Queue<String> queue = new ConcurrentLinkedQueue<>();

        if (mainUrl != null && mainUrl.length() != 0) {
            queue.add(mainUrl);
        }

        if (alternativeUrls == null) return queue;

        for (String url : CollectionsKt.shuffled(alternativeUrls)) {
            if (!StringUtils.isNotNullOrEmpty(url)) continue;
            queue.add(url);
        }

        return queue;
    }

    /**
     * With no main URL, the alternatives are neither shuffled nor reordered.
     */
    public static final Queue<String> createValidQueue(List<String> alternativeUrls) {
        Queue<String> queue = new ConcurrentLinkedQueue<>();

        if (alternativeUrls == null) return queue;

        for (String url : alternativeUrls) {
            if (!StringUtils.isNotNullOrEmpty(url)) continue;
            queue.add(url);
        }

        return queue;
    }
}
