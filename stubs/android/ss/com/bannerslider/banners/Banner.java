/*
 * Stand-in for the banner slider library, which no registry here serves (see README): a small
 * working view that shows the banners it is given, one at a time.
 */
package ss.com.bannerslider.banners;

import android.widget.ImageView;

public abstract class Banner {
    /** Puts this banner's picture into the slider's image view. */
    public abstract void showIn(ImageView imageView);
}
