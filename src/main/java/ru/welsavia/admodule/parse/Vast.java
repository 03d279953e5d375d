/*
 * Maps a VAST ad response in XML onto a tree of nested classes through Simple XML annotations, so
 * that a Persister can fill it in one read call. A Vast holds Ad entries, and each Ad carries
 * either a Wrapper or an InLine. Both extend BaseAdElement, which holds the shared AdSystem,
 * impressions, error, creatives and extensions. Creatives lead down to Linear, media files,
 * tracking events and clicks. Extension entries have no fields of their own: newSerializer binds a
 * converter for them in a registry, and the default converter skips each extension node. Every
 * class has a multi-line toString for logging, and writing extensions is refused.
 */
package ru.welsavia.admodule.parse;

import android.util.Log;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * With strict set to false, elements and attributes that have no matching field are ignored
 * instead of making the read fail, so extra VAST content passes through.
 */
@Root(name = "VAST", strict = false)
public final class Vast {
    /**
     * Optional and read only through getVersion; it stays null when the root has no version
     * attribute.
     */
    @Attribute(required = false)
    private String version;
    /**
     * Inline means each Ad element sits directly under VAST with no wrapping list element. Because
     * it is not required, a response with no Ad elements still parses and this list stays null, so
     * callers must check it before iterating.
     */
    @ElementList(inline = true, required = false)
    List<Ad> ads;

    /**
     * Only the id attribute is required here, so an Ad without an id fails the whole read. Wrapper
     * and InLine are both optional, so neither, one or both may be set, and nothing here enforces
     * that exactly one is present.
     */
    @Root(name = "Ad", strict = false)
    public static class Ad {
        @Attribute
        String id;
        @Element(name = "Wrapper", required = false)
        Wrapper wrapper;
        @Element(name = "InLine", required = false)
        InLine inLine;

        /**
         * The tracking URL is the element's text content, and the id attribute is optional. The
         * root name lets the inline impressions list in BaseAdElement match these elements.
         */
        @Root(name = "Impression", strict = false)
        public static class Impression {
            @Attribute(required = false)
            String id;
            @Text(required = false)
            String url;

            @Override
            public String toString() {
                return new StringBuilder()
                        .append("Impression {\n" +
                                "id='").append(id)
                        .append("'").append(", \n" +
                                "url='").append(url)
                        .append("'").append('\n').append('}')
                        .toString();
            }
        }

        /**
         * Adds the required VASTAdTagURI to the shared fields, so a Wrapper without that element
         * fails the read.
         */
        @Root(strict = false)
        public static class Wrapper extends BaseAdElement {
            /**
             * The raw text is kept as is; nothing here follows or fetches the referenced VAST
             * document.
             */
            @Element(name = "VASTAdTagURI")
            String VASTAdTagUri;

            @Override
            public String toString() {
                return new StringBuilder()
                        .append("Wrapper {\n" +
                                "adSystem=").append(adSystem)
                        .append(", \n" +
                                "VASTAdTagUri='").append(VASTAdTagUri)
                        .append("'").append(", \n" +
                                "impressions=").append(impressions)
                        .append(", \n" +
                                "error='").append(error)
                        .append("'").append(", \n" +
                                "creatives=").append(creatives)
                        .append(", \n" +
                                "extensions=").append(extensions)
                        .append('\n').append('}')
                        .toString();
            }
        }

        /**
         * AdTitle is required, while Description and Survey stay null when absent. The other
         * fields come from BaseAdElement.
         */
        @Root(strict = false)
        public static class InLine extends BaseAdElement {
            @Element(name = "AdTitle")
            String adTitle;
            @Element(name = "Description", required = false)
            String description;
            @Element(name = "Survey", required = false)
            String survey;

            @Override
            public String toString() {
                return new StringBuilder()
                        .append("InLine {\n" +
                                "adSystem=").append(adSystem)
                        .append(", \n" +
                                "adTitle='").append(adTitle)
                        .append("'").append(", \n" +
                                "description='").append(description)
                        .append("'").append(", \n" +
                                "survey='").append(survey)
                        .append("'").append(", \n" +
                                "error='").append(error)
                        .append("'").append(", \n" +
                                "impressions=").append(impressions)
                        .append(", \n" +
                                "creatives=").append(creatives)
                        .append(", \n" +
                                "extensions=").append(extensions)
                        .append('\n').append('}')
                        .toString();
            }
        }

        /**
         * Fields shared by Wrapper and InLine. AdSystem and Creatives are required, so an ad of
         * either kind without them fails the read, while impressions, error and extensions may be
         * missing and then stay null.
         */
        static class BaseAdElement {
            @Element(name = "AdSystem")
            AdSystem adSystem;
            /**
             * Inline, so Impression elements appear directly inside Wrapper or InLine; they are
             * matched by the Impression root name.
             */
            @ElementList(inline = true, required = false)
            List<Impression> impressions;
            @Element(name = "Error", required = false)
            String error;
            /**
             * Required: the Creatives element must be present for the read to succeed, and each
             * child is read as a Creative.
             */
            @ElementList(name = "Creatives")
            List<Creative> creatives;
            /**
             * Entries are Extension values built by the converter that newSerializer bound. With
             * the default converter each node is skipped and read as null.
             */
            @ElementList(name = "Extensions", required = false)
            List<Extension> extensions;
        }

        /**
         * The system name is the element text and the version is an optional attribute; both stay
         * null when absent.
         */
        @Root(strict = false)
        public static class AdSystem {
            @Text(required = false)
            String name;
            @Attribute(required = false)
            String version;

            @Override
            public String toString() {
                return new StringBuilder()
                        .append("AdSystem {\n" +
                                "version='").append(version)
                        .append("'").append(", \n" +
                                "name='").append(name)
                        .append("'").append('\n').append('}')
                        .toString();
            }
        }

        /**
         * All attributes are optional. The int sequence stays 0 when absent, so 0 cannot be told
         * apart from a missing attribute.
         */
        @Root(strict = false)
        public static class Creative {
            @Attribute(required = false)
            String id;
            @Attribute(required = false)
            int sequence;
            @Attribute(name = "AdID", required = false)
            String adId;
            @Element(name = "Linear", required = false)
            Linear linear;

            @Root(strict = false)
            public static class Linear {
                /**
                 * Kept as the raw text, for example 00:00:30; nothing here converts it to a
                 * number.
                 */
                @Element(name = "Duration", required = false)
                String duration;
                /**
                 * Each entry is a parse-side Tracking whose event attribute is required, so one
                 * tracking element without an event fails the read.
                 */
                @ElementList(name = "TrackingEvents", required = false)
                List<Tracking> trackingEvents;
                @Element(name = "AdParameters", required = false)
                String adParameters;
                @ElementList(name = "MediaFiles", required = false)
                List<MediaFile> mediaFiles;
                @Element(name = "VideoClicks", required = false)
                VideoClicks videoClicks;

                @Override
                public String toString() {
                    return new StringBuilder()
                            .append("Linear {\n" +
                                    "duration='").append(duration)
                            .append("'").append(", \n" +
                                    "trackingEvents=").append(trackingEvents)
                            .append(", \n" +
                                    "adParameters='").append(adParameters)
                            .append("'").append(", \n" +
                                    "mediaFiles=").append(mediaFiles)
                            .append(", \n" +
                                    "videoClicks=").append(videoClicks)
                            .append('\n').append('}')
                            .toString();
                }

                @Root
                public static class VideoClicks {
                    @Element(name = "ClickThrough", required = false)
                    String clickThrough;
                    /**
                     * This list and customClicks are both inline in the same parent; they are told
                     * apart by the ClickTracking and CustomClick root names of their entry
                     * classes.
                     */
                    @ElementList(inline = true, required = false)
                    List<ClickTracking> clickTrackings;
                    @ElementList(inline = true, required = false)
                    List<CustomClick> customClicks;

                    @Override
                    public String toString() {
                        return new StringBuilder()
                                .append("VideoClicks {\n" +
                                        "clickThrough='").append(clickThrough)
                                .append("'").append(", \n" +
                                        "clickTracking=").append(clickTrackings)
                                .append(", \n" +
                                        "customClicks=").append(customClicks)
                                .append('\n').append('}')
                                .toString();
                    }
                }

                /**
                 * The root name is what lets inline ClickTracking elements land in clickTrackings
                 * and not in customClicks.
                 */
                @Root(name = "ClickTracking")
                public static class ClickTracking {
                    @Text(required = false)
                    String url;

                    @Override
                    public String toString() {
                        return new StringBuilder()
                                .append("ClickTracking {\n" +
                                        "url='").append(url)
                                .append("'").append('\n').append('}')
                                .toString();
                    }
                }

                /**
                 * The root name routes inline CustomClick elements to customClicks.
                 */
                @Root(name = "CustomClick")
                public static class CustomClick {
                    @Text(required = false)
                    String url;

                    @Override
                    public String toString() {
                        return new StringBuilder()
                                .append("CustomClick {\n" +
                                        "url='").append(url)
                                .append("'").append('\n').append('}')
                                .toString();
                    }
                }

                /**
                 * The media URL is the text content. type, height and width are required
                 * attributes, so a MediaFile that lacks any of them fails the read.
                 */
                @Root
                public static class MediaFile {
                    @Text(required = false)
                    String url;

                    @Attribute(required = false)
                    String id;
                    @Attribute(required = false)
                    String delivery;
                    @Attribute
                    String type;
                    /**
                     * Parsed as int, so a value such as 360 works, but a non-integer value makes
                     * the read fail.
                     */
                    @Attribute(name = "height")
                    int height;
                    @Attribute(name = "width")
                    int width;
                    /**
                     * Absent boolean attributes leave the field false.
                     */
                    @Attribute(required = false)
                    boolean scalable;
                    @Attribute(required = false)
                    boolean maintainAspectRatio;
                    /**
                     * Kept as a string, so a range or a non-numeric value does not break parsing.
                     */
                    @Attribute(required = false)
                    String bitrate;
                    @Attribute(required = false)
                    String apiFramework;

                    @Override
                    public String toString() {
                        return new StringBuilder()
                                .append("MediaFile {\n" +
                                        "id='").append(id)
                                .append("'").append(", \n" +
                                        "delivery='").append(delivery)
                                .append("'").append(", \n" +
                                        "type='").append(type)
                                .append("'").append(", \n" +
                                        "bitrate='").append(bitrate)
                                .append("'").append(", \n" +
                                        "width=").append(width)
                                .append(", \n" +
                                        "height=").append(height)
                                .append(", \n" +
                                        "scalable=").append(scalable)
                                .append(", \n" +
                                        "maintainAspectRatio=").append(maintainAspectRatio)
                                .append(", \n" +
                                        "apiFramework='").append(apiFramework)
                                .append("'").append(", \n" +
                                        "url='").append(url)
                                .append("'").append('\n').append('}')
                                .toString();
                    }
                }
            }

            @Override
            public String toString() {
                return new StringBuilder()
                        .append("Creative {\n" +
                                "id='").append(id)
                        .append("'").append(", \n" +
                                "sequence=").append(sequence)
                        .append(", \n" +
                                "adId='").append(adId)
                        .append("'").append(", \n" +
                                "linear=").append(linear)
                        .append('\n').append('}')
                        .toString();
            }
        }

        /**
         * An event name paired with a URL taken from the element text; event is required when
         * reading.
         */
        @Root(strict = false)
        public static class Tracking {
            @Attribute
            String event;
            @Text(required = false)
            String url;

            /**
             * Used by Simple XML to create the instance before it fills the annotated fields.
             */
            public Tracking() {
            }

            /**
             * Lets code build tracking entries directly without parsing XML.
             */
            public Tracking(String event, String url) {
                this.event = event;
                this.url = url;
            }

            @Override
            public String toString() {
                return new StringBuilder()
                        .append("Tracking {\n" +
                                "event='").append(event)
                        .append("'").append(", \n" +
                                "url='").append(url)
                        .append("'").append('\n').append('}')
                        .toString();
            }
        }

        /**
         * Has no members: reading is left to the converter that newSerializer binds for this type
         * in the registry.
         */
        @Root(strict = false)
        @Convert(ExtensionConverter.class)
        public interface Extension {
        }

        /**
         * Prints id, inLine and wrapper in turn; a missing branch appears as null.
         */
        @Override
        public String toString() {
            return new StringBuilder()
                    .append("\n" +
                            "Ad {\n" +
                            "id='").append(id)
                    .append("'").append(", \n" +
                            "inLine=").append(inLine)
                    .append(", \n" +
                            "wrapper=").append(wrapper)
                    .append('\n').append('}')
                    .toString();
        }
    }

    // Falls back to ExtensionConverter, which skips extension nodes, when no converter is given.
    public static Serializer newSerializer(Class<? extends ExtensionConverter> extensionConverter) {
        // The registry is kept in a local variable and bound after the Persister is built. This
        // still takes effect because the strategy holds this same registry object.
        Registry registry = new Registry();
        Strategy strategy = new RegistryStrategy(registry);
        Serializer serializer = new Persister(strategy);
        // Passing null selects the base ExtensionConverter, so extension nodes are skipped.
        Class<? extends ExtensionConverter> converter = (extensionConverter == null) ? ExtensionConverter.class : extensionConverter;
        try {
            // bind declares a checked exception. If it fails, the error is logged through Log.wtf
            // and the serializer is still returned without the extension binding.
            registry.bind(Ad.Extension.class, converter);
        } catch (Exception e) {
            Log.wtf(Vast.class.getSimpleName(), e);
        }
        return serializer;
    }

    /**
     * The default converter for Extension. A subclass passed to newSerializer can override read to
     * build real Extension objects.
     */
    public static class ExtensionConverter implements Converter<Ad.Extension> {

        @Override
        public Ad.Extension read(InputNode node) throws Exception {
            // Skipping consumes the node and its children so the parser can move on to the next
            // sibling; returning null leaves a null entry in the extensions list.
            node.skip();
            return null;
        }

        @Override
        public void write(OutputNode node, Ad.Extension value) throws Exception {
            // Serialising extensions back to XML is refused, so writing a Vast that holds non-null
            // extensions throws.
            throw new UnsupportedOperationException("This class not intended to write. So if you need this functionality, implement it yourself.");
        }
    }

    /**
     * Null when the root element had no version attribute.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Nested values print through their own toString, so the whole parsed tree appears in one
     * string.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("Vast {\n" +
                        "version='").append(version)
                .append("'").append(", \n" +
                        "ads=").append(ads)
                .append('\n').append('}')
                .toString();
    }
}
