/*
 * Runs the screen for editing a four-photo collage. One of eight layouts is chosen from the
 * launching intent, incoming photo paths are copied in the background onto four fixed temp files,
 * and each slot's zoomable view then shows its temp file. Picking, editing and blurring all read
 * or rewrite these temp paths, so they are the state shared by the picker callback, edit results
 * and ImageLoadTask. Four menu cards switch between background, overlay, sticker and text modes,
 * filling two grids. Saving draws the collage layout into a JPEG under PIPCollage and passes its
 * path to the share screen.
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
import android.graphics.drawable.Drawable;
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
 * Implements the color picker's listener so that onColorPicked can set a plain color behind the
 * collage.
 */
public class FourCollageFrame extends AppCompatActivity implements ColorPickerDialog.OnColorSelectedListener {

    /**
     * Layouts chosen by the "Position" intent extra, index 0 to 7; a value outside that range
     * throws when onCreate indexes the array. bindViews looks up the same ids whatever the layout,
     * so each of these layouts has to contain every one of them; an id absent from a layout leaves
     * its field null and the first call on it fails.
     */
    public Integer[] frameLayouts = {R.layout.four_collage_frame1, R.layout.four_collage_frame2, R.layout.four_collage_frame3,
            R.layout.four_collage_frame4, R.layout.four_collage_frame5, R.layout.four_collage_frame6,
            R.layout.four_collage_frame7, R.layout.four_collage_frame8};
    /**
     * The four photo slots in slot order 0 to 3. The arrays built in rotateImage and
     * ImageLoadTask, the tempPaths entries and the long-press indexes all rely on this same order.
     */
    SubsamplingScaleImageView mainImage1;
    SubsamplingScaleImageView mainImage2;
    SubsamplingScaleImageView mainImage3;
    SubsamplingScaleImageView mainImage4;
    RelativeLayout collageLayout;
    int backgroundColor = 0;
    /**
     * isSaved gates the exit dialog in onBackPressed; isColorBackground records whether the last
     * background choice was a plain color (true) or a picked photo (false).
     */
    Boolean isColorBackground = false, isSaved = false;
    CategoryItem backgroundCategory, overlayCategory, stickerCategory;
    CollageItem backgroundItem, overlayItem, stickerItem;
    TextView idText;
    Toolbar toolbar;
    /**
     * Progress overlay with two gear images, shown while ImageLoadTask copies and loads the
     * incoming photos.
     */
    RelativeLayout progressLayout;
    ImageView bigGear, smallGear;
    /**
     * Mode menu cards in pairs: 1 background, 2 overlay, 3 sticker, 4 text. For each mode the
     * unselect card is visible while the mode is closed and the select card while it is open. The
     * back button and the card handlers read the select cards' visibility to learn which mode is
     * open, so each pair has to be kept opposite.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    ImageView blurLayer;
    /**
     * Request codes for the four slot pickers, set to 1000 to 4000 in onCreate. imagePickCallback
     * compares the result code against them to choose a slot, so they must stay distinct from each
     * other and from backgroundRequestCode. Being boxed Integers, they are unboxed in that
     * comparison and must be assigned before any pick result arrives.
     */
    Integer pickRequestCode1, pickRequestCode2, pickRequestCode3, pickRequestCode4;
    CoreConfig coreConfig;
    ImageLoader imageLoader;
    PickOptions pickOptions;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    private static final int DEFAULT_POSITION = 0;
    FrameLayout stickerLayout, textLayout;
    LinearLayout menuLayout;
    ImageView stickerIcon, stickerTextIcon, backgroundIcon, backgroundTextIcon, overlayIcon, overlayTextIcon;
    Animation backgroundAnim, overlayAnim, stickerAnim, textAnim;
    /**
     * Display height in pixels from onCreate; dispatchTouchEvent uses it to turn a touch's screen
     * y into a y inside stickerLayout.
     */
    int screenHeight;

    /**
     * Builds the four fixed temp paths, one per slot, in the hidden .pipcollagetemp folder of
     * external storage. The names IMG1 to IMG4 match the files written by imagePickCallback, so
     * tempPaths[i] is the file behind slot i's picker result, filter edit input and blur source.
     * They are computed at instance creation so they exist before onCreate starts ImageLoadTask.
     */
    public FourCollageFrame() {
        tempPaths = new String[]{
                String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
                Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
                Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
                Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg"
        };
    }

    /**
     * These views belong to this instance and are bound by its bindViews.
     */
    private ImageView blurImage, selectImage1, selectImage2, selectImage3, selectImage4, overlayImage, backButton;

    /**
     * Two grids shared by all three list modes. Each show*Options call replaces their adapters and
     * click listeners, so only the handlers of the most recently opened mode are live.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Request code for the background photo picker. It differs from the slot codes, so
     * backgroundPickCallback can tell its result apart. Being static and not final, it is shared
     * by every instance of this class.
     */
    private static int backgroundRequestCode = 150; //PickupBackgroundImageRequestCode

    /**
     * Latest picker result. Both pick callbacks clear and refill it, and only its first entry is
     * read.
     */
    private List<PhotoInfo> photoList = new ArrayList<>();

    /**
     * Category and item lists for the three list modes. Each show*Options method clears and
     * refills its own lists. The item grid's click listener indexes the current items list by grid
     * position, so the adapter has to be built from that same list.
     */
    private ArrayList<CategoryItem> backgroundCategories = new ArrayList<>();
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();

    private ArrayList<CategoryItem> overlayCategories = new ArrayList<>();
    private ArrayList<CollageItem> overlayItems = new ArrayList<>();

    private ArrayList<CategoryItem> stickerCategories = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();

    /**
     * Photo paths from the "Path" intent extra, one per slot to fill, read by both steps of
     * ImageLoadTask.
     */
    String[] imagePaths;
    String[] tempPaths;

    /**
     * Every StickerView added to stickerLayout and not yet deleted, whether from the sticker grid
     * or from the text editor result. clearStickerFocus and dispatchTouchEvent walk this list, so
     * a sticker not in it cannot gain or lose focus through them.
     */
    List<StickerView> stickers = new ArrayList<>();

    /**
     * Shared result handler for the four slot pickers. The request code passed at launch tells
     * which slot receives the first chosen photo. Each branch repeats the same steps with its own
     * file name, temp path index and views, so a change to one branch has to be carried into the
     * other three.
     */
    private GalleryFinal.OnHanlderResultCallback imagePickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Only element 0 of the result is used, so choosing several photos still fills just
            // one slot.
            photoList.clear();
            photoList.addAll(resultList);
            String photoPath = photoList.get(0).getPhotoPath();
            if (requestCode == pickRequestCode1) {  //PickupImageRequestCode
                if (resultList != null) {
                    // The picked file is re-encoded as JPEG at quality 100 into the slot's temp
                    // file instead of being referenced directly, so edit, blur and save all work
                    // on one known path per slot. A photo that cannot be decoded is refused with a message.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    // A null from decodeFile means the file could not be decoded. The slot view
                    // and its temp file are then left as they were.
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The folder is built the same way as in the constructor, so IMG1.jpeg here is
                    // the same file as tempPaths[0]. mkdir creates only the last folder level.
                    String root = Environment.getExternalStorageDirectory().toString();
                    String path = root + File.separator + ".pipcollagetemp";

                    File myDir = new File(path);
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG1.jpeg");

                    FileOutputStream out = null;
                    try {
                        // If the temp file cannot be opened for writing, a message is shown and
                        // the slot keeps its earlier image.
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Quality 100 keeps the re-encoded copy as close to the decoded bitmap as JPEG
                    // allows. A failure while closing is only logged, and the slot is reloaded
                    // anyway.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Swaps the picker placeholder for the photo view. recycle releases the view's
                    // current image and tiles before the rewritten file at the same path is
                    // loaded.
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(tempPaths[0]));
                }
            } else if (requestCode == pickRequestCode2) {  //PickupImageRequestCode
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String root = Environment.getExternalStorageDirectory().toString();
                    String path = root + File.separator + ".pipcollagetemp";

                    File myDir = new File(path);
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG2.jpeg");

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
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
                    // Slot 2 repeats the slot 1 steps, writing IMG2.jpeg, which is tempPaths[1].
                    selectImage2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(tempPaths[1]));
                }
            } else if (requestCode == pickRequestCode3) {  //PickupImageRequestCode
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String root = Environment.getExternalStorageDirectory().toString();
                    String path = root + File.separator + ".pipcollagetemp";

                    File myDir = new File(path);
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG3.jpeg");

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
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
                    // Slot 3 writes IMG3.jpeg, which is tempPaths[2].
                    selectImage3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);

                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(tempPaths[2]));
                }
            } else if (requestCode == pickRequestCode4) {  //PickupImageRequestCode
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String root = Environment.getExternalStorageDirectory().toString();
                    String path = root + File.separator + ".pipcollagetemp";

                    File myDir = new File(path);
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    File file = new File(path + File.separator + "IMG4.jpeg");

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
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
                    // Slot 4 writes IMG4.jpeg, which is tempPaths[3].
                    selectImage4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);

                    mainImage4.recycle();
                    mainImage4.setImage(ImageSource.uri(tempPaths[3]));
                }
            }

        }

        // Picker errors appear as a toast with the picker's own message; no slot changes.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so these two calls come
        // before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Without the extra the default 0 selects four_collage_frame1; for example Position 3
        // inflates four_collage_frame4.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);

        // The toolbar becomes the action bar, so the save item added in onCreateOptionsMenu
        // appears on it.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        bindViews();
        setupClickListeners();

        //initializingImages
        imagePaths = getIntent().getStringArrayExtra("Path");

        blurLayer.setImageResource(CollageResources.blurBackgroundRes);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        // A tap on the background layer takes focus from every sticker, so tapping beside the
        // stickers deselects them.
        blurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStickerFocus();
            }
        });

        // Starts copying the incoming photos onto the temp files. The progress overlay stays until
        // the last filled slot reports loaded or failed.
        new ImageLoadTask().execute();

        // Assigned after the task starts. The task does not read them, but they have to be set
        // before any slot picker can return.
        pickRequestCode1 = 1000;
        pickRequestCode2 = 2000;
        pickRequestCode3 = 3000;
        pickRequestCode4 = 4000;

        photoList.clear();

        // No mode is open at start, so every select card is hidden; onResume repeats this reset.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Picker appearance settings, built once here and reused by every picker launch in this
        // activity.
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

        // Image loader and scroll options handed to each CoreConfig built before a pick.
        imageLoader = new GalleryImageLoader();
        pickOptions = new PickOptions(false, true);

        // Picker feature settings shared by every picker launch in this class, for slots and
        // background alike.
        functionConfig = new FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false)
                .build();


        // Each mode has its own instance of the same jump animation, so starting one icon's
        // animation does not reset the object another icon is running.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        textAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot's placeholder rebuilds and re-applies the picker config, then
        // passes slot 1's request code and imagePickCallback to GalleryFinal.r. The callback
        // matches that code to fill slot 1.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(pickRequestCode1, functionConfig, imagePickCallback);
            }
        });

        // Slots 2 to 4 repeat the same steps with their own request codes.
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(pickRequestCode2, functionConfig, imagePickCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(pickRequestCode3, functionConfig, imagePickCallback);
            }
        });
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PickOptions(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(pickRequestCode4, functionConfig, imagePickCallback);
            }
        });
        // One detector per slot, each calling showImageOptionsDialog with the slot's index 0 to 3
        // on a long press. That index selects the temp path, view and edit request code there.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(0);
            }
        });
        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(1);
            }
        });
        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(2);
            }
        });
        final GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(3);
            }
        });
        // Returning the detector's result means events it does not report as consumed still reach
        // the image view's own touch handling, so pan and zoom keep working alongside the long
        // press.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector2.onTouchEvent(motionEvent);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector3.onTouchEvent(motionEvent);
            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector4.onTouchEvent(motionEvent);
            }
        });

        // Goes back from an item grid to the category grid of the open mode, found as the first
        // visible select card among 1 to 3. It then rebuilds that mode's categories and grid
        // listeners. With only the text card open, nothing happens.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundOptions();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });
    }
    /**
     * Renders the view and its children at their current size into a new ARGB_8888 bitmap; the
     * BitmapDrawable wrapper hands back that same bitmap. The view must be laid out, because a
     * width or height of zero makes createBitmap throw IllegalArgumentException. Example: a 1080
     * by 1080 collage needs 1080 × 1080 × 4 = 4,665,600 bytes, since ARGB_8888 uses four bytes per
     * pixel.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        return ((BitmapDrawable) drawable).getBitmap();
    }
    /**
     * Looks up every view this activity uses from the inflated layout. It has to run after
     * setContentView and before any listener or task touches these fields.
     */
    private void bindViews() {
        mainImage1 = findViewById(R.id.img_main1);
        mainImage2 = findViewById(R.id.img_main2);
        mainImage3 = findViewById(R.id.img_main3);
        mainImage4 = findViewById(R.id.img_main4);

        blurImage = findViewById(R.id.img_blur);
        selectImage1 = findViewById(R.id.img_main_select1);
        selectImage2 = findViewById(R.id.img_main_select2);
        selectImage3 = findViewById(R.id.img_main_select3);
        selectImage4 = findViewById(R.id.img_main_select4);
        overlayImage = findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        collageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        blurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        progressLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        stickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerTextIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundTextIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayTextIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Takes focusability from every tracked sticker. It is called before capturing, before adding
     * a sticker, and whenever a mode card or the background layer is tapped.
     */
    private void clearStickerFocus() {
        for (StickerView view : stickers) {
            view.setFocusable(false);
        }
    }

    /**
     * Turns a slot's image a quarter turn by adding 90 to the view's orientation and wrapping at
     * 360: 0 becomes 90 and 270 becomes 0. Only the view setting changes. The temp file is not
     * rewritten, so the filter editor and blur still read the unturned image, while a saved
     * collage shows it turned.
     */
    private void rotateImage(final int index) {
        SubsamplingScaleImageView[] images = {mainImage1, mainImage2, mainImage3, mainImage4};
        SubsamplingScaleImageView imageView = images[index];
        int currentRotation = imageView.getOrientation();
        int newRotation = (currentRotation + 90) % 360;
        imageView.setOrientation(newRotation);
    }

    /**
     * Saves the visible collage as a JPEG and moves on to the share screen. Sticker focus is
     * cleared first, so the capture is taken with no sticker focused.
     */
    private void saveCollage() {
        clearStickerFocus();
        Bitmap bitmap = captureView(collageLayout);
        FileOutputStream out = null;
        Date date = new Date();
        // Names have second resolution, so two saves within the same second write to the same
        // file. The PIPCollage folder is not created here, and if it is missing the
        // FileNotFoundException is logged, nothing is saved and a message says so.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        try {
            // The file name comes from the pattern above, for example a save at 14:05:09 ends in
            // _14-05-09.jpeg inside PIPCollage under external storage.
            String ImagePath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
            out = new FileOutputStream(ImagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File file = new File(ImagePath);
            // The media scanner broadcast makes the new file appear in gallery apps. finish then
            // closes this editor, so going back from the share screen does not return here.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent imgIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            imgIntent.putExtra("ImagePath", ImagePath);
            startActivity(imgIntent);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wires the mode menu. Tapping a closed (unselect) card opens that mode, and tapping an open
     * (select) card closes it and hides both grids. Opening one mode closes the other three by
     * showing their unselect cards and hiding their select cards.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundOptions();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });
        // Closing background mode shows the unselect cards and hides both grids. The lists filled
        // by showBackgroundOptions stay as they are until a mode is next opened.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundIcon.startAnimation(backgroundAnim);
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
        // Closing overlay mode follows the same steps as closing background mode.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayIcon.startAnimation(overlayAnim);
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
        // Closing sticker mode follows the same steps.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerIcon.startAnimation(stickerAnim);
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
        // Opening background mode. The jump animation plays on the icon of any mode being closed,
        // detected from its still-visible select card before the cards are swapped.
        // showBackgroundOptions then fills the category grid and installs both grid listeners,
        // replacing whatever another mode had set.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCard2.getVisibility() == View.VISIBLE)
                    overlayIcon.startAnimation(overlayAnim);
                if (selectCard3.getVisibility() == View.VISIBLE)
                    stickerIcon.startAnimation(stickerAnim);
                backgroundTextIcon.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundOptions();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });
        // Opening overlay mode follows the same pattern: closing animation for any open mode, then
        // overlay categories and listeners replace the current ones.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayIcon.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE)
                    backgroundIcon.startAnimation(backgroundAnim);
                if (selectCard3.getVisibility() == View.VISIBLE)
                    stickerIcon.startAnimation(stickerAnim);
                overlayTextIcon.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayOptions();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });
        // Opening sticker mode installs the sticker grids, after which every item tap adds a new
        // sticker.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerTextIcon.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE)
                    backgroundIcon.startAnimation(backgroundAnim);
                if (selectCard2.getVisibility() == View.VISIBLE)
                    overlayIcon.startAnimation(overlayAnim);
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerOptions();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });
        // Text mode: its steps run only when the card's jump animation ends. Each tap sets a new
        // listener on textAnim, replacing the previous one, so one tap opens the editor once.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectCard4.startAnimation(textAnim);
                textAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Closes an open item list, then closes the other three modes before
                        // opening the text editor with request code 1. The card 4 pair itself
                        // keeps its visibility.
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
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // the sticker layout is centered vertically on the screen, so shift y into its coordinates
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            // Example: a screen height of 1920 and a sticker layout height of 1200 give an offset
            // of 960 - 600 = 360, so a press at y 500 is tested at 140. x is used as it is.
            for (StickerView sticker : stickers) {
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebuilds the background category list from CollageResources and installs the listeners for
     * both grids. Category positions are fixed: 0 opens the photo picker, 1 the color dialog, and
     * 2 and 3 the two background sets. Any other position only clears the items. Category ids are
     * their indexes as text.
     */
    private void showBackgroundOptions() {
        backgroundCategories.clear();
        backgroundItems.clear();
        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            backgroundCategory = new CategoryItem();
            backgroundCategory.setIcon(CollageResources.backgroundCategoryIcons[i]);
            backgroundCategory.setEnabled(true);
            backgroundCategory.setId("" + i);
            backgroundCategories.add(backgroundCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
                idText = (TextView) view.findViewById(R.id.IDText);
                backgroundItems.clear();
                // This picker's result goes to backgroundPickCallback under request code 150, not
                // to the slot callback.
                if (position == 0) {
                    coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new PickOptions(false, true))
                            .build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.r(backgroundRequestCode, functionConfig, backgroundPickCallback);
                } else if (position == 1) {
                    // This activity implements the color dialog's listener interface, and
                    // onColorPicked applies the chosen color.
                    DialogFragment dialog = ColorPickerDialog.newInstance(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // Item types 0 and 1 mark the two sets, and every item built here is marked
                    // available.
                    for (int j = 0; j < CollageResources.backgroundThumbnails1.length; j++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("0");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails1[j]);
                        backgroundItem.setImage(CollageResources.backgroundImages1[j]);
                        backgroundItems.add(backgroundItem);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int j = 0; j < CollageResources.backgroundThumbnails2.length; j++) {
                        backgroundItem = new CollageItem();
                        backgroundItem.setType("1");
                        backgroundItem.setAvailable(true);
                        backgroundItem.setAvailable(true);
                        backgroundItem.setThumbnail(CollageResources.backgroundThumbnails2[j]);
                        backgroundItem.setImage(CollageResources.backgroundImages2[j]);
                        backgroundItems.add(backgroundItem);

                        // In this branch the switch to the item grid runs inside the loop, once
                        // per item, on the same list. With an empty set the category grid stays
                        // shown.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // position is the index into both the item grid and backgroundItems, which the adapter was
        // built from. Clearing the drawable first lets the resource replace a photo or blurred
        // image loaded by Picasso. A color set by onColorPicked stays as the view's background
        // behind it.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
                if (backgroundItems.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundItems.get(position).getImage());
                }
            }
        });
    }

    /**
     * Same structure as showBackgroundOptions, for the overlay image. Position 0 sets the none
     * drawable without opening a list, and positions 1 and 2 open the two overlay sets.
     */
    private void showOverlayOptions() {
        overlayCategories.clear();
        overlayItems.clear();

        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayCategory = new CategoryItem();
            overlayCategory.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayCategory.setEnabled(true);
            overlayCategory.setId("" + i);
            overlayCategories.add(overlayCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
                idText = (TextView) view.findViewById(R.id.IDText);
                overlayItems.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int j = 0; j < CollageResources.overlayThumbnails1.length; j++) {

                        overlayItem = new CollageItem();
                        overlayItem.setType("0");
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(CollageResources.overlayThumbnails1[j]);
                        overlayItem.setImage(CollageResources.overlayImages1[j]);
                        overlayItems.add(overlayItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {

                    for (int j = 0; j < CollageResources.overlayThumbnails2.length; j++) {
                        overlayItem = new CollageItem();
                        overlayItem.setType("1");
                        overlayItem.setAvailable(true);
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(CollageResources.overlayThumbnails2[j]);
                        overlayItem.setImage(CollageResources.overlayImages2[j]);
                        overlayItems.add(overlayItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Selecting an item replaces the overlay drawable, so only one overlay is shown at a time.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
                if (overlayItems.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlayItems.get(position).getImage());
                }
            }
        });
    }

    /**
     * Sticker categories 0 and 1 each open a set of stickers; other positions only clear the item
     * list.
     */
    private void showStickerOptions() {
        stickerCategories.clear();
        stickerItems.clear();

        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerCategory = new CategoryItem();
            stickerCategory.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerCategory.setEnabled(true);
            stickerCategory.setId("" + i);
            stickerCategories.add(stickerCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
                idText = (TextView) view.findViewById(R.id.IDText);
                stickerItems.clear();
                if (position == 0) {
                    for (int j = 0; j < CollageResources.stickerThumbnails1.length; j++) {
                        stickerItem = new CollageItem();
                        stickerItem.setType("0");
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(CollageResources.stickerThumbnails1[j]);
                        stickerItem.setImage(CollageResources.stickerImages1[j]);
                        stickerItems.add(stickerItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");

                    }
                } else if (position == 1) {
                    for (int j = 0; j < CollageResources.stickerThumbnails2.length; j++) {
                        stickerItem = new CollageItem();
                        stickerItem.setType("1");
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(CollageResources.stickerThumbnails2[j]);
                        stickerItem.setImage(CollageResources.stickerImages2[j]);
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

        // Every tap adds a new sticker, so picking the same item twice gives two stickers. The
        // sticker is tracked in stickers for focus handling and removed from it
        // when deleted.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
                clearStickerFocus();
                // The new sticker fills stickerLayout and shows the chosen resource, decoded at
                // full size, as its image. onActivityResult uses the same steps for text stickers.
                StickerView sticker = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(sticker, layoutParams);
                sticker.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerItems.get(position).getImage()));
                stickers.add(sticker);
                // Deleting a sticker removes it from stickers, so focus handling and hit testing
                // stop seeing it.
                sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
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
     * Opens the text editor for a result under request code 1; onActivityResult turns the returned
     * bitmap bytes into a new sticker. The fade animations replace the default transition.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
    /**
     * Long-press menu for slot imageIndex 0 to 3. The option order fixes the switch cases: 0 edit,
     * 1 change, 2 blur background, 3 delete, 4 rotate. Reordering the list means changing the
     * cases too.
     */
    public void showImageOptionsDialog(final int imageIndex) {
        List<String> options = new ArrayList<>();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");

        final CharSequence[] items = options.toArray(new String[options.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Edit sends the slot's temp file to FilterActivity with request code
                        // imageIndex + 11. For example, slot 2 uses 13, and case 13 of
                        // onActivityResult copies the result back into tempPaths[2]. An index
                        // outside 0 to 3 starts nothing.
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        if (imageIndex == 0) {
                            intent.putExtra("image", tempPaths[0]);
                            startActivityForResult(intent, imageIndex + 11);
                        } else if (imageIndex == 1) {
                            intent.putExtra("image", tempPaths[1]);
                            startActivityForResult(intent, imageIndex + 11);
                        } else if (imageIndex == 2)  {
                            intent.putExtra("image", tempPaths[2]);
                            startActivityForResult(intent, imageIndex + 11);
                        } else if (imageIndex == 3) {
                            intent.putExtra("image", tempPaths[3]);
                            startActivityForResult(intent, imageIndex + 11);
                        }
                        break;
                    case 1:
                        // Change reopens the same slot picker as the empty-slot placeholder, so
                        // the result replaces that slot's temp file through imagePickCallback.
                        if (imageIndex == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PickOptions(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(pickRequestCode1, functionConfig, imagePickCallback);
                        } else if (imageIndex == 1) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PickOptions(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(pickRequestCode2, functionConfig, imagePickCallback);
                        } else if (imageIndex == 2) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PickOptions(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(pickRequestCode3, functionConfig, imagePickCallback);
                        } else if (imageIndex == 3) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PickOptions(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(pickRequestCode4, functionConfig, imagePickCallback);
                        }
                        break;
                    case 2:
                        // Blurs the slot's temp file into the background view with radius 5 and
                        // sampling 5. NO_CACHE makes Picasso bypass its memory cache. The temp
                        // paths are reused for every new or edited photo, so a cached entry could
                        // show an older image.
                        blurImage.setImageDrawable(null);
                        Picasso.get().load(new File(tempPaths[imageIndex])).transform(new BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    case 3:
                        // Delete only hides the photo view and shows the placeholder again. The
                        // temp file stays on disk until the slot is filled again.
                        if (imageIndex == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (imageIndex == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (imageIndex == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        } else if (imageIndex == 3) {
                            mainImage4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        rotateImage(imageIndex);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Result handler for the background picker. The first chosen photo is loaded unblurred into
     * the background view, bypassing the memory cache. isColorBackground is reset because a photo
     * now covers the background, although the color set on the view's background stays behind the
     * image.
     */
    private GalleryFinal.OnHanlderResultCallback backgroundPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            photoList.clear();
            photoList.addAll(resultList);
            String photoPath = photoList.get(0).getPhotoPath();
            if (requestCode == backgroundRequestCode) {  //PickupBackgroundImageRequestCode
                if (resultList != null) {
                    Picasso.get().load(new File(photoPath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    isColorBackground = false;
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onColorPicked(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        isColorBackground = true;
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns image bytes under the "Bitmap" extra. If they cannot
                    // be decoded, no sticker is added, but the menu is still reset below.
                    byte[] byteArray = data.getByteArrayExtra(
                            "Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            byteArray, 0, byteArray.length);
                    if (bitmap != null) {
                        StickerView sticker = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(sticker, layoutParams);
                        sticker.setWaterMark(bitmap);
                        stickers.add(sticker);
                        sticker.setOnStickerDeleteListener(
                                new StickerView.OnStickerDeleteListener() {
                                    @Override
                                    public void onDelete(StickerView stickerView) {
                                        if (stickers.contains(stickerView)) {
                                            stickers.remove(stickerView);
                                        }
                                    }
                                });
                    }
                    // After a text sticker the menu returns to all modes closed and every list is
                    // emptied, the same state onResume sets.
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
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    // Code 10 shows the image at the returned "ImageUri" as the background,
                    // dropping the previous drawable first.
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(uri);
                }
                break;
            case 11:
                // Code 11 is slot 0's filter edit (0 + 11). The edited file is copied over
                // tempPaths[0], so later edits, blurs and saves read it. If the copy fails, a
                // message is shown and the view reloads the old temp file.
                if (resultCode == RESULT_OK) {
                    Uri pickeduri = Uri.parse(data.getStringExtra("ImageUri"));
                    String path = pickeduri.getPath();
                    File source = new File(path);
                    File dest = new File(tempPaths[0]);
                    try {
                        FileUtils.copyFile(source, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage1.setImage(ImageSource.uri(
                            tempPaths[0]));
                }
                break;
            // Codes 12 to 14 repeat this for slots 1 to 3 and tempPaths[1] to tempPaths[3].
            case 12:
                if (resultCode == RESULT_OK) {
                    Uri pickeduri = Uri.parse(data.getStringExtra("ImageUri"));
                    String path = pickeduri.getPath();
                    File source = new File(path);
                    File dest = new File(tempPaths[1]);
                    try {
                        FileUtils.copyFile(source, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage2.setImage(ImageSource.uri(
                            tempPaths[1]));
                }

                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    Uri pickeduri = Uri.parse(data.getStringExtra("ImageUri"));
                    String path = pickeduri.getPath();
                    File source = new File(path);
                    File dest = new File(tempPaths[2]);
                    try {
                        FileUtils.copyFile(source, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage3.setImage(ImageSource.uri(
                            tempPaths[2]));
                }
                break;
            case 14:
                if (resultCode == RESULT_OK) {
                    Uri pickeduri = Uri.parse(data.getStringExtra("ImageUri"));
                    String path = pickeduri.getPath();
                    File source = new File(path);
                    File dest = new File(tempPaths[3]);
                    try {
                        FileUtils.copyFile(source, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }
                    mainImage4.setImage(ImageSource.uri(
                            tempPaths[3]));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!isSaved) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            clearStickerFocus();
                            // Save captures the collage with sticker focus cleared, as saveCollage
                            // does, but keeps the user in the dialog instead of going straight to
                            // sharing.
                            Bitmap bitmap = captureView(collageLayout);
                            FileOutputStream out = null;
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Same naming and folder rules as saveCollage. If the file cannot be
                            // opened, a message says so and the dialog stays.
                            final String ImagePath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
                            try {
                                out = new FileOutputStream(ImagePath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(ImagePath);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog turns into a success dialog with new buttons: Share
                            // opens the share screen with the saved path and finishes, and Not now
                            // just finishes. ImagePath is final so these inner listeners can use
                            // it.
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sDialog.cancel();
                                            Intent imgIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            imgIntent.putExtra("ImagePath", ImagePath);
                                            startActivity(imgIntent);
                                            finish();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();

                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // Exit finishes without saving, and the temp files are left in place.
                            finish();

                        }
                    })
                    .show();
        }
    }
    /**
     * Copies the incoming photos onto the slot temp files off the main thread, then shows them.
     * The two arrays are filled when the task object is created, from the view fields as they are
     * at that moment, so the task has to be created after bindViews. As an inner class it holds
     * the activity while it runs.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        SubsamplingScaleImageView[] photoViews =
                {mainImage1, mainImage2, mainImage3, mainImage4};

        ImageView[] selectImages =
                {selectImage1,
                        selectImage2,
                        selectImage3,
                        selectImage4};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            Animation rotate_clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotate_anticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(rotate_clockwise);
            smallGear.startAnimation(rotate_anticlockwise);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each incoming path is copied onto the temp file of the same slot, so slot i always
            // reads from tempPaths[i]. More than four paths would index past tempPaths and throw.
            // A failed copy deletes that slot's temp file, so no older photo is shown in its place.
            for (int i = 0; i < imagePaths.length; i++) {
                // The source files are only read; from here on, the copies are what is shown and
                // edited.
                File source = new File(imagePaths[i]);
                File dest = new File(tempPaths[i]);
                try {
                    FileUtils.copyFile(source, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                    dest.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // selectImages always has four entries. Slots at or beyond imagePaths.length keep their
            // picker image visible and their photo view untouched, so a collage started with two
            // photos shows two empty slots.
            for (int i = 0; i < selectImages.length; i++) {
                if (i < imagePaths.length) {
                    // setImage hands the temp file to the view, which decodes it in the
                    // background, so completion is reported through the event listener and not
                    // here.
                    photoViews[i].setImage(ImageSource.uri(tempPaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectImages[i].setVisibility(View.GONE);
                    // Only the last filled slot gets the event listener, so the overlay hides when
                    // that slot's image loads or fails, even if earlier slots are still loading.
                    // For example, three paths put the listener on slot index 2. With no paths at
                    // all, no listener is set and the overlay stays.
                    if (i == imagePaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onImageLoadError(Exception e) {
                                // On a load error both gears stop, the overlay hides and the user
                                // sees a message.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                progressLayout.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onImageLoaded() {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                progressLayout.setVisibility(View.GONE);
                            }

                            // Preview, ready and tile events need no handling here.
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.save:
                saveCollage();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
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
