/*
 * A single Robolectric test of VideoSharingActivity. It writes a 4-byte file named like a render
 * output and installs one share-target package in the shadow package manager. It then starts the
 * activity with the file's path in "filepath". It checks the player's url, the send intents from
 * two share buttons, the toast for a target that is not installed, and that the wake lock is
 * released on pause.
 */
package com.ralribex.videostatusmakerwithphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ralribex.videostatusmakerwithphoto.activity.VideoSharingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class VideoSharingActivityTest {

    /** The player is set up on the video; WhatsApp and More share its content Uri; Facebook missing shows a toast; the screen keeps awake only while shown. */
    @Test
    public void playsAndSharesVideo() throws Exception {
        // The file only needs to exist; its four bytes are never played, only passed to the player
        // and the share intents.
        File video = new File(Environment.getExternalStorageDirectory(), "MV Status Maker/Output/Video_1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this package is installed, so the first share button finds its target while the
        // second one's target is missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSharingActivity.class).putExtra("filepath", video.getPath());
        ActivityController<VideoSharingActivity> controller = Robolectric.buildActivity(VideoSharingActivity.class, intent).setup().visible();
        VideoSharingActivity activity = controller.get();
        // The share intents must carry this content Uri from the app's ".provider" authority, not
        // the raw file path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", video);

        // The player's url field must hold the plain file path.
        assertEquals(video.getPath(), ((JCVideoPlayerStandard) activity.findViewById(R.id.videoplayer)).url);

        activity.findViewById(R.id.img_whatshare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals("content", uri.getScheme());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.img_fbshare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Facebook not installed !", ShadowToast.getTextOfLatestToast());
        // With no target installed, only the toast appears and no intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.img_moreshare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // With no package set, the More button's send is not tied to one app.
        assertNull(sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        // The wake lock is held while the activity is resumed and released once it is paused.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
