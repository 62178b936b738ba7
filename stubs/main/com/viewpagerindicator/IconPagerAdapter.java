/*
 * Replacement for ViewPagerIndicator's IconPagerAdapter: the registry's ViewPagerIndicator is
 * built on the old support-library ViewPager and cannot take androidx's.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** The drawable of the page's icon; it is drawn selected for the current page. */
    int getIconResId(int index);

    int getCount();
}
