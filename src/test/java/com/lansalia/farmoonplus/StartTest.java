/*
 * Checks the real launch path: the stub server starts, the manifest application is instantiated,
 * and the launcher activity is found by querying the package manager the way a home screen would,
 * then started with that same intent. The test passes only if the root container ends up holding
 * IntroProRegisterFragment. It then walks the decor view with collectTexts to print the visible
 * texts. Finally it measures, lays out and draws the window into a bitmap, which native graphics
 * mode makes possible.
 */
package com.lansalia.farmoonplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lansalia.farmoonplus.IntroPro.fragment.IntroProRegisterFragment;
import com.lansalia.farmoonplus.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.StubServers;

/**
 * The program's start (README): the stub server, then what Android does on a launch: the
 * manifest's application App, then the launcher activity. Prints the first screen's texts and
 * saves its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsThePhoneNumberStep() throws Exception {
        Object server = StubServers.start();
        // start() is typed as Object here, so the address method is looked up by reflection only
        // to print where the stub listens.
        System.out.println("stub server at " + server.getClass().getMethod("address").invoke(server));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application before any activity, so this confirms App
        // is the declared class.
        assertTrue(app instanceof App);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match; with no launcher activity in the package this throws
        // IndexOutOfBoundsException rather than failing an assertion.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // asSubclass throws ClassCastException if the declared launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Runs posted main-looper work so fragment transactions committed during start are applied
        // before the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.root) instanceof IntroProRegisterFragment);

        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("first screen (" + type.getSimpleName() + "):");
        for (String text : texts)
            System.out.println("  " + text);

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // No real window has measured the decor view, so it is measured at exactly the display
        // size and laid out at the origin before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill goes first so areas the views leave transparent come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Pre-order depth-first walk, so texts are appended in view-tree order; a view that is
     * INVISIBLE or GONE is skipped with its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text wins; an empty EditText contributes its hint in brackets, and an
            // empty plain TextView adds nothing.
            if (text.getText().length() > 0)
                texts.add(text.getText().toString());
            else if (text instanceof EditText && text.getHint() != null)
                texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
