package mivinex.unicornmemorygameapk;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part: starts MainActivity under Robolectric as a phone would, prints what the toolbar
 * and the moves button show and writes a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[] {R.id.level, R.id.score, R.id.highscore, R.id.soundtoggle, R.id.moves}) {
            System.out.println(((Button) activity.findViewById(id)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // setupActivity has laid out the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory. target/ must exist, or opening the file
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
