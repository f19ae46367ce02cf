package com.telvevo.camerapuzzle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The start screen takes a photo with the camera. The photo is scaled to fit the screen and cut
 * into a shuffled puzzle, and back on the game screen returns to the start screen.
 */
public class MainActivity extends Activity {
    public static int currentView;
    GameView gameView;
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startButton = new Button(this);
        startButton.setText("Take photo");
        startButton.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1));
        ShowStart();
    }

    private void ShowStart() {
        currentView = 10001;
        setContentView(startButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera leaves the start screen as it is.
        if (resultCode != RESULT_OK || data == null)
            return;
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = Math.min((float) metrics.widthPixels / photo.getWidth(), (float) metrics.heightPixels / photo.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() * scale), (int) (photo.getHeight() * scale), true);
        currentView = 10003;
        gameView = new GameView(this, scaled, 3, 3);
    }

    /** Called by GameView once the tiles are cut and shuffled. */
    public void StartGame() {
        setContentView(gameView);
    }

    @Override
    public void onBackPressed() {
        if (currentView == 10003) {
            ShowStart();
            gameView.RecycleBitmaps();
        } else {
            super.onBackPressed();
        }
    }
}
