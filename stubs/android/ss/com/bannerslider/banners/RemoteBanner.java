/*
 * Stand-in for the banner slider library, which no registry here serves (see README): a small
 * working view that shows the banners it is given, one at a time.
 * A remote picture is loaded by Picasso.
 */
package ss.com.bannerslider.banners;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class RemoteBanner extends Banner {
    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    @Override
    public void showIn(ImageView imageView) {
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }
}
