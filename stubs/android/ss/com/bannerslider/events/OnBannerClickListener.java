/*
 * Stand-in for the banner slider library, which no registry here serves (see README): a small
 * working view that shows the banners it is given, one at a time.
 */
package ss.com.bannerslider.events;

public interface OnBannerClickListener {
    void onClick(int position);
}
