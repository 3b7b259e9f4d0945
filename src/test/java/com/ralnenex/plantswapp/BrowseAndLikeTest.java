/*
 * Drives the browse-and-like flow end to end under Robolectric. Several accounts list plants at
 * set positions, and the tests check three things: the main grid's order by distance, the
 * location-permission request, and the details screen whose like creates one shared chat. Further
 * tests check that open lists follow later database changes while destroyed ones do not. Every
 * test signs users in and out within one process, so each simulated phone shares the same accounts
 * and database. Helpers such as rowText and rows read the adapters of screens the test may already
 * have moved away from.
 */
package com.ralnenex.plantswapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.ralnenex.plantswapp.Plants.Plants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class BrowseAndLikeTest extends AppTestSupport {

    /**
     * Reads one text view inside the bound row at position. findViewHolderForAdapterPosition
     * returns null for a row that is not laid out, so this only suits rows on screen, which the
     * short lists here are.
     */
    static String rowText(Activity screen, int listId, int position, int textId) {
        RecyclerView list = screen.findViewById(listId);
        TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId);
        return text.getText().toString();
    }

    /** Three other users list plants at 55, 33 and 11 km from Ada, who lists one too. */
    static MainActivity threeNeighbours() {
        // Only latitude changes and one degree of latitude is about 111 km, so 52.5, 52.3 and 52.1
        // put Cleo, Dan and Bob about 55, 33 and 11 km north of Ada's 52.0.
        standAt(52.5, 5.0);
        signOut(listPlant(register("Cleo", "cleo@example.com"), "Cactus", "Utrecht", "spiky"));
        standAt(52.1, 5.0);
        signOut(listPlant(register("Bob", "bob@example.com"), "Fern", "Leiden", "likes shade"));
        standAt(52.3, 5.0);
        signOut(listPlant(register("Dan", "dan@example.com"), "Palm", "Haarlem", ""));
        standAt(52.0, 5.0);
        // Ada stays signed in, so the returned main screen is hers and her own Monstera is not
        // among the rows.
        return listPlant(register("Ada", "ada@example.com"), "Monstera", "Delft", "");
    }

    @Test
    public void otherUsersPlantsNearestFirst() {
        MainActivity main = threeNeighbours();

        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Three rows, not four: the signed-in user's own plant is left out of her grid.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Nearest first: Fern at about 11 km, Palm at 33, Cactus at 55.
        assertEquals("Fern", rowText(main, R.id.recycler_view, 0, R.id.plant_species));
        assertEquals("Palm", rowText(main, R.id.recycler_view, 1, R.id.plant_species));
        assertEquals("Cactus", rowText(main, R.id.recycler_view, 2, R.id.plant_species));

        String uid = FirebaseAuth.getInstance().getUid();
        // Ada's own position is stored under her user node as location/l, a list of latitude then
        // longitude.
        assertEquals(Arrays.asList(52.0, 5.0), ((Map<?, ?>) read("Users", uid, "location")).get("l"));
        // The push id kept in the "onesignal" preferences under user_id must be the value stored
        // as NotificationKey, the key ChatTest later expects as a notification's recipient.
        String pushId = main.getSharedPreferences("onesignal", 0).getString("user_id", null);
        assertEquals(pushId, read("Users", uid, "NotificationKey"));
    }

    @Test
    public void withoutPermissionTheAppAsksAndARefusalIsToldOf() {
        // Denying coarse location before the app starts makes the main screen request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = register("Ada", "ada@example.com");
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(asked, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Request code 1 is passed by hand, because Robolectric does not answer the permission
        // dialog itself.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Plants will not be sorted by location", ShadowToast.getTextOfLatestToast());

        // granted: the screen starts again to read the position
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Both checks are needed: the old instance must be finishing and a new MainActivity must
        // be the next started activity.
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof MainActivity);
    }

    @Test
    public void likeMakesOneChatForBothSides() throws Exception {
        MainActivity main = threeNeighbours();
        // Row 0 is Bob's Fern, the nearest plant.
        tapRow(main, R.id.recycler_view, 0);
        Activity details = next(main);
        assertEquals("Fern", ((TextView) details.findViewById(R.id.mi_plant_species)).getText().toString());
        assertEquals("Leiden", ((TextView) details.findViewById(R.id.mi_location)).getText().toString());
        assertEquals("likes shade", ((TextView) details.findViewById(R.id.mi_extra_info)).getText().toString());
        // Only checks that some picture reached the image view; which picture it is, upload or
        // logo, is checked in MyPlantsTest.
        assertTrue(waitForPicture((ImageView) details.findViewById(R.id.mi_plant_image)) != null);

        // Each like leaves the details screen and opens the liked-plants list.
        click(details, R.id.like_button);
        assertTrue(next(details) instanceof PlantsILikeActivity);
        // liking it again keeps the one chat
        click(details, R.id.like_button);
        assertTrue(next(details) instanceof PlantsILikeActivity);

        Plants fern = details.getIntent().getParcelableExtra("plant");
        String me = FirebaseAuth.getInstance().getUid();
        Map<?, ?> chats = (Map<?, ?>) read("Chat", "ChatId");
        // Exactly one chat after two likes, and its flag under Chat/ChatId is true.
        assertEquals(1, chats.size());
        String chatId = (String) chats.keySet().iterator().next();
        assertEquals(true, chats.get(chatId));
        // The same chat id is linked from both sides: under the owner's plant keyed by the liker,
        // and under the liker's PlantsILike keyed by owner, then plant.
        assertEquals(chatId, read("Users", fern.getUserID(), "Plants", fern.getPlantID(), "Likes", me, "ChatId"));
        assertEquals(chatId, read("Users", me, "PlantsILike", fern.getUserID(), fern.getPlantID(), "ChatId"));
    }

    /**
     * Counts the adapter's items rather than laid-out views, so rows off screen count too.
     */
    static int rows(Activity screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void openListsShowEachItemOnceAndDropWhatIsDeleted() {
        // Bob lists a fern and leaves; Ann then lists two plants, so her grid holds only Bob's
        // Fern.
        signOut(listPlant(register("Bob", "bob@example.com"), "Fern", "Leiden", ""));
        MainActivity grid = listPlant(listPlant(register("Ann", "ann@example.com"), "Monstera", "Delft", ""), "Aloe", "Delft", "");
        String annId = FirebaseAuth.getInstance().getUid();
        // Ann opens four screens and keeps a handle to each: the grid, her liked plants, my
        // plants, and the interested list of her first plant.
        tapRow(grid, R.id.recycler_view, 0);
        Activity details = next(grid);
        click(details, R.id.like_button);
        Activity iLike = next(details);
        // Item 1 of the bottom bar opens my plants.
        tapRow(grid, R.id.InstagramBottomBar, 1);
        Activity mine = next(grid);
        tapRow(mine, R.id.recycler_view, 0);
        Activity editor = next(mine);
        click(editor, R.id.interested_button);
        Activity interested = next(editor);

        // Bob, on another phone, likes both of Ann's plants and edits his own
        signOut(mine);
        MainActivity bob = (MainActivity) ChatTest.signIn("bob@example.com");
        // Bob sees Ann's two plants as rows 0 and 1 and likes each.
        for (int row = 0; row < 2; row++) {
            tapRow(bob, R.id.recycler_view, row);
            details = next(bob);
            click(details, R.id.like_button);
            next(details);
        }
        Activity bobsEditor = MyPlantsTest.editFirstPlant(bob);
        type(bobsEditor, R.id.plant_species_et, "Tree fern");
        click(bobsEditor, R.id.save_button);

        // Bob's renamed plant replaces the old row rather than joining it: still one row.
        assertEquals(1, rows(grid, R.id.recycler_view));
        assertEquals("Tree fern", rowText(grid, R.id.recycler_view, 0, R.id.plant_species));
        assertEquals(2, rows(mine, R.id.recycler_view));
        // Bob liked both plants, but this list belongs to one plant, so it holds one row.
        assertEquals(1, rows(interested, R.id.interested_recycler_view));
        assertEquals("Bob", rowText(interested, R.id.interested_recycler_view, 0, R.id.liker_name));
        // Ann's liked list shows the new name too, without adding a row.
        assertEquals(1, rows(iLike, R.id.recycler_view));
        assertEquals("Tree fern", rowText(iLike, R.id.recycler_view, 0, R.id.my_plant_species));

        // Ann's data goes, as from the database's console; then Bob lists a plant, which changes his user node
        reference("Users", annId, "Plants").setValue(null);
        reference("Users", annId, "PlantsILike").setValue(null);
        listPlant(bob, "Palm", "Leiden", "");
        // All three of Ann's open lists fall to zero rows; none keeps an entry for the deleted
        // nodes.
        assertEquals(0, rows(mine, R.id.recycler_view));
        assertEquals(0, rows(interested, R.id.interested_recycler_view));
        assertEquals(0, rows(iLike, R.id.recycler_view));
    }

    /**
     * Runs a screen through create, start and resume, lets pending work finish with idle, then
     * pauses, stops and destroys it. The destroyed activity is returned so its views can still be
     * counted afterwards.
     */
    static <T extends Activity> T openAndClose(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        controller.pause().stop().destroy();
        return controller.get();
    }

    @Test
    public void closedListsStopFollowingTheData() {
        signOut(listPlant(register("Bob", "bob@example.com"), "Fern", "Leiden", ""));
        MainActivity ann = listPlant(register("Ann", "ann@example.com"), "Monstera", "Delft", "");
        Activity editor = MyPlantsTest.editFirstPlant(ann);
        click(editor, R.id.interested_button);
        // Keeps the intent the interested button would start, plant extra included, so
        // openAndClose can build that screen itself.
        Intent interestedInMonstera = shadowOf(editor).getNextStartedActivity();

        MainActivity grid = openAndClose(MainActivity.class, null);
        Activity myPlants = openAndClose(MyPlantsActivity.class, null);
        Activity interested = openAndClose(OverviewOfInterestedActivity.class, interestedInMonstera);
        // Before closing, each list showed what existed then: Bob's Fern in the grid and Ann's
        // Monstera in my plants.
        assertEquals(1, rows(grid, R.id.recycler_view));
        assertEquals(1, rows(myPlants, R.id.recycler_view));

        // Ann lists another plant; Bob likes her monstera and lists a palm
        signOut(listPlant(ann, "Aloe", "Delft", ""));
        MainActivity bob = (MainActivity) ChatTest.signIn("bob@example.com");
        tapRow(bob, R.id.recycler_view, 0);
        click(next(bob), R.id.like_button);
        listPlant(bob, "Palm", "Leiden", "");

        // After the screens were destroyed, Ann's Aloe, Bob's like and Bob's Palm leave every
        // count where it stood.
        assertEquals(1, rows(grid, R.id.recycler_view));
        assertEquals(1, rows(myPlants, R.id.recycler_view));
        assertEquals(0, rows(interested, R.id.interested_recycler_view));
    }
}
