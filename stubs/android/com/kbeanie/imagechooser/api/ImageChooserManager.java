// Stand-in for the image chooser library's ImageChooserManager: choose() starts the gallery
// (ACTION_GET_CONTENT, request code 291) or the camera (ACTION_IMAGE_CAPTURE into a new file,
// request code 294); submit() decodes the returned image and writes it and two thumbnails as JPEG
// files into the folder named folderName under the activity's external files directory.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int THUMBNAIL_SIZE = 400;
    private static final int THUMBNAIL_SMALL_SIZE = 100;

    private final Activity activity;
    private final int type;
    private final String folderName;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public String choose() throws Exception {
        Intent intent;
        if (type == ChooserType.REQUEST_PICK_PICTURE) {
            filePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            File file = new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg");
            filePath = file.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        activity.startActivityForResult(intent, type);
        return filePath;
    }

    public void reinitialize(String path) {
        filePath = path;
    }

    /**
     * Decodes and writes the image synchronously on the calling thread and calls the listener from
     * that same thread, whereas the library does this work on a background thread, so its listener
     * calls arrive off the main thread.
     */
    public void submit(int requestCode, Intent data) {
        try {
            InputStream in;
            if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                in = new FileInputStream(filePath);
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    listener.onError("No image was returned");
                    return;
                }
                in = activity.getContentResolver().openInputStream(uri);
            }
            Bitmap image;
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (image == null) {
                listener.onError("The image could not be read");
                return;
            }
            String base = new File(folder(), "IMG_" + System.currentTimeMillis()).getAbsolutePath();
            String original = write(image, base + ".jpg");
            String thumbnail = null;
            String thumbnailSmall = null;
            if (shouldCreateThumbnails) {
                thumbnail = write(scaled(image, THUMBNAIL_SIZE), base + "_thumb.jpg");
                thumbnailSmall = write(scaled(image, THUMBNAIL_SMALL_SIZE), base + "_thumb_small.jpg");
            }
            listener.onImageChosen(new ChosenImage(original, thumbnail, thumbnailSmall));
        } catch (IOException e) {
            listener.onError(e.toString());
        }
    }

    private File folder() throws IOException {
        File folder = new File(activity.getExternalFilesDir(null), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return folder;
    }

    private static Bitmap scaled(Bitmap image, int maxSide) {
        float scale = Math.min(1f, (float) maxSide / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    private static String write(Bitmap bitmap, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return path;
    }
}
