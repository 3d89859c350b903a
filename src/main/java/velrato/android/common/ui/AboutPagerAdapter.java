/*
 * Supplies the pages of an about pager, one page per entry in the screen's texts array. Each page
 * is inflated from the about page layout and filled with the drawable and the text at the same
 * index. The inflated view is added to the ViewPager and returned as the page's key, so
 * isViewFromObject can compare by identity and destroyItem removes that same view.
 */
package velrato.android.common.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import velrato.android.common.LayoutIds;
import velrato.android.common.ViewIds;

class AboutPagerAdapter extends PagerAdapter {
    /**
     * @see PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // The page count comes from texts alone, so imageResources must have an entry for every
        // text index or getDrawable(pos) is asked for a position past its end.
        return screen.texts.length;
    }

    /**
     * @see PagerAdapter#isViewFromObject(android.view.View,Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * @see PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        // inflate the page
        View page = screen.layoutInflater.inflate(LayoutIds.about_page, container, false);

        // set image
        ImageView image = (ImageView) page.findViewById(ViewIds.about_image);
        image.setImageDrawable(screen.imageResources.getDrawable(pos));

        // set text
        TextView text = (TextView) page.findViewById(ViewIds.about_text);
        text.setText(screen.texts[pos]);

        // add page to the pager
        ((ViewPager) container).addView(page, 0);
        return page;
    }

    /**
     * @see PagerAdapter#destroyItem(android.view.ViewGroup, int, Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     *
     * @param screen the about screen
     */
    AboutPagerAdapter(final AboutScreen screen) {
        this.screen = screen;
    }

    /**
     * The about screen
     */
    final AboutScreen screen;
}
