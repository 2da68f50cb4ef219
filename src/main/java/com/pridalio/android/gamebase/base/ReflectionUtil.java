/*
 * Turns a class name into a Class, or into a new instance through loadClass and the class's
 * no-argument constructor.
 */
package com.pridalio.android.gamebase.base;

/**
 * Loads the optional adapter modules by class name.
 */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object createInstance(String className) throws ReflectiveOperationException {
        // Works only when that no-argument constructor exists and is accessible from here.
        return loadClass(className).getDeclaredConstructor().newInstance();
    }
}
