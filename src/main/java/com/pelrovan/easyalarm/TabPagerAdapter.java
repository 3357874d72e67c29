/*
 * Supplies the view pager's pages from two lists that addFragment fills in step, one for fragments
 * and one for tab titles.
 */
package com.pelrovan.easyalarm;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelrovan.easyalarm2.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragmentList = new ArrayList<>();
    public List<String> titleList = new ArrayList<>();
    public FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    /**
     * Page order is call order; both lists grow together, so their indexes stay paired.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    // After a recreate the page's fragment is the one the FragmentManager restored, under the tag
    // FragmentPagerAdapter gives it; otherwise the new one.
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T restore(int position, T fragment) {
        // FragmentPagerAdapter tags each page with the view id and position and reuses a restored
        // fragment instead of calling getItem, so callers should keep the one returned here. The
        // cast is unchecked: T must be the type at that position.
        Fragment restored = fragmentManager.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return restored != null ? (T) restored : fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
