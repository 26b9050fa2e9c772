/*
 * Shows one saved image file and offers ways to share it, along with actions that share a store
 * link for the app, email feedback with device details and open the app's store page. The image
 * path comes from the "ImagePath" extra and is kept in imagePath; every share button turns it into
 * a file URI at click time. The edit menu item sends that URI to FilterActivity with request code
 * 0, and onActivityResult shows the returned image and copies it over imagePath, so later shares
 * send the edited file.
 */
package com.evbero.photocollege;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.shivdroid.instaframepiccollage.R;
import com.evbero.photocollege.items.CollageResources;
import com.evbero.photocollege.edit.FilterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivitySingle extends  AppCompatActivity{
    Toolbar toolbar;
    ImageView imageView;
    File imageFile;
    /**
     * Path of the shown file, set once in onCreate and used both as the share source and as the
     * destination when an edit is copied back.
     */
    String imagePath;
    ImageView facebookButton,instagramButton,whatsappButton,moreButton;
    CardView shareCard;
    Button rateButton,feedbackButton;
    ImageView backgroundBlurLayer;


    /**
     * Uppercases the first letter at the start and the first letter after each whitespace and
     * leaves every other character as it is; null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String str){
        if(TextUtils.isEmpty(str))
            return str;

        char[] arr = str.toCharArray();
        boolean capNext = true;

        String phrase = "";
        for(char c : arr){
            // capNext stays true across digits and punctuation, so only a letter consumes it: "1st
            // phone" becomes "1St Phone".
            if(capNext && Character.isLetter(c)){
                phrase += Character.toUpperCase(c);
                capNext = false;
                continue;
            }
            else if(Character.isWhitespace(c)){
                // The whitespace character itself is appended by the line below, and the next
                // letter found will be uppercased.
                capNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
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
     * Here the text extra is the caption given by the caller.
     */
    private void shareToWhatsapp(String type,Uri fileuri,String caption){

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(type);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, fileuri);
        intent.putExtra(Intent.EXTRA_TEXT,caption);
        intent.setPackage("com.whatsapp");

        startActivity(Intent.createChooser(intent, "Share to"));
    }


    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive, so only a model that begins with the manufacturer name in
        // the same case is used alone: manufacturer "acme" with model "acme x1" gives "Acme X1",
        // while model "x1" gives "Acme x1" with only the manufacturer capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed edit returns early and leaves both the view and the file as they
        // were.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 0 && resultCode == RESULT_OK) {
            final Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
            // Clearing the drawable first makes the view drop the URI it holds, so setImageURI
            // loads the edited image even when the URI is the same.
            imageView.setImageDrawable(null);
            imageView.setImageURI(uri);
            BufferedOutputStream outputStream = null;
            BufferedInputStream inputStream = null;
            try {
                final String editedPath = uri.getPath();
                // The copy source is the path part of the returned URI, read as a local file.
                inputStream = new BufferedInputStream(new FileInputStream(editedPath));
                final String filename = imagePath;
                // Passing false truncates the original; a copy error below can leave it partial,
                // and a message says the edit was not saved.
                outputStream = new BufferedOutputStream(new FileOutputStream(filename, false));

                // Copies 1024 bytes at a time until read returns -1; a 3000-byte file takes reads
                // of 1024, 1024 and 952 bytes.
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Edit not saved", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    // Only streams that were opened are closed, and errors while closing are
                    // ignored.
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                   } catch (IOException e) {
                   }
            }

           }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request and the fullscreen flag come before setContentView because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(com.shivdroid.instaframepiccollage.R.layout.activity_share_single);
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
        shareCard=(CardView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.CardViewShare);
        feedbackButton=(Button) this.findViewById(com.shivdroid.instaframepiccollage.R.id.btn_feedbak);
        rateButton=(Button) this.findViewById(com.shivdroid.instaframepiccollage.R.id.btn_ratenow);


        backgroundBlurLayer=(ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.BackgroundBlurLayer);
        backgroundBlurLayer.setImageResource(CollageResources.blurBackgroundRes);
        imageView = (ImageView) this.findViewById(com.shivdroid.instaframepiccollage.R.id.img_share_single);
        // The caller must supply "ImagePath", because new File throws NullPointerException for a
        // null path.
        imagePath=getIntent().getStringExtra("ImagePath");
        imageFile=new File(imagePath);
        imageView.setImageURI(Uri.parse(imagePath));

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Plain-text share of a store listing link built from this app's package name,
                // with the app name inserted twice.
                String shareBody ="Check out "+ getResources().getString(R.string.app_name)+", the free app for edit your photo with "+getResources().getString(R.string.app_name)+". https://play.google.com/store/apps/details?id="+getPackageName();
                i.putExtra(Intent.EXTRA_TEXT,shareBody);

                Intent chooser= Intent.createChooser(i,"Share "+getResources().getString(R.string.app_name));
                startActivity(chooser);
            }

        });


        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI is built at click time from imagePath, which after an edit names the
                // overwritten file.
                Uri photoUri = Uri.fromFile(new File(imagePath));
                String imageTag="Made with #"+getResources().getString(R.string.app_name)+" android app";
                shareToFacebook("image/*",photoUri,imageTag);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri photoUri = Uri.fromFile(new File(imagePath));
                String imageTag="Made with #"+getResources().getString(R.string.app_name)+" android app";
                shareToInstagram("image/*",photoUri,imageTag);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri photoUri = Uri.fromFile(new File(imagePath));
                String imageTag="Made with #"+getResources().getString(R.string.app_name)+" android app";
                shareToWhatsapp("image/*",photoUri,imageTag);

            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri photoUri = Uri.fromFile(new File(imagePath));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                // Unlike the buttons above, the text extra here is only the app name.
                sendIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(sendIntent, "Share photo"));
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get Device Specification
                DisplayMetrics dm = new DisplayMetrics();
                // Pixel size of the default display, reported in the email body.
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                PackageInfo pinfo=null;
                String versionName = null;
                PackageManager pm = getApplicationContext().getPackageManager();

                //Get App Version
                try {
                    // Reads this app's own package info to get its version name for the subject.
                    pinfo = pm.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                versionName = pinfo.versionName;

                //Send Email
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getResources().getString(com.shivdroid.instaframepiccollage.R.string.email)} );
                // The subject is the app name followed directly by the version name, with no
                // separator.
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+versionName);
                // The body lists the label from getDeviceName, the SDK level and the display size,
                // then asks the user to describe the problem.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n Device :"+ getDeviceName()+
                        "\n SystemVersion:"+android.os.Build.VERSION.SDK_INT+
                        "\n Display Height  :"+height+"px"+
                        "\n Display Width  :"+width+"px"+
                        "\n\n Please write your problem to us we will try our best to solve it ..\n");
                startActivity(Intent.createChooser(sendIntent, "Send Email"));


            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens a store app if one is installed; with no handler
                    // startActivity throws ActivityNotFoundException, and the web page of the same
                    // listing is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.shivdroid.instaframepiccollage.R.menu.share, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity, but the code still reaches the edit check and the super
        // call.
        if(id==android.R.id.home){
            finish();
        }
        if (id == com.shivdroid.instaframepiccollage.R.id.action_edit) {
            // Launched from the application context; request code 0 is the value onActivityResult
            // checks.
            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
            Uri photoUri = Uri.fromFile(new File(imagePath));
            intent.putExtra("ImageUri",photoUri.toString());
            startActivityForResult(intent, 0);
        }

        // Every item is passed to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
