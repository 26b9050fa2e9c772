/*
 * Shows a set of saved image files in a swipeable pager and shares the page in view through send
 * intents, each either aimed at one app's package or offered to any app through a chooser.
 * onCreate fills the static path list from intent extras, wires the share buttons and sets the
 * pager's starting page. The edit menu item sends the current file's URI to FilterActivity with
 * request code 0. onActivityResult copies the returned file over the current path, and onResume
 * re-attaches the adapter and restores currentPosition so the pager shows the rewritten file.
 */
package com.evbero.photocollege;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.shivdroid.instaframepiccollage.R;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.edit.FilterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareActivity extends  AppCompatActivity{
    Toolbar toolbar;
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    /**
     * Static, so every instance of this class shares it and each onCreate replaces it; the pager
     * adapter, the buttons and onActivityResult all index it by the pager's current item.
     */
    static List<String> filePaths;
    static String[] fileNames;
    /**
     * Page to show on resume; it starts from the "current" extra and is updated on each share
     * click and when the editor is opened.
     */
    Integer currentPosition;
    ImageView facebookButton,instagramButton,whatsappButton,moreButton;
    LinearLayout containerLayout;
    ImageView backgroundBlurLayer;


    /**
     * Sends the file URI as the stream with a text built here from the app name, restricts the
     * intent to one package and shows it through a chooser.
     */
    private void shareToFacebook(String type,Uri fileuri,String caption){

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(type);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, fileuri);
        String textMessage = "Made with #"+ getResources().getString(R.string.app_name)+" android app";
        intent.putExtra(Intent.EXTRA_TEXT,textMessage );
        intent.setPackage("com.facebook.katana");

        startActivity(Intent.createChooser(intent, "Share to"));
    }

    private void shareToInstagram(String type,Uri fileuri,String caption){

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(type);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, fileuri);
        String textMessage = "Made with #"+ getResources().getString(R.string.app_name)+" android app";
        intent.putExtra(Intent.EXTRA_TEXT,textMessage );
        intent.setPackage("com.instagram.android");

        startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * Unlike the two methods above, the text extra here is the caption passed in by the caller.
     */
    private void shareToWhatsapp(String type,Uri fileuri,String caption){

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(type);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, fileuri);
        intent.putExtra(Intent.EXTRA_TEXT,caption);
        intent.setPackage("com.whatsapp");

        startActivity(Intent.createChooser(intent, "Share to"));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK, including a cancelled edit, leaves the file untouched.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The editor returns the edited image as a URI string under the same "ImageUri" key
            // used to launch it, and its path part is read as a local file.
            final Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
            BufferedOutputStream outputStream = null;
            BufferedInputStream inputStream = null;
            try {
                final String editedPath = uri.getPath();
                inputStream = new BufferedInputStream(new FileInputStream(editedPath));
                // The target is the page in view when the result arrives, which is the page that
                // was open when the editor was started unless the pager moved in between.
                final String filename = filePaths.get(viewPager.getCurrentItem());
                // Opening with append set to false truncates the existing file, so the edited
                // bytes replace its contents instead of being added after them.
                outputStream = new BufferedOutputStream(new FileOutputStream(filename, false));

                // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes three
                // reads of 1024, 1024 and 452 bytes.
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // A copy error is reported to the user only by this short toast and is not
                // retried.
                Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    // Each stream is closed only if it was opened, since either open can fail
                    // before its assignment; a failure while closing is ignored.
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                }
            }

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this request and the
        // fullscreen flag come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(com.shivdroid.instaframepiccollage.R.layout.activity_share);
        toolbar = (Toolbar) findViewById(com.shivdroid.instaframepiccollage.R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
      setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Share");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.backgroundBlurLayer=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.BackgroundBlurLayer);
        facebookButton=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.facebook);
        instagramButton=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.instagram);
        whatsappButton=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.whatsapp);
        moreButton=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.more);

        backgroundBlurLayer=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.BackgroundBlurLayer);
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        // Defaults to page 0 when the caller sends no "current" extra.
        currentPosition= getIntent().getIntExtra("current",0);
        if (getIntent().hasExtra("ImagePath")){
            String imagePath = getIntent().getStringExtra("ImagePath");
            // A new ArrayList is needed because the fixed-size list from Arrays.asList does not
            // support add; three paths plus ImagePath give four entries, with the new image at
            // index 3.
            ShareActivity.filePaths=new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings")));
            ShareActivity.filePaths.add(imagePath);
            ShareActivity.fileNames=getIntent().getStringArrayExtra("FileNameStrings");

        }
        else {
            // This branch keeps the fixed-size view of the array, which works because nothing is
            // added to it.
            ShareActivity.filePaths=Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings"));
            ShareActivity.fileNames=getIntent().getStringArrayExtra("FileNameStrings");
        }

        // The listeners read viewPager only when clicked, which is after onCreate has assigned it
        // further down.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition=viewPager.getCurrentItem();
                // Uri.fromFile gives a file: URI for the path of the current page, which the send
                // intent carries as its stream.
                Uri photoUri =  Uri.fromFile(new File(ShareActivity.filePaths.get(viewPager.getCurrentItem())));
                String imageTag="#"+getResources().getString(R.string.app_name);
             shareToFacebook("image/*",photoUri,imageTag);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition=viewPager.getCurrentItem();
                currentPosition=viewPager.getCurrentItem();
                    Uri photoUri =  Uri.fromFile(new File(ShareActivity.filePaths.get(viewPager.getCurrentItem())));
                String imageTag="Made with #"+getResources().getString(R.string.app_name)+" android app";
                    shareToInstagram("image/*",photoUri,imageTag);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition=viewPager.getCurrentItem();
                Uri photoUri =  Uri.fromFile(new File(ShareActivity.filePaths.get(viewPager.getCurrentItem())));
                String imageTag="Made with #"+getResources().getString(R.string.app_name)+" android app";
                shareToWhatsapp("image/*",photoUri,imageTag);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition=viewPager.getCurrentItem();
                Uri photoUri =  Uri.fromFile(new File(ShareActivity.filePaths.get(viewPager.getCurrentItem())));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                String imageTag="Made with #"+getResources().getString(R.string.app_name)+" android app";
                sendIntent.putExtra(Intent.EXTRA_TEXT,imageTag );
                startActivity(Intent.createChooser(sendIntent, "Share photo"));
            }
        });
        // The adapter receives the same list object held in filePaths, so both see the same paths.
        pagerAdapter = new ImagePagerAdapter(ShareActivity.this,filePaths);
        viewPager= (ViewPager) findViewById(com.shivdroid.instaframepiccollage.R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Moving to currentPosition after setAdapter opens the page passed in as "current"; true
        // animates the scroll.
        viewPager.setCurrentItem(currentPosition,true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.shivdroid.instaframepiccollage.R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity but still falls through to the edit check and the super call.
        if(id==android.R.id.home){
            finish();
        }
       // The current page is remembered so that onResume shows the same page after the edit
       // screen returns.
       if (id == com.shivdroid.instaframepiccollage.R.id.action_edit) {
            // Request code 0 is the value onActivityResult checks before copying the result back.
            Intent intent = new Intent(ShareActivity.this,FilterActivity.class);
            Uri photoUri =  Uri.fromFile(new File(ShareActivity.filePaths.get(viewPager.getCurrentItem())));
            Log.e("ImageUri", "" + photoUri.toString());
            intent.putExtra("ImageUri",photoUri.toString());
            startActivityForResult(intent, 0);
            this.currentPosition=viewPager.getCurrentItem();
        }

        // Every item, handled here or not, is passed to the superclass, and its return value is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when pagerAdapter has just been set; after an
        // edit, notifying and re-setting the adapter makes the pager build its pages again so the
        // overwritten file is loaded.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        // setAdapter resets the pager to its first page, so the page saved when the editor was
        // opened is restored here.
        viewPager.setCurrentItem(currentPosition,true);
    }
}
