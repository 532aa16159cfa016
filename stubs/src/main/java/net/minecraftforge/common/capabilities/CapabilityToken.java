// Stand-in for the host (Minecraft 1.20.1 / Forge): captures a capability's type argument through an anonymous subclass.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    String getType() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType pt)) {
            throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass with a type argument");
        }
        Type arg = pt.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType p) {
            arg = p.getRawType();
        }
        if (!(arg instanceof Class<?> c)) {
            throw new IllegalStateException("CapabilityToken type argument is not a class: " + arg);
        }
        return c.getName();
    }
}
