/*
 * Stand-in for the device camera under Robolectric: it answers the capture intent that
 * MainActivity started with the photo decoded from stubs/photo.png, as a camera app would.
 */
package com.telvevo.camerapuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class CameraStandIn {
    public static void TakePhoto(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()))
            throw new IllegalStateException("The camera was not asked for a photo.");
        Bitmap photo;
        try (FileInputStream file = new FileInputStream("stubs/photo.png")) {
            photo = BitmapFactory.decodeStream(file);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }
}
