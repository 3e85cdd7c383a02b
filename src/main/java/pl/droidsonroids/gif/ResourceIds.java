/*
 * Holds the styleable attribute arrays for the GIF views, each paired with index constants that
 * give an attribute's position inside its array.
 */
package pl.droidsonroids.gif;

public final class ResourceIds {

    // Styleable attribute arrays and the attribute indices within them
    public static final class Styleable {

        public static final int[] GifView;
        public static final int GifView_freezesAnimation = 0;

        public static final int[] GifTextureView = {R.attr.gifSource, R.attr.isOpaque};
        /**
         * Each index must equal its attribute's position in the array above, so reordering the
         * array requires updating these constants.
         */
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;

        static {
            final int[] gifViewstyleableArray = {R.attr.freezesAnimation};
            GifView = gifViewstyleableArray;
        }
    }
}
