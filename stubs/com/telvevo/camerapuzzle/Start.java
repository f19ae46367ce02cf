/*
 * Starts MainActivity under Robolectric with the camera stand-in and writes what the screen
 * shows to target/start-screen.png and target/game.png. Run with: mvn test -Dtest=Start
 */
package com.telvevo.camerapuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Screenshot(activity, "target/start-screen.png");
        activity.startButton.performClick();
        CameraStandIn.TakePhoto(activity);
        RunUntilGame(activity);
        Screenshot(activity, "target/game.png");
    }

    /** Runs the main looper until the tiles are cut in the background and the game is shown. */
    static void RunUntilGame(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && activity.gameView.getParent() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void Screenshot(MainActivity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
