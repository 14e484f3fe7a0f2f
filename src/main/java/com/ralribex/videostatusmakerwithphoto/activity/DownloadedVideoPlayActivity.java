/*
 * Plays one local video whose path comes from the intent extra AppConstants.VIDEO_PATH_KEY and
 * offers buttons to share it. onCreate starts loading a native ad, and the ad's listener fills and
 * registers an inflated layout once the ad arrives. onCreate then sets up and starts the player
 * and wires four share buttons. Three of them send the file to one fixed app package each and show
 * a toast if it is missing; the fourth leaves the choice to the system. Lifecycle overrides stop
 * playback on pause, destroy the ad on destroy, and let the player handle back presses first.
 */
package com.ralribex.videostatusmakerwithphoto.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.custom.AppConstants;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedVideoPlayActivity extends AppCompatActivity {
    /**
     * Read from the intent in onCreate; the player and every share button use this path.
     */
    String videoPath;
    JCVideoPlayerStandard videoPlayer;
    /**
     * Created in onCreate and destroyed in onDestroy; onAdLoaded registers its views.
     */
    NativeAd nativeAd;
    RelativeLayout adView;
    NativeAdLayout nativeAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadedvideoplay_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shown while the ad loads. It is final so the listener can hide it, and only onAdLoaded
        // does so.
        final LinearLayout adLoaderLayout = findViewById(R.id.adloaderlayout);
        this.nativeAd = new NativeAd(getApplicationContext(), getString(R.string.Fb_native_id));
        this.nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public final void onAdLoaded(Ad ad) {
                // Drops any earlier view registration before registerViewForInteraction is called
                // again below.
                DownloadedVideoPlayActivity.this.nativeAd.unregisterView();
                DownloadedVideoPlayActivity.this.nativeAdLayout = (NativeAdLayout) DownloadedVideoPlayActivity.this.findViewById(R.id.native_ad_container);
                // Inflated with attachToRoot false so the layout params come from nativeAdLayout;
                // the view is then added explicitly on the next line.
                DownloadedVideoPlayActivity.this.adView = (RelativeLayout) LayoutInflater.from(DownloadedVideoPlayActivity.this.getApplicationContext()).inflate(R.layout.fbnative_adlayout, DownloadedVideoPlayActivity.this.nativeAdLayout, false);
                DownloadedVideoPlayActivity.this.nativeAdLayout.addView(DownloadedVideoPlayActivity.this.adView);
                AdOptionsView adChoicesView = new AdOptionsView(DownloadedVideoPlayActivity.this.getApplicationContext(), DownloadedVideoPlayActivity.this.nativeAd, DownloadedVideoPlayActivity.this.nativeAdLayout);
                LinearLayout adChoicesContainer = DownloadedVideoPlayActivity.this.findViewById(R.id.ad_choices_container);
                // Cleared first so that a repeated load does not stack a second choices view.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView, 0);
                AdIconView nativeAdIcon = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = DownloadedVideoPlayActivity.this.adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(DownloadedVideoPlayActivity.this.nativeAd.getAdvertiserName());
                nativeAdBody.setText(DownloadedVideoPlayActivity.this.nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(DownloadedVideoPlayActivity.this.nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(DownloadedVideoPlayActivity.this.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(DownloadedVideoPlayActivity.this.nativeAd.getAdCallToAction());
                sponsoredLabel.setText(DownloadedVideoPlayActivity.this.nativeAd.getSponsoredTranslation());
                // Only the title and the call-to-action button are passed as clickable; the media
                // and icon views go in as separate arguments.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                DownloadedVideoPlayActivity.this.nativeAd.registerViewForInteraction(DownloadedVideoPlayActivity.this.adView, nativeAdMedia, nativeAdIcon, clickableViews);
                // The loader is hidden only after a successful load; the other listener methods
                // are empty.
                adLoaderLayout.setVisibility(View.GONE);
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }

            @Override
            public final void onMediaDownloaded(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DownloadedVideoPlayActivity.this.onBackPressed();
            }
        });
        // getStringExtra returns null when the extra is absent; the player and the share buttons
        // use the value as given.
        this.videoPath = getIntent().getStringExtra(AppConstants.VIDEO_PATH_KEY);
        this.videoPlayer = findViewById(R.id.videoplayer);
        // The empty string is passed to the player as its extra setup
        // argument.
        this.videoPlayer.setUp(this.videoPath, 0, "");
        // Playback starts right away. onPause releases all videos and this is the only start call,
        // so returning to the screen does not resume playback by itself.
        this.videoPlayer.startVideo();
        findViewById(R.id.img_fbshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each share button targets one app package; if that app is not installed, a
                // toast says so.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                // The video goes as a content Uri from the app's FileProvider, which the receiving
                // app can read.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(DownloadedVideoPlayActivity.this, getPackageName() + ".provider", new File(DownloadedVideoPlayActivity.this.videoPath)));
                // setPackage limits delivery to that one app. If no activity there accepts the
                // intent, startActivity throws ActivityNotFoundException and the toast is shown.
                intent.setPackage("com.facebook.katana");
                try {
                    DownloadedVideoPlayActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DownloadedVideoPlayActivity.this, "Facebook not installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.img_whatshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                // getUriForFile throws IllegalArgumentException if the file is not under a path
                // configured for the provider with authority packageName + ".provider".
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(DownloadedVideoPlayActivity.this, getPackageName() + ".provider", new File(DownloadedVideoPlayActivity.this.videoPath)));
                // Same intent as the first button, with a different target package and toast text.
                intent.setPackage("com.whatsapp");
                try {
                    DownloadedVideoPlayActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DownloadedVideoPlayActivity.this, "WhatsApp not installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.img_instashare).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(DownloadedVideoPlayActivity.this, getPackageName() + ".provider", new File(DownloadedVideoPlayActivity.this.videoPath)));
                intent.setPackage("com.instagram.android");
                try {
                    DownloadedVideoPlayActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DownloadedVideoPlayActivity.this, "Instagram not installed !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.img_moreshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The intent names no target package, so the system decides which app receives it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(DownloadedVideoPlayActivity.this, getPackageName() + ".provider", new File(DownloadedVideoPlayActivity.this.videoPath)));
                DownloadedVideoPlayActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the ad before the activity's own teardown.
        this.nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause, so playback stops whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumes the press, so the activity finishes only
        // when it returns false.
        if (!JCVideoPlayer.backPress()) {
            finish();
        }
    }
}
