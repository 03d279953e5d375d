/*
 * Turns one VAST Extension element, read through Simple XML's InputNode, into a typed extension
 * object chosen by its "type" attribute. Most types take the element's text content unchanged.
 * closeAct maps that text onto AdCloseEnum, and CustomTracking walks the child Tracking elements
 * into a list. An element with no type attribute or an unrecognised type yields null, and the
 * convert strategy later picks values out of the returned objects by their class.
 */
package ru.welsavia.admodule.parse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.Node;

import ru.welsavia.admodule.AdCloseEnum;

public class AdFoxExtensionConverter extends Vast.ExtensionConverter {

    public static final String EXTENSION_TYPE_ATTRIBUTE = "type";
    public static final String EXTENSION_TYPE_START_TIME = "startTime";
    public static final String EXTENSION_TYPE_SKIP_ADD_TRACKING = "skipAd";
    public static final String EXTENSION_TYPE_CLICK_ADD_TRACKING = "addClick";
    public static final String EXTENSION_TYPE_LINK_CLICKABLE = "isClickable";
    public static final String EXTENSION_TYPE_SKIP_TIME = "skipTime";
    /**
     * Close time is keyed by "skipTime2", so it must be kept apart from the skip time under
     * "skipTime".
     */
    public static final String EXTENSION_TYPE_CLOSE_TIME = "skipTime2";
    public static final String EXTENSION_TYPE_CONTROLS_ENABLING = "controls";
    public static final String EXTENSION_TYPE_LINK_TEXT = "linkTxt";
    public static final String EXTENSION_TYPE_AD_CLOSE_ACTION = "closeAct";
    public static final String EXTENSION_TYPE_CUSTOM_TRACKING = "CustomTracking";
    public static final String TRACKING_NODE_NAME = "Tracking";
    public static final String TRACKING_EVENT_ATTRIBUTE = "event";

    @Override
    public Vast.Ad.Extension read(InputNode node) throws Exception {
        final Node attrib = node.getAttribute(EXTENSION_TYPE_ATTRIBUTE);

        // Without a type attribute no extension class can be chosen, so the element is dropped as
        // null.
        if (attrib == null) {
            return null;
        }

        String xtype = attrib.getValue();

        switch (xtype) {
            case EXTENSION_TYPE_START_TIME: {
                // The text goes through as is; turning it into numbers or flags happens later, in
                // the convert strategy or in an extension's constructor.
                final String value = node.getValue();
                return new AdFoxStartTimeExtension(value);
            }

            case EXTENSION_TYPE_CLICK_ADD_TRACKING: {
                final String value = node.getValue();
                return new AdFoxAdClickEventExtension(value);
            }

            case EXTENSION_TYPE_SKIP_ADD_TRACKING: {
                final String value = node.getValue();
                return new AdFoxSkipAdEventExtension(value);
            }

            case EXTENSION_TYPE_LINK_CLICKABLE: {
                final String value = node.getValue();
                return new AdFoxLinkClickableExtension(value);
            }

            case EXTENSION_TYPE_LINK_TEXT: {
                final String value = node.getValue();
                return new AdFoxLinkTextExtension(value);
            }

            case EXTENSION_TYPE_SKIP_TIME: {
                final String value = node.getValue();
                return new AdFoxSkipTimeExtension(value);
            }

            case EXTENSION_TYPE_CLOSE_TIME: {
                final String value = node.getValue();
                return new AdFoxCloseTimeExtension(value);
            }

            case EXTENSION_TYPE_CONTROLS_ENABLING: {
                final String value = node.getValue();
                return new AdFoxControlsVisibilityExtension(value);
            }

            case EXTENSION_TYPE_AD_CLOSE_ACTION: {
                final String value = node.getValue();

                // Text matching NO is tried first, then YES, both ignoring case; anything else,
                // including null text, becomes PAUSE. For example "yes" gives YES and "stop" gives
                // PAUSE.
                AdCloseEnum closeAction = AdCloseEnum.NO;
                if (!closeAction.toString().equalsIgnoreCase(value)) {
                    closeAction = AdCloseEnum.YES;
                    if (!closeAction.toString().equalsIgnoreCase(value)) {
                        closeAction = AdCloseEnum.PAUSE;
                    }
                }
                return new AdFoxCloseActExtension(closeAction);
            }

            case EXTENSION_TYPE_CUSTOM_TRACKING: {
                List<Vast.Ad.Tracking> trackings = new ArrayList<>();

                Vast.Ad.Tracking tracking;
                // getNext hands out the element's children one at a time and returns null once
                // they are used up, so the loop reads each child once.
                InputNode inputNode = node.getNext();
                String event, url;

                while (inputNode != null) {
                    // Children not named Tracking are skipped; each Tracking child supplies its
                    // event attribute and, as the URL, its text.
                    if (inputNode.getName().equals(TRACKING_NODE_NAME)) {
                        event = inputNode.getAttribute(TRACKING_EVENT_ATTRIBUTE).getValue();
                        url = inputNode.getValue();
                        tracking = new Vast.Ad.Tracking(event, url);
                        trackings.add(tracking);
                    }

                    inputNode = node.getNext();
                }
                // With no Tracking children the extension still comes back, holding an empty list.
                return new AdFoxCustomTrackingExtension(trackings);
            }
        }
        // A type value that no case matches falls through the switch and also gives null.
        return null;
    }
}
