/*
 * Runs a photo editing screen. It loads a chosen image from the app's image folder into a styled
 * image view, lets the user place overlays, asset stickers and text stickers over it inside one
 * layout, adjust brightness, contrast, saturation, opacity and rotation, and then renders that
 * layout to a JPEG. A new source image comes from the camera or the gallery, is cropped by UCrop,
 * copied into the image folder under a fresh name and opened in a new instance of this activity.
 * Text stickers are created and edited in TextActivity. Their results return with request code
 * 909, and the isEditingText flag decides whether a result updates the canvas's last child or adds
 * a new sticker. Saving starts after an interstitial ad finishes and runs in an AsyncTask that
 * captures the canvas and opens PhotoShareActivity on the saved file.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.adapter.OverlayAdapter;
import com.ralribex.videostatusmakerwithphoto.adapter.StickerAdapter;
import com.ralribex.videostatusmakerwithphoto.custom.CustomTextView;
import com.ralribex.videostatusmakerwithphoto.ads.InterstitialAdManager;
import com.ralribex.videostatusmakerwithphoto.ads.RecyclerItemClickListener;
import com.ralribex.videostatusmakerwithphoto.ads.AssetBitmapLoader;
import com.ralribex.videostatusmakerwithphoto.ads.FileUtils;
import com.ralribex.videostatusmakerwithphoto.mApplication;
import com.ralribex.videostatusmakerwithphoto.stickerview.StickerAsset;
import com.ralribex.videostatusmakerwithphoto.stickerview.TextStickerInfo;
import com.ralribex.videostatusmakerwithphoto.stickerview.TextStickerView;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.DensityUtils;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.StickerComponentView;
import com.ralribex.videostatusmakerwithphoto.stickerview.component.StickerInfo;
import com.yalantis.ucrop.UCrop;

import it.chengdazhi.styleimageview.StyleImageView;
import it.chengdazhi.styleimageview.Styler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Also serves as the overlay list's click listener and as the event listener for asset stickers
 * and text stickers, so taps on those views call back here to clear borders or start text editing.
 */
public class CreatePhotoActivity extends AppCompatActivity implements OverlayAdapter.OverlayClickListener, StickerComponentView.StickerEditListener, TextStickerView.StickerEventListener {

    /**
     * originalBitmap is the bitmap Glide delivers for the current image, and its size fills
     * photoWidth and photoHeight. resizedBitmap is only scratch space while a camera result is
     * turned into a preview.
     */
    Bitmap originalBitmap, resizedBitmap;
    StyleImageView photoView;
    String imageName;
    ImageView overlayView,cameraSelect,gallerySelect,overlaySelect,controlSelect,stickerSelect,textSelect;
    LinearLayout cameraButton, overlayButton, addTextButton, stickerButton, controlButton, rotateButton, opacityButton, galleryButton, saturationButton, contrastButton, brightnessButton;
    /**
     * These are set by ImageTarget once the image has loaded, and every overlay bitmap is scaled
     * to this exact size in onItemClick.
     */
    int photoWidth, photoHeight;
    SeekBar overlaySeekBar, mainImageSeekBar;
    DiscreteSeekBar brightnessSeekBar, saturationSeekBar, contrastSeekBar;
    RelativeLayout brightnessPanel, saturationPanel, contrastPanel, opacityPanel, mainOpacityPanel,saturationClose,
            contrastClose, brightnessClose, canvasLayout, stickerPanelClose, mainOpacityClose;
    LinearLayout controlPanel;
    CustomTextView removeOverlayText;
    File tempFile;
    ProgressDialog progressDialog;
    RecyclerView overlayRecycler, stickerRecycler;
    /**
     * Set true when a text result adds a new sticker. Set false on an edit, a touch down or a
     * sticker release.
     */
    boolean isNewSticker = false;
    /**
     * These style fields are what the Add Text button sends to TextActivity, and each text editor
     * result overwrites them.
     */
    String fontName = "";
    float textRotation = 0;
    int shadowColor = Color.BLACK;
    int shadowProgress = 0;
    int textAlpha = 100;
    int backgroundAlpha = 0;
    int backgroundColor = 0;
    String backgroundDrawable = "0";
    int textColor = Color.WHITE;
    /**
     * Cleared when a result with request code 908 comes back.
     */
    boolean isBusy = false;
    /**
     * The application object. Its placeholderBitmap receives a preview of a newly taken or picked
     * image before cropping starts.
     */
    mApplication app;
//for text
    private boolean isEditingText = false;
//for sticker
    ArrayList<StickerAsset> stickerList = new ArrayList<>();
//for overlay
    int[] overlayIds = new int[]{R.drawable.overlay01, R.drawable.overlay02, R.drawable.overlay03, R.drawable.overlay04, R.drawable.overlay05, R.drawable.overlay06, R.drawable.overlay07, R.drawable.overlay08, R.drawable.overlay09, R.drawable.overlay10, R.drawable.overlay11};

    /**
     * Wires every view and listener in one pass. The image arrives asynchronously through
     * ImageTarget, so nothing here can rely on originalBitmap, photoWidth or photoHeight yet.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.createphoto_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app = (mApplication) getApplication();
        // A bare file name that is resolved against FileUtils.directoryPath. loadPhoto later
        // replaces it with a fresh name for a cropped copy.
        imageName = getIntent().getStringExtra("img");

        // With disk caching off, Glide decodes the file on disk rather than reusing a cached copy.
        // ImageTarget receives the result.
        Glide.with(this).asBitmap().load(FileUtils.directoryPath + imageName).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(new ImageTarget());
        overlayRecycler = (RecyclerView) findViewById(R.id.overlayrecycler);
        // The adapter gets this activity as its OverlayClickListener, so a thumbnail tap returns
        // here through onItemClick with an index into overlayIds.
        OverlayAdapter overlayAdapter = new OverlayAdapter(overlayIds, CreatePhotoActivity.this, getApplicationContext());
        overlayRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        overlayRecycler.setAdapter(overlayAdapter);
        // This list gets its adapter later, in loadStickers, once the asset folder has been read.
        stickerRecycler = (RecyclerView) findViewById(R.id.stickerrecycler);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Every sticker and text view is added to this layout. captureView renders it when saving,
        // and clearBorders walks its children.
        canvasLayout = (RelativeLayout) findViewById(R.id.Rl_Layout);

        controlPanel = (LinearLayout) findViewById(R.id.control_layout);
        photoView = (StyleImageView) findViewById(R.id.ivimg);
        overlayView = (ImageView) findViewById(R.id.imageoverlay);
        cameraButton = (LinearLayout) findViewById(R.id.btn_camera);
        galleryButton = (LinearLayout) findViewById(R.id.btn_gallery);
        overlayButton = (LinearLayout) findViewById(R.id.btn_overlay);
        stickerButton = (LinearLayout) findViewById(R.id.btn_sticker);
        addTextButton = (LinearLayout) findViewById(R.id.btn_addtext);
        controlButton = (LinearLayout) findViewById(R.id.btn_control);
        rotateButton = (LinearLayout) findViewById(R.id.btn_rotate);
        opacityButton = (LinearLayout) findViewById(R.id.btn_opacity);
        brightnessButton = (LinearLayout) findViewById(R.id.btn_brightness);
        contrastButton = (LinearLayout) findViewById(R.id.btn_contrast);
        saturationButton = (LinearLayout) findViewById(R.id.btn_situration);
        removeOverlayText = (CustomTextView) findViewById(R.id.txtremoveoverlay);
        mainOpacityPanel = (RelativeLayout) findViewById(R.id.seekbarmainopacitylayout);
        mainOpacityClose = (RelativeLayout) findViewById(R.id.seekbarmainimgopacityclose);
        saturationPanel = (RelativeLayout) findViewById(R.id.seekbarsaturationlayout);
        contrastPanel = (RelativeLayout) findViewById(R.id.seekbarcontrastlayout);
        brightnessPanel = (RelativeLayout) findViewById(R.id.seekbarbrightnesslayout);
        opacityPanel = (RelativeLayout) findViewById(R.id.seekbaropacitylayout);
        saturationClose = (RelativeLayout) findViewById(R.id.seekbarsaturationclose);
        contrastClose = (RelativeLayout) findViewById(R.id.seekbarcontrastclose);
        brightnessClose = (RelativeLayout) findViewById(R.id.seekbarbrightnessclose);
        stickerPanelClose = (RelativeLayout) findViewById(R.id.stickerclose);
        cameraSelect=(ImageView) findViewById(R.id.camera_select);
        gallerySelect=(ImageView) findViewById(R.id.gallery_select);
        overlaySelect=(ImageView) findViewById(R.id.overlay_select);
        controlSelect=(ImageView) findViewById(R.id.control_select);
        stickerSelect=(ImageView) findViewById(R.id.sticker_select);
        textSelect=(ImageView) findViewById(R.id.text_select);


        /*SATURATION*/
        saturationSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarSaturation);
        // The starting positions match the listeners' mappings. Saturation 115 means 1.15,
        // contrast progress is the view's contrast times 100 and brightness starts 255 above the
        // view's own value, as the listener subtracts 255.
        saturationSeekBar.setProgress(115);
        saturationSeekBar.setOnProgressChangeListener(new SaturationListener());

       /*CONTRAST*/
        contrastSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarContrast);
        contrastSeekBar.setProgress((int) (photoView.getContrast() * 100));
        contrastSeekBar.setOnProgressChangeListener(new ContrastListener());

       /*BRIGHTNESS*/
        brightnessSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarBrightness);
        brightnessSeekBar.setProgress(photoView.getBrightness() + 255);
        brightnessSeekBar.setOnProgressChangeListener(new BrightnessListener());

        // This must run after stickerRecycler is looked up, because loadStickers sets that list's
        // adapter.
        loadStickers();

        overlaySeekBar = (SeekBar) findViewById(R.id.overlayseekbar);
        // The overlay slider starts at 50. onItemClick resets it to 50 for each new overlay.
        overlaySeekBar.setProgress(50);
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is mapped onto the 0 to 255 alpha range by integer arithmetic. For
                // example, progress 50 gives 50 * 255 / 100 = 127, and progress 100 gives 255.
                overlayView.setAlpha((seekBar.getProgress() * 255) / 100);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mainImageSeekBar = (SeekBar) findViewById(R.id.overlaymainimgseekbar);
        // The main image starts fully opaque, because progress 100 maps to 100 * 255 / 100 = 255
        // through the same formula as the overlay slider.
        mainImageSeekBar.setProgress(100);
        mainImageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                photoView.setAlpha((seekBar.getProgress() * 255) / 100);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sticker taps are caught by a touch listener on the list rather than by the adapter. Each
        // tap adds a fresh sticker view, so tapping the same item twice gives two stickers.
        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, stickerRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {

                // Borders are hidden first, so only the sticker being added shows its frame.
                clearBorders();
                // The folder already ends in a slash, because loadStickers builds it as
                // "neonsticker/". Plain concatenation therefore gives a valid asset path.
                String folder = stickerList.get(position).folder;
                String assetImageName = stickerList.get(position).fileName;
                Bitmap bitmap = loadAssetBitmap(folder+assetImageName, CreatePhotoActivity.this);
                StickerInfo stickerInfo = new StickerInfo();
                // The sticker is a 140 dp square centred on the canvas, so each corner is offset
                // by half its side. If dpToPx returns 210 for 70 dp on a 1080 px wide canvas, then
                // x = 540 - 210 = 330 and the 420 px wide sticker spans 330 to 750, centred on
                // 540.
                stickerInfo.x = canvasLayout.getWidth() / 2 - DensityUtils.dpToPx(CreatePhotoActivity.this, 70);
                stickerInfo.y = canvasLayout.getHeight() / 2 - DensityUtils.dpToPx(CreatePhotoActivity.this, 70);
                stickerInfo.width = DensityUtils.dpToPx(CreatePhotoActivity.this, 140);
                stickerInfo.height = DensityUtils.dpToPx(CreatePhotoActivity.this, 140);
                stickerInfo.rotation = 0.0f;
                stickerInfo.bitmap = bitmap;
                stickerInfo.color = "white";
                stickerInfo.type = "STICKER";
                StickerComponentView stickerComponentView = new StickerComponentView(CreatePhotoActivity.this);
                stickerComponentView.setComponentInfo(stickerInfo);
                // The new view is appended last, so it draws above the photo and every earlier
                // sticker.
                canvasLayout.addView(stickerComponentView);
                // The listener lets the sticker call back into this activity, for example on touch
                // down or release.
                stickerComponentView.editListener = CreatePhotoActivity.this;
                stickerComponentView.setBorderVisibility(true);
            }
        }));


        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public final void onClick(View view) {

                // Each toolbar button hides every panel, then shows its own panel and its own
                // highlight.
                overlayRecycler.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
                mainOpacityPanel.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                stickerPanelClose.setVisibility(View.GONE);

                cameraSelect.setVisibility(View.VISIBLE);
                gallerySelect.setVisibility(View.GONE);
                overlaySelect.setVisibility(View.GONE);
                controlSelect.setVisibility(View.GONE);
                stickerSelect.setVisibility(View.GONE);
                textSelect.setVisibility(View.GONE);

                // The camera writes a full-size photo to temp.jpg at the root of external storage.
                // The result returns as request 111.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                // Below API 24 a plain file Uri can be passed to another app. From API 24 on, a
                // file Uri in an intent throws FileUriExposedException, so a FileProvider content
                // Uri is sent instead.
                if (Build.VERSION.SDK_INT < 24) {
                    intent.putExtra("output", Uri.fromFile(tempFile));
                } else {
                    // The authority is the package name followed by ".provider", the one the
                    // FileProvider declared in the manifest uses.
                    intent.putExtra("output", FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile));
                }
                // This lets the camera app read the content Uri it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Without an app that can handle the capture intent, nothing is started and the
                // tap only updates the highlights.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 111);
                }

            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public final void onClick(View view) {

                overlayRecycler.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
                mainOpacityPanel.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                stickerPanelClose.setVisibility(View.GONE);

                cameraSelect.setVisibility(View.GONE);
                gallerySelect.setVisibility(View.VISIBLE);
                overlaySelect.setVisibility(View.GONE);
                controlSelect.setVisibility(View.GONE);
                stickerSelect.setVisibility(View.GONE);
                textSelect.setVisibility(View.GONE);

                // Opens the chooser over the MediaStore image collection. The picked item returns
                // as request 222.
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), 222);
            }
        });
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public final void onClick(View view) {

                stickerRecycler.setVisibility(View.GONE);
                stickerPanelClose.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                mainOpacityPanel.setVisibility(View.GONE);

                // A second tap on the same button closes what the first tap opened, so this acts
                // as a toggle. Either way the other panels stay hidden.
                if (overlayRecycler.getVisibility() == View.GONE) {
                    overlayRecycler.setVisibility(View.VISIBLE);
                    opacityPanel.setVisibility(View.VISIBLE);

                    cameraSelect.setVisibility(View.GONE);
                    gallerySelect.setVisibility(View.GONE);
                    overlaySelect.setVisibility(View.VISIBLE);
                    controlSelect.setVisibility(View.GONE);
                    stickerSelect.setVisibility(View.GONE);
                    textSelect.setVisibility(View.GONE);
                } else {
                    overlayRecycler.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.GONE);
                    cameraSelect.setVisibility(View.GONE);
                    gallerySelect.setVisibility(View.GONE);
                    overlaySelect.setVisibility(View.GONE);
                    controlSelect.setVisibility(View.GONE);
                    stickerSelect.setVisibility(View.GONE);
                    textSelect.setVisibility(View.GONE);
                }
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public final void onClick(View view) {

                overlayRecycler.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
                mainOpacityPanel.setVisibility(View.GONE);

                // The sticker button toggles the same way: it opens the list and its close button,
                // or hides both and clears every highlight.
                if (stickerRecycler.getVisibility() == View.GONE) {
                    stickerRecycler.setVisibility(View.VISIBLE);
                    stickerPanelClose.setVisibility(View.VISIBLE);

                    cameraSelect.setVisibility(View.GONE);
                    gallerySelect.setVisibility(View.GONE);
                    overlaySelect.setVisibility(View.GONE);
                    controlSelect.setVisibility(View.GONE);
                    stickerSelect.setVisibility(View.VISIBLE);
                    textSelect.setVisibility(View.GONE);
                } else {
                    stickerRecycler.setVisibility(View.GONE);
                    stickerPanelClose.setVisibility(View.GONE);
                    cameraSelect.setVisibility(View.GONE);
                    gallerySelect.setVisibility(View.GONE);
                    overlaySelect.setVisibility(View.GONE);
                    controlSelect.setVisibility(View.GONE);
                    stickerSelect.setVisibility(View.GONE);
                    textSelect.setVisibility(View.GONE);
                }

            }
        });
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                cameraSelect.setVisibility(View.GONE);
                gallerySelect.setVisibility(View.GONE);
                overlaySelect.setVisibility(View.GONE);
                controlSelect.setVisibility(View.GONE);
                stickerSelect.setVisibility(View.GONE);
                textSelect.setVisibility(View.VISIBLE);

                overlayRecycler.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
                mainOpacityPanel.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                stickerPanelClose.setVisibility(View.GONE);

                clearBorders();
                // A new text is never an edit, even after an edit that was cancelled.
                isEditingText = false;
                Intent intent = new Intent(CreatePhotoActivity.this, TextActivity.class);
                Bundle bundle = new Bundle();
                // The text box is a 200 dp square centred on the canvas, offset by half its side
                // (100 dp) from the centre, as the sticker placement is.
                bundle.putInt("X", canvasLayout.getWidth() / 2 - DensityUtils.dpToPx(CreatePhotoActivity.this, 100));
                bundle.putInt("Y", canvasLayout.getHeight() / 2 - DensityUtils.dpToPx(CreatePhotoActivity.this, 100));
                bundle.putInt("wi", DensityUtils.dpToPx(CreatePhotoActivity.this, 200));
                bundle.putInt("he", DensityUtils.dpToPx(CreatePhotoActivity.this, 200));
                bundle.putString("text", "");
                bundle.putString("fontName", fontName);
                bundle.putInt("tColor", textColor);
                bundle.putInt("tAlpha", textAlpha);
                bundle.putInt("shadowColor", shadowColor);
                bundle.putInt("shadowProg", shadowProgress);
                bundle.putString("bgDrawable", backgroundDrawable);
                bundle.putInt("bgColor", backgroundColor);
                bundle.putInt("bgAlpha", backgroundAlpha);
                bundle.putFloat("rotation", textRotation);
                bundle.putString("view", "mosaic");
                intent.putExtras(bundle);
                // With isEditingText false, the 909 result adds a new TextStickerView instead of
                // updating an existing one.
                CreatePhotoActivity.this.startActivityForResult(intent, 909);

            }
        });
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                overlayRecycler.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
                stickerPanelClose.setVisibility(View.GONE);
                mainOpacityPanel.setVisibility(View.GONE);

                // The control panel toggles as the overlay and sticker panels do. The adjustment
                // panels it leads to are opened from inside it.
                if (controlPanel.getVisibility() == View.GONE) {
                    controlPanel.setVisibility(View.VISIBLE);

                    cameraSelect.setVisibility(View.GONE);
                    gallerySelect.setVisibility(View.GONE);
                    overlaySelect.setVisibility(View.GONE);
                    controlSelect.setVisibility(View.VISIBLE);
                    stickerSelect.setVisibility(View.GONE);
                    textSelect.setVisibility(View.GONE);
                } else {
                    controlPanel.setVisibility(View.GONE);

                    cameraSelect.setVisibility(View.GONE);
                    gallerySelect.setVisibility(View.GONE);
                    overlaySelect.setVisibility(View.GONE);
                    controlSelect.setVisibility(View.GONE);
                    stickerSelect.setVisibility(View.GONE);
                    textSelect.setVisibility(View.GONE);
                }

            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The photo and the overlay turn together, so the overlay stays aligned. The angle
                // keeps growing (90, 180, 270, 360 and so on), and because the views sit in the
                // captured layout, the turn appears in the saved image.
                photoView.setRotation(photoView.getRotation() + 90);
                overlayView.setRotation(overlayView.getRotation() + 90);
            }
        });
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each control-panel button swaps the control panel for one adjustment panel. That
                // panel's close button brings the control panel back.
                mainOpacityPanel.setVisibility(View.VISIBLE);
                controlPanel.setVisibility(View.GONE);
            }
        });
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.VISIBLE);
            }
        });
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.VISIBLE);
            }
        });
        saturationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.VISIBLE);
            }
        });
        mainOpacityClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.VISIBLE);
                mainOpacityPanel.setVisibility(View.GONE);
            }
        });
        // Each close button hides all four adjustment panels, not only its own, so whichever panel
        // is open, closing it returns to the control panel alone.
        saturationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.VISIBLE);
                mainOpacityPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
            }
        });
        contrastClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.VISIBLE);
                mainOpacityPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
            }
        });
        brightnessClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                controlPanel.setVisibility(View.VISIBLE);
                mainOpacityPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
                saturationPanel.setVisibility(View.GONE);
            }
        });
        stickerPanelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The sticker close button hides the list, its own button and the sticker
                // highlight, but leaves the stickers already on the canvas.
                stickerRecycler.setVisibility(View.GONE);
                stickerPanelClose.setVisibility(View.GONE);
                stickerSelect.setVisibility(View.GONE);
            }
        });
        removeOverlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only the bitmap is cleared. The view and its alpha remain, and the next overlay
                // tap sets both again.
                overlayView.setImageBitmap(null);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The back arrow goes through the same confirmation dialog as the system back key.
                onBackPressed();
            }
        });
        findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Saving waits for the ad manager's finished callback, so nothing is captured
                // while the ad is showing.
                InterstitialAdManager.getInstance().showAd(CreatePhotoActivity.this, new InterstitialAdManager.OnAdFinishedListener() {
                    @Override
                    public final void onFinished() {

                        // Sticker and text frames are hidden before capture, so the selection
                        // borders are not drawn into the saved image.
                        clearBorders();

                        new SaveImageTask().execute();

                    }
                });
            }
        });
    }

    /**
     * Handles three kinds of result. A camera result (111) or a gallery result (222) sends the
     * picked image on to cropping through loadPhoto. A crop result (69) copies the cropped file
     * and reopens this editor on it. A text editor result (909) adds or updates a text sticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                // temp.jpg is found again by scanning the root of external storage for that exact
                // name. If no file matches, tempFile stays pointing at the directory.
                this.tempFile = new File(Environment.getExternalStorageDirectory().toString());
                File[] listFiles = this.tempFile.listFiles();
                int length = listFiles.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    File file = listFiles[index];
                    if (file.getName().equals("temp.jpg")) {
                        this.tempFile = file;
                        break;
                    }
                    index++;
                }
                int rotationDegrees = 0;
                try {
                    // The EXIF orientation tag is turned into degrees. Normal, any other value, or
                    // an IOException while reading leaves 0.
                    int attributeInt = new ExifInterface(this.tempFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (attributeInt == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationDegrees = 180;
                    } else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationDegrees = 90;
                    } else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationDegrees = 270;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    this.resizedBitmap = BitmapFactory.decodeFile(this.tempFile.getAbsolutePath());
                    // Scales to a width of 500 px and keeps the aspect ratio. For example, a 4000
                    // x 3000 photo gives a height of 3000 * (500 / 4000) = 375, so 500 x 375. The
                    // matrix then turns it, and a 90 degree turn makes it 375 x 500.
                    this.resizedBitmap = Bitmap.createScaledBitmap(this.resizedBitmap, 500, (int) (((double) this.resizedBitmap.getHeight()) * (500.0d / ((double) this.resizedBitmap.getWidth()))), true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotationDegrees);
                    // The rotated preview goes into placeholderBitmap. Cropping itself works from
                    // the original file Uri, not from this bitmap.
                    this.app.placeholderBitmap = Bitmap.createBitmap(this.resizedBitmap, 0, 0, this.resizedBitmap.getWidth(), this.resizedBitmap.getHeight(), matrix, true);
                    loadPhoto(Uri.fromFile(this.tempFile));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 222) {
                try {
                    // The picked content Uri is resolved to a File. Any exception here or while
                    // starting the load is printed, and cropping does not start.
                    this.tempFile = FileUtils.getFileFromUri(this, intent.getData());
                    // Glide decodes a preview within 500 x 500 asynchronously. loadPhoto is called
                    // only from onResourceReady, so the crop starts after the preview is stored,
                    // and a failed load never reaches it.
                    Glide.with(getApplicationContext()).asBitmap().load(this.tempFile).into(new SimpleTarget<Bitmap>(500, 500) {
                        @Override
                        public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            app.placeholderBitmap = bitmap;
                            loadPhoto(Uri.fromFile(tempFile));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The output is the file Uri that loadPhoto gave UCrop, the cropped image in the
                // cache directory.
                Uri output = UCrop.getOutput(intent);
                if (output == null) {
                    Toast.makeText(this, "Crop", Toast.LENGTH_SHORT).show();
                } else if (output == null || !output.getScheme().equals("file")) {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        // The destination uses the name loadPhoto generated, inside the app's
                        // image folder. Any existing file with that name is removed first.
                        File croppedFile = new File(FileUtils.directoryPath, imageName);
                        if (croppedFile.exists()) {
                            croppedFile.delete();
                        }
                        // Try-with-resources closes both streams even when the copy throws, and
                        // the outer catch turns the failure into a toast.
                        try (FileInputStream fileInputStream = new FileInputStream(new File(output.getPath()));
                             FileOutputStream fileOutputStream = new FileOutputStream(croppedFile)) {
                            FileChannel channel = fileInputStream.getChannel();
                            // transferTo copies the whole source, from offset 0 for channel.size()
                            // bytes, into the destination's channel.
                            channel.transferTo(0, channel.size(), fileOutputStream.getChannel());
                        }
                        // These broadcasts ask the media scanner to pick up new files, so the
                        // gallery can list the cropped copy.
                        if (Build.VERSION.SDK_INT >= 19) {
                            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            scanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                            sendBroadcast(scanIntent);
                        } else {
                            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(croppedFile.getAbsolutePath()))));
                        // A new instance of this editor opens on the cropped copy. This instance
                        // stays below it in the back stack.
                        Intent photoIntent = new Intent(this, CreatePhotoActivity.class);
                        photoIntent.putExtra("img", imageName);
                        photoIntent.putExtra("iseffect", true);
                        startActivityForResult(photoIntent, 2);
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // On a crop error the library's message is shown when there is one.
        if (resultCode == UCrop.RESULT_ERROR) {
            Throwable error = UCrop.getError(intent);
            if (error != null) {
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
        // This check sits outside the RESULT_OK test, so it runs for every result code. If no
        // Intent comes back, the exception from reading its extras is caught and printed, and no
        // sticker is added or changed.
        if (requestCode == 909) {
            try {
                Bundle extras = intent.getExtras();
                TextStickerInfo textStickerInfo = new TextStickerInfo();
                // The fallback position and size are the same ones the Add Text button sends.
                textStickerInfo.positionX = extras.getInt("X", 0);
                textStickerInfo.positionY = extras.getInt("Y", 0);
                textStickerInfo.width = extras.getInt("wi", DensityUtils.dpToPx(this, 200));
                textStickerInfo.height = extras.getInt("he", DensityUtils.dpToPx(this, 200));
                textStickerInfo.text = extras.getString("text", "");
                textStickerInfo.fontName = extras.getString("fontName", "");
                // This default applies only when the editor omits the colour.
                textStickerInfo.textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
                textStickerInfo.textAlpha = extras.getInt("tAlpha", 100);
                textStickerInfo.shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
                textStickerInfo.shadowProgress = extras.getInt("shadowProg", 5);
                textStickerInfo.backgroundColor = extras.getInt("bgColor", 0);
                textStickerInfo.backgroundDrawable = extras.getString("bgDrawable", "0");
                textStickerInfo.backgroundAlpha = extras.getInt("bgAlpha", 255);
                textStickerInfo.rotation = extras.getFloat("rotation", 0.0f);
                textStickerInfo.fieldTwo = extras.getString("field_two", "");
                // The last returned text style is kept in fields, and the Add Text button sends it
                // again. The next new text therefore starts with the same font, colour, shadow,
                // alpha, background and rotation.
                this.fontName = extras.getString("fontName", "");
                this.textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
                this.shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
                this.shadowProgress = extras.getInt("shadowProg", 0);
                this.textAlpha = extras.getInt("tAlpha", 100);
                this.backgroundDrawable = extras.getString("bgDrawable", "0");
                this.backgroundAlpha = extras.getInt("bgAlpha", 255);
                this.textRotation = extras.getFloat("rotation", 0.0f);
                this.backgroundColor = extras.getInt("bgColor", 0);
                // editTextSticker always sends the canvas's last child, so an edit result is
                // applied to that same last child. If that child is not a TextStickerView, the
                // cast exception is caught below.
                if (this.isEditingText) {
                    this.isNewSticker = false;
                    ((TextStickerView) this.canvasLayout.getChildAt(this.canvasLayout.getChildCount() - 1)).setTextInfo(textStickerInfo);
                    ((TextStickerView) this.canvasLayout.getChildAt(this.canvasLayout.getChildCount() - 1)).setBorderVisibility(true);
                    this.isEditingText = false;
                    return;
                }
                // A new result is appended as the topmost view with this activity as its event
                // listener, so its touches reach onTouchDown and its edit requests reach
                // editTextSticker.
                this.isNewSticker = true;
                TextStickerView textStickerView = new TextStickerView(this);
                this.canvasLayout.addView(textStickerView);
                textStickerView.setTextInfo(textStickerInfo);
                textStickerView.eventListener = this;
                textStickerView.setBorderVisibility(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 908) {
            this.isBusy = false;
        }
    }

    /**
     * Makes sure the image folder exists before the crop result is copied into it. It then picks a
     * fresh name from the current time in milliseconds (a clock value of 123456789 gives
     * "image123456789.png") and starts UCrop. UCrop writes to a fixed file in the cache directory
     * and reports back with UCrop.REQUEST_CROP.
     */
    public final void loadPhoto(Uri uri) {
        File file = new File(FileUtils.directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.imageName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "SampleCropImage.png"))).start(this);
    }

    /**
     * Maps progress to brightness by subtracting 255, so progress 300 gives 45 and progress 255
     * gives 0. Results outside -255 to 255 throw from inside the listener, and only values in that
     * range reach the view.
     */
    final class BrightnessListener implements DiscreteSeekBar.OnProgressChangeListener {
        BrightnessListener() {
        }

        @Override
        public final void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            StyleImageView styleImageView = CreatePhotoActivity.this.photoView;
            int brightness = progress - 255;
            if (brightness > 255) {
                throw new IllegalArgumentException("brightness can't be bigger than 255");
            } else if (brightness >= -255) {
                styleImageView.setBrightness(brightness);
                styleImageView.updateStyle();
            } else {
                throw new IllegalArgumentException("brightness can't be smaller than -255");
            }
        }
    }

    /**
     * Maps the contrast seek bar to progress divided by 100. For example, the starting value 100
     * gives 1.0. Negative progress throws.
     */
    final class ContrastListener implements DiscreteSeekBar.OnProgressChangeListener {
        ContrastListener() {
        }

        @Override
        public final void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            StyleImageView styleImageView = CreatePhotoActivity.this.photoView;
            float contrast = ((float) progress) / 100.0f;
            if (contrast >= 0.0f) {
                // The setter alone does not redraw. updateStyle applies the new contrast to the
                // image.
                styleImageView.setContrast(contrast);
                styleImageView.updateStyle();
            } else {
                throw new IllegalArgumentException("contrast can't be smaller than 0");
            }
        }
    }

    /**
     * On every change it first applies mode 0, after checking that Styler accepts that mode, then
     * sets saturation to progress / 100 and applies again. The starting progress of 115 gives
     * 1.15, and negative values throw.
     */
    final class SaturationListener implements DiscreteSeekBar.OnProgressChangeListener {
        SaturationListener() {
        }

        @Override
        public final void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            StyleImageView styleImageView = CreatePhotoActivity.this.photoView;
            if (Styler.Mode.isValid(0)) {
                styleImageView.setMode(0);
                styleImageView.updateStyle();
                float saturation = ((float) progress) / 100.0f;
                if (saturation >= 0.0f) {
                    styleImageView.setSaturation(saturation);
                    styleImageView.updateStyle();
                } else {
                    throw new IllegalArgumentException("saturation can't be smaller than 0");
                }
            } else {
                throw new IllegalArgumentException("Mode 0 not supported! Check Styler.Mode class for supported modes");
            }
        }
    }

    /**
     * Receives the bitmap requested in onCreate. It shows the bitmap and records its size for
     * scaling overlays.
     */
    final class ImageTarget extends SimpleTarget<Bitmap> {
        @Override
        public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            CreatePhotoActivity.this.photoView.setImageBitmap(bitmap);
            CreatePhotoActivity.this.originalBitmap = bitmap;
            CreatePhotoActivity.this.photoWidth = CreatePhotoActivity.this.originalBitmap.getWidth();
            CreatePhotoActivity.this.photoHeight = CreatePhotoActivity.this.originalBitmap.getHeight();
        }
    }

    /**
     * Decodes the tapped overlay and stretches it, without filtering, to exactly the photo's width
     * and height. setProgress(50) fires the slider listener only when the value changes, and the
     * direct setAlpha(120) then sets the alpha until the next drag applies progress * 255 / 100.
     */
    @Override
    public final void onItemClick(int position) {
        Bitmap overlayBmp=BitmapFactory.decodeResource(getResources(), overlayIds[position]);

        overlaySeekBar.setProgress(50);
        overlayView.setAlpha(120);
        overlayView.setImageBitmap(Bitmap.createScaledBitmap(overlayBmp, photoWidth, photoHeight, false));
    }

    /**
     * Called when an asset sticker is released, so the last sticker is no longer treated as new.
     */
    @Override
    public final void onStickerReleased() {
        isNewSticker = false;
    }

    /**
     * A touch on any sticker first hides every border on the canvas.
     */
    @Override
    public void onTouchDown(View view) {
        isNewSticker = false;

        clearBorders();
    }

    /**
     * Returns null when the asset cannot be opened or decoded; AssetBitmapLoader does the loading.
     */
    public static Bitmap loadAssetBitmap(String str, Context context) {
        return AssetBitmapLoader.loadAssetBitmap(str, context);
    }

    /**
     * Only TextStickerView and StickerComponentView children have their borders hidden. Any other
     * child of the canvas is left alone.
     */
    public final void clearBorders() {
        int childCount = canvasLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof TextStickerView) {
                ((TextStickerView) childAt).setBorderVisibility(
                        false);
            }
            if (childAt instanceof StickerComponentView) {
                ((StickerComponentView) childAt).setBorderVisibility(
                        false);
            }
        }
    }


    /**
     * Each file name in the neonsticker assets folder becomes a StickerAsset with the folder
     * prefix "neonsticker/". The adapter is set only when the listing is non-null, and an
     * IOException leaves the list empty and the recycler without an adapter.
     */
    private void loadStickers() {
        try {
            String[] list = getApplicationContext().getResources().getAssets().list("neonsticker");
            if (list != null) {
                for (String str : list) {
                    stickerList.add(new StickerAsset("neonsticker/", str));
                }
                stickerRecycler.setAdapter(new StickerAdapter(getApplicationContext(), stickerList));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the borders of text stickers only. It always edits the canvas's last child, reading
     * its current info and sending it to TextActivity. With isEditingText set, the 909 result then
     * overwrites that child's info instead of adding a new sticker.
     */
    @Override
    public void editTextSticker() {
        int childCount = canvasLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof TextStickerView) {
                ((TextStickerView) childAt).setBorderVisibility(
                        false);
            }
        }
        this.isEditingText = true;
        TextStickerInfo textInfo = ((TextStickerView) canvasLayout.getChildAt(this.canvasLayout.getChildCount() - 1)).getTextInfo();
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        // Positions are cast to int before sending, so any fractional part is dropped.
        bundle.putInt("X", (int) textInfo.positionX);
        bundle.putInt("Y", (int) textInfo.positionY);
        bundle.putInt("wi", textInfo.width);
        bundle.putInt("he", textInfo.height);
        bundle.putString("text", textInfo.text);
        bundle.putString("fontName", textInfo.fontName);
        bundle.putInt("tColor", textInfo.textColor);
        bundle.putInt("tAlpha", textInfo.textAlpha);
        bundle.putInt("shadowColor", textInfo.shadowColor);
        bundle.putInt("shadowProg", textInfo.shadowProgress);
        bundle.putString("bgDrawable", textInfo.backgroundDrawable);
        bundle.putInt("bgColor", textInfo.backgroundColor);
        bundle.putInt("bgAlpha", textInfo.backgroundAlpha);
        bundle.putFloat("rotation", textInfo.rotation);
        intent.putExtras(bundle);
        startActivityForResult(intent, 909);
    }


    /**
     * onPreExecute shows a progress dialog that cannot be cancelled, on the UI thread.
     * doInBackground captures and saves the canvas, and onPostExecute dismisses the dialog.
     */
    final class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }

        private SaveImageTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CreatePhotoActivity.this);
            progressDialog.setMessage("Just Wait ! Photo Saving");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(Void... voids) {
            try {
                Bitmap bitmap = captureView(canvasLayout);
                try {
                    // The number is a random value from 1000000 to 5000000 inclusive, because
                    // nextInt(4000001) yields 0 to 4000000 before 1000000 is added. A draw of 0
                    // gives "photox_1000000.jpg".
                    saveBitmap(bitmap, "photox_" + (new Random().nextInt(4000001) + 1000000) + ".jpg", Bitmap.CompressFormat.JPEG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The saved path is not passed on, so onPostExecute always receives null.
            return null;
        }
    }

    /**
     * If the view has not been measured (height 0 or less), it is measured, laid out at the origin
     * and drawn at its measured size. Otherwise it is laid out again at its current bounds and
     * drawn at its current size. ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1080 canvas needs
     * 4,665,600 bytes. Any exception returns null, and saveBitmap then fails on compress and
     * returns "".
     */
    public static Bitmap captureView(View view) {
        try {
            if (view.getMeasuredHeight() <= 0) {
                view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Bitmap createBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.draw(canvas);
                return createBitmap;
            }
            Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
            return createBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses at quality 100 into memory first, then writes the bytes to the
     * MVStatusMaker-Photo folder on external storage. After the write it opens PhotoShareActivity
     * with the full path, inserts a MediaStore row and finishes this activity. It returns the
     * saved path, or "" when a null, a write error or a parse error interrupts it.
     */
    public final String saveBitmap(Bitmap bitmap, String str, Bitmap.CompressFormat compressFormat) {
        try {
            String storagePath = Environment.getExternalStorageDirectory().toString();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole JPEG is encoded into memory before the file is created.
            bitmap.compress(compressFormat, 100, byteArrayOutputStream);
            File folder = new File(storagePath + "/MVStatusMaker-Photo/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File imageFile = new File(folder, str);
            try {
                // A failure to create the file is only printed. If opening the stream then fails
                // too, the stream stays null, the write throws a NullPointerException, and the
                // outer catch returns "".
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
            try {
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.close();
                Log.e("Success", "Final Image Saved - " + str);
            } catch (IOException e3) {
                e3.printStackTrace();
                return "";
            }
            try {
                // The dialog is dismissed here, before the share screen opens.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The extra carries the full file path as a plain string, not a Uri.
                Intent intent = new Intent(this, PhotoShareActivity.class);
                intent.putExtra("FinalURI", storagePath + "/MVStatusMaker-Photo/" + str);
                startActivity(intent);

                ContentValues contentValues = new ContentValues();
                String format = new SimpleDateFormat("MMMM dd, yyyy").format(new SimpleDateFormat("dd/MM/yyyy").parse("04/05/2010"));
                contentValues.put("title", str);
                contentValues.put("_display_name", str);
                contentValues.put("description", str);
                contentValues.put("date_added", format);
                contentValues.put("datetaken", "");
                contentValues.put("date_modified", "");
                contentValues.put("mime_type", "image/*");
                contentValues.put("orientation", Integer.valueOf(0));
                File parentFile = imageFile.getParentFile();
                String folderPath = parentFile.toString().toLowerCase();
                String folderName = parentFile.getName().toLowerCase();
                // The bucket id is the hash code of the folder path in lower case, and the bucket
                // name is the folder name in lower case.
                contentValues.put("bucket_id", Integer.valueOf(folderPath.hashCode()));
                contentValues.put("bucket_display_name", folderName);
                contentValues.put("_size", Long.valueOf(imageFile.length()));
                contentValues.put("_data", imageFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // Once the MediaStore row is inserted, the editor finishes, so it leaves the back
                // stack behind the share screen.
                finish();

                return imageFile.getPath();
            } catch (NullPointerException e) {
                Log.e("error", "SAve to disk");
                return "";
            } catch (ParseException e4) {
                e4.printStackTrace();
                return "";
            }
        } catch (NullPointerException e) {
            Log.e("error", "SAve to disk");
            return "";
        }
    }



    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        CustomTextView noButton = (CustomTextView) dialog.findViewById(R.id.txt_no);
        CustomTextView yesButton = (CustomTextView) dialog.findViewById(R.id.txt_yes);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * These move, up, scale and rotate callbacks do nothing. Of the sticker callbacks, only
     * onTouchDown, onStickerReleased and editTextSticker act here.
     */
    @Override
    public void onTouchMove(View view) {
    }

    @Override
    public void onTouchUp(View view) {
    }

    @Override
    public void onScaleDown(View view) {
    }

    @Override
    public void onScaleMove(View view) {
    }

    @Override
    public void onScaleUp(View view) {
    }

    @Override
    public void onRotateDown(View view) {
    }

    @Override
    public void onRotateMove(View view) {
    }

    @Override
    public void onRotateUp(View view) {
    }

}
