// Stand-in for Cloud Firestore (not served by Maven Central): in-memory, one process.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills a new object from document fields. The properties are the public getters (getX, isX) and
 * public fields, named by @PropertyName or else by their own names; each is set through its setter
 * of any visibility, else through a field of that name of any visibility. Numbers are widened or
 * narrowed to the target type, Timestamp and Date turn into each other, maps and lists are
 * converted item by item.
 */
final class ObjectMapper {
    private static final String TAG = "Firestore";

    private ObjectMapper() {
    }

    static <T> T toObject(Map<String, Object> data, Class<T> clazz) {
        T object;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + clazz.getName()
                    + " does not define a no-argument constructor", e);
        }
        Set<String> properties = new HashSet<>();
        for (Method method : clazz.getMethods()) {
            if (isGetter(method)) {
                properties.add(propertyName(method, method.getName().startsWith("is") ? 2 : 3));
            }
        }
        for (Field field : clazz.getFields()) {
            if (isProperty(field)) {
                properties.add(propertyName(field));
            }
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String name = entry.getKey();
            if (!properties.contains(name)) {
                if (!clazz.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + name + " found on class " + clazz.getName());
                }
                continue;
            }
            try {
                set(object, name, entry.getValue());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return object;
    }

    private static void set(Object object, String name, Object value) throws ReflectiveOperationException {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().startsWith("set") && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers()) && propertyName(method, 3).equals(name)) {
                    Object converted = convert(value, method.getGenericParameterTypes()[0], name);
                    if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                        method.setAccessible(true);
                        method.invoke(object, converted);
                    }
                    return;
                }
            }
        }
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isField(field) && propertyName(field).equals(name)) {
                    Object converted = convert(value, field.getGenericType(), name);
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(object, converted);
                    }
                    return;
                }
            }
        }
        Log.w(TAG, "No setter/field for " + name + " found on class " + object.getClass().getName());
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        return !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class
                && method.getParameterTypes().length == 0 && method.getReturnType() != void.class
                && !method.isBridge() && !method.isSynthetic()
                && ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2));
    }

    private static boolean isProperty(Field field) {
        return isField(field) && Modifier.isPublic(field.getModifiers());
    }

    private static boolean isField(Field field) {
        return !Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic();
    }

    private static String propertyName(Field field) {
        PropertyName annotation = field.getAnnotation(PropertyName.class);
        return annotation != null ? annotation.value() : field.getName();
    }

    /** "getSender_id" is sender_id, "isAdmin" admin, "getURL" url: the leading capitals go lower case. */
    private static String propertyName(Method method, int prefixLength) {
        PropertyName annotation = method.getAnnotation(PropertyName.class);
        if (annotation != null) {
            return annotation.value();
        }
        char[] name = method.getName().substring(prefixLength).toCharArray();
        for (int i = 0; i < name.length && Character.isUpperCase(name[i]); i++) {
            name[i] = Character.toLowerCase(name[i]);
        }
        return new String(name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type, String name) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0], name);
        }
        Type[] arguments = {Object.class, Object.class};
        if (type instanceof ParameterizedType) {
            arguments = ((ParameterizedType) type).getActualTypeArguments();
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) {
            return value;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            return number(value, c, name);
        }
        if (c == String.class || c == Boolean.class) {
            return checked(value, c, name);
        }
        if (c == Date.class) {
            return value instanceof Timestamp ? ((Timestamp) value).toDate() : checked(value, Date.class, name);
        }
        if (c == Timestamp.class) {
            return value instanceof Date ? new Timestamp((Date) value) : checked(value, Timestamp.class, name);
        }
        if (List.class.isAssignableFrom(c)) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) checked(value, List.class, name)) {
                list.add(convert(item, arguments[0], name));
            }
            return list;
        }
        // The declared key type is ignored here; Firestore throws unless a map's keys are declared
        // as String.
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) checked(value, Map.class, name)).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), arguments[1], name));
            }
            return map;
        }
        if (c.isEnum()) {
            // An enum constant's @PropertyName is not consulted here, and an unknown name throws
            // Enum.valueOf's IllegalArgumentException; Firestore matches constants by their
            // @PropertyName and reports an unknown name as a deserialization error.
            return Enum.valueOf((Class<Enum>) c, (String) checked(value, String.class, name));
        }
        // An array type also ends up here and fails as a conversion error; Firestore rejects array
        // types and asks for a List instead.
        return toObject((Map<String, Object>) checked(value, Map.class, name), c);
    }

    private static Object number(Object value, Class<?> c, String name) {
        if (c == boolean.class) {
            return checked(value, Boolean.class, name);
        }
        Number number = (Number) checked(value, Number.class, name);
        double d = number.doubleValue();
        if (c == int.class || c == Integer.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw failed(value, c, name);
            }
            return number.intValue();
        }
        if (c == long.class || c == Long.class) {
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw failed(value, c, name);
            }
            return number.longValue();
        }
        // A Long is widened here even when precision is lost, so 9007199254740993 arrives as
        // 9007199254740992.0; Firestore throws instead.
        if (c == double.class || c == Double.class) {
            return d;
        }
        if (c == float.class || c == Float.class) {
            return number.floatValue();
        }
        throw failed(value, c, name);
    }

    private static Object checked(Object value, Class<?> c, String name) {
        if (!c.isInstance(value)) {
            throw failed(value, c, name);
        }
        return value;
    }

    private static RuntimeException failed(Object value, Class<?> c, String name) {
        return new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + c.getSimpleName() + " (found in field '" + name + "')");
    }
}
