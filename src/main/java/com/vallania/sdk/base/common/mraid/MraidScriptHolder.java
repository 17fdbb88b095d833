/*
 * Supplies the page half of MRAID as a script string that sets up window.mraid once. Creatives
 * register listeners with addEventListener and call methods such as open, expand or resize, which
 * pass plain strings and numbers to the bridge. storePicture and createCalendarEvent raise an
 * error event on the page and never reach native code. The controller's onPageReady calls
 * setPlacementType, setScreenSize and setCurrentPosition before fireReady, so the first position
 * is stored as the default while the state is still 'loading'. The state leaves 'loading' only
 * through fireReady, and changes after that through fireStateChange.
 */
package com.vallania.sdk.base.common.mraid;

/**
 * The MRAID 3.0 script served as a creative's mraid.js. It keeps the ad's state on the page and
 * sends the creative's requests to the native bridge "VallaniaMraidBridge"; the controller calls
 * mraid.fire... and mraid.set... to update it.
 */
public final class MraidScriptHolder {

    /**
     * Never instantiated; the class only carries the script constant.
     */
    private MraidScriptHolder() {
    }

    /**
     * The window.mraid guard makes a second run do nothing. call does nothing when the bridge or
     * the method is missing, so the page still works without the native side. fire copies the
     * listener list before dispatch, so a listener that removes itself does not skip the next one,
     * and it swallows listener exceptions. removeEventListener with no function drops every
     * listener for that event. resize raises an error event until setResizeProperties has run.
     * fireViewableChange acts only on a change: true after false fires viewableChange(true) and
     * exposureChange(100). visibility|0 turns the argument into a 32-bit integer.
     */
    public static final String MRAID_JS = """
            (function () {
              if (window.mraid) { return; }
              var bridge = window.VallaniaMraidBridge;
              var listeners = {};
              var s = {
                state: 'loading', placementType: 'inline', viewable: false, exposure: 0,
                expandProperties: { width: -1, height: -1, useCustomClose: false, isModal: true },
                resizeProperties: null,
                orientationProperties: { allowOrientationChange: true, forceOrientation: 'none' },
                currentPosition: { x: 0, y: 0, width: 0, height: 0 },
                defaultPosition: { x: 0, y: 0, width: 0, height: 0 },
                maxSize: { width: 0, height: 0 }, screenSize: { width: 0, height: 0 },
                supports: { sms: false, tel: false, calendar: false, storePicture: false, inlineVideo: true, vpaid: false, location: false }
              };
              function call(name, args) {
                if (bridge && bridge[name]) { bridge[name].apply(bridge, args || []); }
              }
              function fire(event, args) {
                var list = (listeners[event] || []).slice();
                for (var i = 0; i < list.length; i++) {
                  try { list[i].apply(null, args || []); } catch (e) { }
                }
              }
              function error(message, action) { fire('error', [message, action]); }
              var mraid = {
                getVersion: function () { return '3.0'; },
                addEventListener: function (event, fn) {
                  (listeners[event] = listeners[event] || []).push(fn);
                },
                removeEventListener: function (event, fn) {
                  if (!fn) { delete listeners[event]; return; }
                  var list = listeners[event] || [];
                  var i = list.indexOf(fn);
                  if (i >= 0) { list.splice(i, 1); }
                },
                getState: function () { return s.state; },
                getPlacementType: function () { return s.placementType; },
                isViewable: function () { return s.viewable; },
                open: function (url) { call('open', [String(url)]); },
                close: function () { call('close'); },
                unload: function () { call('close'); },
                expand: function (url) {
                  if (s.placementType === 'interstitial') { error('expand is not for interstitials', 'expand'); return; }
                  call('expand', [url ? String(url) : '']);
                },
                resize: function () {
                  if (!s.resizeProperties) { error('set resize properties first', 'resize'); return; }
                  call('resize', [s.resizeProperties.width, s.resizeProperties.height]);
                },
                useCustomClose: function (flag) { s.expandProperties.useCustomClose = !!flag; call('useCustomClose', [!!flag]); },
                getExpandProperties: function () { return s.expandProperties; },
                setExpandProperties: function (p) { for (var k in p) { s.expandProperties[k] = p[k]; } },
                getResizeProperties: function () { return s.resizeProperties; },
                setResizeProperties: function (p) { s.resizeProperties = p; },
                getOrientationProperties: function () { return s.orientationProperties; },
                setOrientationProperties: function (p) {
                  for (var k in p) { s.orientationProperties[k] = p[k]; }
                  call('setOrientationProperties', [!!s.orientationProperties.allowOrientationChange, String(s.orientationProperties.forceOrientation)]);
                },
                getCurrentPosition: function () { return s.currentPosition; },
                getDefaultPosition: function () { return s.defaultPosition; },
                getMaxSize: function () { return s.maxSize; },
                getScreenSize: function () { return s.screenSize; },
                supports: function (feature) { return !!s.supports[feature]; },
                storePicture: function () { error('storePicture is not supported', 'storePicture'); },
                createCalendarEvent: function () { error('createCalendarEvent is not supported', 'createCalendarEvent'); },
                playVideo: function (url) { call('open', [String(url)]); },
                setVisibility: function (visibility) { call('setVisibility', [visibility | 0]); },
                setPlacementType: function (type) { s.placementType = type; },
                setScreenSize: function (w, h) { s.screenSize = { width: w, height: h }; s.maxSize = { width: w, height: h }; },
                setCurrentPosition: function (x, y, w, h) {
                  var changed = s.currentPosition.width !== w || s.currentPosition.height !== h;
                  s.currentPosition = { x: x, y: y, width: w, height: h };
                  if (s.state === 'loading') { s.defaultPosition = s.currentPosition; }
                  if (changed) { fire('sizeChange', [w, h]); }
                },
                fireStateChange: function (state) {
                  if (s.state !== state) { s.state = state; fire('stateChange', [state]); }
                },
                fireViewableChange: function (viewable) {
                  if (s.viewable !== viewable) {
                    s.viewable = viewable; fire('viewableChange', [viewable]);
                    s.exposure = viewable ? 100 : 0; fire('exposureChange', [s.exposure, null, null]);
                  }
                },
                fireReady: function () {
                  if (s.state === 'loading') { s.state = 'default'; fire('ready'); fire('stateChange', ['default']); }
                },
                fireError: function (message, action) { error(message, action); }
              };
              window.mraid = mraid;
            })();
            """;
}
