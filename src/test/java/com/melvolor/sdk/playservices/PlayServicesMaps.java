/*
 * Each PlayServicesMaps pairs a real GoogleMap with a proxy IGoogleMapDelegate whose calls all go
 * to onMapCall. That method keeps listeners by setter name and items by public type, and it
 * changes the camera by applying functions made in cameraUpdate. Per-item state lives in the
 * shared STATES map, keyed by each item's delegate proxy. Listeners are the SDK's own wrapper
 * objects, so fire finds which of their methods to call by reading their bytecode for a call of
 * the callback name. create must run before any camera update or bitmap descriptor is made,
 * because it installs the delegates of those two factories.
 */
package com.melvolor.sdk.playservices;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.VisibleRegion;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the Google Play services side of the Maps SDK, which Robolectric lacks (there the
 * map callback never comes). The real play-services-maps classes (GoogleMap, Marker, Polyline,
 * CameraUpdateFactory...) run unchanged over delegates made here: a map keeps the markers,
 * shapes, overlays, camera, settings and listeners the code gives it, and the camera updates
 * and projection do the plain Web Mercator arithmetic. It draws nothing.
 * ShadowSupportMapFragment hands such a map to getMapAsync callers.
 */
public final class PlayServicesMaps {

    /** Size in pixels of the map view the projection and the bounds fitting assume. */
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    /**
     * Every map made by create, never removed; of, last and delegateOf search it.
     */
    private static final List<PlayServicesMaps> MAPS = new ArrayList<>();
    /**
     * Keyed by delegate identity. The proxies answer equals and hashCode by identity too.
     */
    private static final Map<Object, Properties> STATES = new java.util.IdentityHashMap<>();
    /**
     * Set once, so the factory delegates are installed by the first create only.
     */
    private static boolean factoriesReady;

    public final GoogleMap googleMap;
    /**
     * A new map looks at latitude 0, longitude 0 at zoom 2, the lowest zoom allowed here.
     */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * Keyed by the setter name without "set", e.g. setOnMapClickListener is kept under
     * "OnMapClickListener".
     */
    private final Map<String, Object> listeners = new HashMap<>();
    /**
     * Delegates in the order they were added, one list per public type such as Marker.class.
     */
    private final Map<Class<?>, List<Object>> items = new LinkedHashMap<>();

    private PlayServicesMaps() {
        googleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMapCall));
    }

    /** Creates a map and hands it to the callback on the main thread, as Play services would. */
    static void getMapAsync(OnMapReadyCallback callback, Map<Object, PlayServicesMaps> cache, Object owner) {
        // The cache is keyed by owner, so repeated getMapAsync calls from one owner get the same
        // map and its items.
        PlayServicesMaps map = cache.get(owner);
        if (map == null) {
            map = create();
            cache.put(owner, map);
        }
        final PlayServicesMaps ready = map;
        // Posting makes the callback come after getMapAsync has returned, once the main looper
        // runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onMapReady(ready.googleMap);
            // A loaded map reports its camera at rest once, as after every move.
            ready.idle();
        });
    }

    public static synchronized PlayServicesMaps create() {
        if (!factoriesReady) {
            // zza receives the camera update delegate, so every CameraUpdateFactory method
            // afterwards returns the function built by cameraUpdate.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, PlayServicesMaps::cameraUpdate));
            for (Method m : BitmapDescriptorFactory.class.getDeclaredMethods()) {
                // The descriptor factory's delegate is found by shape: a method named zza taking a
                // single interface.
                if (m.getName().equals("zza") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInterface()) {
                    Class<?> delegate = m.getParameterTypes()[0];
                    // Each descriptor wraps its method's first argument, or "default" when the
                    // method takes none; nothing is decoded or drawn.
                    invoke(m, null, proxy(delegate, (method, args) ->
                            ObjectWrapper.wrap(args == null || args.length == 0 ? "default" : args[0])));
                }
            }
            factoriesReady = true;
        }
        PlayServicesMaps map = new PlayServicesMaps();
        MAPS.add(map);
        return map;
    }

    /** The stand-in behind a map the code holds. */
    public static PlayServicesMaps of(GoogleMap googleMap) {
        // Matches by identity with the GoogleMap each map was built around; any other map throws.
        for (PlayServicesMaps map : MAPS) {
            if (map.googleMap == googleMap) {
                return map;
            }
        }
        throw new IllegalArgumentException("not a stand-in map");
    }

    /** The map created last, or null. */
    public static PlayServicesMaps last() {
        return MAPS.isEmpty() ? null : MAPS.get(MAPS.size() - 1);
    }

    public CameraPosition camera() {
        return camera;
    }

    /** A map-level setting by its name, e.g. "MapType" or "IndoorEnabled". */
    public Object property(String name) {
        return properties.get(name);
    }

    public List<Marker> markers() {
        // A new list on each call, holding only items not removed or cleared.
        return wrap(Marker.class);
    }

    public List<Polyline> polylines() {
        return wrap(Polyline.class);
    }

    public List<Polygon> polygons() {
        return wrap(Polygon.class);
    }

    public List<GroundOverlay> groundOverlays() {
        return wrap(GroundOverlay.class);
    }

    public List<TileOverlay> tileOverlays() {
        return wrap(TileOverlay.class);
    }

    /** Taps the map at a place, as the map-click listener would hear it. */
    public void clickMap(LatLng position) {
        fire("OnMapClickListener", "onMapClick", position);
    }

    /** Long-presses the map at a place. */
    public void longClickMap(LatLng position) {
        fire("OnMapLongClickListener", "onMapLongClick", position);
    }

    /** Taps a marker; false when no listener took it. */
    public boolean clickMarker(Marker marker) {
        Object result = fire("OnMarkerClickListener", "onMarkerClick", delegateOf(marker));
        // Anything but a Boolean true, including no listener, counts as not handled.
        return Boolean.TRUE.equals(result);
    }

    /** Taps a polygon. */
    public void clickPolygon(Polygon polygon) {
        fire("OnPolygonClickListener", "onPolygonClick", delegateOf(polygon));
    }

    /** Ends a camera move, as the idle listener would hear it. */
    public void idle() {
        fire("OnCameraIdleListener", "onCameraIdle");
    }

    /** Reports a camera move the code asked for, then the camera at rest, as the map does. */
    private void cameraMoved() {
        // Posted, so listeners hear of the move after the move call has returned, in the order
        // start, move, change, idle.
        new Handler(Looper.getMainLooper()).post(() -> {
            // 3 is the Maps SDK's move-start reason for a developer animation.
            fire("OnCameraMoveStartedListener", "onCameraMoveStarted", 3);
            fire("OnCameraMoveListener", "onCameraMove");
            fire("OnCameraChangeListener", "onCameraChange", camera);
            idle();
        });
    }

    private Object fire(String listener, String callbackName, Object... args) {
        // A listener set to null is stored as null, so it is skipped like one never set.
        Object stub = listeners.get(listener);
        if (stub == null) {
            return null;
        }
        // The stub's method name is not known in advance, so the method whose body calls the named
        // callback is found instead. When none is found nothing happens and null is returned.
        Method method = methodCalling(stub.getClass(), callbackName);
        return method == null ? null : invoke(method, stub, args);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> wrap(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object delegate : items.getOrDefault(type, new ArrayList<>())) {
            // Every delegate in items has a state, since add puts both together.
            Properties state = STATES.get(delegate);
            if (!state.removed) {
                result.add((T) state.wrapper);
            }
        }
        return result;
    }

    private static Object delegateOf(Object wrapper) {
        // Searches the items of every map, not just this one, and throws when the wrapper belongs
        // to none.
        for (List<Object> list : MAPS.isEmpty() ? new ArrayList<List<Object>>() : allItems()) {
            for (Object delegate : list) {
                if ((STATES.get(delegate)).wrapper == wrapper) {
                    return delegate;
                }
            }
        }
        throw new IllegalArgumentException("not a stand-in map item");
    }

    private static List<List<Object>> allItems() {
        List<List<Object>> all = new ArrayList<>();
        for (PlayServicesMaps map : MAPS) {
            all.addAll(map.items.values());
        }
        return all;
    }

    // ---- the map delegate

    private Object onMapCall(Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // The first argument wraps the UnaryOperator made by cameraUpdate; it is applied
                // to the camera as it stands now.
                apply((IObjectWrapper) args[0]);
                cameraMoved();
                // The last argument is the callback only in the callback forms. moveCamera has one
                // argument, so it is skipped.
                Object callback = args[args.length - 1];
                if (args.length > 1 && callback != null) {
                    Method finish = methodCalling(callback.getClass(), "onFinish");
                    if (finish != null) {
                        // onFinish runs at once, before the posted move listeners.
                        invoke(finish, callback);
                    }
                }
                return null;
            case "addMarker":
                // The return type is the item's delegate interface. add builds a proxy of it and a
                // separate public wrapper object for markers() and the other lists.
                return add(Marker.class, method.getReturnType(), args[0]);
            case "addPolyline":
                return add(Polyline.class, method.getReturnType(), args[0]);
            case "addPolygon":
                return add(Polygon.class, method.getReturnType(), args[0]);
            case "addGroundOverlay":
                return add(GroundOverlay.class, method.getReturnType(), args[0]);
            case "addTileOverlay":
                return add(TileOverlay.class, method.getReturnType(), args[0]);
            case "addCircle":
                return add(Circle.class, method.getReturnType(), args[0]);
            case "clear":
                // Cleared items are marked removed, so their delegates answer as removed and no
                // list returns them.
                for (List<Object> list : items.values()) {
                    for (Object delegate : list) {
                        (STATES.get(delegate)).removed = true;
                    }
                }
                items.clear();
                return null;
            case "getUiSettings":
                // Each call returns a settings object with fresh state.
                return proxy(IUiSettingsDelegate.class, new Properties(UiSettings.class, IUiSettingsDelegate.class, null));
            case "getProjection":
                // The projection reads the camera at each of its calls, so one fetched earlier
                // follows later moves.
                return proxy(IProjectionDelegate.class, this::onProjectionCall);
            case "getMaxZoomLevel":
                // The same 2 to 21 range is used by zoomed and fit.
                return 21f;
            case "getMinZoomLevel":
                return 2f;
            case "setMapStyle":
            case "setIndoorEnabled":
                // Stored under the name without "set", e.g. "MapStyle", and reported as applied.
                properties.put(name.substring(3), args[0]);
                return true;
            case "getFocusedBuilding":
            case "getMyLocation":
                return null;
            default:
                if (name.startsWith("set") && name.endsWith("Listener") && args != null && args.length == 1) {
                    // Only single-argument setters ending in "Listener" are kept as listeners.
                    listeners.put(name.substring(3), args[0]);
                    return null;
                }
                // All other calls are answered by Properties.property from the map's settings.
                return Properties.property(properties, name, args, method.getReturnType());
        }
    }

    private Object add(Class<?> publicType, Class<?> delegateType, Object options) {
        Properties state = new Properties(publicType, delegateType, options);
        // The item's state is the handler of its delegate proxy, so calls on the delegate go to
        // that state.
        Object delegate = proxy(delegateType, state);
        STATES.put(delegate, state);
        // The state keeps the list that holds its delegate.
        state.owner = items.computeIfAbsent(publicType, k -> new ArrayList<>());
        state.owner.add(delegate);
        // The public class needs a public constructor taking the delegate interface; otherwise
        // newInstance throws IllegalStateException.
        state.wrapper = newInstance(publicType, delegateType, delegate);
        return delegate;
    }

    @SuppressWarnings("unchecked")
    private void apply(IObjectWrapper update) {
        camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(update)).apply(camera);
    }

    // ---- camera updates and projection (Web Mercator, 256 px tiles)

    private static Object cameraUpdate(Method method, Object[] args) {
        UnaryOperator<CameraPosition> change;
        switch (method.getName()) {
            case "newCameraPosition":
                CameraPosition position = (CameraPosition) args[0];
                change = c -> position;
                break;
            case "newLatLng":
                change = c -> new CameraPosition((LatLng) args[0], c.zoom, c.tilt, c.bearing);
                break;
            case "newLatLngZoom":
                change = c -> new CameraPosition((LatLng) args[0], (Float) args[1], c.tilt, c.bearing);
                break;
            case "newLatLngBounds":
                change = c -> fit((LatLngBounds) args[0], WIDTH, HEIGHT, (Integer) args[1]);
                break;
            case "newLatLngBoundsWithSize":
                change = c -> fit((LatLngBounds) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                break;
            case "scrollBy":
                change = c -> {
                    // World width in pixels; e.g. at zoom 2 it is 1024, so scrolling 512 px east
                    // from longitude 0 gives x = 512 + 512 = 1024, i.e. longitude 180.
                    double scale = 256 * Math.pow(2, c.zoom);
                    double x = mercatorX(c.target.longitude) * scale + (Float) args[0];
                    double y = mercatorY(c.target.latitude) * scale + (Float) args[1];
                    return new CameraPosition(toLatLng(x / scale, y / scale), c.zoom, c.tilt, c.bearing);
                };
                break;
            case "zoomBy":
            case "zoomByWithFocus":
                // Every zoom change goes through zoomed and is clamped there.
                change = c -> zoomed(c, c.zoom + (Float) args[0]);
                break;
            case "zoomIn":
                change = c -> zoomed(c, c.zoom + 1);
                break;
            case "zoomOut":
                change = c -> zoomed(c, c.zoom - 1);
                break;
            case "zoomTo":
                change = c -> zoomed(c, (Float) args[0]);
                break;
            default:
                // Any other update leaves the camera as it is.
                change = c -> c;
        }
        return ObjectWrapper.wrap(change);
    }

    private static CameraPosition zoomed(CameraPosition c, float zoom) {
        // Clamps to 2..21, e.g. zoomTo(25) gives 21 and zoomOut at 2 stays at 2.
        return new CameraPosition(c.target, Math.max(2f, Math.min(21f, zoom)), c.tilt, c.bearing);
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double dx = Math.abs(mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude));
        double dy = Math.abs(mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
        // Picks the zoom at which the span fills the padded width. E.g. 0.01 degrees of longitude
        // is dx = 2.78e-5; 1080 / (256 × 2.78e-5) ≈ 151875 gives log2 ≈ 17.2. A zero span gives
        // 21, and padding past half the size still leaves 1 px.
        double zx = dx == 0 ? 21 : Math.log(Math.max(1, width - 2 * padding) / (256 * dx)) / Math.log(2);
        double zy = dy == 0 ? 21 : Math.log(Math.max(1, height - 2 * padding) / (256 * dy)) / Math.log(2);
        // The smaller of the two zooms makes both spans fit; tilt and bearing go back to 0.
        float zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
        return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
    }

    private Object onProjectionCall(Method method, Object[] args) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double cx = mercatorX(camera.target.longitude) * scale;
        double cy = mercatorY(camera.target.latitude) * scale;
        switch (method.getName()) {
            case "toScreenLocation":
            case "toScreenLocationWithAltitude":
                LatLng place = (LatLng) args[0];
                // The camera target lands at the view centre (540, 960); other places are offset
                // by their Mercator distance at this scale.
                return ObjectWrapper.wrap(new Point(
                        (int) Math.round(mercatorX(place.longitude) * scale - cx + WIDTH / 2.0),
                        (int) Math.round(mercatorY(place.latitude) * scale - cy + HEIGHT / 2.0)));
            case "fromScreenLocation":
                Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                // Inverse of the line above: from pixels to world fractions, then to a place.
                return toLatLng((point.x - WIDTH / 2.0 + cx) / scale, (point.y - HEIGHT / 2.0 + cy) / scale);
            default:
                // Any other projection call gets the visible region. Near is the bottom edge
                // (larger y) and far the top edge.
                LatLng nearLeft = toLatLng((cx - WIDTH / 2.0) / scale, (cy + HEIGHT / 2.0) / scale);
                LatLng farRight = toLatLng((cx + WIDTH / 2.0) / scale, (cy - HEIGHT / 2.0) / scale);
                LatLng nearRight = new LatLng(nearLeft.latitude, farRight.longitude);
                LatLng farLeft = new LatLng(farRight.latitude, nearLeft.longitude);
                return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                        new LatLngBounds(nearLeft, farRight));
        }
    }

    private static double mercatorX(double longitude) {
        // Longitude as a fraction of the world width: -180 gives 0, 0 gives 0.5, 180 gives 1.
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Latitude as a fraction of the world height from the north edge: the equator gives 0.5,
        // and places further south give larger values.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng toLatLng(double x, double y) {
        // Inverts mercatorX and mercatorY.
        double n = Math.PI - 2 * Math.PI * y;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x * 360 - 180);
    }

    // ---- plumbing

    interface Call {
        Object call(Method method, Object[] args) throws Throwable;
    }

    /**
     * Lets handlers ignore the proxy argument.
     */
    static <T> T proxy(Class<T> type, Call call) {
        return proxy(type, (InvocationHandler) (p, method, args) -> call.call(method, args));
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            // Object's methods are answered here: equals and hashCode by identity, and any other,
            // i.e. toString, with a label. The handler never sees them.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return p == args[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return "stand-in " + type.getSimpleName();
                }
            }
            if (method.getName().equals("asBinder")) {
                // asBinder is answered with null, so no binder is ever handed out.
                return null;
            }
            return handler.invoke(p, method, args);
        });
    }

    private static Object newInstance(Class<?> type, Class<?> parameter, Object argument) {
        try {
            return type.getConstructor(parameter).newInstance(argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object invoke(Method method, Object target, Object... args) {
        try {
            // setAccessible allows the SDK's non-public stub methods to be called. Exceptions
            // thrown by the target arrive wrapped in IllegalStateException.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The method of a class (or its superclasses) whose body calls a method of the given name. */
    static Method methodCalling(Class<?> type, String calledName) {
        // Walks up from the class itself and returns the first match. A method is matched by name
        // and by descriptor, so overloads are told apart.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (String[] call : calls(c)) {
                if (call[2].equals(calledName)) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.getName().equals(call[0]) && org.objectweb.asm.Type.getMethodDescriptor(m).equals(call[1])) {
                            return m;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans are cached per class; calls is synchronized because the cache is a plain HashMap.
     */
    private static final Map<Class<?>, List<String[]>> CALLS = new HashMap<>();

    /** For each method of a class: {its name, its descriptor, name of a method it calls, owner}. */
    static synchronized List<String[]> calls(Class<?> type) {
        List<String[]> result = CALLS.get(type);
        if (result != null) {
            return result;
        }
        List<String[]> found = new ArrayList<>();
        String resource = type.getName().replace('.', '/') + ".class";
        // Reads the class bytes through its loader; debug data and frames are skipped, since only
        // call instructions are recorded.
        try (InputStream in = type.getClassLoader().getResourceAsStream(resource)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String called, String calledDescriptor, boolean isInterface) {
                            // One entry for each call instruction, so a method with several calls
                            // has several entries. methodCalling checks only the called name, not
                            // the owner.
                            found.add(new String[]{name, descriptor, called, owner});
                        }
                    };
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Exception e) {
            // Any failure, including a class file the loader cannot find, becomes an
            // IllegalStateException naming the resource.
            throw new IllegalStateException("cannot read " + resource, e);
        }
        CALLS.put(type, found);
        return found;
    }
}
