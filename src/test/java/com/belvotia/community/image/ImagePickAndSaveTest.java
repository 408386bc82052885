/*
 * Exercises ImagePickerBridgeActivity and ImageShowView under Robolectric. For the bridge, each
 * test registers a Results subscriber on the default EventBus and opens the bridge, which has
 * already started the Matisse picker for a result. The test then feeds a picker result back
 * through the activity shadow and checks what the bridge posts and that it finishes. When crop is
 * asked for, the bridge starts a crop activity before posting, and the test writes the crop output
 * itself. The view tests load images from the shared test server, then check its request log and
 * what lands in MediaStore.
 */
package com.belvotia.community.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belvotia.base.ImagePickerBridgeActivity;
import com.belvotia.base.utils.ImageEvents;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ImageShowView;
import com.belvotia.community.model.ImageItem;
import com.zhihu.matisse.ui.MatisseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The image pick bridge and the full-screen image view's save to the gallery. */
public class ImagePickAndSaveTest extends AppTestBase {

    /** Receives what the pick bridge posts. */
    public static final class Results {
        /**
         * Collects every posted event in arrival order, so a test can tell from the size whether
         * the bridge answered zero times or once.
         */
        final List<ImageEvents.ImageResultEvent> events = new ArrayList<>();

        /**
         * With no thread mode given, EventBus delivers on the posting thread, so a post made on
         * the main thread is already in events when receiveResult returns.
         */
        @Subscribe
        public void onResult(ImageEvents.ImageResultEvent event) {
            events.add(event);
        }
    }

    /**
     * Called before the bridge is opened, so nothing the bridge posts during setup is missed.
     */
    private Results listen() {
        Results results = new Results();
        EventBus.getDefault().register(results);
        return results;
    }

    /**
     * setClass keeps the test's extras and only retargets the intent; by the time setup returns,
     * the bridge has already started the picker.
     */
    private static ImagePickerBridgeActivity openBridge(Intent intent) {
        return Robolectric.buildActivity(ImagePickerBridgeActivity.class,
                intent.setClass(app(), ImagePickerBridgeActivity.class)).setup().get();
    }

    @Test
    public void pickBridgePostsThePickedImages() {
        Results results = listen();
        ImagePickerBridgeActivity bridge = openBridge(new Intent());
        // Only the intent is kept, because receiveResult finds the matching request by that
        // intent.
        Intent picker = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.parse("content://media/external/images/media/3"));
        picked.add(Uri.parse("content://media/external/images/media/4"));
        // Two URIs go back under Matisse's selection key; the bridge must post them as one event,
        // and List equality also checks that they keep their order.
        shadowOf(bridge).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        assertEquals(1, results.events.size());
        assertEquals(picked, results.events.get(0).uris);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void pickBridgeCropsTheFirstImageWhenAsked() throws IOException {
        Results results = listen();
        // Asks the bridge to crop at a 1:1 aspect ratio.
        ImagePickerBridgeActivity bridge = openBridge(new Intent()
                .putExtra("extra_need_crop", true).putExtra("extra_aspect_width", 1).putExtra("extra_aspect_height", 1));
        Intent picker = shadowOf(bridge).getNextStartedActivityForResult().intent;
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.parse("content://media/external/images/media/3"));
        shadowOf(bridge).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        // With crop on, the pick alone posts nothing; the bridge starts a second activity for a
        // result instead.
        assertTrue(results.events.isEmpty());

        Intent crop = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.get(0), crop.getData());
        // The aspect width passed in as extra_aspect_width reaches the cropper as aspectX.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        // The cropper writes its output where it was told to, then answers.
        Uri output = crop.getParcelableExtra("output");
        // The output URI has a file path the test can write to directly; the content is never
        // checked, only the URI that comes back.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[] {1, 2, 3});
        }
        shadowOf(bridge).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(1, results.events.size());
        // The answer carries the crop output rather than the picked content URI.
        assertEquals(output, results.events.get(0).uris.get(0));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void pickBridgeAnswersNullWhenThePickIsCancelled() {
        Results results = listen();
        ImagePickerBridgeActivity bridge = openBridge(new Intent());
        Intent picker = shadowOf(bridge).getNextStartedActivityForResult().intent;
        // A cancelled pick comes back with no data at all.
        shadowOf(bridge).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The bridge still answers exactly once, with null uris, so a subscriber hears back even
        // on cancel.
        assertEquals(1, results.events.size());
        assertNull(results.events.get(0).uris);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void viewClosedRightAfterThePreviewLoadsNoOriginal() {
        // The controller is kept so the host can later be taken through pause, stop and destroy.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The test counts requests for the last URL, which it treats as the original; the first is
        // the preview, at 96 by 96.
        ImageShowView view = new ImageShowView(host.get(),
                new ImageItem(1, server.imageUrl("av-10002.png"), 96, 96, server.imageUrl("av-10001.png")));
        host.get().setContentView(view);
        // The original's delayed load only becomes pending once the preview is drawn.
        waitFor(() -> view.getMPhotoView().getDrawable() != null);
        // Closed within the 350 ms after which the original would load.
        host.pause().stop().destroy();
        // Idling 500 ms passes the 350 ms mark, so a load that was still scheduled would have
        // fired and been logged.
        idleFor(500);
        assertEquals(0, count("GET /img/av-10001.png"));
    }

    @Test
    public void longPressSavesTheOriginalToTheGallery() throws IOException {
        String original = server.imageUrl("av-10001.png");
        byte[] expected;
        // Downloads the original from the test server to get the bytes the gallery copy must
        // match.
        try (InputStream in = new java.net.URL(original).openStream()) {
            expected = in.readAllBytes();
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageShowView view = new ImageShowView(activity,
                new ImageItem(1, server.imageUrl("av-10002.png"), 96, 96, original));
        activity.setContentView(view);
        assertEquals(View.VISIBLE, view.getMPhotoView().getVisibility());

        view.getMPhotoView().performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The option is found by its string resource, and the match may be a label inside the
        // clickable row.
        options.getWindow().getDecorView().findViewsWithText(found, app().getString(R.string.save_to_gallery),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        View row = found.get(0);
        // Walks up from the label to the first ancestor that has a click listener, which is the
        // row that saves.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();

        String done = app().getString(R.string.save_img_success);
        // The save finishes asynchronously, and the success toast is the signal that it is done.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The LIKE pattern matches the original's file name whether or not something follows it in
        // the display name.
        try (Cursor cursor = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?",
                new String[] {"av-10001.png%"}, null)) {
            assertTrue(cursor.moveToFirst());
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            try (InputStream in = app().getContentResolver().openInputStream(image)) {
                // A byte-for-byte match shows that the gallery holds the original rather than the
                // preview.
                assertArrayEquals(expected, in.readAllBytes());
            }
        }
    }
}
