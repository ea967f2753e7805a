package com.garveria.contracker.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.garveria.contracker.R;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.ui.history.HistoryFragment;

/**
 * Launcher screen: the timer page and the history page in a ViewPager, named by its tab strip.
 * The history page's menu goes to the theme's action bar.
 */
public class MainActivity extends AppCompatActivity implements ContractionTimerFragment.TimerEvents {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
    }

    /**
     * The screen stays on while the timer runs, if the keep-awake preference is set.
     */
    @Override
    public void onTimerStarted() {
        if (AppPreferences.getInstance().isKeepAwake(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onTimerStopped() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * No billing exists here, so this is the stored value: false unless something sets it.
     */
    public boolean isPremium() {
        return AppPreferences.getInstance().isIabPro(this);
    }

    /**
     * Page 0 is the timer, page 1 the history.
     */
    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? ContractionTimerFragment.newInstance() : HistoryFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.title_timer : R.string.title_history);
        }
    }
}
