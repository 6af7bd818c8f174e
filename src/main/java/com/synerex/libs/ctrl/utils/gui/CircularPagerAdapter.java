/*
 * Serves a fixed list of fragments to a ViewPager and makes paging wrap around. When the first or
 * last page is selected, the pager jumps without animation to the second-to-last or the second
 * page. For that jump to land on matching content, the list's first entry must mirror its
 * second-to-last and its last entry must mirror its second. The constructor installs its own
 * page-change listener, which also reports each selection to an optional delegate; destroy removes
 * that listener and empties the adapter.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class CircularPagerAdapter extends FragmentPagerAdapter
{
    public interface Delegate {
        void onPageSelected(int position);
    } 
    private List<Fragment> fragmentList;
    private ViewPager viewPager; 
    private Delegate delegate;
    public CircularPagerAdapter(final FragmentManager fragmentManager, final ViewPager viewPager, List<Fragment> fragmentList)
    {
        super(fragmentManager);
        // With a null pager or a null or empty list nothing is stored, so getCount returns 0 and
        // getItem returns a new empty Fragment.
        if (viewPager != null && fragmentList != null && !fragmentList.isEmpty()) {
            this.fragmentList = fragmentList;
            this.viewPager = viewPager;
            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    int pageCount = getCount();
                    // Example with five pages 0 to 4: selecting 0 jumps to 3, selecting 4 jumps to
                    // 1, and pages 1 to 3 stay put. The delegate call below receives the position
                    // from before the jump.
                    if (position == 0) {
                        CircularPagerAdapter.this.viewPager.setCurrentItem(pageCount - 2, false);
                    } else if (position == pageCount - 1) {
                        CircularPagerAdapter.this.viewPager.setCurrentItem(1, false);
                    }
                    if (delegate != null) {
                        delegate.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
    
    @Override
    public Fragment getItem(int position)
    {
        // Positions map one-to-one onto the list, including the two wrap pages at either end.
        return fragmentList == null ? new Fragment() : fragmentList.get(position);
    }

    @Override
    public int getCount()
    {
        int returnCount = 0;
        if (fragmentList != null) {
            returnCount = fragmentList.size();
        }
        return returnCount;
    }

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }
    
    public void destroy()
    {
        delegate = null;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = null;
        fragmentList = null;
        // The count is now 0, and this tells the pager to drop its pages.
        notifyDataSetChanged();
    }
}
