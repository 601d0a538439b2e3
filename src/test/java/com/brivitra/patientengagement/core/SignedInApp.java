package com.brivitra.patientengagement.core;

import android.graphics.Color;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Test support: the application component as a signed-in app shows it to the portal core (fully
 * authenticated, a default theme of plain colours, one per branded colour), put under
 * {@link ComponentAPIKey#Application} for the length of a test in place of what is registered
 * there. The portal library's own component is not in the build yet.
 */
public final class SignedInApp implements AutoCloseable {
    private final Map<ComponentAPIKey, IComponentAPI> components;
    private final IComponentAPI previous;

    @SuppressWarnings("unchecked")
    public SignedInApp() throws ReflectiveOperationException {
        this(Map.of());
    }

    /** The same, answering the given methods with the given values as well (the app's context, the signed-in user). */
    @SuppressWarnings("unchecked")
    public SignedInApp(Map<String, Object> answers) throws ReflectiveOperationException {
        Field field = ComponentAPIProvider.class.getDeclaredField("componentAPIs");
        field.setAccessible(true);
        components = (Map<ComponentAPIKey, IComponentAPI>) field.get(ComponentAPIProvider.getComponentAPIProvider());
        IPETheme theme = proxy(IPETheme.class, (self, method, args) -> method.getName().equals("getBrandedColor")
                ? Color.rgb(40 * ((Enum<?>) args[1]).ordinal() % 256, 90, 160) : null);
        previous = components.put(ComponentAPIKey.Application, proxy(IApplicationComponentAPI.class, (self, method, args) ->
                method.getName().equals("isFullyAuthenticated") ? true : method.getName().equals("getDefaultTheme") ? theme : answers.get(method.getName())));
    }

    @Override
    public void close() {
        if (previous == null) {
            components.remove(ComponentAPIKey.Application);
        } else {
            components.put(ComponentAPIKey.Application, previous);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object answer = answers.invoke(self, method, args);
            if (answer != null) {
                return answer;
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(self, method, args);
            }
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? (Object) false : returns == int.class ? (Object) 0 : null;
        });
    }
}
