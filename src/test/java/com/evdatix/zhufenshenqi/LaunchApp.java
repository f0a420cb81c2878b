/*
 * Starts a local HTTP server on a free port and publishes its base URL in a system property before
 * the application is created. It then resolves the single MAIN/LAUNCHER activity through the
 * package manager, builds it with setup and drains the main looper. The visible view tree is
 * printed as a flat text outline and, when asked, the decor view is rendered to a PNG file. The
 * server is stopped after the class.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * Not a test of anything: starts the server stand-in, "launches" the manifest's MAIN/LAUNCHER
 * activity under Robolectric and prints what is on screen. Its name matches none of surefire's
 * default includes, so a plain `mvn test` skips it; run it with:
 *   mvn -B -q test -Dtest=LaunchApp [-Dshot.file=/tmp/launch.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * Static because the class-level start and stop hooks and the test share it.
     */
    private static StubServer server;

    /** Runs before the application is created, so ServicePort.API reads the stand-in's address. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port; baseUrl reports the address actually bound.
        server = StubServer.start(0);
        System.setProperty("zhufenshenqi.api", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Zero or several launcher entries fail here with this message.
        assertEquals("one launcher activity", 1, found.size());
        String name = found.get(0).activityInfo.name;
        // Makes the intent explicit, so the activity receives the same intent a real launch would
        // deliver.
        main.setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup runs the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Runs tasks posted to the main looper during startup, so the dump reflects their effect.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server " + server.baseUrl());
        System.out.println("Launched " + name + " (application " + activity.getApplication().getClass().getName() + ")");
        dump(activity.getWindow().getDecorView(), "  ");

        // Only set when the command line passes -Dshot.file.
        String shot = System.getProperty("shot.file");
        if (shot != null) {
            View decor = activity.getWindow().getDecorView();
            // Uses the decor's laid-out size; NATIVE graphics mode makes the draw below produce
            // real pixels. A zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + shot);
        }
    }

    /**
     * Prints only views whose own visibility is VISIBLE, and skips the whole subtree of any hidden
     * one. Text views and leaf views get a line, and text views show their text. Plain containers
     * print nothing but pass the same indent to their children, so the output stays flat.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof TextView || !(v instanceof ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName() + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
