/*
 * Tests the picture chooser's three tabs: standard, custom and masks. open builds the activity,
 * idles the looper and returns the fragment in content_frame. cell builds a fresh view from a
 * grid's adapter, so each check sees the adapter's current state. selected reads that cell's
 * selection indicator. Each test seeds PictureSettings before calling open, and the helpers need
 * open to have run first.
 */
package com.raltarix.visualtimer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.transition.Slide;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePictureTest extends AppTest {
    private ChoosePictureActivity activity;

    private Fragment open() {
        activity = Robolectric.buildActivity(ChoosePictureActivity.class).setup().get();
        // Runs work posted during setup before the fragment is looked up.
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListAdapter grid(int id) {
        return ((GridView) activity.findViewById(id)).getAdapter();
    }

    private View cell(int gridId, int position) {
        // A null convertView makes the adapter build a new cell instead of reusing a stale one.
        return grid(gridId).getView(position, null, activity.findViewById(gridId));
    }

    private boolean selected(View cell) {
        return cell.findViewById(R.id.selectionIndicator).getVisibility() == View.VISIBLE;
    }

    private MenuItem edit() throws Exception {
        // The action bar menu is read through reflection from the activity's private field "menu".
        return ((Menu) field(activity, "menu")).findItem(R.id.edit);
    }

    @Test
    public void opensOnTheSavedModeAndEditTogglesDeleteMode() throws Exception {
        settings.saveCustomPictures(new String[]{photoFile("one", 0xFF0000)}, new String[]{"horn"});
        settings.setPictureMode(PictureSettings.PictureMode.kCustom);
        // The stored mode decides which tab opens.
        assertTrue(open() instanceof ChooseCustomPictureFragment);
        assertTrue(activity.getWindow().getEnterTransition() instanceof Slide);
        assertEquals(activity.getResources().getColor(R.color.vt_colorPrimary),
                ((Button) activity.findViewById(R.id.customButton)).getCurrentTextColor());
        assertTrue(edit().isVisible());
        // One custom picture occupies grid position 1; outside delete mode its indicator is
        // hidden.
        assertFalse(selected(cell(R.id.gridView, 1)));

        // Each press toggles the title between Edit and Done, and the indicator on deletable cells
        // with it.
        activity.onOptionsItemSelected(edit());
        assertEquals("Done", edit().getTitle().toString());
        assertTrue(selected(cell(R.id.gridView, 1)));
        activity.onOptionsItemSelected(edit());
        assertEquals("Edit", edit().getTitle().toString());
        assertFalse(selected(cell(R.id.gridView, 1)));

        // The masks tab also accepts delete mode, but moving to the standard tab resets the item
        // to Edit and hides it.
        activity.findViewById(R.id.masksButton).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChooseMaskFragment);
        activity.onOptionsItemSelected(edit());
        assertEquals("Done", edit().getTitle().toString());
        activity.findViewById(R.id.standardButton).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PictureChooserFragment);
        assertEquals("Edit", edit().getTitle().toString());
        assertFalse(edit().isVisible());
    }

    @Test
    public void standardListsRandomOwnedThenLockedPictures() throws Exception {
        open();
        // One random entry, then three owned pictures, then eight locked ones: 12 cells.
        assertEquals(1 + 3 + 8, grid(R.id.gridView).getCount());
        assertEquals("There are 8 more Picture Pack pictures available.\n"
                        + "You can unlock all InApp Purchases and remove Ads by upgrading to Premium.",
                ((TextView) activity.findViewById(R.id.premiumText)).getText().toString());
        assertEquals("Unlock Premium - ...", ((Button) activity.findViewById(R.id.buyButton)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upsellContainer).getVisibility());

        // Positions 1 to 3 hold owned pictures, so 3 is the last owned cell and 4 the first locked
        // one.
        View owned = cell(R.id.gridView, 3);
        ImageView image = owned.findViewById(R.id.image);
        idle();
        assertEquals(0x7B2CBF, pixel(image.getDrawable(), 1, 1));
        assertEquals(View.GONE, owned.findViewById(R.id.lockImage).getVisibility());
        View locked = cell(R.id.gridView, 4);
        // A locked cell is dimmed to 0.6 alpha, shows a lock and has no click listener.
        assertEquals(0.6f, locked.getAlpha(), 0.01);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lockImage).getVisibility());
        assertFalse(locked.hasOnClickListeners());
        // With nothing chosen, the random entry at position 0 is selected.
        assertTrue(selected(cell(R.id.gridView, 0)));

        owned.performClick();
        // Tapping grid position 3 stores index 2, one less, because the random entry comes first.
        assertEquals(2, settings.getPictureToShowIndex());
        assertEquals(PictureSettings.PictureMode.kStandard, settings.getPictureMode());
        assertTrue(selected(cell(R.id.gridView, 3)));
        assertFalse(selected(cell(R.id.gridView, 0)));

        activity.findViewById(R.id.buyButton).performClick();
        // The purchase attempt is checked only through its log line.
        assertTrue(logged("Attempting to start purchase flow for countdown_premium"));
    }

    @Test
    public void customSelectsAndDeletesKeepingTheSelection() throws Exception {
        String first = photoFile("first", 0xFF0000);
        String second = photoFile("second", 0x0000FF);
        settings.saveCustomPictures(new String[]{first, second}, new String[]{"horn", "drum"});
        settings.setPictureMode(PictureSettings.PictureMode.kCustom);
        open();
        // Two pictures give three cells: position 0 is an extra cell, and the pictures sit at 1
        // and 2.
        assertEquals(3, grid(R.id.gridView).getCount());
        // Once a custom picture exists, the create button hides and the upsell shows; with none,
        // firstCustomPictureIsFreeToCreate expects the reverse.
        assertEquals(View.GONE, activity.findViewById(R.id.createButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upsellContainer).getVisibility());

        cell(R.id.gridView, 2).performClick();
        // Grid position 2 maps to picture index 1.
        assertEquals(1, settings.getPictureToShowIndex());
        assertTrue(selected(cell(R.id.gridView, 2)));

        activity.onOptionsItemSelected(edit());
        // In delete mode, tapping position 1 removes the first picture's file and its entry in
        // both lists, and the selection shifts from 1 to 0 so it still names the second picture.
        cell(R.id.gridView, 1).performClick();
        assertFalse(new File(first).exists());
        assertEquals(Arrays.asList(second), Arrays.asList(settings.getCustomPictureImages()));
        assertEquals(Arrays.asList("drum"), Arrays.asList(settings.getCustomPictureSounds()));
        assertEquals(0, settings.getPictureToShowIndex());
        // Position 0 is not a picture, so tapping it in delete mode deletes nothing.
        cell(R.id.gridView, 0).performClick();
        assertEquals(1, settings.getCustomPictureImages().length);
    }

    @Test
    public void firstCustomPictureIsFreeToCreate() {
        settings.setPictureMode(PictureSettings.PictureMode.kCustom);
        open();
        View create = activity.findViewById(R.id.createButton);
        assertEquals(View.VISIBLE, create.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.upsellContainer).getVisibility());
        create.performClick();
        // The create button launches CustomImageActivity.
        assertEquals(CustomImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void masksPreviewTheMaskOverThePhotoAndDeletePhotos() throws Exception {
        String red = photoFile("red", 0xFF0000);
        String blue = photoFile("blue", 0x0000FF);
        settings.saveCustomMaskImages(new String[]{red, blue});
        settings.setPictureMode(PictureSettings.PictureMode.kMasks);
        open();
        // The masks tab has two grids: four mask cells, and one cell per saved photo.
        assertEquals(4, grid(R.id.MasksGridView).getCount());
        assertEquals(2, grid(R.id.ImagesGridView).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.createButton).getVisibility());

        cell(R.id.MasksGridView, 2).performClick();
        // Mask cell 2 maps to index 1, one less, as on the other tabs.
        assertEquals(1, settings.getPictureToShowIndex());
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.maskPreview)).getDrawable()).getBitmap();
        // The preview is 140 pixels wide. Its corner is fully transparent where the mask is clear,
        // and its centre is red within 8 because photo 0 shows through.
        assertEquals(140, preview.getWidth());
        assertEquals(0, preview.getPixel(2, 2));
        assertEquals(0xFF, (preview.getPixel(70, 70) >> 16) & 0xFF, 8);

        // Choosing photo 1 stores mask picture index 1 and redraws the preview in blue.
        cell(R.id.ImagesGridView, 1).performClick();
        assertEquals(1, settings.getCustomMaskPictureIndex());
        assertTrue(selected(cell(R.id.ImagesGridView, 1)));
        preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.maskPreview)).getDrawable()).getBitmap();
        assertEquals(0xFF, preview.getPixel(70, 70) & 0xFF, 8);

        activity.onOptionsItemSelected(edit());
        // Deleting photo 0 removes the red file and shifts the chosen index from 1 to 0, so blue
        // stays chosen.
        cell(R.id.ImagesGridView, 0).performClick();
        assertFalse(new File(red).exists());
        assertEquals(Arrays.asList(blue), Arrays.asList(settings.getCustomMaskImages()));
        assertEquals(0, settings.getCustomMaskPictureIndex());
    }

    @Test
    public void cameraPermissionOpensTheMaskMakerOrExplainsAfterADenial() {
        settings.setPictureMode(PictureSettings.PictureMode.kMasks);
        ChooseMaskFragment masks = (ChooseMaskFragment) open();
        // A denial shows the Camera Permission dialog and starts no activity.
        masks.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Camera Permission", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        masks.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Advances the main looper clock so that work posted with a short delay runs before the
        // check.
        idleFor(100);
        assertEquals(ChoseMaskImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
