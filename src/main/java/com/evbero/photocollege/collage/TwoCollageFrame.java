/*
 * Builds a two-photo collage screen: the intent's "Position" extra picks one of eight frame
 * layouts, and the "Path" extra lists the pictures that fill its two slots. Each slot is backed by
 * a fixed temporary JPEG in outputPaths. Loading, replacing, filter edits and blur backgrounds all
 * read or write those files, and the zoomable views display them. A category grid and an item grid
 * are shared by the background, overlay and sticker panels, and each show*Categories method
 * rebinds their adapters and click listeners, so the panel opened last owns both grids. The
 * select/unselect card pairs record which panel is open. Saving draws fullImageLayout into a
 * bitmap, writes it as a JPEG under PIPCollage and requests a media scan.
 */
package com.evbero.photocollege.collage;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

import org.apache.commons.io.FileUtils;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import color.picker.dialog.ui.ColorPickerDialog;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.evbero.photocollege.ShareActivitySingle;
import com.evbero.photocollege.TextFormatActivity;
import com.evbero.photocollege.edit.FilterActivity;
import com.evbero.photocollege.pick.GalleryImageLoader;
import com.evbero.photocollege.pick.PickOptions;
import com.evbero.photocollege.items.CategoryAdapter;
import com.evbero.photocollege.items.CategoryItem;
import com.evbero.photocollege.items.CollageItem;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.items.ItemAdapter;
import com.evbero.photocollege.stickers.StickerView;
import com.shivdroid.instaframepiccollage.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the colour-picker listener so that the dialog opened from background category 1
 * reports its choice through onColorPicked.
 */
public class TwoCollageFrame extends AppCompatActivity implements ColorPickerDialog.OnColorSelectedListener {
    //region Layout
    private ImageView selectImage1, selectImage2, overlayImage, backButton;
    /**
     * Background layer of the frame. It receives a gallery picture, a blurred copy of a slot
     * photo, a built-in resource image or a solid colour, depending on which path set it last.
     */
    private ImageView blurImage;
    /**
     * Zoomable view for slot 0, always loaded from outputPaths[0]; its long press opens the
     * options menu for index 0.
     */
    SubsamplingScaleImageView mainImage1;
    /**
     * Paired toolbar buttons: index 1 is background, 2 overlay, 3 sticker and 4 text. A visible
     * selectCardN marks panel N as open, and the back button and unselect handlers branch on which
     * one is visible.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    /**
     * fullImageLayout is the view rendered into the saved JPEG. backgroundLayout is hidden for
     * frames without a background option. processLayout holds the spinning gears shown while the
     * photos load.
     */
    RelativeLayout fullImageLayout, backgroundLayout, processLayout;
    ImageView backgroundBlurLayer;
    /**
     * Zoomable view for slot 1, always loaded from outputPaths[1].
     */
    SubsamplingScaleImageView mainImage2;
    LinearLayout extraLayout;
    /**
     * categoryGrid lists the categories of the open panel, and itemGrid lists the items of the
     * chosen category; at most one of them is shown by the panel handlers.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    //endregion

    //region Variable
    CategoryItem backgroundCategory, overlayCategory, stickerCategory;
    CollageItem backgroundItem, overlayItem, stickerItem;
    /**
     * Every sticker view added to stickerLayout is tracked here for focus clearing and touch hit
     * tests. Each sticker's delete listener removes it again.
     */
    List<StickerView> stickers = new ArrayList<>();
    /**
     * Receives the IDText view of the category cell tapped last.
     */
    TextView idText;
    /**
     * Set in onCreate to 1000 and 2000. galleryCallback compares the returned code against them to
     * decide which slot the picked photo fills.
     */
    Integer requestCode1, requestCode2;
    FrameLayout textLayout, stickerLayout;
    /**
     * Paths from the "Path" extra; entry i is copied into outputPaths[i] by ImageLoadTask, so slot
     * order follows array order.
     */
    String[] imagePaths;
    /**
     * Per-layout flag copied from backgroundEnabledFlags. When true, a long press on a photo
     * offers the extra "Set as blur background" option.
     */
    Boolean backgroundEnabled;
    ImageView overlayTextImage, overlayImageButton, stickerImage, backgroundImage, backgroundTextImage, stickerTextImage;
    Animation overlayAnimation, stickerAnimation, toggleAnimation, backgroundAnimation, spareAnimation, spareAnimationTwo;
    /**
     * blurCallback only acts on results carrying this code, which the gallery-background category
     * passes in.
     */
    private static int blurRequestCode = 150;
    /**
     * Result list of the latest picker call, cleared and refilled by both callbacks; only its
     * first entry is read.
     */
    private List<PhotoInfo> galleryResults;
    ImageView bigGear, smallGear;
    PickOptions cropOptions;
    /**
     * Display height in pixels, measured in onCreate and used by dispatchTouchEvent to map touches
     * into the sticker layout.
     */
    int screenHeight;
    /**
     * Rebuilt each time a panel opens and emptied by onPause, onResume and the text-editor result.
     */
    private ArrayList<CategoryItem> backgroundCategories = new ArrayList<>(), overlayCategories = new ArrayList<>(), stickerCategories = new ArrayList<>();
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>(), overlayItems = new ArrayList<>(), stickerItems = new ArrayList<>();
    /**
     * Two fixed temp files in the hidden .pipcollagetemp directory, index 0 for slot 0 and index 1
     * for slot 1. galleryCallback writes the same IMG1 and IMG2 names in the same directory, so a
     * replaced photo lands where the views read from.
     */
    String[] outputPaths = new String[]{Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1" + ".jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2" + ".jpeg"};
    /**
     * Indexed by the same "Position" as layoutIds. Frames 0 to 2 hide backgroundLayout and use the
     * four-option menu, while frames 3 to 7 keep it and use the five-option menu. For example,
     * Position 4 inflates two_collage_frame5 with a background.
     */
    Boolean[] backgroundEnabledFlags = new Boolean[]{false, false, false, true, true, true, true, true};
    /**
     * Id passed to ColorPickerDialog; onColorPicked ignores the id it gets back.
     */
    private static final int colorDialogId = 0;
    //endregion

    //region Layout IDs
    public Integer[] layoutIds = {
            R.layout.two_collage_frame1,
            R.layout.two_collage_frame2,
            R.layout.two_collage_frame3,
            R.layout.two_collage_frame4,
            R.layout.two_collage_frame5,
            R.layout.two_collage_frame6,
            R.layout.two_collage_frame7,
            R.layout.two_collage_frame8
    };
    //endregion

    //region Gallery Config
    FunctionConfig galleryConfig;
    /**
     * Image loader handed to every CoreConfig built before a picker call.
     */
    ImageLoader galleryImageLoader;
    /**
     * Rebuilt and passed to GalleryFinal.init before every picker call, from the slot
     * placeholders, the options menus and background category 0.
     */
    CoreConfig coreConfig;
    /**
     * Picker theme built once in onCreate and reused by every CoreConfig.
     */
    ThemeConfig displayOptions;
    int selectedColor = 0;
    /**
     * isColorBackground is true after a colour is picked and false after a gallery background is
     * picked. onBackPressed shows its save prompt only while isSaved is false.
     */
    Boolean isColorBackground = false, isSaved = false;
    Toolbar toolbar;
    Cursor cursor;
    //endregion

    private void bindViews() {
        // Looks up every view in whichever frame layout onCreate inflated. Each of the eight
        // layouts must contain all these ids, because the listeners set up afterwards call methods
        // on them.
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        stickerImage = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerTextImage = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundImage = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundTextImage = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayImageButton = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayTextImage = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Called before each capture, when a panel opens or a sticker is added, and from
     * dispatchTouchEvent before it focuses the touched sticker, so a touch leaves at most one
     * sticker focused.
     */
    private void clearStickerFocus() {
        for (StickerView stickerView : stickers) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Turns slot i by a quarter turn, wrapping with modulo 360. For example, 270 becomes (270 +
     * 90) % 360 = 0. Index 0 is mainImage1 and 1 is mainImage2.
     */
    private void rotateImage(final int i) {
        SubsamplingScaleImageView mainImgs[] = {mainImage1, mainImage2};
        int currentOrientation = mainImgs[i].getOrientation();
        mainImgs[i].setOrientation((currentOrientation + 90) % 360);
    }

    /**
     * Saves from the toolbar menu. It unfocuses stickers, renders fullImageLayout, writes a JPEG,
     * asks the media scanner to index it, then opens the share screen and finishes this activity.
     */
    private void saveCollage() {
        clearStickerFocus();
        Bitmap bitmap = null;
        FileOutputStream fos = null;

        try {
            // Captures the frame as currently drawn, including the background, photos, overlay and
            // stickers.
            bitmap = captureView(fullImageLayout);
            // The file name has one-second resolution, so two saves within the same second write
            // to the same path.
            String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // The PIPCollage directory is not created here; if it is missing, the stream fails to
            // open and the user is told the image was not saved.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + ts + ".jpeg";
            fos = new FileOutputStream(path);
            // Quality 100 is the JPEG maximum.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File imageFile = new File(path);
            // The media scan broadcast lets gallery apps find the new file without waiting for a
            // rescan.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // The share screen receives the saved path under "ImagePath". finish() then closes the
            // editor, so back from sharing does not return here.
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", path);
            startActivity(shareIntent);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // A failed close is only logged; no toast is shown for it.
            e.printStackTrace();
        }
    }

    private void setupClickListeners() {
        // Returns from an item list to the category grid of the open panel. Calling the matching
        // show*Categories rebuilds that panel's categories and rebinds both grid listeners to it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });

        // Tapping the open background button closes the panel: all grids are hidden and every
        // unselect card shows again.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundImage.startAnimation(backgroundAnimation);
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

        // Closes the overlay panel the same way, hiding both grids and the back button.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayImageButton.startAnimation(overlayAnimation);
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

        // Closes the sticker panel the same way, hiding both grids and the back button.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerImage.startAnimation(stickerAnimation);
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

        // Opens the background panel. It animates the button of any panel that was open, swaps
        // this card to its selected form, and hides the other select cards so that only one panel
        // is marked open.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard2.getVisibility() == View.VISIBLE)
                    overlayImageButton.startAnimation(overlayAnimation);
                if (selectCard3.getVisibility() == View.VISIBLE)
                    stickerImage.startAnimation(stickerAnimation);
                backgroundTextImage.startAnimation(backgroundAnimation);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Rebinding here makes the shared grids show background categories and route item
                // taps to the background handler.
                showBackgroundCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the overlay panel. It animates any previously open button, shows overlay
        // categories, marks only card 2 as selected and unfocuses stickers.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayImageButton.startAnimation(overlayAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE)
                    backgroundImage.startAnimation(backgroundAnimation);
                if (selectCard3.getVisibility() == View.VISIBLE)
                    stickerImage.startAnimation(stickerAnimation);
                overlayTextImage.startAnimation(overlayAnimation);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the sticker panel. It animates any previously open button, shows sticker
        // categories, marks only card 3 as selected and unfocuses stickers.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerTextImage.startAnimation(stickerAnimation);
                if (selectCard1.getVisibility() == View.VISIBLE)
                    backgroundImage.startAnimation(backgroundAnimation);
                if (selectCard2.getVisibility() == View.VISIBLE)
                    overlayImageButton.startAnimation(overlayAnimation);
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Text button: the work waits until the jump animation ends. The listener is replaced on
        // each tap, so each animation run triggers one onAnimationEnd with the latest listener.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectCard4.startAnimation(toggleAnimation);
                toggleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Collapses back to the category grid only when both grids are visible at
                        // once.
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
                        // Leaves every panel closed and launches the text editor; its result comes
                        // back to onActivityResult as request 1.
                        openTextEditor();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * This rebuilds the category list from scratch on every call, and it clears the background item
     * list.
     */
    private void showBackgroundCategories() {
        // Category ids are the icon index as text, so the third icon gets id "2".
        backgroundCategories.clear();
        backgroundItems.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            backgroundCategory = new CategoryItem();
            backgroundCategory.setIcon(CollageResources.backgroundCategoryIcons[i]);
            backgroundCategory.setEnabled(true);
            backgroundCategory.setId(i + "");
            backgroundCategories.add(backgroundCategory);
        }
        // A new adapter on each call replaces whatever the overlay or sticker panel bound last.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Stored for later use and not otherwise read in this method.
                idText = view.findViewById(R.id.IDText);
                // Cleared first so a category lists only its own items, not those of a category
                // opened before it.
                backgroundItems.clear();
                // The background categories are 0 for a gallery picture as background, 1 for a solid
                // colour, and 2 and 3 for the two built-in image groups.
                if (position == 0) {
                    // Pick a picture from the gallery for the background
                    coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                            .setFunctionConfig(galleryConfig)
                            .setPauseOnScrollListener(new PickOptions(false, true))
                            .build();
                    // blurCallback ignores results unless the code is blurRequestCode, so a photo
                    // picked here can only become the background.
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.r(blurRequestCode, galleryConfig, blurCallback);
                } else if (position == 1) {
                    // Dialog id colorDialogId (0) comes back in onColorPicked, which applies the
                    // colour to the blur background.
                    DialogFragment dialog = ColorPickerDialog.newInstance(colorDialogId, null, null, Color.BLACK, true);
                    // Shows the picker with a light AppCompat dialog style under the tag "d".
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // First built-in group, typed "0". The thumbnail array is read with the same
                    // index, so it must be at least as long as the image array.
                    for (int i = 0; i < CollageResources.backgroundImages1.length; i++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("0");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setImage(CollageResources.backgroundImages1[i]);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        backgroundItems.add(backgroundItem);
                    }
                    // Swaps the category grid for the item grid and shows the back button to
                    // return.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Second built-in group, typed "1", with the same thumbnail-length requirement
                    // as the first group.
                    for (int i = 0; i < CollageResources.backgroundImages2.length; i++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("1");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setImage(CollageResources.backgroundImages2[i]);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        backgroundItems.add(backgroundItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Every listed item is marked available, so any tap sets the background resource.
                // The drawable is cleared before the new resource is set.
                if (backgroundItems.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundItems.get(position).getImage());
                }
            }
        });
    }

    private void showOverlayCategories() {
        overlayCategories.clear();
        // Clearing the items here means a stale list is never shown if the item grid reappears
        // before a category is picked.
        overlayItems.clear();
        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayCategory = new CategoryItem();
            overlayCategory.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayCategory.setEnabled(true);
            overlayCategory.setId(i + "");
            overlayCategories.add(overlayCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayCategories));
        // Rebinding replaces the background or sticker category handler that may have been
        // attached before.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                idText = view.findViewById(R.id.IDText);
                overlayItems.clear();
                // Overlay position 0 clears the overlay to the "none" drawable instead of
                // opening a list.
                if (position == 0) {
                    // Setting the "none" drawable replaces any overlay chosen earlier.
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // First overlay group, typed "0". The adapter is reassigned on each iteration,
                    // and the final pass leaves the complete list bound.
                    for (int i = 0; i < CollageResources.overlayImages1.length; i++) {
                        overlayItem = new CollageItem();
                        overlayItem.setType("0");
                        overlayItem.setAvailable(true);
                        overlayItem.setImage(CollageResources.overlayImages1[i]);
                        overlayItem.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        overlayItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    // Second overlay group, typed "1", read from overlayImages2 and
                    // overlayThumbnails2 with the same index.
                    for (int i = 0; i < CollageResources.overlayImages2.length; i++) {
                        overlayItem = new CollageItem();
                        overlayItem.setType("1");
                        overlayItem.setAvailable(true);
                        overlayItem.setAvailable(true);
                        overlayItem.setImage(CollageResources.overlayImages2[i]);
                        overlayItem.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        overlayItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Sets the tapped overlay directly on overlayImage. The position indexes overlayItems,
        // which the category handler just filled.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (overlayItems.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayItems.get(position).getImage());
                }
            }
        });
    }

    private void showStickerCategories() {
        stickerCategories.clear();
        // Only two sticker categories are handled, so tapping a third icon changes nothing except
        // clearing the item list.
        stickerItems.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerCategory = new CategoryItem();
            stickerCategory.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerCategory.setEnabled(true);
            stickerCategory.setId(i + "");
            stickerCategories.add(stickerCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                idText = view.findViewById(R.id.IDText);
                stickerItems.clear();
                if (position == 0) {
                    // First sticker group, typed "0"; each iteration also logs "1".
                    for (int i = 0; i < CollageResources.stickerImages1.length; i++) {
                        stickerItem = new CollageItem();
                        stickerItem.setType("0");
                        stickerItem.setAvailable(true);
                        stickerItem.setImage(CollageResources.stickerImages1[i]);
                        stickerItem.setThumbnail(CollageResources.stickerThumbnails1[i]);
                        stickerItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    // Second sticker group, typed "1"; each iteration also logs "2".
                    for (int i = 0; i < CollageResources.stickerImages2.length; i++) {
                        stickerItem = new CollageItem();
                        stickerItem.setType("1");
                        stickerItem.setAvailable(true);
                        stickerItem.setImage(CollageResources.stickerImages2[i]);
                        stickerItem.setThumbnail(CollageResources.stickerThumbnails2[i]);
                        stickerItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });

        // Each tap adds a new sticker rather than replacing one. The old focus is cleared, a
        // StickerView filling stickerLayout is created with the decoded resource, and it is
        // registered in stickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                clearStickerFocus();
                final StickerView stickerView = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stickerView, params);
                // decodeResource decodes the full-size resource with no downsampling, so large
                // sticker art costs its full pixel size in memory.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerItems.get(position).getImage()));
                stickers.add(stickerView);
                // Keeps stickers in step with the layout: a deleted sticker must leave the list,
                // or touches would keep hit-testing it.
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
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
     * Request code 1 is the branch in onActivityResult that turns the returned bitmap into a
     * sticker. The fade transition replaces the default activity animation.
     */
    public void openTextEditor() {
        Intent textEditorIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textEditorIntent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Renders the view at its current laid-out size into a 4-byte-per-pixel bitmap. A 1080 by 1080
     * frame takes 1080 × 1080 × 4 = 4,665,600 bytes. The view must already have a non-zero width
     * and height, because Bitmap.createBitmap rejects zero sizes.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Wrapping the bitmap in a BitmapDrawable and reading it back returns the same bitmap that
        // was drawn.
        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
        bitmap = d.getBitmap();
        return bitmap;
    }

    /**
     * Picks the sticker under a finger-down before normal dispatch runs. super is always called,
     * so the views below still receive every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int X = (int) event.getX();
        int Y = (int) event.getY();
        // Move the touch point into the sticker layout, which sits vertically centred on the screen
        Y = Y - (screenHeight / 2 - stickerLayout.getHeight() / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The loop does not stop at the first hit, so when stickers overlap, the last
                // matching one in list order ends up focused and on top.
                for (StickerView stickerView : stickers) {
                    if (stickerView.getContentRect().contains(X, Y)) {
                        clearStickerFocus();
                        stickerView.setFocusable(true);
                        stickerView.bringToFront();
                    }
                }
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Long-press menu for frames with a background. The option index selects the action: 0 edits
     * in FilterActivity (request 10 or 11), 1 replaces the photo, 2 blurs it into the background,
     * 3 hides the slot and 4 rotates it.
     */
    public void showBlurImageOptions(final int imageIndex) {
        List<String> editOptionList = new ArrayList<String>();
        editOptionList.add("Edit");
        editOptionList.add("Change");
        editOptionList.add("Set as blur background");
        editOptionList.add("Delete");
        editOptionList.add("Rotate");
        String[] editOptions = editOptionList.toArray(new String[editOptionList.size()]);
        AlertDialog.Builder editOptionDialogBuilder = new AlertDialog.Builder(TwoCollageFrame.this);
        editOptionDialogBuilder.setTitle("Choose Option");
        editOptionDialogBuilder.setItems(editOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Edit passes the slot's temp path, and the request code tells onActivityResult
                // which temp file to overwrite with the edited result.
                if (i == 0) {
                    Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                    if (imageIndex == 0) {
                        intent.putExtra("image", outputPaths[0]);
                        startActivityForResult(intent, 10);
                    } else {
                        intent.putExtra("image", outputPaths[1]);
                        startActivityForResult(intent, 11);
                    }
                } else if (i == 1) {

                    // The CoreConfig is rebuilt and re-initialised before each call. requestCode1
                    // or requestCode2 routes the result to the matching slot in galleryCallback.
                    if (imageIndex == 0) {
                        coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode1, galleryConfig, galleryCallback);
                    } else {
                        coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode2, galleryConfig, galleryCallback);
                    }

                } else if (i == 2) {
                    // Picasso blurs the slot's temp file with radius 5 and sampling 5. NO_CACHE
                    // skips the memory cache, so a temp file rewritten at the same path is read
                    // fresh.
                    blurImage.setImageDrawable(null);
                    Picasso.get()
                            .load(new File(outputPaths[imageIndex]))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                } else if (i == 3) {
                    // Delete only hides the view and shows the placeholder again. The temp file
                    // stays on disk, but a GONE view is not drawn into the saved image.
                    if (imageIndex == 0) {
                        mainImage1.setVisibility(View.GONE);
                        selectImage1.setVisibility(View.VISIBLE);
                    } else {
                        mainImage2.setVisibility(View.GONE);
                        selectImage2.setVisibility(View.VISIBLE);
                    }
                } else if (i == 4) {
                    rotateImage(imageIndex);
                }
            }
        });
        editOptionDialogBuilder.create().show();

    }

    /**
     * Long-press menu for frames without a background. It is the blur menu minus its third option,
     * so Delete is index 2 and Rotate is index 3.
     */
    public void showImageOptions(final int imageIndex) {
        List<String> editOptionList = new ArrayList<String>();
        editOptionList.add("Edit");
        editOptionList.add("Change");
        editOptionList.add("Delete");
        editOptionList.add("Rotate");
        String[] editOptions = editOptionList.toArray(new String[editOptionList.size()]);
        AlertDialog.Builder editOptionDialogBuilder = new AlertDialog.Builder(TwoCollageFrame.this);
        editOptionDialogBuilder.setTitle("Choose Option");
        editOptionDialogBuilder.setItems(editOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                    if (imageIndex == 0) {
                        intent.putExtra("image", outputPaths[0]);
                        startActivityForResult(intent, 10);
                    } else {
                        intent.putExtra("image", outputPaths[1]);
                        startActivityForResult(intent, 11);
                    }
                } else if (i == 1) {
                    // Replaces the photo in this slot through the shared galleryCallback, keyed by
                    // requestCode1 or requestCode2.
                    if (imageIndex == 0) {
                        coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode1, galleryConfig, galleryCallback);
                    } else {
                        coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode2, galleryConfig, galleryCallback);
                    }
                } else if (i == 2) {
                    // Hides the slot and shows its placeholder; tapping the placeholder picks a
                    // new photo.
                    if (imageIndex == 0) {
                        mainImage1.setVisibility(View.GONE);
                        selectImage1.setVisibility(View.VISIBLE);
                    } else {
                        mainImage2.setVisibility(View.GONE);
                        selectImage2.setVisibility(View.VISIBLE);
                    }
                } else if (i == 3) {
                    rotateImage(imageIndex);
                }
            }
        });
        editOptionDialogBuilder.create().show();

    }

    /**
     * Copies the chosen pictures into the temp files off the UI thread, then points the slot views
     * at those copies and hides the gears once the last one loads.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured when the task is created, so it must be constructed after bindViews, as
         * onCreate does.
         */
        SubsamplingScaleImageView mainImgs[] = {mainImage1, mainImage2};
        ImageView selectImgs[] = {selectImage1, selectImage2};
        /**
         * Declared but never assigned; the gears in processLayout show progress instead.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // Copy the chosen pictures into the temporary collage files
            for (int i = 0; i < imagePaths.length; i++) {
                String selectedFilePath = imagePaths[i];
                String outputPath = outputPaths[i];

                File in = new File(selectedFilePath);
                File out = new File(outputPath);
                try {
                    // Commons IO copyFile creates the destination's parent directories, so the
                    // first load also creates .pipcollagetemp.
                    FileUtils.copyFile(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial output is deleted, so the slot view gets no file and reports a
                    // load error instead of showing a truncated picture.
                    out.delete();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Only slots that have a path are filled. With one path, slot 0 shows the photo and
            // slot 1 keeps its placeholder.
            for (int i = 0; i < selectImgs.length; i++) {
                if (i < imagePaths.length) {
                    mainImgs[i].setImage(ImageSource.uri(outputPaths[i]));
                    mainImgs[i].setVisibility(View.VISIBLE);
                    selectImgs[i].setVisibility(View.GONE);
                    // Only the last loaded slot gets the listener, so the gears stop when that
                    // image loads or fails. With an empty path array, no listener is attached and
                    // processLayout stays visible.
                    if (i == imagePaths.length - 1) {
                        mainImgs[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onImageLoadError(Exception e) {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onImageLoaded() {
                                // The last image is ready, so the loading gears can go
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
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
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);

            Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(clockwise);
            smallGear.startAnimation(anticlockwise);
        }
    }

    /**
     * The dialog id is not checked. The drawable is cleared so the colour set as the view
     * background shows through.
     */
    @Override
    public void onColorPicked(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        selectedColor = color;
        isColorBackground = true;
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Handles the text editor (request 1) and the filter editor (10 for slot 0, 11 for slot 1).
     * Any result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // Expects the text editor to return the rendered text as a "Bitmap" byte
                    // array. A decode that yields null adds no sticker.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (image != null) {
                        // The text becomes a sticker built the same way as a library sticker, so
                        // it can be moved, focused and deleted like one.
                        final StickerView stickerView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(stickerView, params);
                        stickerView.setWaterMark(image);
                        stickers.add(stickerView);
                        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView stickerView1) {
                                if (stickers.contains(stickerView1)) {
                                    stickers.remove(stickerView1);
                                }
                            }
                        });
                    }
                }
                // After the text editor returns, every panel is reset to closed and all lists are
                // emptied.
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                backgroundItems.clear();
                backgroundCategories.clear();
                overlayItems.clear();
                overlayCategories.clear();
                stickerItems.clear();
                stickerCategories.clear();
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // The filter editor returns its result as a URI string under "ImageUri", and
                    // only its path part is used.
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File in = new File(filePath);
                    String outputPath = outputPaths[0];
                    File out = new File(outputPath);
                    try {
                        // Overwrites slot 0's temp file. If the copy fails, the toast shows and
                        // the view reloads the unchanged temp file.
                        FileUtils.copyFile(in, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage1.setImage(ImageSource.uri(outputPaths[0]));
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // Same as request 10, but the edited file replaces the slot 1 temp file and
                    // refreshes mainImage2.
                    String filePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File in = new File(filePath);
                    String outputPath = outputPaths[1];
                    File out = new File(outputPath);
                    try {
                        FileUtils.copyFile(in, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage2.setImage(ImageSource.uri(outputPaths[1]));
                }
            }


        }
    }

    /**
     * Back never calls super; while unsaved, it shows a dialog whose Save path repeats saveCollage
     * step by step and whose Exit path finishes without saving.
     */
    @Override
    public void onBackPressed() {
        if (!isSaved) {
            SweetAlertDialog dialog = new SweetAlertDialog(TwoCollageFrame.this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {
                            clearStickerFocus();
                            Bitmap bitmap = null;
                            FileOutputStream fos = null;
                            bitmap = captureView(fullImageLayout);
                            String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + ts + ".jpeg";
                            try {
                                // If the file cannot be opened, the method returns early with the
                                // dialog still open, so the user can retry or exit.
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imageFile = new File(path);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imageFile);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            // After the file is written, the same dialog is reconfigured into a
                            // success prompt offering Share or Not now, and both choices end the
                            // activity.
                            Toast.makeText(getApplicationContext(), "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // Turn the same dialog into a success prompt offering to share
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The dialog is cancelled before the share screen
                                            // opens, so it is not left attached to the finishing
                                            // activity.
                                            dialog.cancel();
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", path);
                                            startActivity(shareIntent);
                                            finish();
                                        }
                                    }).setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    }).setCancelText("Exit").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Exit closes the editor and discards the collage.
                    finish();
                }
            }).show();

        }
    }

    /**
     * Window features are requested before super.onCreate and setContentView, which Android
     * requires for requestWindowFeature.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "Position" extra, defaulting to 0, chooses the frame layout; every view lookup below
        // depends on it.
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
        backgroundEnabled = backgroundEnabledFlags[getIntent().getIntExtra("Position", 0)];
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        bindViews();
        // Listeners are attached right after bindViews, because they reference the fields it
        // fills.
        setupClickListeners();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Measured once, so the touch mapping in dispatchTouchEvent assumes the display height
        // does not change while this screen is shown.
        screenHeight = displayMetrics.heightPixels;

        // Tapping the background layer unfocuses all stickers.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });


        imagePaths = getIntent().getStringArrayExtra("Path");
        // The default background image shown before the user chooses one.
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        // Frames whose flag is false lose the background area entirely.
        if (!backgroundEnabledFlags[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }
        galleryResults = new ArrayList<>();
        galleryResults.clear();
        // The copy starts here. It uses imagePaths and the bound views, both already set, and not
        // the request codes assigned just after.
        new ImageLoadTask().execute();
        requestCode1 = 1000;
        requestCode2 = 2000;

        // Starts with every panel closed; onResume repeats this reset on each return to the
        // screen.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Theme settings for the picker, built once and passed into each CoreConfig.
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
        // Shared by every CoreConfig built before a picker call.
        galleryImageLoader = new GalleryImageLoader();
        // Function settings passed both into each CoreConfig and into each GalleryFinal.r call.
        galleryConfig = new FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false)
                .build();

        // Each button has its own Animation instance of anim_jump; toggleAnimation's end listener
        // drives the text button.
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        toggleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        spareAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        spareAnimationTwo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // An empty slot 0 picks its photo with requestCode1, so galleryCallback writes IMG1 and
        // fills mainImage1.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(requestCode1, galleryConfig, galleryCallback);
            }
        });

        // An empty slot 1 picks its photo with requestCode2, so galleryCallback writes IMG2 and
        // fills mainImage2.
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new CoreConfig.Builder(getApplicationContext(), galleryImageLoader, displayOptions)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();
                GalleryFinal.init(coreConfig);

                GalleryFinal.r(requestCode2, galleryConfig, galleryCallback);
            }
        });

        // A long press on a slot opens the options menu. backgroundEnabled decides between the
        // five-option and four-option versions.
        GestureDetector detector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (backgroundEnabled)
                    showBlurImageOptions(0);
                else
                    showImageOptions(0);
            }
        });

        GestureDetector detector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (backgroundEnabled)
                    showBlurImageOptions(1);
                else
                    showImageOptions(1);
            }
        });

        // Returns the detector's result; whenever that is false, the image view's own touch
        // handling still runs, so pan and zoom keep working.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector1.onTouchEvent(event);
            }
        });

        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector2.onTouchEvent(event);
            }

        });


    }

    /**
     * Shared callback for replacing a slot's photo. It routes on request code to IMG1 or IMG2,
     * re-encodes the picked file, then reloads the matching view. Codes other than requestCode1
     * and requestCode2 do nothing.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            galleryResults.clear();
            galleryResults.addAll(resultList);
            // Only the first picked photo is used.
            String imagePath = galleryResults.get(0).getPhotoPath();
            if (reqeustCode == requestCode1) {
                if (resultList != null) {
                    String filePath = "";
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    // A file that BitmapFactory cannot decode leaves the slot unchanged and shows
                    // a toast.
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    filePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File file = new File(filePath);
                    // mkdir creates only the last directory level, and the external storage root
                    // already exists.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File mediaImage = new File(filePath + File.separator + "IMG1" + ".jpeg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(mediaImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encoding to JPEG at quality 100 means the temp file is always a JPEG,
                    // whatever format was picked.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // The view is recycled before the new image is set, which releases the old
                    // image's tiles.
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(outputPaths[0]));
                }
            } else if (reqeustCode == requestCode2) {
                // Same steps as requestCode1, but they write IMG2 and refresh mainImage2.
                String filePath = "";
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                    return;
                }
                filePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                File mediaImage = new File(filePath + File.separator + "IMG2" + ".jpeg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mediaImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                selectImage2.setVisibility(View.GONE);
                mainImage2.setVisibility(View.VISIBLE);
                mainImage2.recycle();
                mainImage2.setImage(ImageSource.uri(outputPaths[1]));
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Callback for the gallery background. It loads the picked picture into blurImage without any
     * blur transformation.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            galleryResults.clear();
            galleryResults.addAll(resultList);
            String imagePath = galleryResults.get(0).getPhotoPath();
            if (reqeustCode == blurRequestCode) {
                if (resultList != null) {
                    // NO_CACHE makes Picasso read the file again rather than reuse a cached copy.
                    Picasso.get()
                            .load(new File(imagePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                    // A picked picture replaces any chosen colour, so the colour flag is cleared;
                    // onColorPicked sets it again.
                    isColorBackground = false;
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the picker's error message as a toast.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the save menu; its single handled item is R.id.save.
        menuInflater.inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // Saving finishes this activity when it succeeds.
            saveCollage();
            // Returning false after saving lets the normal menu handling go on.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen resets the toolbar to all panels closed, empties every list and hides
     * both grids, so returning never shows a half-open panel.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Repeats the onPause reset before super.onResume. It also runs on first launch, after
     * onCreate.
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
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
