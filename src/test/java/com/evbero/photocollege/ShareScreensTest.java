/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, of the screens that
 * show saved photos and share, rate or edit them. Photos are written into the app's folder by
 * TestPhotos.saved. Each share button is checked through the chooser intent it starts. Both the
 * single-photo screen and the paged screen go through an edit round trip in which FilterActivity
 * greys the photo. The result is then checked on disk, and for the pager also on screen.
 */
package com.evbero.photocollege;

import static com.evbero.photocollege.TestPhotos.filterGrey;
import static com.evbero.photocollege.TestPhotos.isGrey;
import static com.evbero.photocollege.TestPhotos.saved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.shivdroid.instaframepiccollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * BUTTONS and PACKAGES are parallel arrays: clicking BUTTONS[i] must send to PACKAGES[i], and
     * the final null means the last button's send intent names no package, so the chooser may
     * offer any app.
     */
    private static final int[] BUTTONS = {R.id.facebook, R.id.instagram, R.id.whatsapp, R.id.more};
    private static final String[] PACKAGES = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", null};

    /** The intent offered by the chooser the screen just started. */
    private static Intent chosen(Activity activity) {
        // Pops the next started intent and requires it to be a chooser before unwrapping the
        // intent it offers.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertButtonsShare(Activity activity, File photo) {
        // Every button must send the same file, as a file Uri in EXTRA_STREAM, with ACTION_SEND.
        for (int i = 0; i < BUTTONS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            Intent send = chosen(activity);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(PACKAGES[i], send.getPackage());
        }
    }

    /**
     * Starts the single-photo screen with the file path in the "ImagePath" extra.
     */
    private ShareActivitySingle single(File photo) {
        return Robolectric.buildActivity(ShareActivitySingle.class,
                new Intent(app, ShareActivitySingle.class).putExtra("ImagePath", photo.getPath())).setup().get();
    }

    /**
     * Idles the main looper so the pager lays out, then returns the bitmap of the child whose left
     * edge equals the pager's scroll offset, which is the page on screen. For example, with pages
     * side by side, item 1 of a 400 px pager sits at left 400 when scrollX is 400; if no child
     * lines up, it throws.
     */
    private static Bitmap shownPage(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void singleShowsThePhotoAndEachButtonSendsIt() throws Exception {
        File photo = saved("a.jpeg", Color.RED);
        ShareActivitySingle activity = single(photo);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_share_single)).getDrawable()).getBitmap();
        // The saved photo is 40x30, so a width of 40 shows it was decoded at full size.
        assertEquals(40, shown.getWidth());
        assertButtonsShare(activity, photo);
    }

    @Test
    public void singleCardRateAndFeedback() throws Exception {
        // The card shares the store link, Rate now opens the same link with the market scheme, and
        // feedback opens a mail chooser whose body carries the SDK level and display width.
        ShareActivitySingle activity = single(saved("a.jpeg", Color.RED));
        String store = "details?id=" + app.getPackageName();
        activity.findViewById(R.id.CardViewShare).performClick();
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        activity.findViewById(R.id.btn_ratenow).performClick();
        assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_feedbak).performClick();
        Intent feedback = chosen(activity);
        String mail = feedback.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail, mail.contains("SystemVersion:" + Build.VERSION.SDK_INT) && mail.contains("Display Width"));
        assertEquals("Insta Frame Pic Collage3.9.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void singleEditRoundTripReplacesTheSavedFile() throws Exception {
        File photo = saved("a.jpeg", Color.RED);
        ShareActivitySingle activity = single(photo);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // Edit starts FilterActivity for a result; filterGrey runs it with the exact intent that
        // was sent, and its result is fed back to the screen.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = filterGrey(edit.intent);
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, result);
        File edited = new File(Uri.parse(result.getStringExtra("ImageUri")).getPath());
        // The edited file's bytes must be copied over the original, so both files match byte for
        // byte and the original now reads as grey.
        assertArrayEquals(Files.readAllBytes(edited.toPath()), Files.readAllBytes(photo.toPath()));
        assertTrue(isGrey(photo.getPath()));
    }

    @Test
    public void galleryListsSavedPhotosAndOpensThePagerOnTheTappedOne() throws Exception {
        // There are two dated JPEGs and one PNG: only the two .jpeg files are listed, and the
        // later-named one is expected at position 1.
        saved("2024-01-01_10-00-00.jpeg", Color.RED);
        File second = saved("2024-01-02_10-00-00.jpeg", Color.BLUE);
        saved("notes.png", Color.GREEN);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.art_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        // The pager screen is built from the intent the gallery started, so it receives the
        // gallery's file list and the tapped index.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewPager pager = share.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The point (20, 15) is the centre of the 40x30 photo; a high blue channel there shows the
        // blue file is the page on screen.
        assertTrue(Color.blue(shownPage(pager).getPixel(20, 15)) > 200);
        assertButtonsShare(share, second);
    }

    @Test
    public void pagerEditReplacesTheCurrentFileAndReloadsItOnResume() throws Exception {
        File first = saved("a.jpeg", Color.RED), second = saved("b.jpeg", Color.BLUE);
        // The pager is started directly with parallel path and name arrays and item 1 current, so
        // edit must act on the second file.
        Intent start = new Intent(app, ShareActivity.class).putExtra("current", 1)
                .putExtra("FilePathStrings", new String[]{first.getPath(), second.getPath()})
                .putExtra("FileNameStrings", new String[]{"a.jpeg", "b.jpeg"});
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, start).setup();
        ShareActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(second).toString(), edit.intent.getStringExtra("ImageUri"));
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, filterGrey(edit.intent));
        assertTrue(isGrey(second.getPath()));
        // Pausing and then resuming should make the screen reload its pages, so the page on screen
        // must now be grey as well.
        controller.pause().resume();
        assertTrue(isGrey(shownPage((ViewPager) activity.findViewById(R.id.pager))));
    }
}
