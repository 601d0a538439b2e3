/*
 * Boots the app as the manifest declares it, builds the activity named by the package's launch
 * intent and runs it through setup. It then reads the visible texts and renders the decor view at
 * an exact 1080 by 1920 size. Native graphics mode lets the draw produce real pixels. The final
 * check needs the resolved patients-and-visitors string among the collected texts.
 */
package edu.ucsd.myucsdhealth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric the way Android does: the Application from the manifest, then the
 * launcher activity. Prints the texts on the screen and writes target/start.png.
 * The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyHealthApplication);
        // The launch intent is null when the package has no launcher activity; the assert fails
        // clearly before getComponent is reached.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("edu.ucsd.myucsdhealth");
        assertNotNull(launch);
        // The class is loaded by name from the intent's component and narrowed to Activity. setup
        // takes it through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Drains work posted to the main thread so texts filled in after resume are present.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + texts);

        // Views must be measured and laid out before drawing, or they have no size and nothing is
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // ARGB_8888 uses four bytes per pixel: 1080 × 1920 × 4 = 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png.getAbsolutePath());
        assertTrue(texts.contains(activity.getString(R.string.patients_and_visitors)));
    }

    /**
     * A depth-first walk that stops at any view that is not VISIBLE, so an invisible or gone view
     * hides its whole subtree. Empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
