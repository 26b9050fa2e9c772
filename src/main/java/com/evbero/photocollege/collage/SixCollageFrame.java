/*
 * Runs a collage editor with six photo slots, laid out by one of eight frame layouts chosen
 * through the starting intent. PrepareImagesTask copies the incoming photos into per-slot working
 * files in .pipcollagetemp, and later picks, filter edits and the blur background all read or
 * overwrite those same files. Four cards open tool panels; the background, overlay and sticker
 * panels share one category grid and one item grid, and each show*Options method puts its own
 * adapter and click listeners on them. Stickers are kept in stickerViews for focus and hit
 * testing. Saving draws fullImageLayout into a JPEG in PIPCollage and passes the path on to
 * ShareActivitySingle.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The six-photo editor: the five-photo screen's cards, photo menu, picking, save and back dialog,
 * with its six slots held in arrays (slot i: views img_main(i+1), request code (i+1)*1000, working
 * copy IMG(i+1).jpeg).
 */
public class SixCollageFrame extends AppCompatActivity implements ColorPickerDialog.OnColorSelectedListener {

    /**
     * Indexed by the intent's Position extra, so that value has to be in 0..7.
     */
    public Integer[] layoutIds = new Integer[]{
            R.layout.six_collage_frame1,
            R.layout.six_collage_frame2,
            R.layout.six_collage_frame3,
            R.layout.six_collage_frame4,
            R.layout.six_collage_frame5,
            R.layout.six_collage_frame6,
            R.layout.six_collage_frame7,
            R.layout.six_collage_frame8
    };
    /**
     * photoViewIds, selectIconIds, requestCodes and photoPaths all share the slot index 0..5;
     * bindViews uses the first two to fill photoViews and selectIcons.
     */
    Integer[] photoViewIds = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5, R.id.img_main6};
    Integer[] selectIconIds = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5, R.id.img_main_select6};
    // Each slot has its own request code; mainPickListener uses it to tell which slot a pick is for.
    Integer[] requestCodes = {1000, 2000, 3000, 4000, 5000, 6000};

    /**
     * Cards 1..3 open the background, overlay and sticker panels, and card 4 opens the text
     * editor. A visible cardSelectN means panel N is open. openPanel closes all panels before it
     * highlights one, so at most one of cardSelect1..3 is visible, and the back arrow relies on
     * that.
     */
    LinearLayout cardSelect1, cardSelect2, cardSelect3, cardSelect4;
    LinearLayout cardUnselect1, cardUnselect2, cardUnselect3, cardUnselect4;

    /**
     * Paths from the Path extra; entry i is copied into slot i.
     */
    String[] incomingPaths;
    Boolean saved = false;
    /**
     * Full display height in pixels, used by dispatchTouchEvent to move touch points into the
     * sticker layer's coordinates.
     */
    int screenHeight;

    // The slots' working copies, IMG1..IMG6.jpeg; edit, blur and rotate all read these.
    String[] photoPaths = new String[6];

    /**
     * All four load the same jump animation but are separate objects, so each card runs its own
     * and the listener set on unselectAnimation affects only card 4.
     */
    Animation overlayAnimation, unselectAnimation, backgroundAnimation, stickerAnimation;
    FrameLayout stickerLayer;
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground,
            imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    /**
     * The category and item lists for the three panels. Each show*Options call and resetPanels
     * clear them before refilling, and an item grid click uses its position as an index into
     * whichever list is shown.
     */
    private ArrayList<CategoryItem> backgroundCategories = new ArrayList<>();
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageItem> overlayChoices = new ArrayList<>();
    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageItem> stickerChoices = new ArrayList<>();
    ImageView backgroundBlurLayer;

    RelativeLayout fullImageLayout, processLayout;
    /**
     * Stickers in the order they were added; a sticker's delete listener removes it, and
     * dispatchTouchEvent walks this order.
     */
    List<StickerView> stickerViews = new ArrayList<>();

    /**
     * Request code for the background photo pick; it differs from the slot codes 1000..6000, and
     * blurPickListener acts only on it.
     */
    private static int sourceRequestCode = 150;

    Toolbar toolbar;
    ImageView bigGear, smallGear;
    /**
     * Filled by bindViews. For each slot, either the photo view or the select icon is shown, never
     * both.
     */
    SubsamplingScaleImageView[] photoViews = new SubsamplingScaleImageView[6];
    ImageView[] selectIcons = new ImageView[6];
    private ImageView blurBackground, overlayImage, backButton;
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Picker settings built once in onCreate; openPicker puts the loader, theme and function
     * settings into a new CoreConfig on each call.
     */
    FunctionConfig galleryConfig;
    CoreConfig coreConfig;
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    /**
     * The latest picker result; each pick listener clears and refills it, and only entry 0 is
     * read.
     */
    private List<PhotoInfo> selectedPhotos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags have to be set before super.onCreate and setContentView add
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "Position" extra picks one of eight frame layouts and defaults to 0 (frame1).
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
        toolbar = findViewById(R.id.tool_bar);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // bindViews must run before setupClickListeners and the slot loop below, because both use
        // the views and working paths it assigns.
        bindViews();

        setupClickListeners();

        // Read before the task starts, because doInBackground and onPostExecute iterate over it.
        incomingPaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // The copying runs off the main thread. The gear overlay stays up until the last incoming
        // photo has loaded or failed to load.
        PrepareImagesTask prepareImagesTask = new PrepareImagesTask();
        prepareImagesTask.execute();

        selectedPhotos = new ArrayList<>();
        // Every panel starts closed.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        // Theme handed to every CoreConfig that openPicker builds.
        themeConfig = new ThemeConfig.Builder()
                .y(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .L(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .O(R.color.transpent)
                .x(R.color.transpent)
                .M(R.color.transpent)
                .O(R.color.white)
                .I(R.color.transpent)
                .w(Color.BLACK)
                .build();

        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        unselectAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // One loader shared by every picker session.
        imageLoader = new GalleryImageLoader();

        // Feature settings passed both into CoreConfig and into each pick request.
        galleryConfig = new FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false).build();

        // Per slot: its select icon opens the picker with the slot's request code, and a long
        // press on its photo opens the options dialog for the slot index 0..5.
        for (int i = 0; i < photoViews.length; i++) {
            // Each listener captures its own copy of the loop index, so it keeps its own slot.
            final int slot = i;
            selectIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(requestCodes[slot], mainPickListener);
                }
            });
            // Only a long press is acted on; it opens the options dialog for this slot.
            final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                public void onLongPress(MotionEvent e) {
                    showImageOptions(slot);
                }
            });
            photoViews[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector's result is returned, so events it does not consume still reach
                    // the photo view's own touch handling, such as panning and zooming.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Builds a new gallery session and opens the single-photo picker; the request code routes the
     * result.
     */
    private void openPicker(int code, GalleryFinal.OnHanlderResultCallback listener) {
        // A new CoreConfig is built and GalleryFinal is initialised again on every call, for slot
        // picks and the background pick alike.
        coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                .setFunctionConfig(galleryConfig)
                .setPauseOnScrollListener(new PickOptions(false, true))
                .build();
        GalleryFinal.init(coreConfig);
        GalleryFinal.r(code, galleryConfig, listener);
    }

    /**
     * Handles picks for the six photo slots. The request code selects the slot; the first photo
     * is re-encoded into that slot's working copy and shown.
     */
    private GalleryFinal.OnHanlderResultCallback mainPickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            FileOutputStream fileOutputStream = null;
            // Only the first photo of the result is used.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String filePath = selectedPhotos.get(0).getPhotoPath();
            // The loop compares the code with all six slot codes. The codes are distinct, so a
            // pick writes at most one slot.
            for (int i = 0; i < requestCodes.length; i++) {
                if (reqeustCode == requestCodes[i] && resultList != null) {
                    // Decoding and then compressing as JPEG at quality 100 turns any format the
                    // decoder can read into a JPEG working copy.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Creates the temp folder again if it is missing, because FileOutputStream
                    // fails when the parent folder does not exist.
                    String basePath = Environment.getExternalStorageDirectory() + "" + File.separator + ".pipcollagetemp";
                    File baseFolder = new File(basePath);
                    if (!baseFolder.exists())
                        baseFolder.mkdir();
                    try {
                        // Overwrites this slot's fixed working file; later edits, blur and Change
                        // all use the same path.
                        fileOutputStream = new FileOutputStream(new File(photoPaths[i]));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcons[i].setVisibility(View.GONE);
                    photoViews[i].setVisibility(View.VISIBLE);
                    // Drops the image the view currently holds before the rewritten file at the
                    // same path is loaded.
                    photoViews[i].recycle();
                    photoViews[i].setImage(ImageSource.uri(photoPaths[i]));
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // On failure only the picker's message is shown; the slot keeps its current photo.
            Toast.makeText(SixCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Handles the background photo pick: the chosen file is loaded into the background view
     * unblurred.
     */
    private GalleryFinal.OnHanlderResultCallback blurPickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String filePath = selectedPhotos.get(0).getPhotoPath();

            // Acts only on the background request code.
            if (reqeustCode == sourceRequestCode) {
                if (resultList != null) {
                    // NO_CACHE makes Picasso skip its memory cache, so the file is read from disk
                    // again.
                    Picasso.get()
                            .load(new File(filePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurBackground);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(SixCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Binds every view the activity uses, from the chosen frame layout, and names the slots'
     * working copies.
     */
    private void bindViews() {
        for (int i = 0; i < photoViews.length; i++) {
            photoViews[i] = findViewById(photoViewIds[i]);
            selectIcons[i] = findViewById(selectIconIds[i]);
            // Each slot has a fixed path, so the initial copy, picks and edits all overwrite the
            // same file.
            photoPaths[i] = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG" + (i + 1) + ".jpeg";
        }

        // These ids are looked up the same way whichever frame layout Position chose, so each of
        // the eight layouts needs to contain them.
        blurBackground = findViewById(R.id.img_blur);
        overlayImage = findViewById(R.id.Overlay);
        categoryGrid = findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = findViewById(R.id.gridviewForBOSTItem);
        backButton = findViewById(R.id.back);
        fullImageLayout = findViewById(R.id.rlout_full_img);

        cardSelect1 = findViewById(R.id.card_view_select1);
        cardSelect2 = findViewById(R.id.card_view_select2);
        cardSelect3 = findViewById(R.id.card_view_select3);
        cardSelect4 = findViewById(R.id.card_view_select4);
        cardUnselect1 = findViewById(R.id.card_view_unselect1);
        cardUnselect2 = findViewById(R.id.card_view_unselect2);
        cardUnselect3 = findViewById(R.id.card_view_unselect3);
        cardUnselect4 = findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = findViewById(R.id.BackgroundBlurLayer);

        stickerLayer = findViewById(R.id.StickerLayout);
        processLayout = findViewById(R.id.processLout);
        bigGear = findViewById(R.id.bigGear);
        smallGear = findViewById(R.id.smallGear);

        imageWithoutTextSticker = findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Removes focus from every sticker, so no sticker's focus state shows up in a saved image.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickerViews) {
            sticker.setFocusable(false);
        }
    }

    private void rotateImage(final int Index) {
        // Adds 90 degrees and wraps around, so 270 becomes (270 + 90) % 360 = 0. Only the
        // displayed orientation changes; the working copy on disk is not rotated.
        photoViews[Index].setOrientation((photoViews[Index].getOrientation() + 90) % 360);
    }

    private void saveCollage() {
        try {
            // writeCollage does the writing. On success the share screen gets the path and this
            // editor finishes; on an IOException the editor stays open.
            String path = writeCollage();
            Intent intent = new Intent(this.getApplicationContext(), ShareActivitySingle.class);
            intent.putExtra("ImagePath", path);
            startActivity(intent);
            SixCollageFrame.this.finish();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the picture area, stickers unfocused, as a JPEG named by the time into PIPCollage, has
     * the media scanner add it and says where it is; returns its path.
     */
    private String writeCollage() throws IOException {
        clearStickerFocus();
        Bitmap bitmap = captureView(fullImageLayout);
        Date date = new Date();
        // The name has one-second precision, so two saves in the same second get the same path and
        // the second overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
        // Needs the PIPCollage folder to exist. If it doesn't, this throws FileNotFoundException,
        // which is an IOException, and the callers report that the image was not saved.
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        File file = new File(path);
        // The scan broadcast asks the media scanner to index the new file, so media apps can list
        // it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
        Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        return path;
    }

    private void setupClickListeners() {

        // Goes back from an item grid to the category grid of whichever panel is open.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds only the panel whose highlighted card is visible. Its show method puts
                // the category grid back and restores that panel's listeners on both shared grids.
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundOptions();

                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();

                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();

                }
            }
        });

        // Tapping a highlighted card closes its panel.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The closing animation plays on the plain card's icon.
                imageWithoutTextBackground.startAnimation(backgroundAnimation);
                closePanels();
            }
        });
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                closePanels();
            }
        });
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(stickerAnimation);
                closePanels();
            }
        });
        // Opens the background panel; any other open panel plays its close animation.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextBackground.startAnimation(backgroundAnimation);
                // openPanel closes everything and highlights this card. showBackgroundOptions then
                // fills the category grid and sets the background listeners on both grids.
                openPanel(cardUnselect1, cardSelect1);
                showBackgroundOptions();
            }
        });

        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextOverlay.startAnimation(overlayAnimation);
                openPanel(cardUnselect2, cardSelect2);
                showOverlayOptions();
            }
        });

        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(stickerAnimation);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                openPanel(cardUnselect3, cardSelect3);
                showStickerOptions();
            }
        });

        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text editor opens when the jump animation ends.
                cardUnselect4.startAnimation(unselectAnimation);
                // Setting the listener replaces any earlier one on unselectAnimation, which only
                // this card uses, so repeated taps don't stack listeners.
                unselectAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If the item grid and the category grid are both showing, the item grid
                        // and back arrow are hidden before the cards are reset.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);

                        }
                        // Cards 1..3 go back to their plain state before the text editor opens.
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);

                        // Uses request code 1; the rendered text comes back through
                        // onActivityResult.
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
     * Shows the plain cards and hides the highlighted ones, the strips and the back arrow.
     */
    private void closePanels() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
    }

    /**
     * Highlights one card with its category strip showing; every other card shows plain.
     */
    private void openPanel(LinearLayout unselected, LinearLayout selected) {
        // closePanels runs first, so only the given card ends up highlighted.
        closePanels();
        unselected.setVisibility(View.GONE);
        selected.setVisibility(View.VISIBLE);
        categoryGrid.setVisibility(View.VISIBLE);
        clearStickerFocus();
    }

    private void showBackgroundOptions() {
        // Both lists are cleared before refilling, so opening the panel again doesn't duplicate
        // categories.
        backgroundCategories.clear();
        backgroundItems.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            CategoryItem backgroundCategory = new CategoryItem();
            backgroundCategory.setIcon(CollageResources.backgroundCategoryIcons[i]);
            backgroundCategory.setEnabled(true);
            // The id is the category index as a string, for example "2" for the third icon.
            backgroundCategory.setId(i + "");
            backgroundCategories.add(backgroundCategory);
        }
        // A new adapter and new listeners replace whatever the last open panel had set on the
        // shared grids.
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Cleared on every category tap, so listChoices appends to an empty list.
                backgroundItems.clear();

                // Position 0 picks a photo, 1 opens the colour dialog, and 2 and 3 list the two
                // built-in background sets; any other position does nothing.
                if (position == 0) {
                    openPicker(sourceRequestCode, blurPickListener);

                } else if (position == 1) {
                    // The colour comes back through onColorPicked on this activity.
                    DialogFragment dialog = ColorPickerDialog.newInstance(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(SixCollageFrame.this.getFragmentManager(), "d");

                } else if (position == 2) {
                    listChoices(backgroundItems, "0", CollageResources.backgroundImages1, CollageResources.backgroundThumbnails1);
                } else if (position == 3) {
                    listChoices(backgroundItems, "1", CollageResources.backgroundImages2, CollageResources.backgroundThumbnails2);
                }
            }

        });

        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // position indexes backgroundItems, the same list object the item grid's adapter
                // was given.
                if (backgroundItems.get(position).isAvailable()) {
                    blurBackground.setImageDrawable(null);
                    // The resource image is drawn over any colour set by onColorPicked, which
                    // stays as the view's background.
                    blurBackground.setImageResource(backgroundItems.get(position).getImage());
                }
            }
        });
    }

    /**
     * Fills a panel's item list from an image array and its thumbnails (indexed together) and
     * shows it in the item grid in place of the category grid.
     */
    private void listChoices(ArrayList<CollageItem> choices, String type, Integer[] images, Integer[] thumbnails) {
        // Both arrays are read at index i, so thumbnails must be at least as long as images.
        for (int i = 0; i < images.length; i++) {
            CollageItem choice = new CollageItem();
            // The item's type is the string the caller passes in, "0" or "1" in the calls shown.
            choice.setType(type);
            choice.setAvailable(true);
            choice.setImage(images[i]);
            choice.setThumbnail(thumbnails[i]);
            choices.add(choice);
        }
        categoryGrid.setVisibility(View.GONE);
        // The adapter gets the same list object, so a click position in the item grid lines up
        // with the caller's list.
        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), choices));
        itemGrid.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    private void showOverlayOptions() {
        overlayItems.clear();
        overlayChoices.clear();
        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            CategoryItem overlayItem = new CategoryItem();
            overlayItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayItem.setEnabled(true);
            overlayItem.setId(i + "");
            overlayItems.add(overlayItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                overlayChoices.clear();

                if (position == 0) {
                    // Position 0 sets the overlay to the none drawable instead of opening a list;
                    // positions above 2 do nothing.
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    listChoices(overlayChoices, "0", CollageResources.overlayImages1, CollageResources.overlayThumbnails1);
                } else if (position == 2) {
                    listChoices(overlayChoices, "1", CollageResources.overlayImages2, CollageResources.overlayThumbnails2);
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // position indexes overlayChoices, the list the item grid currently shows.
                if (overlayChoices.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayChoices.get(position).getImage());
                }
            }
        });
    }

    /**
     * Fills the category grid with sticker categories. Positions 0 and 1 list the two sticker
     * sets; every tap on an item adds a new sticker.
     */
    private void showStickerOptions() {
        stickerItems.clear();
        stickerChoices.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            CategoryItem stickerItem = new CategoryItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setEnabled(true);
            stickerItem.setId(i + "");
            stickerItems.add(stickerItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                stickerChoices.clear();

                if (position == 0) {
                    listChoices(stickerChoices, "0", CollageResources.stickerImages1, CollageResources.stickerThumbnails1);
                } else if (position == 1) {
                    listChoices(stickerChoices, "1", CollageResources.stickerImages2, CollageResources.stickerThumbnails2);
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                clearStickerFocus();
                // The sticker resource is decoded again for each tap, so every tap creates its own
                // bitmap and sticker view.
                addSticker(BitmapFactory.decodeResource(getResources(), stickerChoices.get(position).getImage()));
            }
        });
    }

    /**
     * Adds a sticker filling the sticker layer; a deleted sticker leaves stickerViews.
     */
    private void addSticker(Bitmap image) {
        final StickerView sticker = new StickerView(getApplicationContext());
        // MATCH_PARENT makes each sticker view as large as the sticker layer. Hit testing in
        // dispatchTouchEvent uses the sticker's content rect, not these view bounds.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
        param.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
        stickerLayer.addView(sticker, param);
        sticker.setWaterMark(image);
        stickerViews.add(sticker);

        sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
            @Override
            public void onDelete(StickerView sticker) {
                // The contains check makes a repeated delete callback for the same sticker do
                // nothing.
                if (stickerViews.contains(sticker)) {
                    stickerViews.remove(sticker);
                }
            }
        });
    }

    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
        // The fade pair replaces the default transition when the text editor opens.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Draws the view into a new bitmap the size of its current layout.
     */
    public Bitmap captureView(View view) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        // The drawable wraps bmp, and getBitmap returns that same bitmap.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        return drawable.getBitmap();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down, the last sticker (in list order) whose content rect holds the point
        // takes the focus and comes to the front.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, with a screen 1920 px high and a layer 1080 px high, the layer starts
            // at 960 - 540 = 420, so a touch at y 500 is tested at y 80. x is used as it is.
            int x = (int) event.getX();
            // Shift the touch point into the vertically centered sticker layer
            int y = (int) event.getY() - (screenHeight / 2 - stickerLayer.getHeight() / 2);
            for (final StickerView sticker : stickerViews) {
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        // The event is always passed on, so stickers and the other views still get it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows Edit, Change, Set as blur background, Delete and Rotate for one slot (0..5).
     */
    public void showImageOptions(final int Position) {
        // onClick tests the item index 0..4 against this order, so a reordered array would change
        // which action each entry runs.
        final CharSequence[] options = {"Edit", "Change", "Set as blur background", "Delete", "Rotate"};

        AlertDialog.Builder builder = new AlertDialog.Builder(SixCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Edit sends the slot's working copy to FilterActivity; request codes 11..16
                    // map back to slots 0..5 in onActivityResult.
                    Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                    intent.putExtra("image", photoPaths[Position]);
                    startActivityForResult(intent, 11 + Position);

                } else if (item == 1) {
                    // Change reopens the picker with the slot's own request code.
                    openPicker(requestCodes[Position], mainPickListener);

                } else if (item == 2) {
                    // NO_CACHE makes the file be read again, so an edited photo is not served from
                    // memory.
                    blurBackground.setImageDrawable(null);
                    Picasso.get()
                            .load(new File(photoPaths[Position]))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurBackground);

                } else if (item == 3) {
                    // Delete hides the photo view and brings the select icon back. The working
                    // copy stays on disk.
                    selectIcons[Position].setVisibility(View.VISIBLE);
                    photoViews[Position].setVisibility(View.GONE);

                } else if (item == 4) {
                    rotateImage(Position);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * A chosen color replaces the background image.
     */
    @Override
    public void onColorPicked(int dialogId, int color) {
        blurBackground.setImageDrawable(null);
        // The colour shows only because the image drawable is cleared first; a later background
        // image is drawn over it.
        blurBackground.setBackgroundColor(color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, from the text editor and from the filter
        // screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Code 1 is the text editor: the rendered text comes back as encoded bytes under
        // "Bitmap" and is added as a new sticker.
        if (requestCode == 1) {
            clearStickerFocus();
            byte[] b = data.getByteArrayExtra("Bitmap");
            // decodeByteArray returns null for bytes it cannot decode, and then no sticker is
            // added.
            Bitmap img = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (img != null) {
                addSticker(img);
            }
            // The panel lists are emptied and every plain card shown with the grids hidden, much
            // as resetPanels does.
            backgroundItems.clear();
            backgroundCategories.clear();
            overlayChoices.clear();
            overlayItems.clear();
            stickerChoices.clear();
            stickerItems.clear();
            cardUnselect1.setVisibility(View.VISIBLE);
            cardUnselect2.setVisibility(View.VISIBLE);
            cardUnselect3.setVisibility(View.VISIBLE);
            cardUnselect4.setVisibility(View.VISIBLE);
            itemGrid.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            categoryGrid.setVisibility(View.GONE);
        } else if (requestCode >= 11 && requestCode <= 16) {
            // The edited photo is copied over the slot's working copy and shown again.
            int slot = requestCode - 11;
            // Only the path part of the ImageUri extra is used, so the value needs to be a file
            // URI or a plain path.
            File input = new File(Uri.parse(data.getStringExtra("ImageUri")).getPath());
            File output = new File(photoPaths[slot]);
            try {
                FileUtils.copyFile(input, output);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
            }
            // The slot is reloaded whether or not the copy worked; after a failure it shows the
            // previous working copy.
            photoViews[slot].setImage(ImageSource.uri(photoPaths[slot]));
        }
    }

    /**
     * Back asks whether to save before leaving. Saving writes the collage as saveCollage does, then
     * offers to share.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {
                            final String path;
                            try {
                                // Uses the same writer as the menu's Save. On failure the warning
                                // dialog stays as it is and the editor stays open.
                                path = writeCollage();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The same dialog is reused as a success prompt.
                            dialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Closes the dialog before the share screen starts and
                                            // this editor finishes.
                                            dialog.cancel();

                                            Intent intent = new Intent(SixCollageFrame.this.getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            SixCollageFrame.this.finish();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            SixCollageFrame.this.finish();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            SixCollageFrame.this.finish();
                        }
                    })
                    .show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            saveCollage();
            // Returns false after saveCollage has either opened the share screen or shown the
            // error.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * All tool panels are closed and the item lists emptied on pause and on resume, so the screen
     * comes back with nothing open.
     */
    @Override
    protected void onPause() {
        resetPanels();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resetPanels();
        super.onResume();
    }

    private void resetPanels() {
        closePanels();
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayChoices.clear();
        overlayItems.clear();
        stickerChoices.clear();
        stickerItems.clear();
    }

    /**
     * Copies the incoming photos into the slots' working copies off the main thread, then shows
     * them and hides the gear overlay once the last one has loaded.
     */
    public class PrepareImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Incoming path i is copied to slot i's working file, so the Path extra can hold up to
            // six entries.
            for (int i = 0; i < incomingPaths.length; i++) {
                File input = new File(incomingPaths[i]);
                File output = new File(photoPaths[i]);
                try {
                    FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy deletes any partial output, so no broken working copy is left;
                    // the view for that slot then shows a load error.
                    output.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Slots past the number of incoming paths keep their select icon visible.
            for (int i = 0; i < selectIcons.length; i++) {
                if (i < incomingPaths.length) {
                    photoViews[i].setImage(ImageSource.uri(photoPaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectIcons[i].setVisibility(View.GONE);
                    // Only the last incoming slot gets the listener. With four paths that is slot
                    // 3, and its load or load error removes the gear overlay.
                    if (i == incomingPaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onImageLoaded() {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                // A load error also removes the overlay, so the screen is not left
                                // covered.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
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

            // Runs on the main thread before the copy starts, so the overlay is showing while
            // files are copied.
            processLayout.setVisibility(View.VISIBLE);
            Animation rotateAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(rotateAnimation1);
            smallGear.startAnimation(rotateAnimation2);
        }
    }

}
