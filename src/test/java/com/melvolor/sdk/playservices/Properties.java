package com.melvolor.sdk.playservices;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Play services map stand-in (see PlayServicesMaps): the delegate behind one map
 * item (a Marker, Polyline, Polygon, GroundOverlay, TileOverlay or Circle) or the UiSettings.
 * It keeps what the public class sets and hands it back to its getters. Which delegate method
 * serves which public method is read from the public class's bytecode, so the real classes run
 * unchanged; the item starts from the values of its options.
 */
final class Properties implements InvocationHandler {

    final Map<String, Object> values = new HashMap<>();
    private final Map<String, String> publicNames = new HashMap<>();
    Object wrapper;
    List<Object> owner;
    boolean removed;

    Properties(Class<?> publicType, Class<?> delegateType, Object options) {
        String delegate = delegateType.getName().replace('.', '/');
        for (Method m : publicType.getDeclaredMethods()) {
            if (!Modifier.isPublic(m.getModifiers())) {
                continue;
            }
            String descriptor = org.objectweb.asm.Type.getMethodDescriptor(m);
            for (String[] call : PlayServicesMaps.calls(publicType)) {
                if (call[0].equals(m.getName()) && call[1].equals(descriptor) && call[3].equals(delegate)) {
                    publicNames.putIfAbsent(call[2], m.getName());
                }
            }
        }
        if (options != null) {
            for (Method m : options.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterTypes().length == 0 && m.getDeclaringClass() != Object.class
                        && (name.startsWith("get") || name.startsWith("is"))) {
                    values.put(name.substring(name.startsWith("get") ? 3 : 2), PlayServicesMaps.invoke(m, options));
                }
            }
            values.putIfAbsent("Position", values.get("Location"));
        }
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        String name = publicNames.getOrDefault(method.getName(), method.getName());
        switch (name) {
            case "remove":
                removed = true;
                if (owner != null) {
                    owner.remove(self);
                }
                return null;
            case "equals":
                return args[0] == self;
            case "hashCode":
                return System.identityHashCode(self);
            case "getId":
                return "item" + System.identityHashCode(self);
            case "getBounds":
                if (values.get("Bounds") == null && values.get("Position") instanceof LatLng) {
                    return groundBounds();
                }
                return property(values, name, args, method.getReturnType());
            default:
                return property(values, name, args, method.getReturnType());
        }
    }

    /**
     * The bounds of a ground overlay placed by position and size (as Play services gives them,
     * without the bearing): its width around the anchor east and west, its height north and south.
     */
    private LatLngBounds groundBounds() {
        LatLng at = (LatLng) values.get("Position");
        double width = ((Number) values.get("Width")).doubleValue();
        double height = ((Number) values.get("Height")).doubleValue();
        double u = ((Number) values.get("AnchorU")).doubleValue();
        double v = ((Number) values.get("AnchorV")).doubleValue();
        LatLng southWest = SphericalUtil.computeOffset(SphericalUtil.computeOffset(at, width * u, 270), height * (1 - v), 180);
        LatLng northEast = SphericalUtil.computeOffset(SphericalUtil.computeOffset(at, width * (1 - u), 90), height * v, 0);
        return new LatLngBounds(southWest, northEast);
    }

    /**
     * setX(v) keeps v as X; getX() and isX() give X back (or the type's zero while unset); any
     * other call is kept under its own name.
     */
    static Object property(Map<String, Object> values, String name, Object[] args, Class<?> returnType) {
        boolean hasArgs = args != null && args.length > 0;
        if (name.startsWith("set") && hasArgs) {
            values.put(name.substring(3), args.length == 1 ? args[0] : args);
            return returnType == boolean.class ? Boolean.TRUE : null;
        }
        String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : name;
        Object value = hasArgs ? null : values.get(key);
        if (hasArgs || returnType == void.class) {
            values.put(name, hasArgs ? (args.length == 1 ? args[0] : args) : Boolean.TRUE);
        }
        if (value != null && box(returnType).isInstance(value)) {
            return value;
        }
        return zero(returnType);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == long.class) return Long.class;
        return Void.class;
    }

    private static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        // An unset tag or image is an empty wrapper, as Play services hands it back.
        return type == com.google.android.gms.dynamic.IObjectWrapper.class ? com.google.android.gms.dynamic.ObjectWrapper.wrap(null) : null;
    }
}
