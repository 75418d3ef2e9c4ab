/*
 * Walks the start path on a fresh install: the splash screen, four welcome slides, and the default
 * currency screen, where USD is searched for and picked. It then reaches the main screen and
 * finally makes a second launch, whose welcome step goes straight to main. Each step builds the
 * next activity from the intent the previous one started, via next(). shot() saves a numbered PNG
 * of every screen reached. A local QuotesServer is started first and its address stored in
 * AppPreferences, and it is stopped even if a step fails.
 */
package com.soltarex.jombudget.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dialog.CurrencySelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import quotes.QuotesServer;

/**
 * Starts the app as a user does, from the launcher's SplashScreenActivity on a fresh install,
 * through the first run to the main screen, then a second start; writes a screenshot of each
 * screen it reaches to target/start (or -Dstart.dir). Run it with the command in README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    private final File dir = new File(System.getProperty("start.dir", "target/start"));
    /**
     * Counts shots across the whole run, so file names sort in the order the screens were reached.
     */
    private int count;

    private void shot(Activity activity, String name) throws Exception {
        // Idling first lets posted layout work finish so the decor view has its real size; a zero
        // width or height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        // %02d zero-pads the counter, so the third shot is 03-welcome-slide2.png.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static Intent next(Activity activity) {
        // If the activity started nothing this is null, and the next line throws, ending the run
        // at that step.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + intent.getComponent().getShortClassName());
        return intent;
    }

    private Activity launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shot(splash, "splash");
        // The splash screen hands over to WelcomeActivity, and launch returns that activity
        // whichever screen it leads to next.
        return Robolectric.buildActivity(WelcomeActivity.class, next(splash)).setup().get();
    }

    @Test
    public void start() throws Exception {
        QuotesServer quotes = new QuotesServer(new File("stubs/quotes/rates.csv"), 0).start();
        new AppPreferences(RuntimeEnvironment.getApplication()).setQuotesAddress(quotes.getAddress());
        try {
            Activity welcome = launch();
            // Each slide is shot before Next is pressed, so four presses step through every slide,
            // and the last press leaves welcome for the next screen.
            for (int slide = 1; slide <= 4; slide++) {
                shot(welcome, "welcome-slide" + slide);
                welcome.findViewById(R.id.btn_next).performClick();
            }
            DefaultActivity setup = Robolectric.buildActivity(DefaultActivity.class, next(welcome)).setup().get();
            shot(setup, "default-currency");
            // Tapping the account text opens the currency picker, tagged currency_dialog.
            setup.findViewById(R.id.default_account_text).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            CurrencySelectDialog dialog = (CurrencySelectDialog) setup.getSupportFragmentManager()
                    .findFragmentByTag("currency_dialog");
            ((SearchView) dialog.getDialog().findViewById(R.id.searchView)).setQuery("USD", false);
            RecyclerView list = dialog.getDialog().findViewById(R.id.image_recycler);
            // After the USD filter, the list is measured and laid out so its rows are bound, and
            // the first row is clicked as the match.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            list.getChildAt(0).performClick();
            shot(setup, "default-currency-chosen");
            setup.findViewById(R.id.btn_done).performClick();
            shot(Robolectric.buildActivity(MainActivity.class, next(setup)).setup().get(), "main");

            // The second launch keeps the preferences written by the first, so the welcome screen
            // starts MainActivity directly.
            Activity again = launch();
            shot(Robolectric.buildActivity(MainActivity.class, next(again)).setup().get(), "main-second-start");
        } finally {
            // Stopping the server in finally releases it even when a screen is missing and the run
            // throws.
            quotes.stop();
        }
    }
}
