package com.syvalin.mxhome.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syvalin.mxhome.R;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picked image to the asked aspect (the middle of it), scales it to the asked size,
 * saves it to the asked path and returns that path as "data".
 */
public class CropImage extends Activity {
    private Bitmap mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        Uri uri = getIntent().getParcelableExtra(DockbarBackGroundPreference.EXTRA_IMAGEURI);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            mImage = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mImage == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mImage);
        findViewById(R.id.crop_button_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.crop_button_discard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void save() {
        Intent asked = getIntent();
        int outX = asked.getIntExtra("outputX", mImage.getWidth());
        int outY = asked.getIntExtra("outputY", mImage.getHeight());
        float aspect = (float) asked.getIntExtra("aspectX", outX) / asked.getIntExtra("aspectY", outY);
        int w = mImage.getWidth();
        int h = mImage.getHeight();
        if ((float) w / h > aspect) {
            w = (int) (h * aspect);
        } else {
            h = (int) (w / aspect);
        }
        Bitmap cropped = Bitmap.createBitmap(mImage, (mImage.getWidth() - w) / 2,
                (mImage.getHeight() - h) / 2, w, h);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        String path = asked.getStringExtra("savePath");
        try {
            FileOutputStream out = new FileOutputStream(path);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("data", path));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
