// Stand-in for Android-Image-Cropper 2.4 (com.theartofdev.edmodo:android-image-cropper, not served): only the guideline setting the callers pass.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
