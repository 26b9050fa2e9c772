package com.evbero.photocollege;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.shivdroid.instaframepiccollage.R;

import java.io.File;

/**
 * Launcher: the two home grids as the two pages of a pager. Creates the folders the screens
 * save into and keep their working copies in, which the save code expects to exist.
 */
public class HomeActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // mkdirs returns false when the folder already exists, and the result is ignored, so
        // folders that already exist are left as they are.
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();
        new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").mkdirs();
        ViewPager pager = findViewById(R.id.home_pager);
        // Only the page on screen is resumed; the other page is held at most started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override public int getCount() {
                // Must match the two positions getItem handles; any position other than 0 gets
                // HomeFragment2.
                return 2;
            }

            @Override public Fragment getItem(int position) {
                return position == 0 ? new HomeFragment() : new HomeFragment2();
            }
        });
    }
}
