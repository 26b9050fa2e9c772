/*
 * Runs a three-photo collage editor with photo slots, a background, an overlay, stickers and text,
 * saved together as one JPEG. onCreate picks one of eight layouts from the Position extra, binds
 * views and wires listeners. It then starts LoadImagesTask, which copies the incoming photos into
 * three fixed temp files that later loads, edits and blurs all read. The bottom bar's card pairs
 * choose which menu fills the shared category and item grids, and each menu replaces the grids'
 * click listeners. Stickers are kept in stickerViews for touch hit testing, and are unfocused
 * before the frame is drawn to a bitmap and written to external storage.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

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
 * Implements the colour dialog's listener so that onColorPicked can apply a plain background
 * colour picked from background category 1.
 */
public class ThreeCollageFrame extends AppCompatActivity implements color.picker.dialog.ui.ColorPickerDialog.OnColorSelectedListener {

    private static final int DEFAULT_INDEX = 0;
    /**
     * Request code for the background photo picker. blurPickListener applies a result only when it
     * carries this code, which keeps it apart from the slot codes 1000, 2000 and 3000 that
     * photoPickListener checks.
     */
    static private int blurRequestCode = 150;
    private ImageView blurImage;
    private ImageView placeholder1;
    private ImageView placeholder2;
    private ImageView placeholder3;
    private ImageView overlayImage;
    private ImageView backButton;
    ImageView backgroundNoTextImage;
    Integer slot2RequestCode;
    FrameLayout stickerLayer;
    SubsamplingScaleImageView imageMain1;
    SubsamplingScaleImageView imageMain2;
    /**
     * Boxed request codes for the three slot pickers, set to 1000, 2000 and 3000 in onCreate.
     * photoPickListener compares them with the int result code, which unboxes them, so they must
     * be assigned before any picker can return.
     */
    Integer slot1RequestCode;
    FrameLayout textLayer;
    RelativeLayout backgroundLayout;
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    LinearLayout unselectCard1;
    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;
    Toolbar toolbar;
    ImageView blurLayerImage;
    Animation textAnim;
    Animation overlayAnim;
    Animation backgroundAnim;
    Animation stickerAnim;
    TextView selectedIdText;
    ImageView backgroundWithTextImage;
    ImageView overlayNoTextImage;
    ImageView overlayWithTextImage;
    ImageView stickerNoTextImage;

    ImageView stickerWithTextImage;
    RelativeLayout processLayout;
    ImageView bigGearImage;
    ImageView smallGearImage;
    RelativeLayout fullImageLayout;
    LinearLayout extraLayout;
    private TwoWayGridView categoryGrid, itemGrid;

    Integer slot3RequestCode;
    SubsamplingScaleImageView imageMain3;
    /**
     * Eight layout variants indexed by the Position extra, so Position 3 loads
     * three_collage_frame4. Position 0 gets three_collage_frame1, which onCreate also treats
     * specially by hiding backgroundLayout and using the shorter long-press menu.
     */
    public Integer[] frameLayouts = {R.layout.three_collage_frame1, R.layout.three_collage_frame2, R.layout.three_collage_frame3, R.layout.three_collage_frame4, R.layout.three_collage_frame5, R.layout.three_collage_frame6, R.layout.three_collage_frame7, R.layout.three_collage_frame8};

    /**
     * Last colour chosen in the colour dialog; it stays 0 until onColorPicked runs.
     */
    int backgroundColor = 0;


    /**
     * Set in onCreate from the layout position: false for position 0 and true for any other. The
     * long-press handlers read it at press time to choose between showImageMenu and
     * showFullImageMenu, and only the latter offers the blur-background row.
     */
    Boolean customMenuEnabled;

    /**
     * True after a colour is picked and reset to false when a background photo is picked, so it
     * records which of the two last set the background.
     */
    Boolean colorChosen = false;
    // Receives the photo picked for the blurred background
    private GalleryFinal.OnHanlderResultCallback blurPickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // Keeps only the latest picker result; when several photos come back, only the first
            // is used.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String photoPath = selectedPhotos.get(0).getPhotoPath();
            if (requestCode == blurRequestCode && resultList != null) {
                // NO_CACHE makes Picasso neither read nor store the memory cache, so picking a
                // photo at a path loaded before still reads the file again.
                Picasso.get().load(new File(photoPath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                colorChosen = false;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * While false, a back press opens the save-or-exit dialog; when true, onBackPressed does
     * nothing and the press is swallowed.
     */
    Boolean isSaved = false;
    /**
     * Created in onCreate and shared by both picker callbacks; each success replaces its whole
     * contents and then reads element 0.
     */
    private List<cn.finalteam.galleryfinal.model.PhotoInfo> selectedPhotos;
    /**
     * Photo paths from the Path extra. LoadImagesTask copies entry i to imagePaths[i], so the
     * array must hold at most three entries.
     */
    String[] originalPaths;
    /**
     * Fixed working copies for slots 1 to 3 in a hidden folder on external storage, with index 0
     * for slot 1. Every display, edit and blur of a slot reads its entry, so a slot's current
     * photo is whatever was last written to that path.
     */
    String[] imagePaths = {Environment.getExternalStorageDirectory() + File.separator +
            ".pipcollagetemp" + File.separator + "IMG1" + ".jpeg", Environment.getExternalStorageDirectory() + File.separator +
            ".pipcollagetemp" + File.separator + "IMG2" + ".jpeg", Environment.getExternalStorageDirectory() + File.separator +
            ".pipcollagetemp" + File.separator + "IMG3" + ".jpeg"};
    /**
     * Display height in pixels, set in onCreate and used by dispatchTouchEvent to shift a touch
     * into sticker-layer coordinates.
     */
    int screenHeight;
    /**
     * Each menu keeps its own category and item lists. The grid adapters wrap these same list
     * objects, which onPause, onResume and the text-editor result empty again.
     */
    private ArrayList<CategoryItem> backgroundCategories = new ArrayList<>();
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    CategoryItem backgroundCategory;
    private ArrayList<CategoryItem> overlayCategories = new ArrayList<>();
    private ArrayList<CollageItem> overlayItems = new ArrayList<>();
    CategoryItem overlayCategory;

    private ArrayList<CategoryItem> stickerCategories = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();

    CategoryItem stickerCategory;
    // Copies the picked photo into the temp file of its slot and shows it
    private GalleryFinal.OnHanlderResultCallback photoPickListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList) {
            // Only the first returned photo is used; the request code then decides which slot and
            // which temp file receive it.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String photoPath = selectedPhotos.get(0).getPhotoPath();
            FileOutputStream outStream = null;
            if (requestCode == slot1RequestCode) {
                if (resultList != null) {
                    // Decodes the whole photo into memory. BitmapFactory returns null for a
                    // missing or undecodable file, and in that case the slot keeps its old photo.
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    if (bmp == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(tempDir);
                    // Creates the hidden temp folder on first use. mkdir makes only that last
                    // folder, so the storage root above it must already exist.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File destination = new File(tempDir + File.separator + "IMG1.jpeg");
                    try {
                        // Opening the stream creates IMG1.jpeg or truncates it. If it cannot be
                        // opened, the method returns and the slot keeps showing what it had.
                        outStream = new FileOutputStream(destination);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encoding at quality 100 always writes JPEG data, whatever the picked
                    // file's format was, which matches the .jpeg name in imagePaths[0].
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Swaps the placeholder for the zoomable view. recycle drops the previous
                    // photo's tiles before the new file at the same path loads, so nothing old is
                    // reused.
                    placeholder1.setVisibility(View.GONE);
                    imageMain1.setVisibility(View.VISIBLE);
                    imageMain1.recycle();
                    imageMain1.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[0]));
                }
            } else if (requestCode == slot2RequestCode) {
                if (resultList != null) {
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    if (bmp == null) {
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(tempDir);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File destination = new File(tempDir + File.separator + "IMG2.jpeg");
                    try {
                        outStream = new FileOutputStream(destination);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    placeholder2.setVisibility(View.GONE);
                    imageMain2.setVisibility(View.VISIBLE);
                    imageMain2.recycle();
                    imageMain2.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[1]));
                }
            } else if (requestCode == slot3RequestCode && resultList != null) {
                Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                if (bmp == null) {
                    Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                    return;
                }
                String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File dir = new File(tempDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File destination = new File(tempDir + File.separator + "IMG3.jpeg");
                try {
                    outStream = new FileOutputStream(destination);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                    return;
                }
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                placeholder3.setVisibility(View.GONE);
                imageMain3.setVisibility(View.VISIBLE);
                imageMain3.recycle();
                imageMain3.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[2]));
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Picker failures of any slot only show the picker's message; the slot is not touched.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every sticker added from the sticker grid or from the text editor, in insertion order. A
     * sticker's delete listener removes it here, so hit testing and clearStickerFocus reach only
     * stickers still in use.
     */
    List<StickerView> stickerViews = new ArrayList<StickerView>();

    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    ImageLoader imageLoader;
    /**
     * Picker settings built once in onCreate. coreConfig is rebuilt from them and passed to
     * GalleryFinal.init right before each picker launch, whichever slot or menu opens it.
     */
    cn.finalteam.galleryfinal.FunctionConfig functionConfig;
    PickOptions pickerOptions;

    /**
     * Each holds the last item built while filling its list; only the lists are read afterwards.
     */
    CollageItem currentBackgroundItem;
    CollageItem currentOverlayItem;
    CollageItem currentStickerItem;

    ThemeConfig imageDisplayOptions;

    /**
     * Opens the text editor with request code 1. onActivityResult turns the returned bitmap bytes
     * into a new sticker and resets the bottom bar.
     */
    public void openTextEditor() {
        Intent textEditorIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textEditorIntent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Draws the view, children included, at its current laid-out size into an ARGB_8888 bitmap.
     * The view must already be measured, because Bitmap.createBitmap rejects a zero width or
     * height. Wrapping the bitmap in a BitmapDrawable hands back the same bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap screen;
        screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), screen);
        screen = drawable.getBitmap();
        return screen;
    }

    /**
     * Sees every touch for the whole window before any view does, so pressing anywhere on a
     * sticker selects it. The event is then passed on to normal dispatch unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Shift the touch point into the vertically centred sticker layer
            y = y - ((screenHeight / 2) - (stickerLayer.getHeight() / 2));

            // Worked example: screenHeight 1920 and a layer 1200 high give an offset of 960 - 600
            // = 360, so a touch at y 500 is tested as y 140, while x is used as it is. Each hit
            // clears all focus first, so when stickers overlap, the last hit in list order ends up
            // focused and on top.
            for (StickerView stickerView : stickerViews) {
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
     * Long-press menu for a slot, used when customMenuEnabled is false; index 0 to 2 picks the
     * slot. The tapped row's position drives the switch, so menuList must stay in the order of the
     * cases: Edit 0, Change 1, Delete 2, Rotate 3.
     */
    public void showImageMenu(final int index) {
        List<String> menuList = new ArrayList<>();
        menuList.add("Edit");
        menuList.add("Change");
        menuList.add("Delete");
        menuList.add("Rotate");
        CharSequence[] cs = menuList.toArray(new String[menuList.size()]);
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ThreeCollageFrame.this);
        dialogBuilder.setTitle("Choose Option");
        dialogBuilder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (index == 0) {
                            // Edit sends the slot's temp file to FilterActivity. Request codes 11,
                            // 12 and 13 lead back to slots 1 to 3 in onActivityResult, which
                            // copies the edited file over this same path.
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", imagePaths[0]);
                            startActivityForResult(editIntent, 11);
                        } else if (index == 1) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", imagePaths[1]);
                            startActivityForResult(editIntent, 12);
                        } else if (index == 2) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", imagePaths[2]);
                            startActivityForResult(editIntent, 13);
                        }
                        break;
                    case 1:
                        if (index == 0) {
                            // Change rebuilds coreConfig, initialises the picker and opens it with
                            // the slot's own code, so photoPickListener writes the new photo into
                            // the same slot and temp file.
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(
                                    slot1RequestCode,
                                    functionConfig,
                                    photoPickListener);
                        } else if (index == 1) {

                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(
                                    slot2RequestCode,
                                    functionConfig,
                                    photoPickListener);
                        } else if (index == 2) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(
                                    slot3RequestCode,
                                    functionConfig,
                                    photoPickListener);
                        }
                        break;
                    case 2:
                        // Delete only hides the zoomable view and shows the placeholder again;
                        // tapping the placeholder then opens the picker for that slot.
                        if (index == 0) {
                            imageMain1.setVisibility(View.GONE);
                            placeholder1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            imageMain2.setVisibility(View.GONE);
                            placeholder2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            imageMain3.setVisibility(View.GONE);
                            placeholder3.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Rotate turns only the displayed image; see rotateImage.
                    case 3:
                        rotateImage(index);
                        break;
                }
            }
        });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        alert.show();
    }


    /**
     * The same slot menu plus a blur-background row, used when customMenuEnabled is true. Rows
     * shift to Edit 0, Change 1, Blur 2, Delete 3, Rotate 4, so Delete and Rotate sit one case
     * later than in showImageMenu.
     */
    public void showFullImageMenu(final int index) {
        List<String> menuList = new ArrayList<>();
        menuList.add("Edit");
        menuList.add("Change");
        menuList.add("Set as blur background");
        menuList.add("Delete");
        menuList.add("Rotate");
        CharSequence[] cs = menuList.toArray(new String[menuList.size()]);
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ThreeCollageFrame.this);
        dialogBuilder.setTitle("Choose Option");
        dialogBuilder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (index == 0) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", imagePaths[0]);
                            startActivityForResult(editIntent, 11);
                        } else if (index == 1) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", imagePaths[1]);
                            startActivityForResult(editIntent, 12);
                        } else if (index == 2) {
                            Intent editIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            editIntent.putExtra("image", imagePaths[2]);
                            startActivityForResult(editIntent, 13);
                        }
                        break;
                    case 1:
                        if (index == 0) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(
                                    slot1RequestCode,
                                    functionConfig,
                                    photoPickListener);
                        } else if (index == 1) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(
                                    slot2RequestCode,
                                    functionConfig,
                                    photoPickListener);
                        } else if (index == 2) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.r(
                                    slot3RequestCode,
                                    functionConfig,
                                    photoPickListener);
                        }
                        break;
                    case 2:
                        //Apply the selected image as blurred background
                        blurImage.setImageDrawable(null);
                        // Clearing the drawable first keeps the old background from staying on
                        // screen while loading. The slot's temp file is blurred with radius 5 and
                        // sampling 5, and the memory cache is skipped so an edited or replaced
                        // file at the same path is read again.
                        Picasso.get().load(new File(imagePaths[index])).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    case 3:
                        if (index == 0) {
                            imageMain1.setVisibility(View.GONE);
                            placeholder1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            imageMain2.setVisibility(View.GONE);
                            placeholder2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            imageMain3.setVisibility(View.GONE);
                            placeholder3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        // Rotate is the last row in this menu, at case 4.
                        rotateImage(index);
                        break;
                }
            }
        });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    //To rotate image
    private void rotateImage(final int index) {
        // Adds 90 degrees to the slot's display orientation, and the modulo wraps 270 back to 0,
        // so four rotations return to the start. The temp file is not changed; only captureView
        // sees the turn, because it draws the rotated view.
        final SubsamplingScaleImageView[] mainImages = {imageMain1, imageMain2, imageMain3};
        mainImages[index].setOrientation((mainImages[index].getOrientation() + 90) % 360);
    }

    @Override
    public void onColorPicked(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        colorChosen = true;
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }


    /**
     * Copies the incoming photos into the slot temp files off the main thread and then shows them.
     * onPreExecute starts the gear overlay, and onPostExecute stops it from the last filled slot's
     * load callbacks. The task must be created after bindViews, because its field initialisers
     * capture the view references at construction.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured when the task is built. The shared order pairs slot i's zoomable view with its
         * placeholder and with imagePaths[i].
         */
        SubsamplingScaleImageView[] mainImages = {imageMain1, imageMain2, imageMain3};
        ImageView[] selectImages = {placeholder1, placeholder2, placeholder3};


        @Override
        protected Void doInBackground(Void... params) {

            // Entry i always goes to imagePaths[i], so originalPaths must hold at most three
            // entries. Commons IO copyFile creates the hidden temp folder when it is missing.
            for (int i = 0; i < originalPaths.length; i++) {
                File source = new File(originalPaths[i]);
                File destination = new File(imagePaths[i]);

                try {
                    org.apache.commons.io.FileUtils.copyFile(source, destination);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy deletes the partly written file, so no half-copied JPEG is
                    // left at the slot path.
                    destination.delete();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. Slots beyond the number of incoming photos keep their
            // placeholders; for example, two paths fill slots 1 and 2 and leave slot 3 empty.
            for (int i = 0; i < selectImages.length; i++) {
                if (i < originalPaths.length) {
                    mainImages[i].setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[i]));
                    mainImages[i].setVisibility(View.VISIBLE);
                    selectImages[i].setVisibility(View.GONE);
                    // The loading overlay is dismissed from the last filled slot's load callbacks,
                    // on the assumption that it finishes loading after the earlier slots.
                    if (i == (originalPaths.length - 1)) {
                        mainImages[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onImageLoadError(Exception e) {
                                // On error the overlay is hidden and both gear animations are
                                // stopped, so the overlay no longer covers the frame, and the user
                                // is told the photo failed.
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Photo could not be opened", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onImageLoaded() {
                                // A successful load of the last slot ends the processing overlay
                                // the same way.
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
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
            // Shows the processing overlay with the two gears turning in opposite directions
            // before copying begins; it stays until the last filled slot loads or fails.
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation rotateClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAnticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(rotateClockwise);
            smallGearImage.startAnimation(rotateAnticlockwise);
        }
    }

    /**
     * Saves and leaves the editor. The composed frame is drawn, written as a JPEG into the
     * PIPCollage folder on external storage under a timestamped name, indexed by the media scanner
     * and handed to ShareActivitySingle, and then the activity finishes.
     */
    private void saveCollage() {

        // Unfocuses every sticker first, so no sticker is drawn in its focused state in the saved
        // picture.
        clearStickerFocus();
        FileOutputStream outStream;
        Bitmap bmp = captureView(fullImageLayout);
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // The name has one-second resolution, so two saves within the same second use the same
        // file, and the second overwrites the first. The folder is not created here; if it is
        // missing, opening the stream fails and the user sees Image not saved.
        String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + dateFormat.format(date) + ".jpeg";
        try {
            outStream = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            File f = new File(path);
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            // The scan broadcast asks the media store to index the new file so gallery apps can
            // list it.
            ThreeCollageFrame.this.sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent shareActivityIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareActivityIntent.putExtra("ImagePath", path);
            startActivity(shareActivityIntent);

            // Finishing takes the editor off the back stack, so going back from the share screen
            // does not return here.
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns its rendered text as image bytes under the Bitmap
                    // extra. If they do not decode, no sticker is added, but the menus below are
                    // still reset.
                    byte[] b = data.getByteArrayExtra("Bitmap");
                    Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (bmp != null) {
                        // Each returned text becomes its own StickerView filling the sticker
                        // layer, and it joins stickerViews so that touch hit testing and focus
                        // clearing reach it.
                        StickerView sv = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout
                                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayer.addView(sv, params);
                        sv.setWaterMark(bmp);
                        stickerViews.add(sv);

                        // Deleting the sticker takes it out of stickerViews, so later touches no
                        // longer try to focus it.
                        sv.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView stickerView) {
                                if (stickerViews.contains(stickerView)) {
                                    stickerViews.remove(stickerView);
                                }
                            }
                        });
                    }
                    // Returns the bottom bar to all cards unselected, empties every menu list and
                    // hides both grids, matching what onPause and onResume do.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    backgroundCategories.clear();
                    backgroundItems.clear();
                    overlayItems.clear();
                    overlayCategories.clear();
                    stickerItems.clear();
                    stickerCategories.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);

                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // Request 10 carries a URI string whose image replaces the background picture
                    // directly, with no blur applied.
                    String imageUri = data.getStringExtra("ImageUri");
                    Uri uri = Uri.parse(imageUri);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(uri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // FilterActivity returns a URI string, and its path is copied over
                    // imagePaths[0] so that later edits, blurs and saves read the edited photo.
                    // The slot is reloaded even when the copy fails, and then it shows the file
                    // that was already there.
                    String paths[] = {Uri.parse(data.getStringExtra("ImageUri")).getPath()};
                    File source = new File(paths[0]);

                    File destination = new File(imagePaths[0]);

                    try {
                        org.apache.commons.io.FileUtils.copyFile(source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }

                    imageMain1.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    // Slot 2 takes the same steps with imagePaths[1] and imageMain2.
                    String paths[] = {Uri.parse(data.getStringExtra("ImageUri")).getPath()};
                    File source = new File(paths[0]);

                    File destination = new File(imagePaths[1]);

                    try {
                        org.apache.commons.io.FileUtils.copyFile(source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }

                    imageMain2.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    // Slot 3 takes the same steps with imagePaths[2] and imageMain3.
                    String paths[] = {Uri.parse(data.getStringExtra("ImageUri")).getPath()};
                    File source = new File(paths[0]);

                    File destination = new File(imagePaths[2]);

                    try {
                        org.apache.commons.io.FileUtils.copyFile(source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
                    }

                    imageMain3.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePaths[2]));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isSaved) {

        } else {
            cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog = new cn.pedant.SweetAlert.SweetAlertDialog(this,
                    cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                            // Repeats saveCollage's unfocus, capture and write, but stays in the
                            // dialog to offer sharing instead of opening the share screen at once.
                            clearStickerFocus();
                            FileOutputStream outStream;
                            Bitmap bmp = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + dateFormat.format(date) + ".jpeg";
                            try {
                                outStream = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            try {
                                outStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File f = new File(path);
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            ThreeCollageFrame.this.sendBroadcast(mediaScanIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog turns into a success dialog with Share and Not now.
                            // Both finish the activity, and Share first opens the share screen
                            // with the saved path.
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(
                                            new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                                                    dialog.cancel();
                                                    Intent shareActivityIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                                    shareActivityIntent.putExtra("ImagePath", path);
                                                    startActivity(shareActivityIntent);
                                                    finish();

                                                }
                                            }
                                    )
                                    .setCancelText("Not now")
                                    .setCancelClickListener(
                                            new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(
                            new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                    // Exit finishes the activity without drawing or writing
                                    // anything.
                                    finish();
                                }
                            }
                    )
                    .show();


        }
    }


    /**
     * Fills the category grid with one entry per overlay icon and installs the overlay handlers.
     * Category 0 resets the overlay to the none drawable, while 1 and 2 list overlayImages1 or
     * overlayImages2 in the item grid. Because both grids are shared, these listeners stay in
     * force until another menu replaces them.
     */
    private void showOverlayCategories() {

        overlayCategories.clear();
        overlayItems.clear();

        for (int i = 0; i < CollageResources.overlayCategoryIcons.length; i++) {
            overlayCategory = new CategoryItem();
            overlayCategory.setIcon(CollageResources.overlayCategoryIcons[i]);
            overlayCategory.setEnabled(true);
            overlayCategory.setId(i + "");
            overlayCategories.add(overlayCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayCategories));

        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Clears the list before refilling it, so switching between overlay categories
                // never mixes their items.
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                overlayItems.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // Builds one item per image and pairs overlayImages1[i] with
                    // overlayThumbnails1[i], so the thumbnail array must be at least as long as
                    // the image array. The grid swap runs on every pass, and the last pass leaves
                    // the full list showing.
                    for (int i = 0; i < CollageResources.overlayImages1.length; i++) {
                        currentOverlayItem = new CollageItem();
                        currentOverlayItem.setType("0");
                        currentOverlayItem.setAvailable(true);
                        currentOverlayItem.setImage(CollageResources.overlayImages1[i]);
                        currentOverlayItem.setThumbnail(CollageResources.overlayThumbnails1[i]);
                        overlayItems.add(currentOverlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                } else if (position == 2) {
                    for (int i = 0; i < CollageResources.overlayImages2.length; i++) {
                        currentOverlayItem = new CollageItem();
                        currentOverlayItem.setType("1");
                        currentOverlayItem.setAvailable(true);
                        currentOverlayItem.setImage(CollageResources.overlayImages2[i]);
                        currentOverlayItem.setThumbnail(CollageResources.overlayThumbnails2[i]);
                        overlayItems.add(currentOverlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }


                }

            }
        });
        // Item taps read overlayItems when they happen. Category taps refill that same list
        // object, so a tap always matches the list currently on screen.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Only items marked available change the overlay; every item built above is marked
                // available.
                if (overlayItems.get(position).isAvailable())
                    overlayImage.setImageResource(overlayItems.get(position).getImage());

            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView. The fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Position chooses one of the eight layouts; a value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException when indexing frameLayouts.
        int index = intent.getIntExtra("Position", 0);
        setContentView(frameLayouts[index]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // bindViews must follow setContentView because it looks up views in the chosen layout, and
        // setupListeners needs those views to be bound.
        bindViews();
        setupListeners();


        // Read before LoadImagesTask starts, since the task copies these paths into the slot temp
        // files.
        originalPaths = getIntent().getStringArrayExtra("Path");
        blurLayerImage = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        blurLayerImage.setImageResource(CollageResources.blurBackgroundRes);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Display height in pixels, which dispatchTouchEvent uses to compute the sticker layer's
        // vertical offset.
        screenHeight = metrics.heightPixels;
        // Tapping the background layer unfocuses all stickers.
        blurLayerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // Position 0 hides the background layout and gets the shorter long-press menu. Any other
        // position, for example 3, keeps the layout and gets the menu with the blur row.
        if (getIntent().getIntExtra("Position", 0) == 0)
            backgroundLayout.setVisibility(View.GONE);
        if (getIntent().getIntExtra("Position", 0) == 0)
            customMenuEnabled = false;
        else customMenuEnabled = true;
        // Started before the slot codes and selectedPhotos are set; the task uses neither, so this
        // order does not affect it.
        new ThreeCollageFrame.LoadImagesTask().execute();
        slot1RequestCode = 1000;
        slot2RequestCode = 2000;
        slot3RequestCode = 3000;
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // Starts with every menu card in its unselected form, so no menu is open at launch.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Picker theme and image loader that every picker launch passes to the CoreConfig builder
        // together with functionConfig.
        imageDisplayOptions = new ThemeConfig.Builder()
                .y(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .L(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .O(R.color.transpent)
                .x(R.color.transpent)
                .M(R.color.transpent)
                .O(R.color.white)
                .I(R.color.transpent)
                .w(Color.BLACK)
                .build();
        imageLoader = new GalleryImageLoader();
        pickerOptions = new PickOptions(false, true);
        functionConfig = new cn.finalteam.galleryfinal.FunctionConfig.Builder()
                .v(true)
                .x(true)
                .w(true)
                .z(true)
                .y(true)
                .s(false)
                .G(false)
                .C(false)
                .build();
        // All four cards use the same jump animation resource, but each gets its own Animation
        // object, so the text card's animation listener does not fire for the other cards.
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        textAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot's placeholder opens the picker with that slot's request code;
        // photoPickListener then fills that slot.
        placeholder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(
                        slot1RequestCode,
                        functionConfig,
                        photoPickListener);
            }
        });

        placeholder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(
                        slot2RequestCode,
                        functionConfig,
                        photoPickListener);
            }
        });

        placeholder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.r(
                        slot3RequestCode,
                        functionConfig,
                        photoPickListener);
            }
        });
        // One detector per slot, so each long press knows its slot index. The menu type is read
        // from customMenuEnabled when the press happens.
        final GestureDetector gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (customMenuEnabled)
                    showFullImageMenu(0);
                else
                    showImageMenu(0);
            }
        });
        final GestureDetector gd1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (customMenuEnabled)
                    showFullImageMenu(1);
                else
                    showImageMenu(1);
            }
        });
        final GestureDetector gd2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (customMenuEnabled)
                    showFullImageMenu(2);
                else
                    showImageMenu(2);
            }
        });

        // When the detector does not consume an event, the zoom view still handles it, so panning
        // and zooming keep working alongside the long press.
        imageMain1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });
        imageMain2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd1.onTouchEvent(event);
            }
        });
        imageMain3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd2.onTouchEvent(event);
            }
        });

        // setOnClickListener keeps only one listener, so this one, set after setupListeners, is
        // the one that runs; both behave the same. The visible selected card tells which menu's
        // category list to rebuild.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }



    /**
     * Fills the category grid with background categories and installs the background handlers.
     * Categories 0 and 1 act at once, through the photo picker or the colour dialog, while 2 and 3
     * list bundled images in the item grid.
     */
    private void showBackgroundCategories() {
        backgroundCategories.clear();
        backgroundItems.clear();

        for (int i = 0; i < CollageResources.backgroundCategoryIcons.length; i++) {
            backgroundCategory = new CategoryItem();
            backgroundCategory.setIcon(CollageResources.backgroundCategoryIcons[i]);
            backgroundCategory.setEnabled(true);
            backgroundCategory.setId(i + "");
            backgroundCategories.add(backgroundCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), backgroundCategories));

        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                backgroundItems.clear();
                // Background category 0 opens the picker for a photo background and category 1
                // opens the colour dialog, whose result arrives in onColorPicked.
                if (position == 0) {

                    // Uses blurRequestCode and blurPickListener, so the picked photo goes to the
                    // background rather than to a slot.
                    coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, imageDisplayOptions).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PickOptions(false, true)).build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.r(
                            blurRequestCode,
                            functionConfig,
                            blurPickListener);

                } else if (position == 1) {
                    // The dialog is an android.app.DialogFragment, so it is shown through the
                    // framework fragment manager rather than the support one.
                    DialogFragment dialog = color.picker.dialog.ui.ColorPickerDialog.newInstance(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                    Log.e("1", "1");
                } else if (position == 2) {
                    // This category builds the whole list first and then swaps the grids once
                    // after the loop.
                    for (int i = 0; i < CollageResources.backgroundImages1.length; i++) {
                        currentBackgroundItem = new CollageItem();
                        currentBackgroundItem.setType("0");
                        currentBackgroundItem.setAvailable(true);
                        currentBackgroundItem.setImage(CollageResources.backgroundImages1[i]);
                        currentBackgroundItem.setThumbnail(CollageResources.backgroundThumbnails1[i]);
                        backgroundItems.add(currentBackgroundItem);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (position == 3) {
                    // This category pairs backgroundImages2[i] with backgroundThumbnails2[i] and
                    // swaps the grids on every pass, ending on the full list.
                    for (int i = 0; i < CollageResources.backgroundImages2.length; i++) {
                        currentBackgroundItem = new CollageItem();
                        currentBackgroundItem.setType("1");
                        currentBackgroundItem.setAvailable(true);
                        currentBackgroundItem.setAvailable(true);
                        currentBackgroundItem.setImage(CollageResources.backgroundImages2[i]);
                        currentBackgroundItem.setThumbnail(CollageResources.backgroundThumbnails2[i]);
                        backgroundItems.add(currentBackgroundItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                    }

                }

            }
        });
        // Clearing the drawable first makes the bundled image replace any photo background; a
        // colour set earlier stays as the view's background behind the image.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (backgroundItems.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundItems.get(position).getImage());
                }
            }
        });


    }


    /**
     * Fills the category grid with sticker categories. Both categories list bundled stickers, and
     * each item tap adds a new sticker rather than replacing one, so repeated taps stack copies.
     */
    private void showStickerCategories() {

        stickerCategories.clear();
        stickerItems.clear();

        for (int i = 0; i < CollageResources.stickerCategoryIcons.length; i++) {
            stickerCategory = new CategoryItem();
            stickerCategory.setIcon(CollageResources.stickerCategoryIcons[i]);
            stickerCategory.setEnabled(true);
            stickerCategory.setId(i + "");
            stickerCategories.add(stickerCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategories));

        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = (TextView) view.findViewById(R.id.IDText);
                stickerItems.clear();
                if (position == 0) {
                    // Pairs stickerImages1[i] with stickerThumbnails1[i], so the thumbnail array
                    // must be at least as long; the grid swap runs on each pass and ends on the
                    // full list.
                    for (int i = 0; i < CollageResources.stickerImages1.length; i++) {
                        currentStickerItem = new CollageItem();
                        currentStickerItem.setType("0");
                        currentStickerItem.setAvailable(true);
                        currentStickerItem.setImage(CollageResources.stickerImages1[i]);
                        currentStickerItem.setThumbnail(CollageResources.stickerThumbnails1[i]);
                        stickerItems.add(currentStickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }

                } else if (position == 1) {
                    for (int i = 0; i < CollageResources.stickerImages2.length; i++) {
                        currentStickerItem = new CollageItem();
                        currentStickerItem.setType("1");
                        currentStickerItem.setAvailable(true);
                        currentStickerItem.setImage(CollageResources.stickerImages2[i]);
                        currentStickerItem.setThumbnail(CollageResources.stickerThumbnails2[i]);
                        stickerItems.add(currentStickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new ItemAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Unfocuses the existing stickers so the new one is the active one. Each tap
                // decodes the full image resource into a new StickerView, which joins stickerViews
                // for hit testing.
                clearStickerFocus();
                StickerView sv = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayer.addView(sv, params);
                sv.setWaterMark(BitmapFactory.decodeResource(
                        getResources(), stickerItems.get(position).getImage()));
                stickerViews.add(sv);
                sv.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView stickerView) {
                        if (stickerViews.contains(stickerView)) {
                            stickerViews.remove(stickerView);
                        }
                    }
                });
            }
        });

    }

    /**
     * Makes every tracked sticker not focusable. It runs before a sticker is added, before the
     * frame is captured, on background taps and on menu switches, and dispatchTouchEvent runs it
     * before focusing the sticker that was hit.
     */
    private void clearStickerFocus() {

        for (StickerView s : stickerViews) {
            s.setFocusable(false);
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
        // Save returns false after saving; on success saveCollage has already finished the
        // activity by then.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            saveCollage();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Looks up every view in the layout chosen in onCreate. Every layout variant must contain
     * these ids, because a missing one leaves its field null and its first use throws.
     */
    private void bindViews() {
        imageMain1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        imageMain2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        imageMain3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        placeholder1 = (ImageView) findViewById(R.id.img_main_select1);
        placeholder2 = (ImageView) findViewById(R.id.img_main_select2);
        placeholder3 = (ImageView) findViewById(R.id.img_main_select3);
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
        blurLayerImage = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayer = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayer = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);

        stickerNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerWithTextImage = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundWithTextImage = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayWithTextImage = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }
    /**
     * Wires the bottom bar's four card pairs. An unselected card opens its menu (background,
     * overlay, sticker or text), selects itself and resets the others, and a selected card closes
     * its menu again. The back button reads the selected cards' visibility to learn which category
     * list to rebuild.
     */
    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected background card plays its jump animation, puts every card
                // back to unselected and hides both grids.
                backgroundNoTextImage.startAnimation(backgroundAnim);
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

        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the overlay menu the same way the background card closes its own.
                overlayNoTextImage.startAnimation(overlayAnim);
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
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sticker menu the same way.
                stickerNoTextImage.startAnimation(stickerAnim);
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

        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the jump animation on whichever other menu card was selected, so the
                // switch is visible, then selects background and rebuilds its categories.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnim);
                }
                backgroundWithTextImage.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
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

        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects overlay and rebuilds its categories, animating whichever other card was
                // selected and resetting the rest.
                overlayNoTextImage.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnim);
                }
                overlayWithTextImage.startAnimation(overlayAnim);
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

        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects stickers and rebuilds their categories, animating whichever other card
                // was selected and resetting the rest.
                stickerWithTextImage.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnim);
                }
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
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text card only animates on tap; its menu work waits until the animation
                // ends.
                unselectCard4.startAnimation(textAnim);

                // The listener is set again on each tap and replaces the previous one, so the
                // editor opens once per tap.
                textAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Collapses the item grid back to categories only when both grids are
                        // showing at once.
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
                        // Opening the editor pauses this activity, and onPause resets the bar
                        // again.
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
    protected void onPause() {
        // Resets the bottom bar and empties every menu list whenever the activity leaves the
        // foreground, for example when a picker, an editor or the share screen opens.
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
        overlayCategories.clear();
        overlayItems.clear();
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Applies the same reset on return, so the editor always comes back with every menu closed
        // and every card unselected.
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
        overlayCategories.clear();
        overlayItems.clear();
        stickerItems.clear();
        stickerCategories.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

}
