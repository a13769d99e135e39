/*
 * Robolectric tests of ShareActivity. The share helper launches the activity with one string
 * extra, checks that it finished after starting a chooser for result (request code 10000, title
 * "Share"), and returns the inner ACTION_SEND intent. The tests check text plus url sent as plain
 * text, a local image path sent as a media-store Uri with a read grant, a non-image or missing
 * file falling back to text, and a file Uri passed straight through.
 */
package com.dravorio.plugin.tools.shareBySys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The Robolectric runner supplies Android framework classes on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Starts ShareActivity with the extras, checks it finished, returns the ACTION_SEND inside the chooser. */
    private static Intent share(String key, String value) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra(key, value);
        // setup() drives the activity through create, start and resume, so the share work runs
        // during the lifecycle.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        assertTrue(activity.isFinishing());
        // The shadow records started intents instead of launching them, so the chooser can be
        // inspected here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Share", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Every file gets the same four PNG signature bytes, so notes.txt differs from
            // shot.png only by its name.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return f;
    }

    @Test
    public void textAndUrlAreSharedAsText() {
        Intent send = share("shareContent", "{\"text\":\"Hi\",\"url\":\"https://example.com/p\"}");
        assertEquals("text/plain", send.getType());
        // The text and the url are joined with one space.
        assertEquals("Hi https://example.com/p", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageFileIsSharedAsMediaStoreImage() throws Exception {
        String path = file("shot.png").getAbsolutePath();
        Intent send = share("shareContent", "{\"text\":\"Hi\",\"url\":\"" + path + "\"}");
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The prefix shows that the file was copied into the media store rather than shared as a
        // file Uri.
        assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // a file that is no image, or no file at all, falls back to text
        String txt = file("notes.txt").getAbsolutePath();
        assertEquals("Hi " + txt, share("shareContent", "{\"text\":\"Hi\",\"url\":\"" + txt + "\"}").getStringExtra(Intent.EXTRA_TEXT));
        // A path with no file behind it falls back to plain text.
        assertEquals("text/plain", share("shareContent", "{\"text\":\"Hi\",\"url\":\"/none/x.png\"}").getType());
    }

    @Test
    public void fileUriIsSharedAsImage() {
        Intent send = share("shareFileUri", "file:///sdcard/Pictures/a.png");
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file:///sdcard/Pictures/a.png"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
