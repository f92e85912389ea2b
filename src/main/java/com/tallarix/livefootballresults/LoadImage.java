/*
 * Maps a kit link to a file in the app's private files directory and offers an existence check,
 * decoding, and download-then-write. JSONThread saves images here, and screens decode them later.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Team kit images, kept in the app's own files under names made from their links.
 */
public class LoadImage {

    private static File fileForLink(String link, Context context) {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, which gives a flat file name. Example: a/b:c.png becomes a_b_c.png.
        return new File(context.getFilesDir(), link.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public static boolean isImageSavedLocally(String link, Context context) {
        return fileForLink(link, context).exists();
    }

    public static Bitmap loadFromLocalDirectoryForName(String link, Context context) {
        return BitmapFactory.decodeFile(fileForLink(link, context).getPath());
    }

    /**
     * Downloads the image behind the link; call it off the main thread.
     */
    public static void saveImage(String link, Context context) throws IOException {
        byte[] image = Common.download(link);
        FileOutputStream out = new FileOutputStream(fileForLink(link, context));
        out.write(image);
        out.close();
    }
}
