/*
 * Stand-in for the Album picture picker (com.yanzhenjie.album 1.x): it has no picker screen of its
 * own; it hands on to the system's picture picker and reads the picked pictures from its result as
 * file paths (a picture handed over by a content provider is first copied to the app's cache).
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Album {
    private static Context context;
    private static int limit;

    /** Opens the system picker for up to maxCount pictures; the result comes to requestCode. */
    public static void startAlbum(Activity activity, int requestCode, int maxCount) {
        context = activity.getApplicationContext();
        limit = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The paths of the picked pictures, at most the number startAlbum was given. */
    public static ArrayList<String> parseResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() == limit) {
                break;
            }
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
            } else {
                File copy = new File(context.getCacheDir(), "album_" + paths.size() + ".img");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    paths.add(copy.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }
}
