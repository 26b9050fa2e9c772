/*
 * Builds a five-photo collage in one of eight frame layouts and saves it as a JPEG. onCreate picks
 * the layout from the "Position" extra, binds the views, wires the listeners and starts
 * PrepareImagesTask. That task copies the "Path" images into five fixed temp files under
 * .pipcollagetemp and shows them in five zoomable views. Later changes to a slot, by gallery pick
 * or filter edit, rewrite that slot's temp file and reload its view from it. Three bottom cards
 * open background, overlay and sticker panels that share one category grid and one item grid, and
 * a fourth opens a text editor whose returned bitmap becomes a sticker. Saving draws
 * fullImageLayout into a bitmap, writes it to external storage, asks the media scanner to index it
 * and opens the share screen.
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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the color picker callback, so the dialog opened from background category 1 reports
 * its result to onColorPicked and onDialogDismissed on this activity.
 */
public class FiveCollageFrame extends AppCompatActivity implements color.picker.dialog.ui.ColorPickerDialog.OnColorSelectedListener {

    /**
     * One layout per frame style. onCreate indexes this array with the "Position" extra, which
     * defaults to 0, so that extra must be 0 to 7. Every layout must contain all the ids bindViews
     * looks up, because the bound fields are used without null checks.
     */
    public Integer[] layoutIds = new Integer[]{
            R.layout.five_collage_frame1,
            R.layout.five_collage_frame2,
            R.layout.five_collage_frame3,
            R.layout.five_collage_frame4,
            R.layout.five_collage_frame5,
            R.layout.five_collage_frame6,
            R.layout.five_collage_frame7,
            R.layout.five_collage_frame8
    };
    /**
     * Highlighted card for each panel (background, overlay, sticker, text), shown while that panel
     * is open. It and the matching plain card are toggled so that only one of each pair is
     * visible.
     */
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardSelect3;
    LinearLayout cardSelect4;

    /**
     * Plain cards shown while a panel is closed. Tapping one of the first three opens its panel;
     * the fourth starts the text editor.
     */
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;

    /**
     * Source files from the "Path" extra. PrepareImagesTask pairs index i of this array with index
     * i of photoPaths, so the array must be non-null and hold at most five entries.
     */
    String[] incomingPaths;
    /**
     * blurColor and blurColorSet record the last color picked for the background. blurColorSet is
     * reset when a photo is chosen as background instead. saved decides in onBackPressed whether
     * the exit dialog appears.
     */
    int blurColor = 0;
    Boolean blurColorSet = false, saved = false;
    /**
     * Display height in pixels, read once in onCreate. dispatchTouchEvent uses it to shift touch
     * points into sticker layer coordinates.
     */
    int screenHeight;

    /**
     * Working copy for each slot, with index i for slot i. PrepareImagesTask, mainPickListener and
     * the filter results in onActivityResult write these files. The photo views, the Edit option
     * and the blur option read them, which keeps each slot's image on screen and on disk in step.
     * The names are fixed, so each session overwrites the files left by the previous one.
     */
    String[] photoPaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg"};

    /**
     * All four load the same jump animation resource as separate instances. unselectAnimation also
     * carries the listener that opens the text editor once it ends.
     */
    Animation overlayAnimation, unselectAnimation, backgroundAnimation, stickerAnimation;
    FrameLayout stickerLayer, textLayer;
    /**
     * Card icons that play the jump animation as panels open and close.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground,
            imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    /**
     * Category and item lists for the three panels. The show*Options methods rebuild them, and
     * onPause, onResume and the text result clear them. Each item grid click listener indexes its
     * own list by position, so that list must match the adapter currently set on itemGrid.
     */
    private ArrayList<CategoryItem> backgroundCategories = new ArrayList<>();
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageItem> overlayChoices = new ArrayList<>();
    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<CollageItem> stickerChoices = new ArrayList<>();
    /**
     * Layer that receives the blur background resource in onCreate. A tap on it removes focus from
     * every sticker.
     */
    ImageView backgroundBlurLayer;

    TextView idText;
    /**
     * Gallery pick codes for slots 0 to 4 (1000 to 5000), compared in mainPickListener. They
     * travel through GalleryFinal and are kept apart from the codes 1, 10 and 11 to 15 that
     * onActivityResult handles.
     */
    Integer requestCode1, requestCode2, requestCode3, requestCode4, requestCode5;
    RelativeLayout fullImageLayout, processLayout;
    /**
     * Every sticker on the canvas, in the order added. A sticker's delete listener removes it from
     * this list. clearStickerFocus and dispatchTouchEvent walk the list.
     */
    List<StickerView> stickerViews = new ArrayList<>();

    /**
     * Request code for choosing a gallery photo as the background. Its result goes to
     * blurPickListener, not to mainPickListener.
     */
    private static int sourceRequestCode = 150;

    Toolbar toolbar;
    ImageView bigGear, smallGear;
    SubsamplingScaleImageView photoView1, photoView2, photoView3, photoView4, photoView5;
    /**
     * blurBackground shows what lies behind the photos: a picked photo, a background resource, a
     * blurred slot photo or, after onColorPicked, a plain color.
     */
    private ImageView blurBackground, selectIcon1, selectIcon2, selectIcon3, selectIcon4, selectIcon5, overlayImage, backButton;
    private TwoWayGridView categoryGrid, itemGrid;
    CategoryItem overlayItem;
    CategoryItem backgroundCategory;
    CategoryItem stickerItem;
    CollageItem backgroundItem;
    CollageItem overlayChoice;
    CollageItem stickerChoice;
    LinearLayout mainLinear;
    /**
     * Gallery picker setup. Before every pick, coreConfig is rebuilt from themeConfig, imageLoader
     * and galleryConfig and passed to GalleryFinal.init.
     */
    FunctionConfig galleryConfig;
    CoreConfig coreConfig;
    ImageLoader imageLoader;
    PickOptions pickOptions;
    ThemeConfig themeConfig;
    /**
     * Holds the result of the latest pick. Each callback replaces its content and reads only the
     * first photo.
     */
    private List<PhotoInfo> selectedPhotos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this and the fullscreen
        // flag come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "Position" extra selects one of the eight frame layouts; without the extra, the
        // first layout is used.
        setContentView(layoutIds[getIntent().getIntExtra("Position",0)]);
        toolbar = findViewById(R.id.tool_bar);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // bindViews has to run before setupClickListeners and before PrepareImagesTask is
        // constructed, since both read the bound view fields.
        bindViews();

        setupClickListeners();

        // Read before the task starts, because doInBackground and onPostExecute both loop over
        // this array.
        incomingPaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        // Tapping the empty background deselects every sticker.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // The task's field initializers capture the photo views and placeholders when it is
        // constructed here. The file copies run off the main thread, and the views are filled in
        // onPostExecute.
        PrepareImagesTask prepareImagesTask = new PrepareImagesTask();
        prepareImagesTask.execute();

        // These are read only in pick callbacks, which need a user tap, so setting them after the
        // task starts is enough.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        requestCode5 = 5000;
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // All panels start closed, with only the plain cards showing. onResume repeats this reset.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        // Theme for the gallery picker, built from the app's background drawable and colors. It is
        // reused for every CoreConfig.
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

        imageLoader = new GalleryImageLoader();
        pickOptions = new PickOptions(false, true);

        // Picker feature switches, built once. They are passed both to each CoreConfig and to each
        // GalleryFinal.r call.
        galleryConfig = new FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false).build();

        // A placeholder tap on empty slot one opens the gallery picker. GalleryFinal is first
        // initialized again with a fresh CoreConfig, and the result returns to mainPickListener
        // with requestCode1.
        selectIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                        FiveCollageFrame.this.imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();

                GalleryFinal.init(FiveCollageFrame.this.coreConfig);
                GalleryFinal.r(requestCode1, galleryConfig, mainPickListener);
            }
        });

        // Same as slot one, but with requestCode2, so the result fills slot two.
        selectIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                        FiveCollageFrame.this.imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();

                GalleryFinal.init(FiveCollageFrame.this.coreConfig);
                GalleryFinal.r(requestCode2, galleryConfig, mainPickListener);

            }
        });

        // Same as slot one, but with requestCode3, so the result fills slot three.
        selectIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                        FiveCollageFrame.this.imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();

                GalleryFinal.init(FiveCollageFrame.this.coreConfig);
                GalleryFinal.r(requestCode3, galleryConfig, mainPickListener);
            }
        });

        // Same as slot one, but with requestCode4, so the result fills slot four.
        selectIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                        FiveCollageFrame.this.imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();

                GalleryFinal.init(FiveCollageFrame.this.coreConfig);
                GalleryFinal.r(requestCode4, galleryConfig, mainPickListener);
            }
        });

        // Same as slot one, but with requestCode5, so the result fills slot five.
        selectIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                        FiveCollageFrame.this.imageLoader, themeConfig)
                        .setFunctionConfig(galleryConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();

                GalleryFinal.init(FiveCollageFrame.this.coreConfig);
                GalleryFinal.r(requestCode5, galleryConfig, mainPickListener);
            }
        });

        // One detector per slot. Only a long press reacts, opening the option dialog with the
        // zero-based slot index; detector 0 serves photoView1, and so on up to detector 4 for
        // photoView5.
        final GestureDetector gestureDetector0 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptions(0);
            }
        });
        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptions(1);
            }
        });
        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptions(2);
            }
        });
        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptions(3);
            }
        });
        final GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptions(4);
            }
        });

        // Each of the five listeners returns the detector's result. When that result is false, the
        // event still reaches the view's own pan and zoom handling.
        photoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector0.onTouchEvent(event);
            }
        });
        photoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });
        photoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });
        photoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });
        photoView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector4.onTouchEvent(event);
            }
        });

    }

    /**
     * Receives gallery picks for the five slots, and the request code chooses the slot. The first
     * photo is decoded, re-encoded as a quality-100 JPEG into that slot's temp file and then shown
     * from that file, replacing the placeholder.
     */
    private GalleryFinal.OnHanlderResultCallback mainPickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            FileOutputStream fileOutputStream = null;
            // The path is read before any slot is matched, so an empty result list makes get(0)
            // throw.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String filePath = selectedPhotos.get(0).getPhotoPath();
            if (reqeustCode == requestCode1) {
                if (resultList != null) {
                    // A file that cannot be decoded leaves the slot as it was and only shows a
                    // toast.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Creates the temp folder on first use. mkdir makes a single folder level
                    // under the external storage root.
                    String basePath = Environment.getExternalStorageDirectory() + "" + File.separator + ".pipcollagetemp";
                    File baseFolder = new File(basePath);
                    if (!baseFolder.exists())
                        baseFolder.mkdir();
                    // This is the same path as photoPaths[0], which the view reloads from below.
                    File f = new File(basePath + File.separator + "IMG1.jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encoding through a Bitmap makes the temp file a JPEG whatever the picked
                    // format was, so every later reader of photoPaths gets JPEG data. The earlier
                    // return on a failed open keeps the stream non-null here.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The placeholder is hidden and the view shown. recycle releases the previous
                    // image before the rewritten file at the same path is loaded.
                    selectIcon1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(photoPaths[0]));
                }
            } else if (reqeustCode == requestCode2) {
                // Slot two: the same steps, writing IMG2.jpeg, which photoPaths[1] names.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String basePath = Environment.getExternalStorageDirectory() + "" + File.separator + ".pipcollagetemp";
                    File baseFolder = new File(basePath);
                    if (!baseFolder.exists())
                        baseFolder.mkdir();
                    File f = new File(basePath + File.separator + "IMG2.jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(f);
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

                    selectIcon2.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(photoPaths[1]));
                }
            } else if (reqeustCode == requestCode3) {
                // Slot three: the same steps, writing IMG3.jpeg, which photoPaths[2] names.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String basePath = Environment.getExternalStorageDirectory() + "" + File.separator + ".pipcollagetemp";
                    File baseFolder = new File(basePath);
                    if (!baseFolder.exists())
                        baseFolder.mkdir();
                    File f = new File(basePath + File.separator + "IMG3.jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(f);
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

                    selectIcon3.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(photoPaths[2]));
                }
            } else if (reqeustCode == requestCode4) {
                // Slot four: the same steps, writing IMG4.jpeg, which photoPaths[3] names.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String basePath = Environment.getExternalStorageDirectory() + "" + File.separator + ".pipcollagetemp";
                    File baseFolder = new File(basePath);
                    if (!baseFolder.exists())
                        baseFolder.mkdir();
                    File f = new File(basePath + File.separator + "IMG4.jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(f);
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

                    selectIcon4.setVisibility(View.GONE);
                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(photoPaths[3]));
                }
            } else if (reqeustCode == requestCode5) {
                // Slot five: the same steps, writing IMG5.jpeg, which photoPaths[4] names.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String basePath = Environment.getExternalStorageDirectory() + "" + File.separator + ".pipcollagetemp";
                    File baseFolder = new File(basePath);
                    if (!baseFolder.exists())
                        baseFolder.mkdir();
                    File f = new File(basePath + File.separator + "IMG5.jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(f);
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

                    selectIcon5.setVisibility(View.GONE);
                    photoView5.setVisibility(View.VISIBLE);
                    photoView5.recycle();
                    photoView5.setImage(ImageSource.uri(photoPaths[4]));
                }
            }

        }

        // Shows the picker's own error message; the slot stays unchanged.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(FiveCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Receives the background photo pick. Picasso loads the photo as it is, without blur, into
     * blurBackground, and NO_CACHE skips the memory cache lookup.
     */
    private GalleryFinal.OnHanlderResultCallback blurPickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            FiveCollageFrame.this.selectedPhotos.clear();
            FiveCollageFrame.this.selectedPhotos.addAll(resultList);
            // As in mainPickListener, only the first photo is used, and an empty list makes get(0)
            // throw.
            String filePath = selectedPhotos.get(0).getPhotoPath();

            if (reqeustCode == sourceRequestCode) {
                if (resultList != null) {
                    Picasso.get()
                            .load(new File(filePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurBackground);
                    // The background now shows a photo, so the picked-color flag is cleared.
                    blurColorSet = false;

                }
            }

        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(FiveCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Looks up every view this activity uses. Each id must exist in the chosen frame layout.
     */
    private void bindViews() {
        photoView1 = findViewById(R.id.img_main1);
        photoView2 = findViewById(R.id.img_main2);
        photoView3 = findViewById(R.id.img_main3);
        photoView4 = findViewById(R.id.img_main4);
        photoView5 = findViewById(R.id.img_main5);


        blurBackground = findViewById(R.id.img_blur);
        selectIcon1 = (findViewById(R.id.img_main_select1));
        selectIcon2 = (findViewById(R.id.img_main_select2));
        selectIcon3 = (findViewById(R.id.img_main_select3));
        selectIcon4 = (findViewById(R.id.img_main_select4));
        selectIcon5 = (findViewById(R.id.img_main_select5));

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

        textLayer = findViewById(R.id.TextLayout);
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
     * Marks every sticker unfocusable. It runs before the collage is captured, before a sticker is
     * added, on panel switches and on background taps. dispatchTouchEvent also calls it before
     * focusing the touched sticker, so at most one sticker holds focus after a touch.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickerViews) {
            sticker.setFocusable(false);
        }
    }

    /**
     * Turns slot Index by a quarter turn on screen only; the temp file is not changed. captureView
     * draws the view, so a save keeps the rotation. For example, 270 gives (270 + 90) % 360 = 0,
     * back to upright. Index must be 0 to 4.
     */
    private void rotateImage(final int Index) {
        final SubsamplingScaleImageView[] photoViews = {photoView1, photoView2, photoView3, photoView4, photoView5};
        photoViews[Index].setOrientation((photoViews[Index].getOrientation() + 90) % 360);
    }

    /**
     * Saves the collage as shown. Stickers are unfocused, fullImageLayout is drawn to a bitmap and
     * written as a quality-100 JPEG, the file is announced to the media scanner, and the share
     * screen is opened with the path before this activity finishes.
     */
    private void saveCollage() {
        clearStickerFocus();
        try {
            Bitmap bitmap = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name has second precision, so two saves in the same second write to the same
            // file. The PIPCollage folder must already exist; if it does not, the
            // FileNotFoundException is caught, nothing is saved and a message says so.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // An IOException from writing or closing is only logged. No toast appears and the
            // share screen is not opened.
            out.close();

            File file = new File(path);
            // The broadcast asks the media scanner to index the new file, so gallery apps list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent intent2 = new Intent(this.getApplicationContext(), ShareActivitySingle.class);
            intent2.putExtra("ImagePath", path);
            startActivity(intent2);
            // Finishing here stops Back on the share screen from returning to the editor.
            FiveCollageFrame.this.finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the back button and the four cards. The three panels share categoryGrid and itemGrid,
     * so which panel is open is read from which highlighted card is visible.
     */
    private void setupClickListeners() {

        // Goes back from an item grid to the category grid of whichever panel is open, checked in
        // the order background, overlay, sticker.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening the category grid calls the panel's show method, which also puts back
                // that panel's item grid listener.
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

        // Closing the background panel: the highlighted card turns back into the plain one and
        // both grids are hidden.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(backgroundAnimation);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closing the overlay panel, the same way as for the background card.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closing the sticker panel, the same way as for the background card.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(stickerAnimation);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Opens the background panel. Any other panel that was open plays its close
        // animation, and its highlighted card is swapped back to the plain one.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other panels' icons animate only if their highlighted card was showing,
                // meaning that panel is being closed.
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);

                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);

                }
                imageWithTextBackground.startAnimation(backgroundAnimation);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Replaces the category adapter and both grid listeners with the background ones.
                showBackgroundOptions();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });

        // Opens the overlay panel, using the same swap rules as the background card.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);

                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);

                }
                imageWithTextOverlay.startAnimation(overlayAnimation);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Installs the overlay adapter and listeners on the shared grids.
                showOverlayOptions();

                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });

        // Opens the sticker panel, using the same swap rules as the background card.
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
                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Installs the sticker adapter and listeners on the shared grids.
                showStickerOptions();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });

        // Text card: plays the jump animation, and only when it ends closes any open panel and
        // opens the text editor.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cardUnselect4.startAnimation(unselectAnimation);
                // setAnimationListener replaces the previous listener, so repeated taps do not
                // stack listeners. The listener is set after startAnimation, but the end callback
                // comes on a later frame, so it still fires.
                unselectAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The grids fall back to the category grid only when both are visible at
                        // once.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);

                        }
                        // Every panel is closed before the editor opens, so returning shows the
                        // plain cards.
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);

                        // The editor's result comes back to onActivityResult with request code 1
                        // and becomes a sticker.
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
     * Fills the shared grids with the background panel, giving each category its index as id.
     * Position 0 opens the gallery for a background photo and 1 opens the color dialog. Positions
     * 2 and 3 list that set's background images, and any other position does nothing.
     */
    private void showBackgroundOptions() {
        int i = 0;
        backgroundCategories.clear();
        backgroundItems.clear();
        while (i < CollageResources.backgroundCategoryIcons.length) {
            backgroundCategory = new CategoryItem();
            backgroundCategory.setIcon(CollageResources.backgroundCategoryIcons[i]);
            backgroundCategory.setEnabled(true);
            backgroundCategory.setId(i + "");
            backgroundCategories.add(backgroundCategory);
            i++;
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), backgroundCategories);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = v.findViewById(R.id.IDText);
                // Emptied first, so the item list holds only the chosen category's entries.
                backgroundItems.clear();

                if (position == 0) {
                    coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                            imageLoader, themeConfig)
                            .setFunctionConfig(galleryConfig)
                            .setPauseOnScrollListener(new PickOptions(false, true))
                            .build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.r(sourceRequestCode, galleryConfig, blurPickListener);

                } else if (position == 1) {
                    // The dialog's result comes back through onDialogDismissed and onColorPicked
                    // on this activity, which implements the callback interface.
                    DialogFragment dialog = color.picker.dialog.ui.ColorPickerDialog.newInstance(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(FiveCollageFrame.this.getFragmentManager(), "d");

                } else if (position == 2) {
                    // Each item pairs a full image with the thumbnail at the same index, so
                    // backgroundThumbnails1 must be at least as long as backgroundImages1. Type
                    // "0" marks set one and "1" marks set two.
                    for (int i = 0; i < CollageResources.backgroundImages1.length; i++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("0");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setImage(CollageResources.backgroundImages1[i]);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        backgroundItems.add(backgroundItem);
                    }

                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (position == 3) {
                    // Same pairing rule for set two: backgroundThumbnails2 must be at least as
                    // long as backgroundImages2.
                    for (int i = 0; i < CollageResources.backgroundImages2.length; i++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("1");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setImage(CollageResources.backgroundImages2[i]);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        backgroundItems.add(backgroundItem);

                        // The adapter is rebuilt on each pass of the loop. The last one, holding
                        // every item, is the one that stays.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                    }
                }
            }

        });

        // Clicking an item sets its full image resource as the background, with no blur applied.
        // position indexes backgroundItems, the list behind the current adapter.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {

                if (backgroundItems.get(position).isAvailable()) {
                    blurBackground.setImageDrawable(null);
                    blurBackground.setImageResource(backgroundItems.get(position).getImage());
                }
            }
        });
    }

    /**
     * Fills the shared grids with the overlay panel. Position 0 clears the overlay by showing the
     * "none" drawable, positions 1 and 2 list the overlay sets, and the chosen image goes into
     * overlayImage.
     */
    private void showOverlayOptions() {
        int i = 0;
        overlayItems.clear();
        overlayChoices.clear();
        while (i < CollageResources.overlayCategoryIcons.length) {
            overlayItem = new CategoryItem();
            overlayItem.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayItem.setEnabled(true);
            overlayItem.setId(i + "");
            overlayItems.add(overlayItem);
            i++;
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), overlayItems);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = v.findViewById(R.id.IDText);
                overlayChoices.clear();

                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < CollageResources.overlayImages1.length; i++) {
                        overlayChoice = new CollageItem();
                        overlayChoice.setType("0");
                        overlayChoice.setAvailable(true);
                        overlayChoice.setImage(CollageResources.overlayImages1[i]);
                        overlayChoice.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        overlayChoices.add(overlayChoice);
                        // As with background set two, the adapter is rebuilt on every pass; only
                        // the last one, with the full list, remains.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayChoices));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageResources.overlayImages2.length; i++) {
                        overlayChoice = new CollageItem();
                        overlayChoice.setType("1");
                        overlayChoice.setAvailable(true);
                        overlayChoice.setImage(CollageResources.overlayImages2[i]);
                        overlayChoice.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        overlayChoices.add(overlayChoice);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayChoices));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
        // Sets the chosen overlay's full image; position indexes overlayChoices.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                if (overlayChoices.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayChoices.get(position).getImage());
                }
            }
        });
    }

    /**
     * Fills the shared grids with the sticker panel. Positions 0 and 1 list the sticker sets, and
     * each item click adds a new sticker rather than replacing one.
     */
    private void showStickerOptions() {
        int i = 0;
        stickerItems.clear();
        stickerChoices.clear();
        while (i < CollageResources.stickerCategoryIcons.length) {
            stickerItem = new CategoryItem();
            stickerItem.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerItem.setEnabled(true);
            stickerItem.setId(i + "");
            stickerItems.add(stickerItem);
            i++;
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = v.findViewById(R.id.IDText);
                stickerChoices.clear();

                if (position == 0) {
                    for (int i = 0; i < CollageResources.stickerImages1.length; i++) {
                        stickerChoice = new CollageItem();
                        stickerChoice.setType("0");
                        stickerChoice.setAvailable(true);
                        stickerChoice.setImage(CollageResources.stickerImages1[i]);
                        stickerChoice.setThumbnail(CollageResources.stickerThumbnails1[i]);
                        stickerChoices.add(stickerChoice);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerChoices));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageResources.stickerImages2.length; i++) {
                        stickerChoice = new CollageItem();
                        stickerChoice.setType("1");
                        stickerChoice.setAvailable(true);
                        stickerChoice.setImage(CollageResources.stickerImages2[i]);
                        stickerChoice.setThumbnail(CollageResources.stickerThumbnails2[i]);
                        stickerChoices.add(stickerChoice);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerChoices));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        Log.e("2", "2");
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {

                // Earlier stickers are unfocused before the new one is added.
                clearStickerFocus();
                // Each tap makes a new StickerView that fills the sticker layer and draws the
                // decoded resource. It is added to stickerViews so that touches and focus clearing
                // reach it.
                final StickerView sticker = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                param.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayer.addView(sticker, param);
                sticker.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerChoices.get(position).getImage()));
                stickerViews.add(sticker);

                // When the sticker deletes itself, it is dropped from the list, so later hit tests
                // and focus clearing skip it.
                sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView sticker) {
                        if (stickerViews.contains(sticker)) {
                            stickerViews.remove(sticker);
                        }
                    }
                });


            }
        });
    }

    /**
     * Launches the text editor with request code 1 and a fade transition. onActivityResult turns
     * its result into a sticker.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Draws view at its current size into a new ARGB_8888 bitmap. The view must already be laid
     * out, because a zero width or height makes createBitmap throw. The BitmapDrawable hands back
     * the same bitmap it wraps.
     */
    public Bitmap captureView(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        return drawable.getBitmap();
    }

    /**
     * On the first finger down, finds the stickers under the touch and gives focus to one of them.
     * The event is then dispatched as usual, so the sticker and other views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: with screenHeight 1920 and a sticker layer 1200 high, the offset is 960 -
            // 600 = 360, so a touch at y 500 becomes 140 in layer coordinates. x is used
            // unchanged.
            int x = (int) event.getX();
            // Shift the touch point into the vertically centered sticker layer
            int y = (int) event.getY() - (screenHeight / 2 - stickerLayer.getHeight() / 2);
            // Each sticker containing the point clears the others and takes focus in turn. Where
            // stickers overlap, the one latest in the list wins and is brought to the front.
            for (final StickerView sticker : stickerViews) {
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Dialog of five actions for slot Position (0 to 4). The chosen item index selects Edit,
     * Change, blur background, Delete or Rotate, in list order.
     */
    public void showImageOptions(final int Position) {
        List<String> optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Set as blur background");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        final CharSequence[] options = optionsList.toArray(new String[optionsList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(FiveCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Edit opens the filter screen on the slot's temp file with request code 11 +
                // Position. onActivityResult copies the edited file back over the temp file.
                if (item == 0) {

                    if (Position == 0) {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", photoPaths[0]);
                        startActivityForResult(intent, 11);

                    } else if (Position == 1) {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", photoPaths[1]);
                        startActivityForResult(intent, 12);

                    } else if (Position == 2) {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", photoPaths[2]);
                        startActivityForResult(intent, 13);

                    } else if (Position == 3) {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", photoPaths[3]);
                        startActivityForResult(intent, 14);

                    } else if (Position == 4) {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", photoPaths[4]);
                        startActivityForResult(intent, 15);

                    } else if (Position == 5) {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image", photoPaths[5]);
                        startActivityForResult(intent, 16);

                    }

                } else if (item == 1) {
                    // Change reruns the slot's gallery pick, so mainPickListener rewrites the temp
                    // file and reloads the view.
                    if (Position == 0) {
                        coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                                FiveCollageFrame.this.imageLoader, themeConfig)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode1, galleryConfig, mainPickListener);

                    } else if (Position == 1) {
                        coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                                FiveCollageFrame.this.imageLoader, themeConfig)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode2, galleryConfig, mainPickListener);

                    } else if (Position == 2) {
                        coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                                FiveCollageFrame.this.imageLoader, themeConfig)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode3, galleryConfig, mainPickListener);

                    } else if (Position == 3) {
                        coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                                FiveCollageFrame.this.imageLoader, themeConfig)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode4, galleryConfig, mainPickListener);
                    } else if (Position == 4) {
                        coreConfig = new CoreConfig.Builder(FiveCollageFrame.this.getApplicationContext(),
                                FiveCollageFrame.this.imageLoader, themeConfig)
                                .setFunctionConfig(galleryConfig)
                                .setPauseOnScrollListener(new PickOptions(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        GalleryFinal.r(requestCode5, galleryConfig, mainPickListener);
                    }

                } else if (item == 2) {
                    // Loads the slot's temp file into the background with a blur transformation
                    // whose two arguments are both 5. Clearing the drawable first removes the old
                    // background while Picasso loads.
                    if (Position == 0) {
                        blurBackground.setImageDrawable(null);
                        Picasso.get()
                                .load(new File(photoPaths[0]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackground);
                    } else if (Position == 1) {

                        blurBackground.setImageDrawable(null);
                        Picasso.get()
                                .load(new File(photoPaths[1]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackground);
                    } else if (Position == 2) {

                        blurBackground.setImageDrawable(null);
                        Picasso.get()
                                .load(new File(photoPaths[2]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackground);
                    } else if (Position == 3) {

                        blurBackground.setImageDrawable(null);
                        Picasso.get()
                                .load(new File(photoPaths[3]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackground);
                    } else if (Position == 4) {

                        blurBackground.setImageDrawable(null);
                        Picasso.get()
                                .load(new File(photoPaths[4]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurBackground);
                    }

                } else if (item == 3) {
                    // Delete only swaps the view back to the placeholder. The temp file remains
                    // until a new pick for the slot overwrites it.
                    if (Position == 0) {
                        selectIcon1.setVisibility(View.VISIBLE);
                        photoView1.setVisibility(View.GONE);
                    } else if (Position == 1) {
                        selectIcon2.setVisibility(View.VISIBLE);
                        photoView2.setVisibility(View.GONE);
                    } else if (Position == 2) {
                        selectIcon3.setVisibility(View.VISIBLE);
                        photoView3.setVisibility(View.GONE);
                    } else if (Position == 3) {
                        selectIcon4.setVisibility(View.VISIBLE);
                        photoView4.setVisibility(View.GONE);
                    } else if (Position == 4) {
                        selectIcon5.setVisibility(View.VISIBLE);
                        photoView5.setVisibility(View.GONE);
                    }

                } else if (item == 4) {
                    // Rotation changes only how the slot is displayed.
                    rotateImage(Position);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Nothing to do when the color dialog closes without a pick.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Clears the drawable so the picked color, set as the view's background, is what shows. The
     * color and its flag are kept in fields.
     */
    @Override
    public void onColorPicked(int dialogId, int color) {
        blurBackground.setImageDrawable(null);
        blurBackground.setBackgroundColor(color);
        blurColor = color;
        blurColorSet = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored here, so the inner result checks always pass.
        if (resultCode != RESULT_OK) {
            return;
        }
        final Uri imageUri;
        // Request 1 is the text editor. Its "Bitmap" byte array becomes a new sticker, then every
        // panel is closed and the panel lists are cleared.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                clearStickerFocus();
                byte[] b = data.getByteArrayExtra("Bitmap");
                Bitmap img = BitmapFactory.decodeByteArray(b, 0, b.length);
                // If the bytes do not decode, no sticker is added, but the panels are still reset.
                if (img != null) {
                    final StickerView sticker = new StickerView(getApplicationContext());
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                    param.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                    stickerLayer.addView(sticker, param);
                    sticker.setWaterMark(img);
                    stickerViews.add(sticker);

                    sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                        @Override
                        public void onDelete(StickerView sticker) {
                            if (stickerViews.contains(sticker)) {
                                stickerViews.remove(sticker);
                            }
                        }
                    });
                }
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                backgroundItems.clear();
                backgroundCategories.clear();
                overlayChoices.clear();
                overlayItems.clear();
                stickerChoices.clear();
                stickerItems.clear();
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
            return;
        } else if (requestCode == 10) {
            // Request 10 puts the returned "ImageUri" straight into the background.
            if (resultCode == RESULT_OK) {

                imageUri = Uri.parse(data.getStringExtra("ImageUri"));

                blurBackground.setImageDrawable(null);
                blurBackground.setImageURI(imageUri);
            }
        } else if (requestCode == 11) {
            // Requests 11 to 15 are filter results for slots 0 to 4. The edited file is copied
            // over the slot's temp file and the view reloads from it. If the copy fails, a toast
            // shows and the view reloads the unchanged file.
            if (resultCode == RESULT_OK) {
                imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                String path = imageUri.getPath();
                File input = new File(path);
                File output = new File(photoPaths[0]);

                try {
                    org.apache.commons.io.FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                }
                photoView1.setImage(ImageSource.uri(photoPaths[0]));

            }
        } else if (requestCode == 12) {
            // Slot two: the same steps as request 11.
            if (resultCode == RESULT_OK) {
                imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                String path = imageUri.getPath();
                File input = new File(path);
                File output = new File(photoPaths[1]);

                try {
                    org.apache.commons.io.FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                }
                photoView2.setImage(ImageSource.uri(photoPaths[1]));
            }
        } else if (requestCode == 13) {
            // Slot three: the same steps as request 11.
            if (resultCode == RESULT_OK) {
                imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                String path = imageUri.getPath();
                File input = new File(path);
                File output = new File(photoPaths[2]);

                try {
                    org.apache.commons.io.FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                }
                photoView3.setImage(ImageSource.uri(photoPaths[2]));
            }
        } else if (requestCode == 14) {
            // Slot four: the same steps as request 11.
            if (resultCode == RESULT_OK) {
                imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                String path = imageUri.getPath();
                File input = new File(path);
                File output = new File(photoPaths[3]);

                try {
                    org.apache.commons.io.FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                }
                photoView4.setImage(ImageSource.uri(photoPaths[3]));
            }
        } else if (requestCode == 15) {
            // Slot five: the same steps as request 11.
            if (resultCode == RESULT_OK) {
                imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                String path = imageUri.getPath();
                File input = new File(path);
                File output = new File(photoPaths[4]);
                try {
                    org.apache.commons.io.FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                }
                photoView5.setImage(ImageSource.uri(photoPaths[4]));
            }
        }
    }

    /**
     * Back does not close the activity directly. While saved is false it shows a dialog offering
     * Save or Exit; when saved is true nothing happens.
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
                            // Save repeats saveCollage's capture and write, but keeps the dialog
                            // open and turns it into a success prompt that offers sharing.
                            clearStickerFocus();
                            Bitmap bitmap = captureView(fullImageLayout);

                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // If the file cannot be opened, the dialog stays as it was and the
                                // activity remains open.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File file = new File(path);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog is reused: its texts and buttons change and it
                            // switches to the success type. Share opens the share screen with the
                            // path, and Not now just finishes.
                            dialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            dialog.cancel();

                                            Intent intent = new Intent(FiveCollageFrame.this.getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            FiveCollageFrame.this.finish();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            FiveCollageFrame.this.finish();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Exit finishes without saving, discarding the collage.
                            FiveCollageFrame.this.finish();
                        }
                    })
                    .show();

        }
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

        // The save menu item runs the same save path as saveCollage.
        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the editor to its closed state: plain cards visible, highlighted cards and both grids
     * hidden, panel lists emptied. It runs when the picker, filter or text screen covers this one,
     * and onResume repeats it on return.
     */
    @Override
    protected void onPause() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayChoices.clear();
        overlayItems.clear();
        stickerChoices.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Same reset as onPause, so the editor always comes back with every panel closed.
     */
    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        backgroundItems.clear();
        backgroundCategories.clear();
        overlayChoices.clear();
        overlayItems.clear();
        stickerChoices.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Loads the incoming images off the main thread. The two view arrays are filled when the task
     * is constructed in onCreate, after bindViews.
     */
    public class PrepareImagesTask extends AsyncTask<Void, Void, Void> {

        SubsamplingScaleImageView[] photoViews = {photoView1, photoView2, photoView3, photoView4, photoView5};
        ImageView[] selectIcons = {selectIcon1, selectIcon2, selectIcon3, selectIcon4, selectIcon5};

        @Override
        protected Void doInBackground(Void... params) {
            // Each source is copied to its slot's temp file. A failed copy deletes any partial
            // output.
            for (int i = 0; i < incomingPaths.length; i++) {
                File input = new File(incomingPaths[i]);
                File output = new File(photoPaths[i]);
                try {
                    org.apache.commons.io.FileUtils.copyFile(input, output);
                } catch (IOException e) {
                    e.printStackTrace();
                    output.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Slots below incomingPaths.length get their image and lose their placeholder; the
            // rest keep the placeholder for a later pick. A slot whose copy failed still tries to
            // load from its missing file.
            for (int i = 0; i < selectIcons.length; i++) {
                if (i < incomingPaths.length) {
                    photoViews[i].setImage(ImageSource.uri(photoPaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectIcons[i].setVisibility(View.GONE);
                    // Only the last filled slot gets a listener. When its image loads or fails,
                    // the spinning gears stop and the progress overlay hides. With an empty array
                    // no listener is set, and the overlay stays visible.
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
                            public void onImageLoadError(Exception e) {
                                // A load error on the last slot is reported with a toast. Errors
                                // on earlier slots are not reported here.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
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

            // Runs on the main thread before doInBackground. It shows the progress overlay and
            // spins the two gears in opposite directions until the last slot's image finishes
            // loading.
            processLayout.setVisibility(View.VISIBLE);
            Animation rotateAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(rotateAnimation1);
            smallGear.startAnimation(rotateAnimation2);

        }
    }

}
