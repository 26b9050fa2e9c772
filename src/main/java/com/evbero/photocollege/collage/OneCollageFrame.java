/*
 * Shows one picked photo inside one of eight frame layouts, chosen by the "Position" intent extra,
 * and lets the user add a background, an overlay, image stickers and text stickers before saving
 * the result as a JPEG. The incoming photo is first copied to a working temp file by
 * LoadImageTask. The main view, the filter editor, the blur and the photo picker all read or
 * overwrite that one temp path. Four toolbar cards open and close editing panels that share one
 * category grid and one item grid. Each panel's setup method rebinds both grids' adapters and
 * click listeners, so item taps act on whichever panel was opened last. Saving draws the whole
 * collage layout into a bitmap, writes it under the PIPCollage folder, asks the media scanner to
 * index it and can hand the path to the share screen.
 */
package com.evbero.photocollege.collage;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jess.ui.TwoWayGridView;
import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TextFormatActivity;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.items.CategoryAdapter;
import com.evbero.photocollege.items.CategoryItem;
import com.evbero.photocollege.items.CollageItem;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.items.ItemAdapter;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.evbero.photocollege.stickers.StickerView;
import com.shivdroid.instaframepiccollage.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the colour dialog's listener so a colour chosen in the background panel comes back
 * through onColorPicked on this activity.
 */
public class OneCollageFrame extends AppCompatActivity implements color.picker.dialog.ui.ColorPickerDialog.OnColorSelectedListener {
    /**
     * Overlay holding the two gear images; it is shown while the photo is copied and loaded, and
     * hidden once the main view reports success or failure.
     */
    RelativeLayout processLayout;
    private ImageView overlayImage;
    ImageView smallGearImage, bigGearImage, stickerNoTextImage, stickerTextImage, backgroundNoTextImage, backgroundTextImage, overlayNoTextImage, overlayTextImage;
    FrameLayout stickerLayout, textLayout;
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    SubsamplingScaleImageView mainImage;
    ImageView  backgroundBlurLayer;
    RelativeLayout fullImageLayout, backgroundLayout;
    Toolbar toolbar;
    /**
     * Last colour chosen in the colour dialog; it stays 0 until onColorPicked runs.
     */
    int backgroundColor = 0;
    CollageItem backgroundItem, stickerOption, overlayOption;
    CategoryItem categoryItem, stickerItem, itemCategoryHolder;

    cn.finalteam.galleryfinal.FunctionConfig galleryConfig;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    private ImageView mainSelectImage;
    TextView idLabel;
    /**
     * colorApplied is set by onColorPicked and cleared when a background photo is picked. While
     * backDisabled is true, onBackPressed does nothing at all, so the back key is ignored.
     */
    Boolean colorApplied = false, backDisabled = false;
    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    private ImageView blurImage;
    private GalleryFinal.OnHanlderResultCallback photoCallback;
    private GalleryFinal.OnHanlderResultCallback blurCallback;
    /**
     * Request code for picking the main photo, set to 1000 in onCreate; photoCallback only acts
     * when the returned code equals it.
     */
    Integer pickRequestCode;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    private ImageView backButton;
    /**
     * Request code for picking a background photo; blurCallback only acts when the returned code
     * equals 150.
     */
    private static int galleryRequestCode = 150;
    /**
     * Each panel keeps two lists: the category icons shown in categoryGrid and the options of the
     * tapped category shown in itemGrid. All six are cleared when their panel is rebuilt, when the
     * text editor returns, and on pause and resume.
     */
    private ArrayList<CategoryItem> firstCategoryItems = new ArrayList<>();
    private ArrayList<CollageItem> firstCategoryOptions = new ArrayList<>();
    private ArrayList<CategoryItem> secondCategoryItems = new ArrayList<>();
    private ArrayList<CollageItem> secondCategoryOptions = new ArrayList<>();
    private ArrayList<CategoryItem> thirdCategoryItems = new ArrayList<>();
    private ArrayList<CollageItem> thirdCategoryOptions = new ArrayList<>();
    /**
     * Passed to the colour dialog as its id; the dialog hands it back as dialogId in
     * onColorPicked.
     */
    private static final int colorDialogId = 0;
    cn.finalteam.galleryfinal.ImageLoader imageLoader;
    PickOptions photoOptions;
    String imagePath;
    ThemeConfig displayOptions;
    /**
     * Working copy of the photo. The same path is written by LoadImageTask, photoCallback and the
     * filter result, and is read by the main view, the filter editor and every blur.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";
    LinearLayout spareLayout;
    /**
     * All four are loaded from the same jump animation resource in onCreate, but as separate
     * instances, so each card icon runs its own copy.
     */
    android.view.animation.Animation unselectAnimation, stickerAnimation, backgroundAnimation, overlayAnimation;
    /**
     * Taken from blurFlags for the chosen frame. It decides whether a blurred copy of the photo
     * fills the background after loading, and which long-press menu is shown.
     */
    Boolean blurBackgroundEnabled;
    /**
     * Indexed by the "Position" extra, so only 0 to 7 are valid; any other value throws
     * ArrayIndexOutOfBoundsException in onCreate.
     */
    public Integer[] frameLayouts = {
            R.layout.one_collage_frame1,
            R.layout.one_collage_frame2,
            R.layout.one_collage_frame3,
            R.layout.one_collage_frame4,
            R.layout.one_collage_frame5,
            R.layout.one_collage_frame6,
            R.layout.one_collage_frame7,
            R.layout.one_collage_frame8
    };
    /**
     * Parallel to frameLayouts. For example, Position 2 selects one_collage_frame3 with flag
     * false, so backgroundLayout is hidden, no blur is drawn after loading, and a long press opens
     * showCollageMenu instead of showImageMenu.
     */
    Boolean[] blurFlags = {true, true, false, false, true, false, false, true};

    /**
     * Must run after setContentView, because findViewById searches the inflated frame. Later code
     * uses these fields without null checks, so every frame layout has to contain all of these
     * ids.
     */
    private void initViews() {
        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        mainSelectImage = (ImageView) findViewById(R.id.img_main_select);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        backButton = (ImageView) findViewById(R.id.back);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        stickerNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerTextImage = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundTextImage = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayTextImage = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Each panel has a pair of cards: a visible selectCardN means panel N is open, and a visible
     * unselectCardN means it can be opened. The handlers below keep that pairing and allow one
     * open panel at a time.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back button leaves the item grid for the category grid of the open panel,
                // found by which select card is visible. The setup method is called again because
                // it also reinstalls the category and item listeners.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupFirstCategory();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupSecondCategory();

                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupThirdCategory();
                }
            }
        });
        // Tapping the highlighted background card closes the panel: both grids and the back button
        // are hidden, and every closed card is shown again.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundNoTextImage.startAnimation(backgroundAnimation);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closes the overlay panel in the same way as the background card above.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayNoTextImage.startAnimation(overlayAnimation);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closes the sticker panel in the same way as the background card above.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerNoTextImage.startAnimation(stickerAnimation);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Opens the background panel. Any other open card's icon is animated back, and every other
        // select card is hidden, so only this panel stays open.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnimation);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnimation);
                }
                backgroundTextImage.startAnimation(backgroundAnimation);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // setupFirstCategory replaces the listeners of both grids, so from here on item
                // taps set background images rather than overlays or stickers.
                setupFirstCategory();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                // Drops sticker focus so no sticker stays focused while another layer is being
                // edited.
                clearStickerFocus();
            }
        });
        // Opens the overlay panel, using the same steps as the background card but rebuilding the
        // grids with setupSecondCategory.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayNoTextImage.startAnimation(overlayAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnimation);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnimation);
                }
                overlayTextImage.startAnimation(overlayAnimation);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupSecondCategory();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // Opens the sticker panel, using the same steps as the background card but rebuilding the
        // grids with setupThirdCategory.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerTextImage.startAnimation(stickerAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnimation);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnimation);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupThirdCategory();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // The text card first plays its jump animation. Only when that animation ends are the
        // panels reset and the text editor opened.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(unselectAnimation);
                // setAnimationListener replaces any earlier listener on the shared animation, so
                // repeated taps leave one listener rather than piling up editor launches.
                unselectAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {

                        // When both grids are visible at once, the item grid is dropped and the
                        // category grid is kept.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The editor is started with request code 1, and its bitmap comes back
                        // through onActivityResult, which turns it into a sticker.
                        openTextEditor();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Fills categoryGrid with the background categories and binds both grids. Category 0 picks a
     * gallery photo, 1 opens the colour dialog, and 2 and 3 list built-in backgrounds; any later
     * position does nothing.
     */
    private void setupFirstCategory() {
        firstCategoryItems.clear();
        firstCategoryOptions.clear();

        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            categoryItem = new CategoryItem();
            categoryItem.setIcon(CollageResources.backgroundCategoryIcons[i]);
            categoryItem.setEnabled(true);
            // The id is the index as text, so the third icon gets "2".
            categoryItem.setId("" + i);
            firstCategoryItems.add(categoryItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), firstCategoryItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                idLabel = (TextView) view.findViewById(R.id.IDText);
                // The option list is emptied before each refill, so options from an earlier
                // category tap do not pile up.
                firstCategoryOptions.clear();
                if (position == 0) {
                    // GalleryFinal is initialised again with the current theme, loader and
                    // function config before each pick. The result goes to blurCallback with
                    // request code 150, which puts the photo into blurImage.
                    coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new PickOptions(false,true)).build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.r(galleryRequestCode, galleryConfig, blurCallback);
                } else if (position == 1) {
                    // The colour chosen here comes back through onColorPicked. It replaces any background
                    // image with a flat colour.
                    DialogFragment newFragment = color.picker.dialog.ui.ColorPickerDialog.newInstance(
                            colorDialogId, null, null, Color.BLACK, true);
                    newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    newFragment.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // The type "0" marks the first built-in set. backgroundThumbnails1 must be at
                    // least as long as backgroundImages1, or the index i throws.
                    for (int i = 0; i < CollageResources.backgroundImages1.length; i++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("0");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setImage(CollageResources.backgroundImages1[i]);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        firstCategoryOptions.add(backgroundItem);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), firstCategoryOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // The type "1" marks the second set. Here the grid swap runs inside the loop,
                    // once per entry, with the same end state; if the array is empty, the category
                    // grid stays shown.
                    for (int i = 0; i < CollageResources.backgroundImages2.length; i++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("1");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setImage(CollageResources.backgroundImages2[i]);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        firstCategoryOptions.add(backgroundItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), firstCategoryOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Item positions index firstCategoryOptions, which is the list handed to the item adapter,
        // so a tap at position 3 applies the fourth background.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (firstCategoryOptions.get(position).isAvailable()) {
                    // Clearing the drawable first drops the previous background image before the
                    // new resource is set.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(firstCategoryOptions.get(position).getImage());
                }
            }
        });
    }

    /**
     * Same pattern as setupFirstCategory for overlays: category 0 clears the overlay, while 1 and
     * 2 list the two built-in overlay sets.
     */
    private void setupSecondCategory() {
        secondCategoryItems.clear();
        secondCategoryOptions.clear();
        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            itemCategoryHolder = new CategoryItem();
            itemCategoryHolder.setIcon(CollageResources.overlayCategoryIcons[i]);
            itemCategoryHolder.setEnabled(true);
            itemCategoryHolder.setId("" + i);
            secondCategoryItems.add(itemCategoryHolder);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), secondCategoryItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                idLabel = (TextView) view.findViewById(R.id.IDText);
                secondCategoryOptions.clear();

                if (position == 0) {
                    // The overlay is removed by showing the none drawable rather than by clearing
                    // the view.
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // The overlay thumbnail arrays must be at least as long as the image arrays
                    // they pair with.
                    for (int i = 0; i < CollageResources.overlayImages1.length; i++) {
                        overlayOption = new CollageItem();
                        overlayOption.setType("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setImage(CollageResources.overlayImages1[i]);
                        overlayOption.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        secondCategoryOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), secondCategoryOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageResources.overlayImages2.length; i++) {
                        overlayOption = new CollageItem();
                        overlayOption.setType("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setImage(CollageResources.overlayImages2[i]);
                        overlayOption.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        secondCategoryOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), secondCategoryOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // An overlay tap replaces the image in overlayImage, so only one overlay is shown at a
        // time.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (secondCategoryOptions.get(position).isAvailable()) {
                    overlayImage.setImageResource(secondCategoryOptions.get(position).getImage());
                }
            }
        });
    }

    /**
     * Same pattern for stickers: categories 0 and 1 list the two built-in sets, and any other
     * position does nothing.
     */
    private void setupThirdCategory() {
        thirdCategoryItems.clear();
        thirdCategoryOptions.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerItem = new CategoryItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setEnabled(true);
            stickerItem.setId("" + i);
            thirdCategoryItems.add(stickerItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), thirdCategoryItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                idLabel = (TextView) view.findViewById(R.id.IDText);
                thirdCategoryOptions.clear();
                if (position == 0) {
                    for (int i = 0; i < CollageResources.stickerImages1.length; i++) {
                        stickerOption = new CollageItem();
                        stickerOption.setType("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setImage(CollageResources.stickerImages1[i]);
                        stickerOption.setThumbnail(CollageResources.stickerThumbnails1[i]);
                        thirdCategoryOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), thirdCategoryOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageResources.stickerImages2.length; i++) {
                        stickerOption = new CollageItem();
                        stickerOption.setType("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setImage(CollageResources.stickerImages2[i]);
                        stickerOption.setThumbnail(CollageResources.stickerThumbnails2[i]);
                        thirdCategoryOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), thirdCategoryOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        // Every tap adds a new sticker view on top of the existing ones rather than replacing one.
        // It is also recorded in stickers, which drives focus changes and touch hit tests.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {

                // Other stickers lose focus before the new one is added.
                clearStickerFocus();

                StickerView mCurrentView = new StickerView(getApplicationContext());
                // The sticker view is sized to fill its parent, the sticker layout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(mCurrentView, params);
                // The full drawable resource of the tapped option is decoded into a new bitmap on
                // each tap.
                mCurrentView.setWaterMark(BitmapFactory.decodeResource(getResources(), thirdCategoryOptions.get(position).getImage()));
                stickers.add(mCurrentView);

                // On delete the view is dropped from stickers, so dispatchTouchEvent and
                // clearStickerFocus stop reaching it.
                mCurrentView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener(){
                    @Override
                    public void onDelete(StickerView stickerView) {

                        if (stickers.contains(stickerView)) {
                            stickers.remove(stickerView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Request code 1 links the editor's result to the text-sticker branch of onActivityResult; the
     * fade pair replaces the default transition.
     */
    public void openTextEditor() {
        Intent openTextEditor = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(openTextEditor, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
    /**
     * Saves the collage, then opens the share screen and closes this activity. Sticker focus is
     * dropped first, so the capture shows every sticker unfocused.
     */
    private void saveCollage(){
        clearStickerFocus();
        Bitmap image = captureView(fullImageLayout);
        FileOutputStream fos;
        try {
            Date dateobj = new Date();
            // The pattern gives names such as year-month-day_hour-minute-second.jpeg, so two saves
            // within the same second write to the same file.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // FileOutputStream does not create folders. If PIPCollage is missing, the
            // FileNotFoundException branch shows "Image not saved".
            String imagePath = String.valueOf(Environment.getExternalStorageDirectory()) + "/PIPCollage/" + df.format(dateobj) + ".jpeg";
            fos = new FileOutputStream(imagePath);
            // Quality 100 keeps the most detail and gives the largest JPEG.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File imageFile = new File(imagePath);
            // The scan broadcast makes gallery apps list the new file.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(imageFile);
            mediaScannerIntent.setData(fileContentUri);
            sendBroadcast(mediaScannerIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                // The share screen receives the saved path, and this activity finishes, so going
                // back from sharing does not return to the editor.
                Intent share = new Intent(getApplicationContext(), ShareActivitySingle.class);
                share.putExtra("ImagePath", imagePath);
                startActivity(share);
            OneCollageFrame.this.finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. A view with zero
     * width or height makes createBitmap throw. A 1080 by 1080 layout needs 1080 × 1080 × 4 bytes,
     * about 4.7 MB. The BitmapDrawable wrapper returns the same bitmap that was drawn.
     */
    public Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable.getBitmap();
    }
    /**
     * Display height in pixels, set in onCreate; dispatchTouchEvent uses it to map screen touches
     * into sticker coordinates.
     */
    int screenHeight;

    /**
     * Runs before any child view sees the touch. On each finger-down it gives focus to stickers
     * under the finger, then passes the event on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 坐标转换到 WaterMarkView 里面，实际上就是 StickerView 的坐标。
            int x = (int) ev.getX();
            // The shift assumes the sticker layout is centred vertically on the screen. With a
            // screen height of 1920 and a layout height of 1080, the offset is 960 − 540 = 420, so
            // a touch at y = 1000 becomes 580. x is used unchanged.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);

            // Every sticker under the point is focused and raised, but each match first clears all
            // focus. With overlapping stickers, the last match in list order ends up focused and
            // on top.
            for (StickerView stickerView : stickers) {
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();

                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Long-press menu for frames with a blurred background. The case numbers follow the order of
     * the items list, so adding or moving an item shifts which case runs. Index is not read.
     */
    public void showImageMenu(final int Index) {
        List<String> items = new ArrayList<String>();

        items.add("Edit");
        items.add("Change");
        items.add("Set as blur background");
        items.add("Delete");
        items.add("Rotate");

        CharSequence[] items1 = new String[items.size()];
        items1 = items.toArray(items1);

        AlertDialog.Builder builder = new AlertDialog.Builder(OneCollageFrame.this);

        builder.setTitle("Choose Option")
                .setItems(items1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The filter editor gets the temp path and request code 11; its
                                // result is copied back over the temp file in onActivityResult.
                                Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                                i.putExtra("image", tempImagePath);
                                Log.e("Path ONE", "" + tempImagePath);
                                OneCollageFrame.this.startActivityForResult(i, 11);

                                break;
                            case 1:

                                // Change picks a new main photo; photoCallback re-encodes it into
                                // the temp file and reloads the main view.
                                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new PickOptions(false,true)).build();
                                GalleryFinal.init(coreConfig);
                                GalleryFinal.r(pickRequestCode, galleryConfig, photoCallback);


                                break;

                            case 2:
                                // NO_CACHE keeps Picasso from reusing an older blurred bitmap,
                                // since the temp file changes under the same path.
                                blurImage.setImageDrawable(null);
                                Picasso.get().load(new File(tempImagePath)).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);

                                break;

                            case 3:
                                // Delete only hides the main view and shows the placeholder, whose
                                // tap opens the picker again; the temp file stays on disk.
                                mainImage.setVisibility(View.GONE);
                                mainSelectImage.setVisibility(View.VISIBLE);
                                break;

                            case 4:
                                // The angle steps through 0, 90, 180 and 270; from 270, (270 + 90)
                                // % 360 wraps back to 0.
                                mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                                break;
                            default:
                                break;
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Long-press menu for frames without a blurred background. It lacks the blur item, so Delete
     * is case 2 and Rotate is case 3 here.
     */
    public void showCollageMenu(final int Index) {
        List<String> items = new ArrayList<String>();

        items.add("Edit");
        items.add("Change");
        items.add("Delete");
        items.add("Rotate");

        CharSequence[] items1 = new String[items.size()];
        items1 = items.toArray(items1);

        AlertDialog.Builder builder = new AlertDialog.Builder(OneCollageFrame.this);

        builder.setTitle("Choose Option")
                .setItems(items1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                                i.putExtra("image", tempImagePath);
                                Log.e("Path ONE", "" + tempImagePath);
                                OneCollageFrame.this.startActivityForResult(i, 11);

                                break;
                            case 1:

                                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new PickOptions(false,true)).build();
                                GalleryFinal.init(coreConfig);
                                GalleryFinal.r(pickRequestCode, galleryConfig, photoCallback);


                                break;


                            case 2:
                                mainImage.setVisibility(View.GONE);
                                mainSelectImage.setVisibility(View.VISIBLE);
                                break;

                            case 3:
                                mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                                break;
                            default:
                                break;
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clearing the drawable lets the background colour show through blurImage on its own.
     */
    @Override
    public void onColorPicked(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        colorApplied = true;
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Copies the incoming photo to the temp file, then shows it. The gear spinner stays visible
     * from onPreExecute until the image view reports it is ready or could not load it.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread and copies the photo from the "Path" extra into the temp file.
         * The extra must be set, since File(String) throws NullPointerException for null.
         */
        @Override
        protected Void doInBackground(Void... params) {

            File sourceLocation = new File(imagePath);
            File targetLocation = new File(tempImagePath);
            try {
                // If the copy fails, the temp file is deleted, so no older photo loads in its place.
                org.apache.commons.io.FileUtils.copyFile(sourceLocation, targetLocation);
            } catch (IOException e) {
                e.printStackTrace();
                targetLocation.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the copy. The main view loads the temp file, and the
            // placeholder is hidden.
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setVisibility(View.VISIBLE);
            mainSelectImage.setVisibility(View.GONE);
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onImageLoaded() {
                    // The blurred background is drawn only after the main image has loaded, and
                    // only for frames whose flag allows it.
                    if (blurBackgroundEnabled) {
                        Picasso.get().load(new File(tempImagePath)).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    }
                    // The gears are stopped and the overlay hidden on success as well as on
                    // failure, so the spinner never stays up after a result.
                    bigGearImage.clearAnimation();
                    smallGearImage.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                }

                @Override
                public void onImageLoadError(Exception e) {
                    // This path is reached, for example, when the copy failed and the temp file
                    // was deleted.
                    bigGearImage.clearAnimation();
                    smallGearImage.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onReady() {

                }

                @Override
                public void onTileLoadError(Exception e) {

                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            android.view.animation.Animation ClockWiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            android.view.animation.Animation AntiClockWiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(ClockWiseAnimation);
            smallGearImage.startAnimation(AntiClockWiseAnimation);
        }
    }

    /**
     * super is never called, so back never closes the activity directly. A dialog offers Save or
     * Exit instead.
     */
    @Override
    public void onBackPressed() {
        if(!backDisabled){
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)

                    .setTitleText("Are you sure?")

                    .setContentText("Won't be able to recover this file!")

                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {

                            // Repeats the saveCollage steps, but keeps the dialog open so it can
                            // turn into a share prompt.
                            clearStickerFocus();

                            Bitmap image = captureView(fullImageLayout);
                            Date dateobj = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Declared final because the share listener below reads it after this
                            // method returns.
                            final String imagePath = String.valueOf(Environment.getExternalStorageDirectory()) + "/PIPCollage/" + df.format(dateobj) + ".jpeg";
                            FileOutputStream fos;
                            try {
                                // A missing PIPCollage folder shows "Image not saved" and returns,
                                // leaving the warning dialog open.
                                fos = new FileOutputStream(imagePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                // A failing close is only logged; the scan, the toast and the
                                // share prompt still follow.
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imageFile = new File(imagePath);
                            Intent mediaScannerIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.fromFile(imageFile);
                            mediaScannerIntent.setData(fileContentUri);
                            sendBroadcast(mediaScannerIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog object is reused: its texts and both listeners are
                            // replaced, and it switches to the success style.
                            dialog.setTitleText("Image Saved")

                                    .setContentText("Share Image?")

                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // The dialog is cancelled before the share screen
                                            // opens, and this activity then finishes.
                                            dialog.cancel();
                                            Intent share = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            share.putExtra("ImagePath", imagePath);
                                            startActivity(share);
                                            OneCollageFrame.this.finish();

                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // "Not now" closes the editor; the file has already
                                            // been saved.
                                            OneCollageFrame.this.finish();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        }

                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            // Exit closes the editor without saving.
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Holds every sticker added from the sticker grid or the text editor, in the order they were
     * added; deleted stickers are removed through their delete listeners.
     */
    List<StickerView> stickers = new ArrayList<>();

    /**
     * Order matters here. The window feature must be requested before setContentView, and
     * initViews must run before setupClickListeners and any other field use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A missing "Position" extra defaults to 0, the first frame.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        blurBackgroundEnabled = blurFlags[getIntent().getIntExtra("Position", 0)];
        // Each frame layout needs a tool_bar view, which becomes the action bar and hosts the save
        // menu.
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        initViews();
        setupClickListeners();
        // The path is stored before LoadImageTask starts below, because the task's background copy
        // reads this field.
        imagePath = getIntent().getStringExtra("Path");
        pickRequestCode = 1000;
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full display height in pixels, used to offset touches in dispatchTouchEvent.
        screenHeight = metrics.heightPixels;
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                clearStickerFocus();
            }
        });
        // Frames without blur hide the whole background layout.
        if(!blurFlags[getIntent().getIntExtra("Position", 0)]){
            backgroundLayout.setVisibility(View.GONE);
        }
        // The copy and load run while the rest of onCreate continues; the photo appears once the
        // main view reports it has loaded.
        new OneCollageFrame.LoadImageTask().execute();
        // No panel is open at start, and onResume repeats the same reset.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // Theme for the gallery picker, passed into every CoreConfig built before a pick.
        displayOptions = new ThemeConfig.Builder()
                .y(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .L(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .O(R.color.transpent)
                .x(R.color.transpent)
                .M(R.color.transpent)
                .O(R.color.white)
                .I(R.color.transpent)
                .w(Color.BLACK)
                .build();
        // The loader, theme and function config are combined into a new CoreConfig each time a
        // picker is opened.
        imageLoader = new GalleryImageLoader();
        photoOptions = new PickOptions(false,true);
        galleryConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false)
                .build();
        // Each card icon gets its own instance of the jump animation.
        unselectAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        stickerAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The placeholder shown after Delete opens the main photo picker when tapped.
        mainSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, displayOptions).setFunctionConfig(galleryConfig).setPauseOnScrollListener(new PickOptions(false,true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(pickRequestCode, galleryConfig, photoCallback);
            }
        });

        // A long press on the main image opens a menu, chosen by whether this frame uses a blurred
        // background.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {

                if(blurBackgroundEnabled){
                OneCollageFrame.this.showImageMenu(0);
                }else {
                    OneCollageFrame.this.showCollageMenu(0);
                }
            }

        });
        // Every touch on the main image goes through the detector, which fires onLongPress.
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Handles a picked main photo. It decodes the first result, re-encodes it as a quality 100
        // JPEG at the temp path, then reloads the main view from that file.
        photoCallback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                // The first entry is read before any check, so the result list must hold at least
                // one photo.
                String path = selectedPhotos.get(0).getPhotoPath();
                if (reqeustCode == pickRequestCode) {
                    if (resultList != null) {

                        Bitmap photo = BitmapFactory.decodeFile(path);
                        // A file that cannot be decoded leaves the current photo and the temp file
                        // untouched.
                        if (photo == null) {
                            Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String tempPath = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".pipcollagetemp";
                        File tempFileStorage = new File(tempPath);
                        if (!tempFileStorage.exists()){
                            // mkdir creates only this one folder, so external storage itself must
                            // already exist.
                            tempFileStorage.mkdir();
                        }
                        File tempFile = new File(tempPath + File.separator + "IMG1.jpeg");
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(tempFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mainSelectImage.setVisibility(View.GONE);
                        mainImage.setVisibility(View.VISIBLE);
                        // recycle releases the previous image's state before the rewritten temp
                        // file is loaded.
                        mainImage.recycle();
                        mainImage.setImage(ImageSource.uri(tempImagePath));
                    }
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                // Picker failures show the library's own message.
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };

        // Handles a picked background photo. Picasso loads it into blurImage as it is, without the
        // blur transformation and without caching.
        blurCallback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                // As in photoCallback, at least one photo must be returned.
                String path = selectedPhotos.get(0).getPhotoPath();

                if (reqeustCode == galleryRequestCode) {
                    if (resultList != null) {
                        Picasso.get().load(new File(path)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        // A picked background photo replaces any chosen colour, so the colour flag
                        // is cleared here; onColorPicked sets it again.
                        colorApplied = false;
                    }
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Routes child-activity results by request code: 10 for a background image URI, 1 for a text
     * sticker bitmap, and 11 for a filtered photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    // With request code 10, an OK result must carry an "ImageUri" string extra.
                    Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(selectedImage);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {

                    clearStickerFocus();

                    // An OK result from the text editor must carry the "Bitmap" byte array, since
                    // its length is read directly.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");

                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                    // An undecodable array adds no sticker, but the panel reset below still runs.
                    if (bmp != null) {

                        StickerView mCurrentView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(mCurrentView, params);
                        mCurrentView.setWaterMark(bmp);
                        stickers.add(mCurrentView);
                        mCurrentView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener(){
                            @Override
                            public void onDelete(StickerView stickerView) {

                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // The panels are closed and all option lists cleared, the same reset that
                    // onPause and onResume perform.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    firstCategoryOptions.clear();
                    firstCategoryItems.clear();
                    secondCategoryOptions.clear();
                    secondCategoryItems.clear();
                    thirdCategoryOptions.clear();
                    thirdCategoryItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
                break;
            case 11:

                if (resultCode == RESULT_OK) {

                    Uri selectedImage = Uri.parse(data.getStringExtra("ImageUri"));
                    // The filter editor returns a file URI. Its file is copied over the temp image
                    // so later edits and the blur read the filtered version.
                    String imagePath = selectedImage.getPath();
                    File sourceLocation = new File(imagePath);
                    File targetLocation = new File(tempImagePath);
                    try {
                        org.apache.commons.io.FileUtils.copyFile(sourceLocation, targetLocation);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the copy fails, the temp file keeps its earlier contents, and that
                        // version is reloaded below.
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
                break;
        }
    }
    /**
     * Makes every tracked sticker unfocusable. It is called before capture, before a new sticker
     * is added, and when a panel or the background is tapped.
     */
    void clearStickerFocus(){
        for(StickerView stickerView : stickers){
            stickerView.setFocusable(false);
        }
    }

    /**
     * Closes every panel and clears the grid lists whenever the activity leaves the foreground, so
     * panels are rebuilt from scratch when reopened.
     */
    @Override
    protected void onPause() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        firstCategoryOptions.clear();
        firstCategoryItems.clear();
        secondCategoryOptions.clear();
        secondCategoryItems.clear();
        thirdCategoryOptions.clear();
        thirdCategoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * onActivityResult runs before onResume, so returning from any child activity also leaves
     * every panel closed.
     */
    @Override
    protected void onResume() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        firstCategoryOptions.clear();
        firstCategoryItems.clear();
        secondCategoryOptions.clear();
        secondCategoryItems.clear();
        thirdCategoryOptions.clear();
        thirdCategoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
