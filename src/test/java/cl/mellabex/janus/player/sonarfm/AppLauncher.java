package cl.mellabex.janus.player.sonarfm;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.StandInBackend;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.player.BottomSheetPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric hosts SonarFMApp and MainActivity against the stand-in
 * back end with its sample data, runs the main looper (and the started player service) until the
 * first screen has its content and live radio plays, then writes a screenshot to
 * target/screenshot.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInBackend backend = StandInSupport.startBackend();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView topics = activity.findViewById(R.id.topics_recycler_view);
            BottomSheetPlayer player = activity.findViewById(R.id.bottom_sheet_player);
            // Each poll runs services started since the last one, so the player service can begin
            // playback.
            StandInSupport.waitFor(() -> {
                StandInSupport.runStartedServices();
                // The adapter needs items and the list laid-out children before the screenshot
                // shows content.
                return topics.getAdapter() != null && topics.getAdapter().getItemCount() > 0
                        && topics.getChildCount() > 0 && player.isPlaying();
            });

            View root = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size, set by the w411dp-h860dp qualifier.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so 100 only fills the quality argument; a failed write fails
                // the run.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
