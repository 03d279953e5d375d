// The MRAID bridge that MraidView's pages load (its base is file:///android_asset/). The ad calls
// mraid.*, which reach MraidView as mraid://<command> URLs; MraidView tells the ad its state, sizes
// and events through the setters below.
(function () {
    var state = 'loading', viewable = false, placementType = 'inline';
    var listeners = {}, supported = {}, sizes = {};

    function fire(event, args) {
        (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args); });
    }

    function call(command, url) {
        window.location = 'mraid://' + command + (url ? '?url=' + encodeURIComponent(url) : '');
    }

    function rect(x, y, width, height) {
        return {x: x, y: y, width: width, height: height};
    }

    window.mraid = {
        getVersion: function () { return '2.0'; },
        getState: function () { return state; },
        isViewable: function () { return viewable; },
        getPlacementType: function () { return placementType; },
        supports: function (feature) { return supported[feature] === true; },
        getMaxSize: function () { return sizes.max; },
        getScreenSize: function () { return sizes.screen; },
        getExpandProperties: function () { return sizes.expand; },
        getCurrentPosition: function () { return sizes.current; },
        getDefaultPosition: function () { return sizes.default; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
        },
        open: function (url) { call('open', url); },
        close: function () { call('close'); },
        expand: function () { call('expand'); },
        playVideo: function (url) { call('playVideo', url); },

        fireReadyEvent: function () { fire('ready', []); },
        fireViewableChangeEvent: function (isViewable) {
            viewable = isViewable;
            fire('viewableChange', [isViewable]);
        },
        fireStateChangeEvent: function (newState) {
            state = newState;
            fire('stateChange', [newState]);
        },
        setPlacementType: function (type) { placementType = type; },
        setSupports: function (feature, isSupported) { supported[feature] = isSupported; },
        setMaxSize: function (width, height) { sizes.max = {width: width, height: height}; },
        setScreenSize: function (width, height) { sizes.screen = {width: width, height: height}; },
        setExpandSize: function (width, height) { sizes.expand = {width: width, height: height, useCustomClose: false, isModal: true}; },
        setCurrentPosition: function (x, y, width, height) { sizes.current = rect(x, y, width, height); },
        setDefaultPosition: function (x, y, width, height) { sizes.default = rect(x, y, width, height); }
    };
})();
