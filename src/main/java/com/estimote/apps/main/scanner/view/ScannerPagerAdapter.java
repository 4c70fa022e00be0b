/*
 * Supplies scanner views to a fragment-based pager, one page per list entry.
 */
package com.estimote.apps.main.scanner.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.estimote.apps.main.scanner.ScannerMvp;

import java.util.List;

public class ScannerPagerAdapter extends FragmentPagerAdapter {

    List<ScannerMvp.View> scannerPages;

    public ScannerPagerAdapter(
            FragmentManager fm,
            List<ScannerMvp.View> fragmentList
    ) {
        super(fm);
        this.scannerPages = fragmentList;
    }

    /**
     * Swaps the list reference without copying it or notifying the pager; call
     * notifyDataSetChanged afterwards so the pager rereads getCount.
     */
    public void setScannerPages(List<ScannerMvp.View> scannerPages) {
        this.scannerPages = scannerPages;
    }

    @Override
    public Fragment getItem(int position) {
        // Casts the view to Fragment, so every list entry must be a Fragment subclass or this
        // throws ClassCastException.
        return (Fragment) scannerPages.get(position);
    }

    @Override
    public int getCount() {
        return scannerPages.size();
    }
}
