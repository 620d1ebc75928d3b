// Stand-in for PhotoView's OnOutsidePhotoTapListener (not served by Maven Central).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
