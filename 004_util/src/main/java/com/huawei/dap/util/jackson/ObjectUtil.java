package com.huawei.dap.util.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import org.wcc.framework.AppRuntimeException;

/**
 * JSON conversion through one shared Jackson ObjectMapper that is created on first use.
 */
public class ObjectUtil {
    private static final Map<Class<?>, Method[]> cache =
            new WeakHashMap<Class<?>, Method[]>();
    private static volatile ObjectMapper objectMapper = null;

    private static ObjectMapper getMapper() {
        ObjectMapper mapper = objectMapper;
        if (mapper == null) {
            // The cache map serves only as the lock for creating the mapper. The volatile field
            // makes this double check hand out a fully built instance, read once into mapper.
            synchronized (cache) {
                if (objectMapper == null) {
                    objectMapper = new ObjectMapper();
                }
                mapper = objectMapper;
            }
        }
        return mapper;
    }

    /**
     * Sanitizes the JSON text and converts it to an object of the given class.
     */
    public static <T> T jsonToObjectWithJackson(String json,
                                                Class<T> daoImpClass) {
        ObjectMapper mapper = getMapper();
        try {
            // Input goes through JsonSanitizer before parsing. Any parse or mapping failure
            // becomes an AppRuntimeException.
            String jsonData = JsonSanitizer.sanitize(json);
            return mapper.readValue(jsonData, daoImpClass);
        } catch (Exception e) {
            throw new AppRuntimeException(e);
        }
    }

    /**
     * Converts the object to JSON text.
     */
    public static String objectToJsonWithJackson(Object dataObject) {
        ObjectMapper mapper = getMapper();
        try {
            return mapper.writeValueAsString(dataObject);
        } catch (Exception e) {
            throw new AppRuntimeException(e);
        }
    }

    /**
     * Clears the mapper for every caller, and the next conversion creates a new one.
     */
    public void setObjectMapperToNull() {
        objectMapper = null;
    }
}
