/*
 * Lets the user build a picture-in-picture photo from one image. The image named by the "Path"
 * extra is first copied in the background to one fixed temp JPEG, which is shown in a zoomable
 * view and also drawn blurred into a background view. A long press on the main image opens a
 * dialog to edit, replace, re-blur or rotate it, and every replacement overwrites that same temp
 * file before it is reloaded. Stickers picked from the category/item grids, and text stickers
 * returned by TextFormatActivity, are stacked in stickerLayout and tracked in stickerViews, whose
 * focus is managed by dispatchTouchEvent and clearStickerFocus. Saving draws fullImageLayout into
 * a timestamped JPEG and hands that file to ShareActivitySingle.
 */
package com.evbero.photocollege.pip;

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

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class PIPFrame extends AppCompatActivity {
    /**
     * Indexed by the "position" intent extra in onCreate, so only positions 0 to 9 are valid; any
     * other value throws ArrayIndexOutOfBoundsException at setContentView.
     */
    public Integer[] frameLayouts = {R.layout.pip_frame1, R.layout.pip_frame2, R.layout.pip_frame3, R.layout.pip_frame4, R.layout.pip_frame5, R.layout.pip_frame6, R.layout.pip_frame7, R.layout.pip_frame8, R.layout.pip_frame9, R.layout.pip_frame10};
    SubsamplingScaleImageView mainImage;
    ImageView blurImage;
    android.widget.RelativeLayout fullImageLayout;
    /**
     * Only saveImage sets this to true; onBackPressed shows its save-or-exit dialog only while it
     * is still false.
     */
    Boolean saved = false;
    /**
     * Source file from the "Path" extra; CopyImageTask reads it once and copies it to
     * tempImagePath, and nothing else uses it.
     */
    String imagePath;
    Cursor cursor;
    LinearLayout linearLayout;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    private ImageView backButton;
    private ArrayList<CategoryItem> stickerCategories = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();
    TextView idText;
    CategoryItem stickerCategory;
    CollageItem stickerItem;
    Toolbar toolbar;
    Animation jumpAnimation, jumpAnimation2;
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    ImageView backgroundBlurLayer;
    FrameLayout textLayout;
    FrameLayout stickerLayout;
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;
    ImageView imageWithoutTextSticker;
    ImageView imageWithTextSticker;
    int screenHeight;
    /**
     * The one working copy of the main image. CopyImageTask, the gallery callback and the edit
     * result (request code 11) all overwrite this file, and both mainImage and the blurred
     * background load from it, so each view shows whatever the file holds when that view loads.
     */
    String tempImagePath = String.valueOf(Environment
            .getExternalStorageDirectory())
            + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";
    /**
     * request code 로 int 형식이 들어와야 됨
     */
    Integer requestCode;
    /**
     * Rebuilt each time the Change option runs, from the loader, theme and function configs
     * prepared in onCreate.
     */
    CoreConfig coreConfig;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    PickOptions pickOptions;
    /**
     * Created in onCreate; the gallery callback replaces its contents with each result list, and
     * only the first entry's path is used.
     */
    private List<PhotoInfo> photoList;
    /**
     * Receives the gallery picker's result. It decodes the first picked photo, writes it as a JPEG
     * to the temp file, and reloads mainImage from that path; the blurred background is not
     * refreshed here.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            photoList.clear();
            photoList.addAll(resultList);
            String p =  photoList.get(0).getPhotoPath();
            // Results carrying any code other than requestCode (set to 1000 in onCreate) are
            // ignored after photoList has been refilled.
            if (reqeustCode == requestCode) {
                if (resultList != null) {
                    // Decoding happens before the temp file is opened, so a photo BitmapFactory
                    // cannot read is rejected while the previous temp image is still intact.
                    Bitmap bm = BitmapFactory.decodeFile(p);
                    if (bm == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String file_path = String.valueOf(Environment
                            .getExternalStorageDirectory())
                            + File.separator + ".pipcollagetemp";
                    File dir = new File(file_path);
                    // mkdir creates only the final directory level, which is enough here because
                    // its parent is the external storage root.
                    if (!dir.exists())
                        dir.mkdir();
                    // Same file as tempImagePath, built from the same pieces, so the reload below
                    // reads exactly what is written here.
                    File file = new File(file_path + File.separator + "IMG1.jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picked photo is always re-encoded as JPEG at quality 100, whatever its
                    // original format, so the temp file keeps one format.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage.setVisibility(View.VISIBLE);
                    // recycle drops the bitmaps and state held for the old image before the
                    // unchanged path is loaded again with new contents.
                    mainImage.recycle();
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Every sticker added from the item grid or from a text result is appended here and removed by
     * its delete listener; dispatchTouchEvent hit-tests against this list and clearStickerFocus
     * walks it.
     */
    List<StickerView> stickerViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //這個requestWindowFeature必須先放
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        int position = getIntent().getIntExtra("position", 0);
        // The chosen layout provides every view id that findViews and this method look up later.
        setContentView(frameLayouts[position]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so it is
        // not null here.
        getSupportActionBar().setTitle("PIP Photo");

        findViews();
        setClickListeners();

        // Must be read before CopyImageTask is executed below, because its doInBackground reads
        // this field.
        imagePath = getIntent().getStringExtra("Path");

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        // The blur layer sits behind the content, so a tap on empty background lands here and
        // takes focus from every sticker.
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Used by dispatchTouchEvent to turn a raw touch y into a y inside stickerLayout.
        screenHeight = displayMetrics.heightPixels;
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // Starts in the idle state: only the two unselect cards are showing and no panel is open.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        // onPreExecute runs at once on this thread and shows the spinning gears until the image
        // load reports success or failure.
        new CopyImageTask().execute();

        photoList = new ArrayList<>();
        photoList.clear();

        //#################GalleryFinal##############################
        requestCode =1000;
        // Built once and reused each time the Change option rebuilds the CoreConfig.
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

        // Supplies image loading to the gallery picker through the CoreConfig built in
        // showOptionsDialog.
        imageLoader = new GalleryImageLoader();

        pickOptions = new PickOptions(false, true);

        // Used twice by the Change option: once inside the CoreConfig and once in the call that
        // opens the picker with requestCode.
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
        //#################GalleryFinal#####################

        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        // 0 is the only position passed, which enables every option in the dialog.
                        showOptionsDialog(0);
                    }
                });
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only watches the events for a long press; what it returns decides
                // whether mainImage's own pan and zoom handling still gets them.
                return gestureDetector.onTouchEvent(event);
            }
        });

        jumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // A second instance, because cardUnselect2 attaches a listener to jumpAnimation2; the
        // other cards' animations use jumpAnimation and so never trigger the text editor.
        jumpAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    }

    /**
     * Every id below must exist in each pip_frame layout, or the later setOnClickListener and
     * setVisibility calls hit a null view.
     */
    private void findViews() {
        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        fullImageLayout = (android.widget.RelativeLayout) findViewById(R.id.rlout_full_img);

        // categoryGrid and itemGrid take turns on screen; backButton is shown only together with
        // itemGrid.
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);

        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);

        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
    }

    /**
     * The card views form a small panel switch: cardSelect1 visible means the sticker panel is
     * open, cardUnselect1 opens it, and cardUnselect2 opens the text editor.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // The lists may have been cleared by onPause, onResume or a text result, so the
                // categories are rebuilt before the grid is shown again.
                setupGrids();
            }
        });

        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sticker panel: every grid and the back button are hidden and both
                // unselect cards come back.
                imageWithoutTextSticker.startAnimation(jumpAnimation);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sticker panel on the category grid; the grids are rebuilt first
                // because their backing lists may be empty.
                imageWithTextSticker.startAnimation(jumpAnimation);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupGrids();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                // Leaves no sticker focused while the user browses for a new one.
                clearStickerFocus();
            }
        });
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect2.startAnimation(jumpAnimation2);
                // setAnimationListener replaces any earlier listener, so repeated clicks do not
                // stack up extra openTextFormat calls; it is set right after startAnimation,
                // before the animation reaches its end.
                jumpAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The editor opens only after the jump ends, so the animation is seen in
                        // full; its result comes back as request code 1 in onActivityResult.
                        openTextFormat();
                        itemGrid.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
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
     * Fills stickerCategories from stickerCategoryIcons with ids "0", "1", … and sets both grid
     * listeners. A category click fills the item grid only for positions 0 and 1; tapping any
     * other category leaves the category grid showing.
     */
    private void setupGrids() {
        stickerCategories.clear();
        stickerItems.clear();
        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerCategory = new CategoryItem();
            stickerCategory.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerCategory.setEnabled(true);
            stickerCategory.setId(String.valueOf(i));
            stickerCategories.add(stickerCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategories));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                idText = (TextView) view.findViewById(R.id.IDText);
                stickerItems.clear();
                // Each sticker image array must be no longer than its thumbnail array, or the
                // thumbnail lookup goes out of bounds.
                if (i == 0) {
                    // The adapter and visibility updates run once per item inside the loop, so the
                    // last pass shows the full list; an empty image array changes nothing and the
                    // category grid stays up.
                    for (int j = 0; j < CollageResources.stickerImages1.length; j++) {
                        stickerItem = new CollageItem();
                        // The type string records which category the item came from, "0" here and
                        // "1" in the next branch.
                        stickerItem.setType("0");
                        stickerItem.setAvailable(true);
                        stickerItem.setImage(CollageResources.stickerImages1[j]);
                        stickerItem.setThumbnail(CollageResources.stickerThumbnails1[j]);
                        stickerItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (i == 1) {
                    for (int j = 0; j < CollageResources.stickerImages2.length; j++) {
                        stickerItem = new CollageItem();
                        stickerItem.setType("1");
                        stickerItem.setAvailable(true);
                        stickerItem.setImage(CollageResources.stickerImages2[j]);
                        stickerItem.setThumbnail(CollageResources.stickerThumbnails2[j]);
                        stickerItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Each tap makes a new StickerView, even for an item already placed, so the same sticker
        // can be added many times.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int i, long l) {
                // Takes focus from the stickers already placed before the new one is added.
                clearStickerFocus();
                final StickerView stickerView = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The two align rules are RelativeLayout rules, but the sticker is added to a
                // FrameLayout. Both views fill their parent through MATCH_PARENT anyway.
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                // Added as the last child of stickerLayout, so the new sticker draws above the
                // earlier ones.
                stickerLayout.addView(stickerView, params);
                // i indexes stickerItems, which holds the items of the category that was opened last.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerItems.get(i).getImage()));
                stickerViews.add(stickerView);
                // Keeps stickerViews in step with stickers the user deletes, so later hit tests
                // and focus changes skip them.
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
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
     * Called before each capture, before a sticker is added and before one is focused by touch, so
     * the focused state is set only where the caller chooses.
     */
    private void clearStickerFocus() {
        for (StickerView stickerView : stickerViews) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Draws fullImageLayout into a bitmap, writes it to the PIPCollage folder under a timestamped
     * name, tells the media scanner about the file, then opens ShareActivitySingle and finishes.
     * The folder is not created here: if it is missing, FileOutputStream throws
     * FileNotFoundException and the "Image not saved" toast is shown.
     */
    private void saveImage() {
        // Runs before captureView, so no sticker is in its focused state in the captured bitmap.
        clearStickerFocus();
        try {
            Bitmap bm = captureView(fullImageLayout);
            Date date = new Date();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // fileName and the full path are formatted from the same Date, so the share screen
            // gets a name matching the saved file; the pattern uses hyphens and an underscore,
            // with no colons.
            String fileName = df.format(date) + ".jpeg";
            String f = Environment.getExternalStorageDirectory() + "/PIPCollage/" + df.format(date) + ".jpeg";
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            File file = new File(f);
            // The scan broadcast lets the system media store and gallery apps pick up the new
            // file.
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            i.setData(Uri.fromFile(file));
            sendBroadcast(i);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // Set before leaving, so onBackPressed no longer offers its save dialog.
            saved = true;
            Intent shareSingleIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareSingleIntent.putExtra("ImagePath", f);
            shareSingleIntent.putExtra("FileName", fileName);
            startActivity(shareSingleIntent);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e1) {
            // A failed close shows no toast and skips the share step, and the activity stays open.
            e1.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is chosen only on ACTION_DOWN, once per gesture; the event still goes on to super,
        // so the chosen sticker receives the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            // Shift the touch point into the sticker layout's coordinates
            int y = (int) event.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            // Example: with screenHeight 1920 and a stickerLayout 1080 pixels high, the offset is
            // 960 − 540 = 420, so a touch at y = 600 is tested as y = 180. This matches only while
            // stickerLayout is centred vertically on the screen.
            for (StickerView stickerView : stickerViews) {
                // The loop does not stop at the first hit: when stickers overlap, the last hit in
                // list order is left focused and brought to front.
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each option's index in the list is the case number in the switch below. The first three act
     * only when position is 0; rotation acts for any position.
     */
    public void showOptionsDialog(final int position) {
        List<String> options = new ArrayList<>();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Rotate");

        final CharSequence[] items = options.toArray(new String[options.size()]);
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (position == 0) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            // The editor gets the temp file path; its result arrives as request
                            // code 11 and is copied back over the temp file.
                            editIntent.putExtra("image", tempImagePath);
                            startActivityForResult(editIntent, 11);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            // GalleryFinal is set up again on every Change, right before the
                            // picker opens; the chosen photo reaches galleryCallback.
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PickOptions(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(requestCode, functionConfig, galleryCallback);
                        }
                        break;
                    case 2:
                        if (position == 0) {
                            // The path never changes while its contents do, so the view is cleared
                            // and Picasso is told not to use its memory cache; otherwise a blur of
                            // the old contents could come back.
                            blurImage.setImageDrawable(null);
                            Picasso.get().load(new File(tempImagePath))
                                    .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(blurImage);
                        }
                        break;
                    case 3:
                        // Steps through 0, 90, 180, 270 and back: 270 + 90 = 360, and 360 % 360 =
                        // 0.
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                clearStickerFocus();
                Bitmap bmp;
                // The text image arrives as encoded bytes in the "Bitmap" extra; if they cannot be
                // decoded, no sticker is added but the panels below are still reset.
                byte[] byteArray = data.getByteArrayExtra("Bitmap");
                bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                if (bmp != null) {
                    final StickerView stickerView = new StickerView(getApplicationContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                    stickerLayout.addView(stickerView, params);
                    stickerView.setWaterMark(bmp);
                    stickerViews.add(stickerView);
                    stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                        @Override
                        public void onDelete(StickerView sticker) {
                            if (stickerViews.contains(sticker)) {
                                stickerViews.remove(sticker);
                            }
                        }
                    });
                }
                // Returns the panels to the idle state and clears both lists, so the next open of
                // the sticker panel rebuilds them through setupGrids.
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                stickerItems.clear();
                stickerCategories.clear();
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // The returned image is shown in the blur view as it is, with no blur
                // transformation applied here.
                final Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                blurImage.setImageDrawable(null);
                blurImage.setImageURI(uri);
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                final Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                // The returned URI's path is used as a local file path and copied over the temp
                // file.
                File original = new File(uri.getPath());
                File temp = new File(tempImagePath);
                try {
                    FileUtils.copyFile(original, temp);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                }
                // Reloads even when the copy failed, in which case the view shows the temp file's
                // previous contents; the blurred background is not refreshed here.
                mainImage.setImage(ImageSource.uri(tempImagePath));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!saved) {
            new SweetAlertDialog(PIPFrame.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetDialog) {
                            clearStickerFocus();
                            Bitmap bm = captureView(fullImageLayout);
                            Date date = new Date();
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Same folder and timestamp naming as saveImage; final because the
                            // Share listener below reads it.
                            final String f = Environment.getExternalStorageDirectory() + "/PIPCollage/" + df.format(date) + ".jpeg";
                            FileOutputStream fOut = null;
                            try {
                                fOut = new FileOutputStream(f);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // Returning here leaves the dialog open in its warning state so
                                // the user can retry or exit.
                                return;
                            }
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(f);
                            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            i.setData(Uri.fromFile(file));
                            sendBroadcast(i);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The open dialog is reused: its texts and listeners are replaced,
                            // then changeAlertType switches it to the success style.
                            sweetDialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetDialog.cancel();
                                            Intent shareSingleIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareSingleIntent.putExtra("ImagePath", f);
                                            // Unlike saveImage, only the path is passed; no
                                            // "FileName" extra is sent.
                                            startActivity(shareSingleIntent);
                                            finish();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetDialog) {
                                            finish();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            // saveImage has already started the share screen and called finish when the write
            // succeeded.
            saveImage();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    public void openTextFormat() {
        Intent textFormatIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        // Request code 1 routes the returned text bitmap to the sticker branch of
        // onActivityResult.
        startActivityForResult(textFormatIntent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size, so the view must already be
     * laid out: a width or height of 0 makes createBitmap throw IllegalArgumentException. Wrapping
     * the bitmap in a BitmapDrawable and calling getBitmap returns that same bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), screenshot);
        Bitmap finalBitmap = drawable.getBitmap();

        return finalBitmap;
    }

    /**
     * onPreExecute starts the spinning gears, doInBackground copies imagePath to the temp file,
     * and onPostExecute loads the temp file into mainImage. The image listener then builds the
     * blurred background on success, or shows a toast on failure, and hides the gears either way.
     */
    public class CopyImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            File original = new File(imagePath);
            File temp = new File(tempImagePath);
            try {
                FileUtils.copyFile(original, temp);
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the temp file means the following load finds no file at all, rather
                // than a partial copy or one left from an earlier run.
                temp.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onImageLoadError(Exception e) {
                    bigGear.clearAnimation();
                    smallGear.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onImageLoaded() {
                    // The blur is built only after the main image has loaded, so both views come
                    // from the same contents of the temp file.
                    Picasso.get().load(new File(tempImagePath))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                    bigGear.clearAnimation();
                    smallGear.clearAnimation();
                    // Hiding processLayout here and in onImageLoadError ends the progress display
                    // whichever way the load turns out.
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The two gears turn in opposite directions until either image callback clears their
            // animations.
            processLayout.setVisibility(View.VISIBLE);
            Animation rotateClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAnticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(rotateClockwise);
            smallGear.startAnimation(rotateAnticlockwise);
        }
    }
}
