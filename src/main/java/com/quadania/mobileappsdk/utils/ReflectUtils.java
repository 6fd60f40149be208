/*
 * Wraps a class or an object, finds constructors and methods by name and by the runtime types of
 * the arguments, invokes them reflectively and wraps the result so that calls can be chained. A
 * lookup builds the argument type array with types and collects candidates with a matching
 * parameter count. It takes the first exact match (isExact) before the first assignable one
 * (isCompatible); both compare through wrapper, so primitives and their boxes count as equal.
 * Values come back through get, and every lookup, access or invocation failure surfaces as
 * ReflectException.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fluent reflection over a class or an object, used to reach optional plugins by name.
 * <p>
 * Methods and constructors are chosen by the runtime types of the arguments: a boxed argument
 * matches its primitive parameter, an argument matches any parameter type it is assignable to, and
 * null matches any non-primitive parameter. An exact match wins over an assignable one, so
 * overloads resolve by type. Public methods (inherited ones too) are searched first, then the
 * declared methods of the class and each superclass, private ones included. Static methods are
 * invoked without a receiver. Every failure is thrown as the unchecked {@link ReflectException}.
 */
public class ReflectUtils {

    /** The class searched for members. */
    private final Class<?> type;
    /** The wrapped object; the class itself when a class is wrapped. */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    /**
     * Wraps the named class.
     */
    public static ReflectUtils reflect(String className) throws ReflectException {
        if (className == null) {
            throw new ReflectException("class name is null");
        }
        try {
            // Class.forName also initializes the class, so an error in a static initializer
            // arrives as ExceptionInInitializerError, a LinkageError, and is reported as "cannot
            // be loaded".
            return reflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException("class not found: " + className, e);
        } catch (LinkageError e) {
            throw new ReflectException("class cannot be loaded: " + className, e);
        }
    }

    /**
     * Wraps a class; methods called on it must be static.
     */
    public static ReflectUtils reflect(Class<?> clazz) throws ReflectException {
        if (clazz == null) {
            throw new ReflectException("class is null");
        }
        // The class is stored as the object as well, so get on this wrapper returns the class
        // itself.
        return new ReflectUtils(clazz, clazz);
    }

    /**
     * Wraps an object; its runtime class is searched.
     */
    public static ReflectUtils reflect(Object object) throws ReflectException {
        // A null object is searched as Object, so only static methods and Object's methods can be
        // found, and any instance call on it throws ReflectException.
        return new ReflectUtils(object == null ? Object.class : object.getClass(), object);
    }

    /**
     * Creates an instance of the wrapped class with the constructor matching the arguments and
     * wraps it.
     */
    public ReflectUtils newInstance(Object... args) throws ReflectException {
        // A null varargs array, as from passing (Object[]) null, is treated as no arguments.
        Object[] values = args == null ? new Object[0] : args;
        Class<?>[] types = types(values);
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        Constructor<?> found = null;
        // The exact pass runs over all constructors first: with C(Integer) and C(Number) and the
        // argument 5, C(Integer) wins even if C(Number) is listed first.
        for (Constructor<?> c : constructors) {
            if (isExact(c.getParameterTypes(), types)) {
                found = c;
                break;
            }
        }
        if (found == null) {
            for (Constructor<?> c : constructors) {
                if (isCompatible(c.getParameterTypes(), types)) {
                    found = c;
                    break;
                }
            }
        }
        if (found == null) {
            throw new ReflectException("no constructor of " + type.getName() + " for " + Arrays.toString(types));
        }
        try {
            accessible(found);
            // The new object is wrapped by its runtime class, so later method calls search that
            // class.
            return reflect(found.newInstance(values));
        } catch (InvocationTargetException e) {
            // An exception thrown by the constructor body is unwrapped from
            // InvocationTargetException, so callers see the original exception as the cause.
            throw new ReflectException(describe(e.getCause()), e.getCause());
        } catch (Exception e) {
            throw new ReflectException(describe(e), e);
        }
    }

    /**
     * Calls the named method with the arguments. Returns a wrapper of the result, or this wrapper
     * when the method returns void.
     */
    public ReflectUtils method(String name, Object... args) throws ReflectException {
        Object[] values = args == null ? new Object[0] : args;
        Class<?>[] types = types(values);
        Method method = findMethod(name, types);
        boolean isStatic = Modifier.isStatic(method.getModifiers());
        if (!isStatic && (object == null || object == type && !type.isInstance(object))) {
            throw new ReflectException("instance method " + name + " called without an instance of " + type.getName());
        }
        try {
            accessible(method);
            // Static methods get a null receiver, so they can be called through a wrapped class or
            // through a wrapped instance.
            Object result = method.invoke(isStatic ? null : object, values);
            // A void method yields this same wrapper, so calls on one object chain, as in
            // reflect(obj).method("a").method("b").
            if (method.getReturnType() == void.class) {
                return this;
            }
            // A null result is wrapped with the declared return type, so static methods of that
            // type can still be reached; instance calls on it throw.
            return result == null ? new ReflectUtils(method.getReturnType(), null) : reflect(result);
        } catch (InvocationTargetException e) {
            throw new ReflectException(describe(e.getCause()), e.getCause());
        } catch (Exception e) {
            throw new ReflectException(describe(e), e);
        }
    }

    /**
     * The wrapped value.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }

    private Method findMethod(String name, Class<?>[] types) throws ReflectException {
        List<Method> candidates = new ArrayList<Method>();
        // getMethods adds public methods, inherited and interface ones included. The declared walk
        // below adds private and protected ones, so a public method can appear twice, which only
        // repeats a candidate.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == types.length) {
                candidates.add(m);
            }
        }
        // Walking up the superclasses finds non-public methods declared higher in the hierarchy,
        // which getDeclaredMethods on the runtime class alone would miss.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == types.length) {
                    candidates.add(m);
                }
            }
        }
        // Exact matches are tried across all candidates before assignable ones: with m(Object) and
        // m(String) and a String argument, m(String) is chosen whatever the order.
        for (Method m : candidates) {
            if (isExact(m.getParameterTypes(), types)) {
                return m;
            }
        }
        for (Method m : candidates) {
            if (isCompatible(m.getParameterTypes(), types)) {
                return m;
            }
        }
        throw new ReflectException("no method " + name + Arrays.toString(types) + " in " + type.getName());
    }

    /** Runtime types of the arguments; null for a null argument. */
    private static Class<?>[] types(Object[] values) {
        Class<?>[] result = new Class<?>[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null argument has no runtime type; isExact never matches it, and isCompatible
            // accepts it for any reference parameter.
            result[i] = values[i] == null ? null : values[i].getClass();
        }
        return result;
    }

    private static boolean isExact(Class<?>[] declared, Class<?>[] actual) {
        if (declared.length != actual.length) {
            return false;
        }
        for (int i = 0; i < declared.length; i++) {
            // Applying wrapper to both sides makes int and Integer equal, so a boxed argument
            // counts as an exact match for a primitive parameter.
            if (actual[i] == null || wrapper(declared[i]) != wrapper(actual[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCompatible(Class<?>[] declared, Class<?>[] actual) {
        if (declared.length != actual.length) {
            return false;
        }
        for (int i = 0; i < declared.length; i++) {
            if (actual[i] == null) {
                if (declared[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrapper(declared[i]).isAssignableFrom(wrapper(actual[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> c) {
        if (c == null || !c.isPrimitive()) {
            return c;
        }
        if (c == int.class) {
            return Integer.class;
        } else if (c == boolean.class) {
            return Boolean.class;
        } else if (c == long.class) {
            return Long.class;
        } else if (c == double.class) {
            return Double.class;
        } else if (c == float.class) {
            return Float.class;
        } else if (c == short.class) {
            return Short.class;
        } else if (c == byte.class) {
            return Byte.class;
        } else if (c == char.class) {
            return Character.class;
        }
        // Only void.class can reach this point.
        return Void.class;
    }

    private static void accessible(AccessibleObject member) {
        try {
            // setAccessible lets private, protected and package-private members be invoked from
            // here.
            if (!member.isAccessible()) {
                member.setAccessible(true);
            }
        } catch (Throwable ignored) {
            // A member the runtime refuses to open is still tried; invoke reports the failure.
        }
    }

    private static String describe(Throwable t) {
        return t == null ? "reflection failed" : t.toString();
    }

    /**
     * Any failure of a reflective lookup or call; the cause is the original exception.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
