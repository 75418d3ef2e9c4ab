/*
 * Shows a single image file full screen; the path comes from the picturePath intent extra, and
 * BitmapUtils decodes a downsampled bitmap from it.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soltarex.jombudget.Helper.BitmapUtils;
import com.soltarex.jombudget.R;

import java.io.File;
import java.io.IOException;

public class DisplayImageActivity extends Activity {
    private ImageView imageView;
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        // Hides the status bar so the picture can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageView = (ImageView) findViewById(R.id.display_image_view);
        Intent intent = getIntent();

        if (intent.hasExtra("picturePath")) {
            picturePath = intent.getExtras().getString("picturePath");
        }

        // An IOException while decoding is only printed; the view then stays empty and the
        // activity stays open.
        try {
            Uri imageUri = Uri.fromFile(new File(picturePath));
            imageView.setImageBitmap(BitmapUtils.decodeSampledBitmap(this, imageUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
