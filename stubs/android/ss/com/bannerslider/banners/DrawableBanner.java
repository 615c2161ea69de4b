/*
 * Stand-in for the banner slider library, which no registry here serves (see README): a small
 * working view that shows the banners it is given, one at a time.
 */
package ss.com.bannerslider.banners;

import android.widget.ImageView;

public class DrawableBanner extends Banner {
    private final int drawable;

    public DrawableBanner(int drawable) {
        this.drawable = drawable;
    }

    @Override
    public void showIn(ImageView imageView) {
        imageView.setImageResource(drawable);
    }
}
