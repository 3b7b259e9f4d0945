/*
 * Tests adding and editing one's own plants. It covers the form's picture picking and upload, its
 * required fields, and the prompt on back after a field was touched. It also covers the my-plants
 * list, which holds only the user's plants, and the editor, which saves changes and opens the list
 * of interested users. Pictures are told apart by scanning a row's bitmap for the logo's green,
 * since a plant stored with PlantImageUrl "default" shows the logo.
 */
package com.ralnenex.plantswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.ralnenex.plantswapp.Plants.Plants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class MyPlantsTest extends AppTestSupport {

    /**
     * The one color showsLogo looks for; a pixel must match it exactly.
     */
    static final int LOGO = Color.rgb(67, 160, 71);

    /** Whether the picture in a row of a list shows the logo's green. */
    static boolean showsLogo(Activity screen, int listId, int position, int imageId) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(imageId);
        // The drawable must be a BitmapDrawable, or the cast fails.
        Bitmap picture = ((BitmapDrawable) waitForPicture(image)).getBitmap();
        // Scans every pixel until the first match; a 40 by 40 picture with no such green costs
        // 1600 checks before returning false.
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                if (picture.getPixel(x, y) == LOGO) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Goes from the main screen to my plants, and opens the first one. */
    static Activity editFirstPlant(MainActivity main) {
        // Item 1 of the bottom bar opens my plants; row 0 is then the plant opened.
        tapRow(main, R.id.InstagramBottomBar, 1);
        Activity myPlants = next(main);
        tapRow(myPlants, R.id.recycler_view, 0);
        return next(myPlants);
    }

    static String field(Activity screen, int id) {
        // Reads an edit field's current text, which the editor fills from the plant it opened.
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedPictureIsUploadedAndOthersSeeItOrTheLogo() throws Exception {
        MainActivity main = register("Ada", "ada@example.com");
        Activity form = openForm(main);

        // the gallery's picture, as a content Uri: Robolectric decodes no image from a file descriptor
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://org.example.gallery/pictures/7");
        // Every open of the Uri gets a new stream over the same bytes, so the picture can be read
        // more than once.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        click(form, R.id.plant_image);
        // Tapping the picture starts a picker for a result; the test answers with RESULT_OK and
        // the Uri as data, as a gallery would.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

        type(form, R.id.plant_species_et, "Fern");
        type(form, R.id.location_et, "Leiden");
        click(form, R.id.confirm_button);
        main = next(form);
        // A second plant with no picture, for the "default" check below.
        main = listPlant(main, "Palm", "Delft", "");

        Map<?, ?> plants = (Map<?, ?>) read("Users", FirebaseAuth.getInstance().getUid(), "Plants");
        String fernUrl = null;
        for (Object plant : plants.values()) {
            Map<?, ?> fields = (Map<?, ?>) plant;
            // Plant ids are generated, so each plant is told apart by species: the Fern has an
            // uploaded URL and empty extra info, the Palm keeps "default".
            if (fields.get("Plantspecies").equals("Fern")) {
                fernUrl = (String) fields.get("PlantImageUrl");
                assertEquals("", fields.get("Extrainfo"));
            } else {
                assertEquals("default", fields.get("PlantImageUrl"));
            }
        }
        // The stored URL's path is read straight from disk; its first two bytes show the picked
        // PNG was stored in a different format.
        byte[] uploaded = Files.readAllBytes(new File(Uri.parse(fernUrl).getPath()).toPath());
        assertEquals((byte) 0xFF, uploaded[0]); // a JPEG
        assertEquals((byte) 0xD8, uploaded[1]);

        signOut(main);
        standAt(52.1, 5.0);
        // Bob, at 52.1, sees both of Ada's plants.
        MainActivity other = register("Bob", "bob@example.com");
        // both at the same distance: in the order they were listed
        assertEquals("Fern", BrowseAndLikeTest.rowText(other, R.id.recycler_view, 0, R.id.plant_species));
        // Robolectric's MediaStore reads a blank picture, so the upload is told from the logo
        assertFalse(showsLogo(other, R.id.recycler_view, 0, R.id.plant_image));
        // Row 1, the Palm stored with "default", shows the logo.
        assertTrue(showsLogo(other, R.id.recycler_view, 1, R.id.plant_image));
    }

    @Test
    public void emptyOrBlankRequiredFieldsAreRefused() {
        MainActivity main = register("Ada", "ada@example.com");
        Activity form = openForm(main);
        type(form, R.id.plant_species_et, "Fern");
        // Species set, location empty: the location is refused.
        click(form, R.id.confirm_button);
        assertEquals("Please fill in your location", ShadowToast.getTextOfLatestToast());
        // Only spaces count as empty too.
        type(form, R.id.location_et, "   ");
        click(form, R.id.confirm_button);
        assertEquals("Please fill in your location", ShadowToast.getTextOfLatestToast());
        type(form, R.id.location_et, "Leiden");
        // With a valid location, a blank species gets its own message.
        type(form, R.id.plant_species_et, "  ");
        click(form, R.id.confirm_button);
        assertEquals("Please fill in the species of your plant", ShadowToast.getTextOfLatestToast());

        assertNull(shadowOf(form).getNextStartedActivity());
        // Nothing was written: Ada has no Plants node.
        assertNull(read("Users", FirebaseAuth.getInstance().getUid(), "Plants"));
    }

    @Test
    public void backAfterTouchingAFieldAsksFirst() {
        MainActivity main = register("Ada", "ada@example.com");
        Activity untouched = openForm(main);
        // With no field touched, back closes the form at once with no dialog.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        Activity form = openForm(main);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) in the location field counts as touching it; no text is
        // typed.
        form.findViewById(R.id.location_et).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        form.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.unsaved_changes_dialog_msg), shadowOf(dialog).getMessage());
        // Negative keeps the form open; idle lets the dismissal run before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(form.isFinishing());

        form.onBackPressed();
        // Positive discards the changes and closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void myPlantsListsOnlyMineAndOpensOne() throws Exception {
        // Bob's Palm exists too, so a count of 1 shows the list holds only Ada's plant.
        signOut(listPlant(register("Bob", "bob@example.com"), "Palm", "Delft", ""));
        MainActivity main = listPlant(register("Ada", "ada@example.com"), "Fern", "Leiden", "likes shade");

        tapRow(main, R.id.InstagramBottomBar, 1);
        Activity myPlants = next(main);
        assertEquals(1, ((RecyclerView) myPlants.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Fern", BrowseAndLikeTest.rowText(myPlants, R.id.recycler_view, 0, R.id.my_plant_species));
        assertEquals("Leiden", BrowseAndLikeTest.rowText(myPlants, R.id.recycler_view, 0, R.id.my_location));
        assertEquals("likes shade", BrowseAndLikeTest.rowText(myPlants, R.id.recycler_view, 0, R.id.my_extra_info));
        // No picture was picked, so the row shows the logo.
        assertTrue(showsLogo(myPlants, R.id.recycler_view, 0, R.id.my_plant_image));

        tapRow(myPlants, R.id.recycler_view, 0);
        Activity editor = next(myPlants);
        assertTrue(editor instanceof EditMyPlantActivity);
        // The editor receives the tapped plant as its "plant" extra.
        assertEquals("Fern", ((Plants) editor.getIntent().getParcelableExtra("plant")).getPlantSpecies());
    }

    @Test
    public void editorSavesChangesAndShowsWhoIsInterested() {
        MainActivity main = listPlant(register("Ada", "ada@example.com"), "Fern", "Leiden", "likes shade");
        Activity editor = editFirstPlant(main);
        assertEquals("Fern", field(editor, R.id.plant_species_et));
        assertEquals("Leiden", field(editor, R.id.location_et));
        assertEquals("likes shade", field(editor, R.id.extra_info_et));

        click(editor, R.id.interested_button);
        Activity interested = next(editor);
        assertTrue(interested instanceof OverviewOfInterestedActivity);
        // The interested screen's plant extra supplies the user and plant ids used to read the
        // saved node below.
        Plants plant = interested.getIntent().getParcelableExtra("plant");

        // A blank location is refused first.
        type(editor, R.id.location_et, "  ");
        click(editor, R.id.save_button);
        assertEquals("Please fill in your location", ShadowToast.getTextOfLatestToast());
        // The trailing space is typed on purpose; the later save stores the location trimmed to
        // "Leiden".
        type(editor, R.id.location_et, "Leiden ");
        type(editor, R.id.plant_species_et, "");
        click(editor, R.id.save_button);
        assertEquals("Please fill in the species of your plant", ShadowToast.getTextOfLatestToast());
        // Neither refused save leaves the editor.
        assertNull(shadowOf(editor).getNextStartedActivity());

        type(editor, R.id.plant_species_et, "Tree fern");
        type(editor, R.id.extra_info_et, "");
        click(editor, R.id.save_button);
        // The node holds the trimmed location, the emptied extra info as "", and the picture URL
        // still at "default".
        Map<?, ?> saved = (Map<?, ?>) read("Users", plant.getUserID(), "Plants", plant.getPlantID());
        assertEquals("Tree fern", saved.get("Plantspecies"));
        assertEquals("Leiden", saved.get("Location"));
        assertEquals("", saved.get("Extrainfo"));
        assertEquals("default", saved.get("PlantImageUrl"));

        // After saving, the next screen is my plants, showing the renamed row.
        Activity myPlants = next(editor);
        assertEquals("Tree fern", BrowseAndLikeTest.rowText(myPlants, R.id.recycler_view, 0, R.id.my_plant_species));
    }
}
