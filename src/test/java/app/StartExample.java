/*
 * Runs one first start from end to end. It waits until the country dialog's list has an adapter,
 * clicks the first row, and waits for the updater service to return to idle. It then lets two
 * seconds of delayed main-thread work run before reading the screen. Native graphics and fixed
 * screen qualifiers give the drawn bitmap real pixels and a set size.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.activities.MainActivity;
import app.services.RadioChannelsUpdaterService;

import bratania.android.wls.WakeLockService;

/**
 * Starts the app under Robolectric (its host): launches MainActivity, picks the first country it
 * asks for, prints the texts the screen shows and writes a screenshot to target/main-screen.png.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        final MainActivity activity = Host.launch(null).get();
        // Right after launch, the country choice is the latest dialog.
        final Dialog countries = ShadowDialog.getLatestDialog();
        final ListView list = countries.findViewById(android.R.id.list);
        // The list's adapter is set by work on other threads; await polls every 50 ms for up to 10
        // seconds.
        Host.await(() -> list.getAdapter() != null);
        System.out.println("The first start asks for the country:");
        print(countries.getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        Host.idle();
        Host.await(() -> Host.service(RadioChannelsUpdaterService.class).getState()
                == WakeLockService.STATE_IDLE);
        // Advances the main looper clock by two seconds so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        final View root = activity.getWindow().getDecorView();
        System.out.println("The main screen shows:");
        print(root);

        // The bitmap takes the decor view's laid-out size.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void print(final View view) {
        // Invisible and gone views are skipped along with all their children, and text views print
        // only non-empty text.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
