package com.ralnenex.plantswapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Runs the app as a phone does: from the manifest's launcher activity, following each screen that
 * the app opens. Every test begins on a new install: empty database, no accounts, and a device
 * that may read its position.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    static final String PASSWORD = "secret1";

    @Before
    public void newInstall() throws Exception {
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        standAt(52.0, 5.0);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Makes the given position this device's last known one. */
    static void standAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Starts the app from its launcher icon. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one opened last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return (T) start(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void tapRow(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Glide loads on its own threads: lets the main looper run until the picture is set. */
    static Drawable waitForPicture(ImageView view) throws InterruptedException {
        for (int i = 0; i < 400 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return view.getDrawable();
    }

    /** Registers a new user on the login screen; the app then shows its main screen. */
    static MainActivity register(String name, String email) {
        Activity login = launch();
        type(login, R.id.name_et, name);
        type(login, R.id.email_et, email);
        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.register_button);
        return next(login);
    }

    /** Opens the new-plant form with the bottom bar. */
    static Activity openForm(Activity withBar) {
        tapRow(withBar, R.id.InstagramBottomBar, 2);
        return next(withBar);
    }

    /** Lists a plant from a screen with the bottom bar; the app then shows its main screen. */
    static MainActivity listPlant(Activity withBar, String species, String location, String extraInfo) {
        Activity form = openForm(withBar);
        type(form, R.id.plant_species_et, species);
        type(form, R.id.location_et, location);
        type(form, R.id.extra_info_et, extraInfo);
        click(form, R.id.confirm_button);
        return next(form);
    }

    /** Signs out on the profile screen, reached with the bottom bar; the app then shows its login screen. */
    static Activity signOut(Activity withBar) {
        tapRow(withBar, R.id.InstagramBottomBar, 4);
        Activity profile = next(withBar);
        click(profile, R.id.sign_out_button);
        return next(profile);
    }

    static DatabaseReference reference(String... path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path) {
            reference = reference.child(key);
        }
        return reference;
    }

    /** The value stored at a path of the database. */
    static Object read(String... path) {
        final Object[] value = new Object[1];
        reference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }
}
