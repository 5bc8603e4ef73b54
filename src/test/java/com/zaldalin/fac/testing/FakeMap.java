/*
 * Stands in for the maps library's renderer by replacing its delegates with dynamic proxies. The
 * constructor installs a camera update factory whose updates are functions on CameraPosition,
 * wrapped in ObjectWrapper, and a bitmap descriptor factory that wraps its argument; both are
 * static hooks, so each new FakeMap replaces them and becomes last. Map calls that set listeners
 * are stored under the setter's name and later invoked reflectively by call, which is how camera
 * moves, marker clicks and info windows reach the app's code. Markers, tile overlays and the
 * camera stay in public fields for tests to inspect.
 */
package com.zaldalin.fac.testing;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The device's map renderer, which can't draw under Robolectric: a GoogleMap whose delegate keeps
 * the camera, the markers and the listeners the app sets, works out the visible region of a
 * 1080x1920 screen from the camera, tells the camera listeners of each move (idle after the move,
 * as the renderer does), and builds an info window through the app's adapter when a marker shows
 * one. Tests click markers and info windows through it.
 */
public class FakeMap {

    /**
     * The screen size in pixels that visible, fit and the projection all assume.
     */
    static final int WIDTH = 1080, HEIGHT = 1920;

    /**
     * The most recently built map, which tests use to reach the map the app created.
     */
    public static FakeMap last;

    /**
     * Starts at 0,0 with zoom 5 and no bearing or tilt.
     */
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 5, 0, 0);
    public final List<MarkerState> markers = new ArrayList<>();
    /**
     * Keyed by the setter's method name, so a second call to the same setter replaces the first
     * listener.
     */
    public final Map<String, Object> listeners = new HashMap<>();
    /** The tile overlays on the map, oldest first. */
    public final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    public View infoWindow;
    /** The marker whose info window is open. */
    public MarkerState shown;
    public final GoogleMap map;

    /** One marker's state, behind a Marker. */
    public class MarkerState {
        public final MarkerOptions options;
        public final zzt delegate;
        public boolean removed;
        /**
         * The object the app attached to the marker, kept unwrapped.
         */
        Object tag;

        MarkerState(MarkerOptions options) {
            this.options = options;
            // The Marker's delegate; getters read the options the marker was added with, so later
            // changes made through the Marker are not reflected.
            delegate = proxy(zzt.class, (p, m, a) -> {
                switch (m.getName()) {
                    case "getPosition": return this.options.getPosition();
                    case "getTitle": return this.options.getTitle();
                    case "getSnippet": return this.options.getSnippet();
                    case "getId": return "m" + System.identityHashCode(this);
                    // Removal takes the marker out of markers, so later offsets given to
                    // clickMarker shift down by one.
                    case "remove": removed = true; markers.remove(this); return null;
                    case "showInfoWindow": showInfoWindow(this); return null;
                    case "hideInfoWindow": infoWindow = null; return null;
                    // zze stores its unwrapped argument as the tag and zzk returns it wrapped
                    // again.
                    case "zze": tag = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                    case "zzk": return ObjectWrapper.wrap(tag);
                    // Proxies receive null arguments for no-argument calls, so zzj with none
                    // returns an identity hash, and with one compares that argument to this proxy
                    // by identity.
                    case "zzj": return a == null ? System.identityHashCode(this) : (Object) (a[0] == p);
                    default: return null;
                }
            });
        }
    }

    public FakeMap() {
        last = this;
        // Every update this factory makes is a wrapped function that move applies to the current
        // camera; newLatLng, for instance, keeps the zoom and resets bearing and tilt to 0.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "newCameraPosition": return update(c -> (CameraPosition) a[0]);
                case "newLatLng": return update(c -> new CameraPosition((LatLng) a[0], c.zoom, 0, 0));
                case "newLatLngZoom": return update(c -> new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0));
                case "zoomTo": return update(c -> new CameraPosition(c.target, (Float) a[0], 0, 0));
                case "newLatLngBounds":
                case "newLatLngBoundsWithSize": return update(c -> fit((LatLngBounds) a[0]));
                // Any other factory method yields an update that leaves the camera as it is.
                default: return update(c -> c);
            }
        }));
        // Every descriptor wraps its first argument, or an empty string for a call with no
        // arguments.
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? "" : a[0])));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            String name = m.getName();
            // Every setter ending in Listener, plus the info window adapter, is recorded rather
            // than acted on; a null argument records null, which call treats as no listener.
            if (name.startsWith("set") && name.endsWith("Listener") || name.equals("setInfoWindowAdapter")) {
                listeners.put(name, a[0]);
                return null;
            }
            switch (name) {
                case "getCameraPosition": return camera;
                case "moveCamera": move(a[0], null); return null;
                // An empty string marks an animation without a callback; move compares against
                // this same literal by identity.
                case "animateCamera": move(a[0], ""); return null;
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback": move(a[0], a[a.length - 1]); return null;
                case "addMarker": MarkerState s = new MarkerState((MarkerOptions) a[0]); markers.add(s); return s.delegate;
                case "addTileOverlay":
                    TileOverlayOptions overlay = (TileOverlayOptions) a[0];
                    tileOverlays.add(overlay);
                    // The overlay is dropped from tileOverlays as a side effect of the condition;
                    // remove returns null either way.
                    return proxy(m.getReturnType(), (q, n, b) -> n.getName().equals("remove") && tileOverlays.remove(overlay) ? null : null);
                case "getProjection": return proxy(m.getReturnType(), (q, n, b) -> projection(n.getName(), b));
                case "getUiSettings": return proxy(m.getReturnType(), (q, n, b) -> null);
                // Other calls returning an interface get a proxy that answers null or zero to
                // everything, so chained calls do not fail.
                default: return m.getReturnType().isInterface() ? proxy(m.getReturnType(), (q, n, b) -> null) : null;
            }
        }));
    }

    /** The visible region at the current camera. */
    public LatLngBounds visible() {
        // At the default zoom 5 the span is 360*1080/256/32, about 47.46 degrees of longitude, and
        // half of 47.46*1920/1080, about 42.19 degrees of latitude, centred on the target.
        double lonSpan = 360.0 * WIDTH / 256 / Math.pow(2, camera.zoom);
        double latSpan = lonSpan * HEIGHT / WIDTH / 2;
        LatLng t = camera.target;
        return new LatLngBounds(new LatLng(t.latitude - latSpan / 2, t.longitude - lonSpan / 2),
                new LatLng(t.latitude + latSpan / 2, t.longitude + lonSpan / 2));
    }

    /** Clicks the marker at this offset of the current ones, as a tap on its pin. */
    public void clickMarker(int index) {
        // Passes the marker's delegate to whatever listener was set; with none set nothing
        // happens.
        call("setOnMarkerClickListener", markers.get(index).delegate);
    }

    /** Taps the open info window of the marker at this offset. */
    public void clickInfoWindow(int index) {
        call("setOnInfoWindowClickListener", markers.get(index).delegate);
    }

    private CameraPosition fit(LatLngBounds b) {
        // The width is floored at 1e-4 degrees so a single-point bounds gives a finite zoom;
        // latitude is not considered.
        double lonSpan = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-4);
        // The inverse of visible: a 10-degree-wide bounds gives log2(1518.75/10), about 7.25, so
        // the visible width then matches the bounds.
        float zoom = (float) (Math.log(360.0 * WIDTH / 256 / lonSpan) / Math.log(2));
        return new CameraPosition(b.getCenter(), zoom, 0, 0);
    }

    private Object projection(String name, Object[] a) {
        LatLngBounds v = visible();
        double lonSpan = v.northeast.longitude - v.southwest.longitude, latSpan = v.northeast.latitude - v.southwest.latitude;
        switch (name) {
            case "getVisibleRegion":
                return new VisibleRegion(v.southwest, new LatLng(v.southwest.latitude, v.northeast.longitude),
                        new LatLng(v.northeast.latitude, v.southwest.longitude), v.northeast, v);
            case "toScreenLocation":
                LatLng l = (LatLng) a[0];
                // Maps longitude left to right and latitude top to bottom linearly across the
                // screen, so the camera target lands at 540,960.
                return ObjectWrapper.wrap(new Point((int) ((l.longitude - v.southwest.longitude) / lonSpan * WIDTH),
                        (int) ((v.northeast.latitude - l.latitude) / latSpan * HEIGHT)));
            default:
                // Any other projection call is taken as the reverse mapping from a wrapped screen
                // point to a LatLng.
                Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                return new LatLng(v.northeast.latitude - p.y * latSpan / HEIGHT, v.southwest.longitude + p.x * lonSpan / WIDTH);
        }
    }

    @SuppressWarnings("unchecked")
    private void move(Object update, Object callback) {
        // The update is the function wrapped by update, applied to the camera as it stands.
        camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) update)).apply(camera);
        // an app's move: REASON_API_ANIMATION, or REASON_DEVELOPER_ANIMATION for an animation
        call("setOnCameraMoveStartedListener", callback == null ? 2 : 3);
        call("setOnCameraMoveListener");
        // onFinish is called at once, before the idle listener runs.
        if (callback != null && callback != "") call(callback, "onFinish");
        // Idle is posted rather than called, so it fires only when the main looper next runs,
        // after the move and finish callbacks.
        new Handler(Looper.getMainLooper()).post(() -> call("setOnCameraIdleListener"));
    }

    private void showInfoWindow(MarkerState marker) {
        Object adapter = listeners.get("setInfoWindowAdapter");
        // Without an adapter nothing is shown and shown keeps its earlier marker.
        if (adapter == null) return;
        Object window = ObjectWrapper.unwrap((IObjectWrapper) call(adapter, "zzh", marker.delegate));
        // The adapter's zzi is asked only when zzh gives no view.
        if (window == null) window = ObjectWrapper.unwrap((IObjectWrapper) call(adapter, "zzi", marker.delegate));
        infoWindow = (View) window;
        shown = marker;
    }

    private static IObjectWrapper update(UnaryOperator<CameraPosition> change) {
        return ObjectWrapper.wrap(change);
    }

    private Object call(String listener, Object... args) {
        Object target = listeners.get(listener);
        // A listener that was never set makes the call a no-op returning null.
        return target == null ? null : call(target, null, args);
    }

    /** Calls the listener's one method (or the named one) with these arguments. */
    private static Object call(Object target, String method, Object... args) {
        // Searches the interfaces of the class and its superclasses for a method from the maps
        // library with a matching name, or any name, and the same argument count, and calls the
        // first one found.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
          for (Class<?> type : c.getInterfaces()) {
            for (Method m : type.getMethods()) {
                if ((method == null || m.getName().equals(method)) && m.getParameterCount() == args.length
                        && type.getName().startsWith("com.google.android.gms")) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        // Reflection wraps the listener's own exception, so its cause is rethrown
                        // to show the app's failure.
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
          }
        }
        throw new IllegalArgumentException("no " + method + " on " + target);
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(FakeMap.class.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // The proxies never stand for a real binder, so asBinder returns null.
            if (m.getName().equals("asBinder")) return null;
            // Object methods are answered here by identity, and toString gives the interface's
            // simple name, so the handlers never see them.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName();
                }
            }
            Object answer = handler.invoke(p, m, a);
            // An InvocationHandler may not return null for a primitive return type, so handlers
            // that return null get false or zero for these types instead.
            if (answer == null && m.getReturnType().isPrimitive()) {
                Class<?> r = m.getReturnType();
                if (r == boolean.class) return false;
                if (r == float.class) return 0f;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == double.class) return 0d;
            }
            return answer;
        });
    }
}
