/*
 * Shows a six-cell home menu and turns each tapped position into a screen launch or an outside
 * action. onCreate builds the theme, image loader and function configs once, and the click
 * listener set up in onCreateView uses them when position 1 opens the GalleryFinal picker; the
 * fragment lifecycle runs onCreate before onCreateView, so they are ready in time. A successful
 * pick comes back through photoCallback, which sends the first photo's path to FilterActivity.
 */
package com.evbero.photocollege;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evbero.caramel.ActivityTracker;
import com.evbero.photocollege.collage.SixCollageGrid;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.shivdroid.instaframepiccollage.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment2 extends Fragment {
    GridView gridView;
    NameImageAdapter menuAdapter;
    Intent launchIntent;
    Integer requestCode,galleryRequestCode;
    /**
     * menuTitles and menuIcons are parallel: index i of each fills grid cell i, and the switch in
     * onItemClick keys on that same index, so all three must change together.
     */
    private String [] menuTitles = {
            "Six Frame",
            "Photo Edit",
            "Gallary",
            "Rate Us",
            "More App",
            "Share App"
    };
    private Integer  [] menuIcons = {
            R.drawable.ic_six_collage,
            R.drawable.ic_edit,
            R.drawable.ic_gallary,
            R.drawable.ic_rateus,
            R.drawable.ic_moreapp,
            R.drawable.ic_shareapp
    };
    cn.finalteam.galleryfinal.FunctionConfig singleConfig,multiConfig;
    cn.finalteam.galleryfinal.ThemeConfig themeConfig;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    cn.finalteam.galleryfinal.ImageLoader imageLoader;
    PickOptions defaultOptions;
    /**
     * Holds the latest picker result; it is emptied and refilled on each success rather than
     * replaced.
     */
    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.two_tab_fragment_home_activity, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridViewOfTwo);
        menuAdapter = new NameImageAdapter(getContext(), menuTitles, menuIcons);
        if (menuAdapter != null)
            gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cases follow menuTitles order; an index outside 0 to 5 matches no case and does
                // nothing.
                switch (i){
                    case 0:
                        launchIntent = new Intent(getContext(), SixCollageGrid.class);
                        startActivity(launchIntent);
                        // Called after the two in-app screen launches only, not after the store,
                        // link or share intents.
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 1:
                        // The CoreConfig is rebuilt and GalleryFinal re-initialised on every tap,
                        // as the collage screens also call init with their own configs; this one
                        // pairs singleConfig with the loader and theme made in onCreate.
                        coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getContext(),imageLoader,themeConfig).
                                setFunctionConfig(singleConfig).setPauseOnScrollListener(new PickOptions(false,true)).build();
                        cn.finalteam.galleryfinal.GalleryFinal.init(coreConfig);
                        // The outcome is delivered to photoCallback.
                        cn.finalteam.galleryfinal.GalleryFinal.s(galleryRequestCode,photoCallback);
                        break;
                    case 2:
                        launchIntent = new Intent(getContext(), GalleryActivity.class);
                        startActivity(launchIntent);
                        ActivityTracker.onScreenLaunched();
                        break;
                    case 3 :
                        try{
                            // The store app's link is tried first; if no activity can handle it,
                            // startActivity throws ActivityNotFoundException and the same package
                            // id is opened as a web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                        }
                        break;
                    case 4 :
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                        break;
                    case 5 :
                        launchIntent = new Intent();
                        launchIntent.setAction(Intent.ACTION_SEND);
                        launchIntent.setType("text/plain");
                        // Built from the app_name string and the runtime package name, so the
                        // shared text follows whichever id the app is installed under.
                        String text = "Check out " + getResources().getString(R.string.app_name)
                                + ", the free app for create best photo. "
                                + "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
                        launchIntent.putExtra(Intent.EXTRA_TEXT, text);
                        // Wrapping the intent in a chooser shows the app picker every time, titled
                        // Share plus the app name.
                        Intent chooserIntent = Intent.createChooser(launchIntent, "Share " +
                                getResources().getString(R.string.app_name));
                        startActivity(chooserIntent);
                        break;
                }
            }
        });
        return rootView;
    }
    /**
     * Runs before onCreateView, so every config that menu position 1 needs exists before the grid
     * can be tapped.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = 1000;
        galleryRequestCode = 2000;
        // The theme uses the background_image drawable plus the transpent, white and black
        // colours, the same chain the collage screens build.
        themeConfig = new cn.finalteam.galleryfinal.ThemeConfig.Builder()
                .y(getContext().getResources().getDrawable(R.drawable.background_image))
                .L(getContext().getResources().getDrawable(R.drawable.background_image))
                .O(R.color.transpent).x(R.color.transpent).M(R.color.transpent).
                        O(R.color.white)
                .I(R.color.transpent).w(Color.BLACK).build();
        imageLoader = new GalleryImageLoader();
        defaultOptions = new PickOptions(false,true);
        // multiConfig and singleConfig share one builder chain and differ only by the extra F(10)
        // call on multiConfig.
        multiConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder().v(true).x(true).
                z(true).y(true).G(false).C(false).F(10).build();
        singleConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder().v(true).x(true).
                z(true).y(true).G(false).C(false).build();
        selectedPhotos = new ArrayList<>();
    }
    /**
     * Assigned by a field initialiser, so the callback exists from construction; it touches
     * selectedPhotos, created in onCreate, only when the picker reports back.
     */
    private cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback photoCallback = new  cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback(){
        @Override
        public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // A null list is ignored without any message, leaving selectedPhotos unchanged.
            if(resultList != null){
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                // Only the first photo is forwarded; FilterActivity receives its path under image
                // and the value 1 under module.
                String image = selectedPhotos.get(0).getPhotoPath();
                Intent intent = new Intent(getContext(), FilterActivity.class);
                intent.putExtra("image",image);
                intent.putExtra("module",1);
                startActivity(intent);
            }
        }
        @Override
        public void onHanlderFailure(int reqeustCode, String msg) {
            // The picker's failure message is shown as a short toast and nothing else changes.
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };
}
