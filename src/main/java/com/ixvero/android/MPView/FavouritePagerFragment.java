package com.ixvero.android.MPView;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvero.android.R;

/**
 * Page 3 of MainActivity: tabs over the user's bookings (0), vouchers (1) and favourite
 * restaurants (2).
 */
public class FavouritePagerFragment extends Fragment {

    public BookingsListFragment bookingsListFragment;
    public VouchersListFragment vouchersListFragment;
    public FavouriteRestaurantListFragment favouriteRestaurantListFragment;
    public ViewPager mViewPager;

    /**
     * Tab asked for before the view exists, applied once the pager is built.
     */
    private int mStartTab = 0;

    public static FavouritePagerFragment newInstance() {
        FavouritePagerFragment fragment = new FavouritePagerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite_pager, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.favourite_pager_viewPager);
        // All three lists stay alive, so their refresh observers keep running.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return BookingsListFragment.newInstance();
                    case 1:
                        return VouchersListFragment.newInstance();
                    default:
                        return FavouriteRestaurantListFragment.newInstance();
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a recreation the child fragment manager hands back the restored pages
                // instead of calling getItem, so the fields are taken from here.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                switch (position) {
                    case 0:
                        bookingsListFragment = (BookingsListFragment) fragment;
                        break;
                    case 1:
                        vouchersListFragment = (VouchersListFragment) fragment;
                        break;
                    default:
                        favouriteRestaurantListFragment = (FavouriteRestaurantListFragment) fragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        // The tabs are written in the layout, so they are joined to the pager by hand.
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.favourite_pager_tabLayout);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mViewPager.setCurrentItem(mStartTab, false);
        return rootView;
    }

    /**
     * 0 bookings, 1 vouchers, 2 favourite restaurants.
     */
    public int getCurrentPage() {
        if (mViewPager == null)
            return mStartTab;
        return mViewPager.getCurrentItem();
    }

    public void goToSelectedTab(int tab) {
        mStartTab = tab;
        if (mViewPager != null)
            mViewPager.setCurrentItem(tab, true);
    }
}
