/*
 * Decodes a drawable resource or an image file on a background thread at reduced size. Back on the
 * UI thread, it shows the bitmap in the target ImageView only if the view's tag still holds this
 * task's resource id or path. The caller sets that tag before starting the task, so a recycled
 * view that has since been given another picture ignores the stale result.
 */
package com.raltarix.visualtimer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

public class LoadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
    int resourceId;
    Context context;
    ImageView imageView = null;
    String imagePath;

    LoadImageTask(Context context, int resourceId) {
        this.resourceId = resourceId;
        this.context = context;
    }
    LoadImageTask(String path) {
        this.imagePath = path;
    }

    @Override
    protected Bitmap doInBackground(ImageView... params) {
        imageView = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes every fourth pixel in each direction, so the bitmap holds a
        // sixteenth of the full pixel count.
        options.inSampleSize = 4;
        if (imagePath != null) {
            return BitmapFactory.decodeFile(imagePath, options);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Integer incomingResourceIdTag = new Integer(resourceId);
        if ((resourceId == 0 || !incomingResourceIdTag.equals(imageView.getTag())) &&
                (imagePath == null || !imagePath.equals(imageView.getTag()))) {
            debug.DebugLog.log("LoadImageTask - Ignoring request to load " + resourceId + " to replace " + imageView.getTag());
        } else {
            debug.DebugLog.log("LoadImageTask - Loading image " + resourceId + " to replace " +imageView.getTag());
            imageView.setImageBitmap(result);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
