/*
 * Lets the user place image stickers and text over a photo, fade an overlay image over it, and
 * then flatten the result into a PNG that is handed on to the rest of the app. onCreate decodes
 * the photo and fits it to the screen. It sizes stickerCanvas to that fitted size and wires the
 * toolbar panels. Picking a sticker adds a StickerComponentView to the canvas. The text button and
 * editTextSticker both open TextActivity with request code 909. onActivityResult then either adds
 * a new TextStickerView or updates the last child, depending on editingExistingText. The
 * remembered text style fields and the child order of stickerCanvas are the state these paths
 * share.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.ads.InterstitialAdManager;
import com.ralribex.videostatusmakerwithphoto.ads.RecyclerItemClickListener;
import com.ralribex.videostatusmakerwithphoto.adapter.StickerAdapter;
import com.ralribex.videostatusmakerwithphoto.stickerview.StickerAsset;
import com.ralribex.videostatusmakerwithphoto.stickerview.TextStickerInfo;
import com.ralribex.videostatusmakerwithphoto.stickerview.TextStickerView;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.DensityUtils;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.StickerComponentView;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.StickerInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoStickerTextActivity extends Activity implements StickerComponentView.StickerEditListener, TextStickerView.StickerEventListener {
    /**
     * Decoded from FileUtils.photoPath. Only its size is read directly; it is the source of the
     * scaled preview and sets how big the sticker canvas is.
     */
    Bitmap photoBitmap;
    SeekBar opacitySeekBar;
    LinearLayout textButton;
    ImageView opacityCloseIcon;
    ProgressDialog progressDialog;
    LinearLayout stickerButton;
    ImageView textSelectIcon;
    LinearLayout opacityButton;
    ImageView opacitySelectIcon;
    ImageView stickerSelectIcon;
    ImageView mainImage;
    /**
     * The style fields from here down to rotation hold the last style the text editor returned.
     * The text button sends them so a new text starts in that style, and each 909 result
     * overwrites them.
     */
    int shadowProgress = 0;
    String fontName = "";
    int textAlpha = 100;
    int shadowColor = Color.parseColor("#000000");
    int bgAlpha = 0;
    int bgColor = 0;
    String bgDrawable = "0";
    int textColor = Color.parseColor("#ffffff");
    /**
     * Set true when a new text view is added, and false when an edit result is applied or
     * onStickerReleased fires.
     */
    boolean textEditPending = false;
    /**
     * Filled once by loadStickerAssets. Its positions match the adapter's, so the item click
     * listener can index it with the clicked position.
     */
    ArrayList<StickerAsset> stickerAssets = new ArrayList<>();
    float rotation = 0f;
    /**
     * Chooses how onActivityResult applies a 909 result: true updates the last child of
     * stickerCanvas, false adds a new text view. editTextSticker sets it; the text button and an
     * applied edit clear it.
     */
    private boolean editingExistingText = false;
    RecyclerView stickerRecycler;
    /**
     * Holds every sticker and text view and is sized to the fitted photo, so what it draws is
     * exactly what gets saved. Its child order decides which text an edit targets.
     */
    RelativeLayout stickerCanvas;
    int displayWidth;
    int screenWidth;
    int imageWidth;
    int imageHeight;
    int screenHeight;
    /**
     * Screen height minus a bar height scaled from 300 px on a 1920 px reference height, e.g.
     * 300*2400/1920 = 375 on a 2400 px screen, leaving 2025 px for the photo.
     */
    int availableHeight;
    RelativeLayout stickerCloseLayout;
    RelativeLayout opacitySeekBarLayout;
    ImageView effectPreview;
    /**
     * Filled when the next button's ad flow finishes, just before it is written to disk.
     */
    Bitmap savedBitmap;
    /**
     * Only changed here by a 908 result, which sets it to false.
     */
    boolean waitingForResult = false;

    /**
     * Binds the views, wires each toolbar button, loads the photo and overlay, then sizes the
     * sticker canvas to the photo's fitted size. FileUtils.photoPath must name a decodable image:
     * BitmapFactory.decodeFile returns null otherwise, and reading its width then throws.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photostickertext_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stickerButton = (LinearLayout) findViewById(R.id.btn_sticker);
        opacityButton = (LinearLayout) findViewById(R.id.btn_opacity);
        textButton = (LinearLayout) findViewById(R.id.btn_addtext);
        stickerSelectIcon = (ImageView) findViewById(R.id.sticker_select);
        textSelectIcon = (ImageView) findViewById(R.id.text_select);
        opacitySelectIcon = (ImageView) findViewById(R.id.opacity_select);
        opacityCloseIcon = (ImageView) findViewById(R.id.opacityclose);
        stickerCloseLayout = (RelativeLayout) findViewById(R.id.stickerclose);
        opacitySeekBarLayout = (RelativeLayout) findViewById(R.id.opacityseekbarlayout);
        effectPreview = findViewById(R.id.simpleeffect);
        mainImage = findViewById(R.id.imagemain);
        opacitySeekBar = findViewById(R.id.imageopacity);
        stickerCanvas = findViewById(R.id.relsave);
        // Tapping the canvas itself hides every selection border.
        stickerCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectionBorders();
            }
        });
        displayWidth = (int) getResources().getDisplayMetrics().widthPixels;
        screenHeight = (int) getResources().getDisplayMetrics().heightPixels;
        // The multiplication happens before the division, so the integer result truncates only
        // once.
        availableHeight = screenHeight - 300 * getResources().getDisplayMetrics().heightPixels / 1920;
        screenWidth = (int) getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080, 150 * getResources().getDisplayMetrics().heightPixels / 1920);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stickerRecycler = (RecyclerView) findViewById(R.id.stickerrecycler);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        // Runs after the layout manager is set because it attaches the adapter to stickerRecycler.
        loadStickerAssets();
        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, stickerRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Older selections are hidden so that only the new sticker shows its border.
                clearSelectionBorders();
                // The folder value already ends with a slash, so joining the two gives an asset
                // path such as "neonsticker/" followed by the file name.
                String path1 = stickerAssets.get(position).folder;
                String path2 = stickerAssets.get(position).fileName;
                Bitmap cutout = CreatePhotoActivity.loadAssetBitmap(path1 + path2, PhotoStickerTextActivity.this);
                StickerInfo sticker = new StickerInfo();
                // Subtracting the half size (70 against a size of 140) roughly centres the square.
                // For example, on a 1080 px wide canvas where 70 maps to 210 px, x is 540 - 210 =
                // 330 and the width is 420 px.
                sticker.x = stickerCanvas.getWidth() / 2 - DensityUtils.dpToPx(PhotoStickerTextActivity.this, 70);
                sticker.y = stickerCanvas.getHeight() / 2 - DensityUtils.dpToPx(PhotoStickerTextActivity.this, 70);
                sticker.width = DensityUtils.dpToPx(PhotoStickerTextActivity.this, 140);
                sticker.height = DensityUtils.dpToPx(PhotoStickerTextActivity.this, 140);
                sticker.rotation = 0;
                sticker.bitmap = cutout;
                sticker.color = "white";
                sticker.type = "STICKER";
                StickerComponentView componentView = new StickerComponentView(PhotoStickerTextActivity.this);
                componentView.setComponentInfo(sticker);
                stickerCanvas.addView(componentView);
                // The listener lets the sticker call back into this activity; the new sticker
                // starts selected with its border shown.
                componentView.editListener = PhotoStickerTextActivity.this;
                componentView.setBorderVisibility(true);
            }
        }));
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sticker button toggles its panel. Opening it closes the opacity panel and
                // shows only the sticker select icon; closing it hides both panels and all select
                // icons.
                if (stickerRecycler.getVisibility() == View.GONE) {
                    stickerRecycler.setVisibility(View.VISIBLE);
                    stickerCloseLayout.setVisibility(View.VISIBLE);
                    opacitySeekBarLayout.setVisibility(View.GONE);
                    stickerSelectIcon.setVisibility(View.VISIBLE);
                    textSelectIcon.setVisibility(View.GONE);
                    opacitySelectIcon.setVisibility(View.GONE);
                } else {
                    stickerRecycler.setVisibility(View.GONE);
                    stickerCloseLayout.setVisibility(View.GONE);
                    stickerSelectIcon.setVisibility(View.GONE);
                    opacitySeekBarLayout.setVisibility(View.GONE);
                    textSelectIcon.setVisibility(View.GONE);
                    opacitySelectIcon.setVisibility(View.GONE);
                }
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelectionBorders();
                // A new text is never an edit, even after an edit that was cancelled.
                editingExistingText = false;
                Intent intentet = new Intent(PhotoStickerTextActivity.this, TextActivity.class);
                Bundle dataBundle = new Bundle();
                // A 200-unit square centred on the canvas with a half-size offset of 100, the same
                // way stickers are placed.
                int x = stickerCanvas.getWidth() / 2 - DensityUtils.dpToPx(PhotoStickerTextActivity.this, 100);
                int y = stickerCanvas.getHeight() / 2 - DensityUtils.dpToPx(PhotoStickerTextActivity.this, 100);
                int w = DensityUtils.dpToPx(PhotoStickerTextActivity.this, 200);
                int h = DensityUtils.dpToPx(PhotoStickerTextActivity.this, 200);
                dataBundle.putInt("X", x);
                dataBundle.putInt("Y", y);
                dataBundle.putInt("wi", w);
                dataBundle.putInt("he", h);
                // Empty text plus the remembered style fields form the editor's starting state for
                // a new text.
                dataBundle.putString("text", "");
                dataBundle.putString("fontName", fontName);
                dataBundle.putInt("tColor", textColor);
                dataBundle.putInt("tAlpha", textAlpha);
                dataBundle.putInt("shadowColor", shadowColor);
                dataBundle.putInt("shadowProg", shadowProgress);
                dataBundle.putString("bgDrawable", bgDrawable);
                dataBundle.putInt("bgColor", bgColor);
                dataBundle.putInt("bgAlpha", bgAlpha);
                dataBundle.putFloat("rotation", rotation);
                dataBundle.putString("view", "mosaic");
                intentet.putExtras(dataBundle);
                // 909 is the code onActivityResult matches. editTextSticker uses the same code, so
                // only editingExistingText tells a new text from an edit.
                startActivityForResult(intentet, 909);
                // After launching the editor, both panels are hidden and only the text select icon
                // stays visible.
                stickerRecycler.setVisibility(View.GONE);
                stickerCloseLayout.setVisibility(View.GONE);
                stickerSelectIcon.setVisibility(View.GONE);
                opacitySeekBarLayout.setVisibility(View.GONE);
                textSelectIcon.setVisibility(View.VISIBLE);
                opacitySelectIcon.setVisibility(View.GONE);
            }
        });
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opacity button toggles its panel the same way. Opening it closes the sticker
                // panel and leaves only the opacity select icon visible.
                if (opacitySeekBarLayout.getVisibility() == View.GONE) {
                    opacitySeekBarLayout.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerCloseLayout.setVisibility(View.GONE);
                    stickerSelectIcon.setVisibility(View.GONE);
                    textSelectIcon.setVisibility(View.GONE);
                    opacitySelectIcon.setVisibility(View.VISIBLE);
                } else {
                    opacitySeekBarLayout.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerCloseLayout.setVisibility(View.GONE);
                    stickerSelectIcon.setVisibility(View.GONE);
                    textSelectIcon.setVisibility(View.GONE);
                    opacitySelectIcon.setVisibility(View.GONE);
                }
            }
        });
        // Each close control hides only its own panel and select icon.
        stickerCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerRecycler.setVisibility(View.GONE);
                stickerCloseLayout.setVisibility(View.GONE);
                stickerSelectIcon.setVisibility(View.GONE);
            }
        });
        opacityCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opacitySeekBarLayout.setVisibility(View.GONE);
                opacitySelectIcon.setVisibility(View.GONE);
            }
        });
        photoBitmap = BitmapFactory.decodeFile(FileUtils.photoPath);
        imageWidth = photoBitmap.getWidth();
        imageHeight = photoBitmap.getHeight();
        opacitySeekBar.setProgress(40 + 62);
        opacitySeekBar.setMax(255);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait...");
        progressDialog.setCancelable(false);
        // The overlay on the photo is the blend image downloaded with the template.
        if (FileUtils.sourceFilePath != null) {
            mainImage.setImageBitmap(BitmapFactory.decodeFile(FileUtils.sourceFilePath));
        }
        // The overlay starts at alpha 102 out of 255, about 40 percent opaque. After that the seek
        // bar sets the alpha directly from its progress.
        mainImage.setAlpha(62 + 40);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Fit the photo into the available area while keeping its aspect ratio.
        int maxWidth = screenWidth;
        int maxHeight = availableHeight;
        int bmpWidth = imageWidth;
        int bmpHeight = imageHeight;
        Bitmap scaledBitmap;
        // Wide or square photos are first fitted to the full width, then shrunk if too tall. For
        // example, 4000x3000 on a 1080 px width gives 1080x810, which fits under 1620 and is kept.
        if (bmpWidth >= bmpHeight) {
            int scaledbmpWidth = maxWidth;
            int scaledbmpHeight = bmpHeight * scaledbmpWidth / bmpWidth;
            if (scaledbmpHeight > maxHeight) {
                scaledbmpWidth = maxHeight * scaledbmpWidth / scaledbmpHeight;
                scaledbmpHeight = maxHeight;
            }
            scaledBitmap = Bitmap.createScaledBitmap(photoBitmap, scaledbmpWidth, scaledbmpHeight, true);
        } else {
            // Tall photos are first fitted to the available height, then shrunk if too wide. For
            // example, 3000x4000 with a 1620 px height gives a width of 1215 > 1080, so it becomes
            // 1080 wide and 1080*1620/1215 = 1440 high.
            int scaledbmpHeight = maxHeight;
            int scaledbmpWidth = bmpWidth * scaledbmpHeight / bmpHeight;
            if (scaledbmpWidth > maxWidth) {
                scaledbmpHeight = maxWidth * scaledbmpHeight / scaledbmpWidth;
                scaledbmpWidth = maxWidth;
            }
            scaledBitmap = Bitmap.createScaledBitmap(photoBitmap, scaledbmpWidth, scaledbmpHeight, true);
        }
        effectPreview.setImageBitmap(scaledBitmap);
        // The canvas takes exactly the scaled photo's size, so the captured bitmap has that size.
        // Sticker positions, which come from the canvas width and height, share the same
        // coordinates.
        stickerCanvas.setLayoutParams(new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight()));
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress under 10 is ignored, so the seek bar never drops the overlay below
                // alpha 10; the last accepted value stays.
                if (progress >= 10) {
                    Log.d("opacity", progress + "-change");
                    mainImage.setAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capturing and saving happen only in the ad's finished callback, so nothing is
                // written until that flow ends.
                InterstitialAdManager.getInstance().showAd(PhotoStickerTextActivity.this, new InterstitialAdManager.OnAdFinishedListener() {
                    @Override
                    public void onFinished() {
                        // Borders are hidden before capture so they are not drawn into the saved
                        // PNG.
                        clearSelectionBorders();
                        savedBitmap = captureLayoutBitmap(stickerCanvas);
                        Bitmap work = savedBitmap;
                        // The output goes to a folder named after the app at the external storage
                        // root, with a temp-images subfolder. mkdirs creates any missing parent
                        // folders.
                        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name));
                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }
                        File subFolder = new File(myDir, getResources().getString(R.string.temp_images));
                        if (!subFolder.exists()) {
                            subFolder.mkdirs();
                        }
                        // The file name is fixed, so each save replaces the previous image at the
                        // same path.
                        String fotoname = "IMG_" + 0 + ".png";
                        File file = new File(subFolder, fotoname);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // The quality value has no effect for PNG, which is lossless.
                            boolean done = work.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // The media scanner broadcast lets gallery apps index the new file.
                            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(file.getAbsolutePath()))));
                            // Only when compress succeeds is the path returned to the caller under
                            // the key crop_image with RESULT_OK, after which the activity
                            // finishes.
                            if (done) {
                                Intent returnIntent = new Intent(PhotoStickerTextActivity.this, ChoosePhotoActivity.class);
                                returnIntent.putExtra("crop_image", file.getAbsolutePath());
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                            // The stream is flushed and closed after the result is set, whether or
                            // not compress succeeded.
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Without the saved image there is nothing to render.
                            return;
                        }
                        // This runs after the save attempt once the file could be opened.
                        Intent vidIntent = new Intent(PhotoStickerTextActivity.this, VideoRenderingActivity.class);
                        vidIntent.putExtra("intentfrom", "effect");
                        startActivity(vidIntent);
                    }
                });
            }
        });
    }

    /**
     * Renders a layout and its children into a new bitmap of the layout's current size. The layout
     * must already be laid out, because createBitmap throws for a zero width or height. RGB_565
     * has no alpha channel, so the result is opaque.
     */
    public static Bitmap captureLayoutBitmap(RelativeLayout stickerCanvas) {
        Bitmap bmp = Bitmap.createBitmap(stickerCanvas.getWidth(), stickerCanvas.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        // The background is painted first, then draw paints the layout and its children on top of
        // it.
        Drawable bg = stickerCanvas.getBackground();
        if (bg != null) {
            bg.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }

        stickerCanvas.draw(c);
        return bmp;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling.
        finish();
    }

    /**
     * Hides the selection border of every text and image sticker on the canvas and skips other
     * child types. It runs on canvas taps, before a sticker is added, before the text editor
     * opens, and before capture.
     */
    public final void clearSelectionBorders() {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerCanvas.getChildAt(i);
            if (child instanceof TextStickerView) {
                ((TextStickerView) child).setBorderVisibility(false);
            }
            if (child instanceof StickerComponentView) {
                ((StickerComponentView) child).setBorderVisibility(false);
            }
        }
    }


    /**
     * Builds the sticker list from the neonsticker asset folder, in listing order. If listing
     * throws, the IOException is logged and the list stays empty with no adapter set; a null
     * listing also sets no adapter.
     */
    private void loadStickerAssets() {
        try {
            String[] files = getApplicationContext().getResources().getAssets().list("neonsticker");
            if (files != null) {
                for (String name : files) {
                    // Each entry keeps the folder with its trailing slash so the click handler can
                    // join folder and name into an asset path.
                    stickerAssets.add(new StickerAsset("neonsticker/", name));
                }
                stickerRecycler.setAdapter(new StickerAdapter(getApplicationContext(), stickerAssets));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 909) {
            try {
                Bundle extras = data.getExtras();
                TextStickerInfo info = new TextStickerInfo();
                info.positionX = extras.getInt("X", 0);
                info.positionY = extras.getInt("Y", 0);
                // The size fallbacks match the 200-unit box the text button sends for a new text.
                info.width = extras.getInt("wi", DensityUtils.dpToPx(PhotoStickerTextActivity.this, 200));
                info.height = extras.getInt("he", DensityUtils.dpToPx(PhotoStickerTextActivity.this, 200));
                info.text = extras.getString("text", "");
                info.fontName = extras.getString("fontName", "");
                // These defaults apply only when the editor omits a key.
                info.textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
                info.textAlpha = extras.getInt("tAlpha", 100);
                info.shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
                info.shadowProgress = extras.getInt("shadowProg", 5);
                info.backgroundColor = extras.getInt("bgColor", 0);
                info.backgroundDrawable = extras.getString("bgDrawable", "0");
                info.backgroundAlpha = extras.getInt("bgAlpha", 255);
                info.rotation = extras.getFloat("rotation", 0f);
                // No bundle sent from here sets field_two, so its value comes from the editor or
                // falls back to an empty string.
                info.fieldTwo = extras.getString("field_two", "");
                fontName = extras.getString("fontName", "");
                textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
                shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
                shadowProgress = extras.getInt("shadowProg", 0);
                textAlpha = extras.getInt("tAlpha", 100);
                bgDrawable = extras.getString("bgDrawable", "0");
                bgAlpha = extras.getInt("bgAlpha", 255);
                rotation = extras.getFloat("rotation", 0f);
                bgColor = extras.getInt("bgColor", 0);
                // An edit always updates the last child of the canvas. This matches
                // editTextSticker, which read its values from that same last child, so the child
                // order must not change while the editor is open.
                if (editingExistingText) {
                    // An applied edit clears both flags. The updated view gets its border shown so
                    // it stays selected.
                    textEditPending = false;
                    ((TextStickerView) stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1)).setTextInfo(info);
                    ((TextStickerView) stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1)).setBorderVisibility(true);
                    editingExistingText = false;
                } else {
                    // A new text is added last, which makes it the target of the next edit through
                    // editTextSticker.
                    textEditPending = true;
                    TextStickerView textView = new TextStickerView(PhotoStickerTextActivity.this);
                    stickerCanvas.addView(textView);
                    textView.setTextInfo(info);
                    textView.eventListener = PhotoStickerTextActivity.this;
                    textView.setBorderVisibility(true);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (requestCode == 908) {
            // A 908 result only clears waitingForResult; every other request code is ignored.
            waitingForResult = false;
        }
    }

    /**
     * The touch, rotate and scale callbacks from the listener interfaces have no effect in this
     * activity.
     */
    @Override
    public void onTouchDown(View sticker) {
    }

    @Override
    public void onTouchMove(View sticker) {
    }

    @Override
    public void onTouchUp(View sticker) {
    }

    @Override
    public void onRotateDown(View sticker) {
    }

    @Override
    public void onRotateMove(View sticker) {
    }

    @Override
    public void onRotateUp(View sticker) {
    }

    @Override
    public void onScaleDown(View sticker) {
    }

    @Override
    public void onScaleMove(View sticker) {
    }

    @Override
    public void onScaleUp(View sticker) {
    }

    /**
     * Releasing a sticker clears textEditPending.
     */
    @Override
    public void onStickerReleased() {
        textEditPending = false;
    }

    /**
     * Opens the editor for the text sticker that is the last child of stickerCanvas. That child
     * must be a TextStickerView: if an image sticker was added after the last text, the cast
     * throws. Only text borders are hidden here; image sticker borders stay as they were.
     */
    @Override
    public void editTextSticker() {
        int childCount = stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerCanvas.getChildAt(i);
            if (child instanceof TextStickerView) {
                ((TextStickerView) child).setBorderVisibility(false);
            }
        }
        // Set before the editor starts so that the 909 result updates this view instead of adding
        // a new one.
        editingExistingText = true;
        TextStickerInfo info = ((TextStickerView) stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1)).getTextInfo();
        Intent intent = new Intent(PhotoStickerTextActivity.this, TextActivity.class);
        Bundle b = new Bundle();
        // Position floats are truncated to int for the bundle, so 330.7 comes back as 330.
        b.putInt("X", (int) info.positionX);
        b.putInt("Y", (int) info.positionY);
        b.putInt("wi", info.width);
        b.putInt("he", info.height);
        b.putString("text", info.text);
        b.putString("fontName", info.fontName);
        b.putInt("tColor", info.textColor);
        b.putInt("tAlpha", info.textAlpha);
        b.putInt("shadowColor", info.shadowColor);
        b.putInt("shadowProg", info.shadowProgress);
        b.putString("bgDrawable", info.backgroundDrawable);
        b.putInt("bgColor", info.backgroundColor);
        b.putInt("bgAlpha", info.backgroundAlpha);
        // Unlike the new-text bundle, no "view" key is sent for an edit.
        b.putFloat("rotation", info.rotation);
        intent.putExtras(b);
        startActivityForResult(intent, 909);
    }
}
