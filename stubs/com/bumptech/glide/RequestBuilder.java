/* Stand-in for Glide's RequestBuilder: into(target) decodes the file on the calling thread (an image with
   BitmapFactory, else a video's frame with MediaMetadataRetriever) and hands a BitmapDrawable to the
   target's onResourceReady; when nothing decodes, the target hears nothing. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.request.target.CustomTarget;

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

    public CustomTarget into(CustomTarget target) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null && path != null) {
            bitmap = videoFrame(path);
        }
        if (bitmap != null) {
            target.onResourceReady(new BitmapDrawable(context.getResources(), bitmap), null);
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
