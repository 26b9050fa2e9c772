/*
 * Shows a grid of six collage modes and opens the matching screen when one is tapped. onCreateView
 * builds the grid from the parallel titles and icons arrays through NameImageAdapter and maps each
 * tapped position to an activity class. onCreate, which the fragment lifecycle runs before
 * onCreateView, prepares gallery-picking settings, an image loader, pick options and an empty
 * media list, kept in fields.
 */
package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.evbero.caramel.ActivityTracker;
import com.evbero.photocollege.collage.FiveCollageGrid;
import com.evbero.photocollege.collage.FourCollageGrid;
import com.evbero.photocollege.collage.OneCollageGrid;
import com.evbero.photocollege.collage.ThreeCollageGrid;
import com.evbero.photocollege.collage.TwoCollageGrid;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.evbero.photocollege.pip.PIPGrid;
import com.shivdroid.instaframepiccollage.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    GridView gridView;
    NameImageAdapter adapter;
    Intent launchIntent;
    PickOptions pickOptions;
    /**
     * Order matters: a title's index is the grid position the click switch below uses to choose
     * the screen, so titles, icons and the switch cases must stay aligned.
     */
    private String[] titles = {"PIP", "One Frame", "Two Frame",
            "Three Frame", "Four Frame", "Five Frame"};
    /**
     * Each icon pairs with the title at the same index; NameImageAdapter counts rows by titles, so
     * this array must be at least as long.
     */
    private Integer[] icons = {R.drawable.ic_pip, R.drawable.ic_one_collage, R.drawable.ic_two_collage,
            R.drawable.ic_three_collage, R.drawable.ic_four_collage, R.drawable.ic_five_collage};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.one_tab_fragment_home_activity, container, false);

        gridView = (GridView) view.findViewById(R.id.gridViewOfOne);
        adapter = new NameImageAdapter(getContext(), titles, icons);

        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 to 5 follow the titles order, so position 0 opens PIPGrid and
                // position 5 opens FiveCollageGrid; any other position does nothing. Each case
                // starts the screen before calling ActivityTracker.onScreenLaunched.
                switch (position) {
                    case 0:
                        launchIntent = new Intent(getContext(), PIPGrid.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 1:
                        launchIntent = new Intent(getContext(), OneCollageGrid.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 2:
                        launchIntent = new Intent(getContext(), TwoCollageGrid.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 3:
                        launchIntent = new Intent(getContext(), ThreeCollageGrid.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 4:
                        launchIntent = new Intent(getContext(), FourCollageGrid.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 5:
                        launchIntent = new Intent(getContext(), FiveCollageGrid.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                }
            }
        });
        return view;
    }


    Integer requestCode;
    private List<cn.finalteam.galleryfinal.model.PhotoInfo> mediaList;
    cn.finalteam.galleryfinal.ImageLoader imageLoader;
    cn.finalteam.galleryfinal.FunctionConfig galleryConfig;
    cn.finalteam.galleryfinal.ThemeConfig themeConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = 1000;
        // getContext() is used to load drawables here, which relies on the fragment being
        // attached, as it is by the time onCreate runs.
        themeConfig = new cn.finalteam.galleryfinal.ThemeConfig.Builder()
                .y(getContext().getResources().getDrawable(R.drawable.background_image))
                .L(getContext().getResources().getDrawable(R.drawable.background_image))
                .O(R.color.transpent)
                .x(R.color.transpent)
                .M(R.color.transpent)
                .O(R.color.white)
                .I(R.color.transpent)
                .w(Color.BLACK)
                .build();
        // The loader is held through the gallery library's ImageLoader type, so GalleryImageLoader
        // must implement or extend that type.
        imageLoader = new GalleryImageLoader();
        pickOptions = new PickOptions(false, true);

        galleryConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder().v(true).x(true)
                .z(true).y(true)
                .G(false)
                .C(false)
                .build();

        // Starts empty and is typed to the gallery library's PhotoInfo model.
        mediaList = new ArrayList<cn.finalteam.galleryfinal.model.PhotoInfo>();
    }

}
