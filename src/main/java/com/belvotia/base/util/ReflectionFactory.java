/*
 * Creates an object from a class name through its no-argument constructor and rethrows any lookup
 * or construction failure unchecked and unwrapped. Callers cast the Object result.
 */
package com.belvotia.base.util;

public final class ReflectionFactory {
    public static final ReflectionFactory INSTANCE = new ReflectionFactory();

    private ReflectionFactory() {
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
