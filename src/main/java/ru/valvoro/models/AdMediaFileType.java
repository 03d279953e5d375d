/*
 * Groups ad media MIME types into VPAID (JavaScript variants), VIDEO (MP4 only), MRAID (HTML) and
 * NOT_SUPPORTED; each constant keeps its accepted types in mimeTypes, and NOT_SUPPORTED's list is
 * empty, so a membership check against it never matches.
 */
package ru.valvoro.models;

import java.util.List;

import kotlin.collections.CollectionsKt;

public enum AdMediaFileType {
    VPAID(CollectionsKt.listOf(new String[]{"application/javascript", "application/x-javascript", "text/javascript", "text/javascript1.0", "text/javascript1.2", "text/javascript1.3", "text/javascript1.4", "text/javascript1.5", "text/jscript", "text/x-javascript"})),
    VIDEO(CollectionsKt.listOf("video/mp4")),
    MRAID(CollectionsKt.listOf("text/html")),
    NOT_SUPPORTED(CollectionsKt.emptyList());
    
    public final List<String> mimeTypes;

    AdMediaFileType(List<String> list) {
        this.mimeTypes = list;
    }

    public final List<String> getMimeTypes() {
        return this.mimeTypes;
    }
}
