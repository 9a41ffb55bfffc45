/*
 * Checks that the package's launch intent names SplashActivity, and launches that activity with
 * the same intent through AppTestCase.launch. It then checks that the pager's first page shows the
 * first tour text. Finally it draws the window's decor view into a bitmap and writes it as a PNG
 * under target.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import io.elteren.shutapp.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class AppTest extends AppTestCase {

    /**
     * Starts the app as Android does, from its manifest's Application and launcher activity, and
     * saves a screenshot of the first screen.
     */
    @Test
    public void startsFromManifestToLauncherScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = launch(SplashActivity.class, launch);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Child 0 is the first page only once the pager has laid it out, which the looper idling
        // inside launch allows.
        TextView text = (TextView) pager.getChildAt(0).findViewById(R.id.text);
        assertEquals(app.getString(R.string.first_tour_text), text.getText().toString());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; compress returns false if the
            // bitmap could not be written.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot of the first screen: " + file);
    }
}
