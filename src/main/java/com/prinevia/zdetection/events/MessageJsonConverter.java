/*
 * Turns a protobuf-lite message into a JSONObject by reflecting over the no-argument getters its
 * class declares, so no per-message mapping code is needed. toJson picks the field-like getters
 * and names each key after the getter without its "get" prefix. toJsonValue maps each returned
 * value, calling back into toJson for nested messages and recursing through collections.
 * isScalarType decides which values pass through unchanged.
 */
package com.prinevia.zdetection.events;

import android.util.Base64;

import com.prinevia.protobuf.ByteString;
import com.prinevia.protobuf.MessageLite;

import java.lang.reflect.Method;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converter used for handling zIPS and other protobuf events.
 */
public class MessageJsonConverter {

public static JSONObject toJson (final MessageLite msg) {
        final JSONObject jsonObject = new JSONObject();
        for (Method m : msg.getClass().getDeclaredMethods()) {
            String name = m.getName();
            // method name starts with get and has no parameters .. hackish
            // solution to get all member variables of the message and all
            // enumerations embedded
            if (name.startsWith("get")
                    && m.getParameterTypes().length == 0) {
               // The key is the getter name minus "get", so getDeviceId yields the key DeviceId.
               String fieldName = name.substring(3);
                // exclude internal fields
                // 'SerializedSize'
                if ("ParserForType".equals(fieldName)
                        || "SerializedSize"
                                .equals(fieldName)
                        || "DefaultInstanceForType"
                                .equals(fieldName)
                        || "DefaultInstance"
                                .equals(fieldName)) {
                    continue;
                }
                if (fieldName.equals("Env")) {
                    continue;
                }
                // These suffixes mark helper getters that protobuf generates beside a field's main
                // getter, so keeping them would duplicate data; a real field whose name ends this
                // way is dropped as well.
                if (fieldName.endsWith("Count")) {
                    continue;
                }
                if (fieldName.endsWith("Bytes")) {
                    continue;
                }
                if (fieldName.endsWith("OrBuilderList")) {
                    continue;
                }
                // repeated fields returns a list
                if (fieldName.endsWith("List")) {
                    // replace removes every occurrence of "List", not only the suffix; for example
                    // TagsList becomes Tags.
                    fieldName = fieldName.replace("List", "");
                 }
                // A getter that throws only loses its own key, with a console message; the rest of
                // the object is still built.
                try {
                    Object value = m.invoke(msg);
                    // org.json's put removes the key when the value is null, so a getter returning
                    // null leaves no key at all.
                    jsonObject.put(fieldName, toJsonValue(value));
                } catch (Exception e) {
                    System.out.println("Error encoding " + fieldName);
                }
            }
        }
        return jsonObject;
    }

    private static Object toJsonValue(Object obj) {
        if (obj == null)
            return null;

        if (obj instanceof MessageLite) { // nested message, perform recursive
                                            // call
            return toJson((MessageLite) obj);
        } else if (isScalarType(obj.getClass())) {
            return obj;
        } else if (obj instanceof Collection) {
            // lists of messages (including nested ones) or
            // enumerations get returned as an array
            Collection collection = (Collection) obj;
            JSONArray jsonArray = new JSONArray();
            for (Object item : collection) {
                jsonArray.put(toJsonValue(item));
            }
            return jsonArray;
        } else if (obj instanceof ByteString) {
            // NO_WRAP keeps the Base64 text on one line, with no newline characters inside the
            // JSON string.
            return Base64.encodeToString(((ByteString) obj).toByteArray(), Base64.NO_WRAP);
        } else { // anything unknown, including enumerations
            // Enum values end up as their toString text, which by default is the constant name.
            return obj.toString();
        }
    }

private static boolean isScalarType(Class type) {
        // The class comes from getClass on a non-null object, so it is concrete and these checks
        // match only the listed wrapper types and String.
        if (type.isPrimitive()
                || type.isAssignableFrom(Byte.class)
                || type.isAssignableFrom(Short.class)
                || type.isAssignableFrom(Integer.class)
                || type.isAssignableFrom(Long.class)
                || type.isAssignableFrom(Float.class)
                || type.isAssignableFrom(Double.class)
                || type.isAssignableFrom(Character.class)
                || type.isAssignableFrom(String.class)
                || type.isAssignableFrom(Boolean.class)
                ) {
            return true;
        } else
            return false;
    }
}
