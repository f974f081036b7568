/*
 * Walks from the given class up to the generic superclass, recording what each superclass
 * declaration binds its type variables to, then turns the binding of the requested parameter into
 * a class. Example: with B<T> extends State<T> and C extends B<Integer>, C binds T to Integer, and
 * B then binds P to T, which is already known, so P becomes Integer.
 */
package via.statemachine.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the class a subclass gives to a type parameter of a generic superclass, e.g. the payload class of a state.
 */
public final class TypeResolver {
    private TypeResolver() {
    }

    public static Class<?> resolveTypeArgument(Class<?> type, Class<?> genericSuperclass, int index) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        for (Class<?> c = type; c != null && c != genericSuperclass; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                // The raw superclass's declared variables pair up by position with the written
                // arguments.
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    // A variable bound to one already recorded lower down takes over that binding.
                    bindings.put(variables[i], argument instanceof TypeVariable && bindings.containsKey(argument) ? bindings.get(argument) : argument);
                }
            }
        }
        TypeVariable<?>[] variables = genericSuperclass.getTypeParameters();
        // An index past the parameter count gives Object.
        return index < variables.length ? toClass(bindings.get(variables[index]), variables[index]) : Object.class;
    }

    private static Class<?> toClass(Type type, TypeVariable<?> variable) {
        if (type == null) {
            // Nothing bound (a raw subclass, or a class outside the hierarchy) falls back to the
            // variable's first bound, Object for a plain P.
            type = variable.getBounds()[0];
        }
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            // List<String> gives List.
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            // ? extends Number gives Number.
            return toClass(((WildcardType) type).getUpperBounds()[0], variable);
        }
        if (type instanceof TypeVariable) {
            return toClass(((TypeVariable<?>) type).getBounds()[0], variable);
        }
        if (type instanceof GenericArrayType) {
            // Any generic array becomes Object[], whatever its component type.
            return Object[].class;
        }
        return Object.class;
    }
}
