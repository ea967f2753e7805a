package com.garveria.contracker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garveria.contracker.timer.TimerService;
import com.garveria.contracker.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The app's start under Robolectric, Android's stand-in here: the manifest's application, then
 * the launcher activity with TimerService bound to it, and the main screen written to
 * target/main-screen.png. Run by the README's start command; surefire's suite skips this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Does the host's part of binding: Robolectric binds nothing by itself, so the service is
     * created and its binder registered for the ComponentName that the app binds.
     */
    public static TimerService bindTimerService() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(app, TimerService.class);
        final TimerService service = Robolectric.buildService(TimerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimerService.class), service.onBind(intent));
        return service;
    }

    @Test
    public void start() throws Exception {
        bindTimerService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();

        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
