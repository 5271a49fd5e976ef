/*
 * Base activity offering two ways to get a picture: launchCamera starts the camera writing into a
 * cache file whose Uri is kept in imageUri, and pickPicture configures a PictureProcess and opens
 * PictureChooseActivity for gallery picks. imageUri is saved and restored under "file_uri" so the
 * camera target survives recreation of the activity. launchCamera casts this to AdNewPostActivity;
 * from any other subclass the cast throws, the exception is caught, and no camera starts.
 */
package com.branotro.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.garvolix.branotro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obdanex.PictureProcess;
import obdanex.listener.OnPicturePickListener;
import obdanex.task.DefaultImageLoadHandler;
import obdanex.task.ImageLoadTask;
import obdanex.ui.PictureChooseActivity;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class BaseCompatActivity extends AppCompatActivity {

    public Uri imageUri;
    public PictureProcess pictureProcess;

    /**
     * The name is "JPG_", a yyyyMMdd_HHmmss timestamp, "_" and ".jpg", so two calls in the same
     * second get the same file; only a File object is made and nothing is written until the camera
     * saves.
     */
    public static File createImageFile(AdNewPostActivity context) {
        // Create an image file name
        String imageFileName = "JPG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File storageDir = context.getCacheDir();
        return new File(storageDir, imageFileName + ".jpg");
    }

    public final void launchCamera(ActivityResultLauncher launcher) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle image capture.
        if (intent.resolveActivity(getPackageManager()) != null) {
            //create Uri and start activity for result
            File photoFile = null;
            try {
                photoFile = BaseCompatActivity.createImageFile((AdNewPostActivity) this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // Below Android N a file Uri is passed directly; from N on a content Uri from the
                // FileProvider authority is needed, because file Uris cannot be shared with other
                // apps there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(photoFile);
                } else {
                    imageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), photoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                launcher.launch(intent);
            }
        }
    }

    /**
     * The PictureProcess built here replaces the field at each call, and the listener is attached
     * only when a picker is opened.
     */
    public final void pickPicture(int max_picture_count, OnPicturePickListener listener){
        PictureProcess pictureProcess = new PictureProcess();
        pictureProcess.maxPictureCount = 1;
        pictureProcess.pictureWidth = 350;
        pictureProcess.pictureHeight = 350;
        pictureProcess.activity = this;
        // ImageLoadTask.instance is a shared static, so it is swapped under the class lock for a
        // task whose handler is bound to this activity.
        synchronized (ImageLoadTask.class) {
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            DefaultImageLoadHandler loadHandler = new DefaultImageLoadHandler();
            loadHandler.context = this;
            imageLoadTask.loadHandler = loadHandler;
            ImageLoadTask.instance = imageLoadTask;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            getExternalCacheDir();
        } else {
            getCacheDir();
        }

        this.pictureProcess = pictureProcess;
        pictureProcess.maxPictureCount = max_picture_count;

        // listener object could not be null
        if (max_picture_count>0) {
            if(listener != null) {
                pictureProcess.pickListener = listener;

                Intent intent = new Intent(this, PictureChooseActivity.class);
                intent.putExtra("max_picture_count", pictureProcess.maxPictureCount);
                intent.putExtra("title_bar_background", 0xff16c2dd);
                // Request code 1104 is what identifies the gallery result when it returns to this
                // activity.
                pictureProcess.activity.startActivityForResult(intent, 1104);// go to gallery

            } else {
                throw new NullPointerException("OnPicturePickListener == NULL");
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // Restore state members from saved instance
            imageUri = savedInstanceState.getParcelable("file_uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the uri of the captured image
        outState.putParcelable("file_uri", imageUri);
    }

}
