/*
 * Stand-in for the banner slider library, which no registry here serves (see README): a small
 * working view that shows the banners it is given, one at a time.
 * A tap tells the listener which banner was tapped, then shows the next one.
 */
package ss.com.bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.events.OnBannerClickListener;

public class BannerSlider extends FrameLayout {
    private final ImageView imageView;
    private final List<Banner> banners = new ArrayList<>();
    private int position;
    private OnBannerClickListener listener;

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banners.isEmpty()) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(position);
                }
                show((position + 1) % banners.size());
            }
        });
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void setBanners(List<Banner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        if (!banners.isEmpty()) {
            show(0);
        }
    }

    private void show(int position) {
        this.position = position;
        banners.get(position).showIn(imageView);
    }
}
