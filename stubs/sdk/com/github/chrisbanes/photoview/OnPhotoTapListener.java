// Stand-in for PhotoView's OnPhotoTapListener (not served by Maven Central): x and y are the tap's
// place on the image, from 0 to 1 across and down.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
