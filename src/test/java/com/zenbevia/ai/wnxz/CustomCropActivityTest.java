/*
 * Robolectric tests of the crop screen, opened as the app opens it: MainActivity receives
 * goAndroidSmartCropper over the method channel, and the intent it starts for result launches
 * CustomCropActivity. Each test image is a white PNG holding one black box, so the expected crop
 * is the box itself.
 */
package com.zenbevia.ai.wnxz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

@RunWith(RobolectricTestRunner.class)
public class CustomCropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A white PNG of the given size with a black box of boxWidth x boxHeight at (2, 2).
    private String image(int width, int height, int boxWidth, int boxHeight) throws IOException {
        // ARGB_8888 saved as PNG keeps pure white and black exact, so the pixel checks can compare
        // colors with equality.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The box covers columns 2 to 1 + boxWidth and rows 2 to 1 + boxHeight, so image(40, 20,
        // 10, 5) blackens columns 2 to 11 and rows 2 to 6.
        for (int y = 2; y < 2 + boxHeight; y++) {
            for (int x = 2; x < 2 + boxWidth; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // Opens the crop screen from the intent that MainActivity starts for goAndroidSmartCropper.
    private CustomCropActivity open(boolean correctHorizontal, String... paths) {
        // The cropper call must follow MainActivity's setup, and getNextStartedActivityForResult
        // then yields the intent it started, which carries the paths and the correctHorizontal
        // flag into the crop screen.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.goCropper(main.getFlutterEngine().getDartExecutor(), correctHorizontal, paths);
        return Robolectric.buildActivity(CustomCropActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    private static CropImageView page(CustomCropActivity crop, int index) {
        return crop.cropViews[index].cropImageView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnePagePerPathWithTitleAndIndicator() throws IOException {
        CustomCropActivity crop = open(false, image(40, 20, 10, 5), image(30, 30, 4, 4));
        assertEquals("裁剪", text(crop, R.id.custom_title));
        // With two paths the indicator starts on the first page and the tips view shows; with one
        // path the tips view is gone.
        assertEquals("1/2", text(crop, R.id.image_num_text));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.tips_view).getVisibility());
        assertEquals(2, ((ViewPager) crop.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(40, page(crop, 0).getBitmap().getWidth());
        assertEquals(30, page(crop, 1).getBitmap().getWidth());

        CustomCropActivity single = open(false, image(40, 20, 10, 5));
        assertEquals(View.GONE, single.findViewById(R.id.tips_view).getVisibility());
    }

    @Test
    public void movingThePagerMovesTheIndicatorAndTheButtons() throws IOException {
        CustomCropActivity crop = open(false, image(40, 20, 10, 5), image(40, 20, 10, 5));
        ((ViewPager) crop.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The indicator counts pages from 1.
        assertEquals("2/2", text(crop, R.id.image_num_text));
        // Rotation acts on the current page only: page 1 turns from 40 wide to 20, while page 0
        // keeps 40.
        crop.findViewById(R.id.btn_rotate_left).performClick();
        assertEquals(40, page(crop, 0).getBitmap().getWidth());
        assertEquals(20, page(crop, 1).getBitmap().getWidth());
    }

    @Test
    public void rotateTurnsTheImageAndDetectsAgain() throws IOException {
        CustomCropActivity crop = open(false, image(40, 20, 10, 5));
        crop.findViewById(R.id.btn_rotate_left).performClick();
        // Turned left, the box near the top-left corner lies near the bottom-left one.
        Bitmap left = page(crop, 0).getBitmap();
        // Turning left maps (x, y) of the 40x20 image to (y, 39 - x) of a 20x40 one, so the box's
        // columns 2 to 11 become rows 28 to 37 and its rows 2 to 6 become columns 2 to 6; (4, 32)
        // lies inside the box and (4, 4) does not.
        assertEquals(Color.BLACK, left.getPixel(4, 32));
        assertEquals(Color.WHITE, left.getPixel(4, 4));
        Bitmap cropped = page(crop, 0).crop();
        // The crop after the turn is the turned box, 5 wide and 10 high.
        assertEquals(5, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        // Two right turns undo the left one and then turn right once; right maps (x, y) to (19 -
        // y, x), which puts the box at columns 13 to 17 and rows 2 to 11, holding (15, 5).
        crop.findViewById(R.id.btn_rotate_right).performClick();
        crop.findViewById(R.id.btn_rotate_right).performClick();
        // Turned right from the start, the box lies near the top-right corner.
        assertEquals(Color.BLACK, page(crop, 0).getBitmap().getPixel(15, 5));
    }

    @Test
    public void selectAllCropsTheWholeImage() throws IOException {
        CustomCropActivity crop = open(false, image(40, 20, 10, 5));
        // Before select-all the crop is the 10-wide box; afterwards it is the whole 40x20 image.
        assertEquals(10, page(crop, 0).crop().getWidth());
        crop.findViewById(R.id.btn_select_all).performClick();
        assertEquals(40, page(crop, 0).crop().getWidth());
        assertEquals(20, page(crop, 0).crop().getHeight());
    }

    @Test
    public void okSavesEveryCropTurningPortraitOnes() throws IOException {
        // With correctHorizontal true, the landscape 10x5 crop is saved as it is and the portrait
        // 6x12 one is turned to 12x6.
        CustomCropActivity crop = open(true, image(40, 20, 10, 5), image(30, 30, 6, 12));
        crop.findViewById(R.id.btn_ok).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String[] saved = shadowOf(crop).getResultIntent().getStringArrayExtra("saveFilePaths");
        assertEquals(2, saved.length);
        int[][] sizes = {{10, 5}, {12, 6}};
        for (int i = 0; i < 2; i++) {
            // Saved files sit in the cache directory, start with the photo prefix and end with the
            // page index and .jpeg.
            assertTrue(saved[i].startsWith(crop.getCacheDir() + "/photo") && saved[i].endsWith(i + ".jpeg"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(saved[i], options);
            assertEquals("image/jpeg", options.outMimeType);
            assertEquals(sizes[i][0], options.outWidth);
            assertEquals(sizes[i][1], options.outHeight);
        }
    }

    @Test
    public void okOnAPageThatCannotCropOrSaveShowsItsToastAndStays() throws IOException {
        // A text file decodes to no bitmap, so the second page has nothing to crop; the toast
        // numbers pages from 1, and the screen neither finishes nor sets a result.
        CustomCropActivity crop = open(false, image(40, 20, 10, 5), folder.newFile("notes.txt").getPath());
        crop.findViewById(R.id.btn_ok).performClick();
        assertEquals("图片2不能正确裁剪，请调整后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getResultIntent());

        // A file where the cache directory should be makes every write fail.
        File cache = crop.getCacheDir();
        // File.delete removes only empty directories, so the cache is emptied before it is deleted
        // and replaced by a plain file.
        for (File written : cache.listFiles()) {
            written.delete();
        }
        cache.delete();
        assertTrue(cache.createNewFile());
        CustomCropActivity unsaved = open(false, image(40, 20, 10, 5));
        unsaved.findViewById(R.id.btn_ok).performClick();
        assertEquals("图片1保存失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(unsaved.isFinishing());
        assertNull(shadowOf(unsaved).getResultIntent());
    }

    @Test
    public void backButtonCancels() throws IOException {
        CustomCropActivity crop = open(false, image(40, 20, 10, 5));
        crop.findViewById(R.id.action_bar_back_button).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
