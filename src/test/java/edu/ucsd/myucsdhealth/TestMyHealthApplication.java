package edu.ucsd.myucsdhealth;

import android.view.Choreographer;

import androidx.compose.ui.platform.AndroidUiDispatcher;

import java.lang.reflect.Field;

import kotlin.coroutines.ContinuationInterceptor;
import mapsserver.MapsServer;

/**
 * The application Robolectric runs in every test instead of MyHealthApplication (it picks a class
 * named "Test" + the manifest's application in the same package): the same start, with the maps
 * stand-in running first, so the maps SDK talks to it from its very first request in the JVM.
 * Robolectric also clears the Choreographer's frame callbacks when a test ends; the Compose UI
 * dispatcher (one per test JVM) still counts its own as posted when a test ended while a screen
 * waited for a frame, and then no later screen recomposes: each start posts it again.
 */
public class TestMyHealthApplication extends MyHealthApplication {
    @Override
    public void onCreate() {
        MapsServer.shared();
        super.onCreate();
        try {
            Object dispatcher = AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
            if ((boolean) field(dispatcher, "scheduledFrameDispatch")) {
                ((Choreographer) field(dispatcher, "choreographer")).postFrameCallback((Choreographer.FrameCallback) field(dispatcher, "dispatchCallback"));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
