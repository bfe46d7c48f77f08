/* Stand-in for Glide's RequestBuilder: q0(target) decodes the file on the calling thread (an image with
   BitmapFactory, else a video's frame with MediaMetadataRetriever) and hands a BitmapDrawable to the
   target's c(); when nothing decodes, the target hears nothing. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;

public class RequestBuilder {

    private final Context context;
    private final String path;

    RequestBuilder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** An option the app sets on the request; it changes nothing in this stand-in. */
    public RequestBuilder e() {
        return this;
    }

    /** into(target) */
    public x2.c_2 q0(x2.c_2 target) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null && path != null) {
            bitmap = videoFrame(path);
        }
        if (bitmap != null) {
            target.c(new BitmapDrawable(context.getResources(), bitmap), null);
        }
        return target;
    }

    private static Bitmap videoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
