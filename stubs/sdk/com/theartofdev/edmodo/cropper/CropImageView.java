// Stand-in for Android Image Cropper's CropImageView (not served by Maven Central): only its
// Guidelines option is used, by CropImage.activity().
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
