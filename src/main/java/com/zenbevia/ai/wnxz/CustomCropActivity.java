/*
 * Shows one crop page per input image in a swipeable pager and returns the cropped results as new
 * JPEG files. Callers build the launch Intent with createIntent, which carries the file paths and
 * a flag for turning portrait crops to landscape. onCreate builds one CropPageView per path and
 * hands the array to the pager adapter. Page changes update both the "n/N" indicator and
 * currentIndex, which the rotate and select-all buttons use to find the visible page. The OK
 * button crops and saves every page in order and finishes with the saved paths, or stops at the
 * first page that fails.
 */
package com.zenbevia.ai.wnxz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenbevia.ai.wnxz.views.CustomViewPager;

import crop.CropPageView;

import utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CustomCropActivity extends AppCompatActivity {

    Button rotateLeftButton;
    Button rotateRightButton;
    Button selectAllButton;
    Button okButton;

    TextView imageNumText;

    /**
     * Holds one page per entry of filePaths, in the same order, so index i in both arrays refers
     * to the same image.
     */
    CropPageView[] cropViews;
    String[] filePaths;
    /**
     * Zero-based index of the visible page; the rotate and select-all buttons read it, and only
     * setPageIndicator writes it.
     */
    int currentIndex;

    /**
     * Takes a one-based position: position 1 of 3 shows "1/3" and sets currentIndex to 0. Does
     * nothing until filePaths has been read from the extras.
     */
    private void setPageIndicator(int position) {
        if (filePaths != null) {
            imageNumText.setText(position + "/" + filePaths.length);
            currentIndex = position - 1;
        }
    }

    /**
     * The map must hold "filePaths" as a list of strings. "correctHorizontal" is optional and
     * defaults to false, but when present its value must be a Boolean, because the cast unboxes
     * it. Both values go into the extras that onCreate and the OK button read.
     */
    public static Intent createIntent(Context context, Map<String, Object> params) {
        ArrayList filePathsList = (ArrayList) params.get("filePaths");
        String[] filePaths = (String[]) filePathsList.toArray(new String[filePathsList.size()]);

        boolean correctHorizontal = false;
        if (params.containsKey("correctHorizontal")) {
            correctHorizontal = (boolean) params.get("correctHorizontal");
        }
        Intent intent = new Intent(context, CustomCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("extra_cropped_files", filePaths);
        bundle.putBoolean("correct_horizontal", correctHorizontal);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Serves the prebuilt pages instead of creating new views, so the same view object comes back
     * each time a position is shown again. Each page view is also its own key, which is why
     * isViewFromObject compares by identity.
     */
    private static class CropPagerAdapter extends PagerAdapter {
        private CropPageView[] pages;

        public CropPagerAdapter(CropPageView[] pages) {
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages[position]);
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }

    /**
     * Writes JPEG at quality 100, and returns false when the file could not be written.
     */
    private boolean saveBitmap(Bitmap bitmap, File file) {

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // 压缩bitmap到输出流中
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Returns the result of compress, so a bitmap that fails to encode also reports false
            // even though no exception was thrown.
            return written;
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);
        // The light status bar flag draws dark status icons so they stay visible on the white bar,
        // and the layout fullscreen flag lets content extend under the status bar.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(option);
        setContentView(R.layout.activity_crop);
        ActionBar actionBar = getSupportActionBar();
        // The title and back button live in a custom action bar view; when the theme has no action
        // bar, this whole block is skipped.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_actionbar_layout);
            actionBar.setElevation(0);
            TextView tv = actionBar.getCustomView().findViewById(R.id.custom_title);
            tv.setText("裁剪");
            ImageButton btn = actionBar.getCustomView().findViewById(R.id.action_bar_back_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back reports RESULT_CANCELED, so the caller receives no file list.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

        }

        imageNumText = findViewById(R.id.image_num_text);

        rotateLeftButton = findViewById(R.id.btn_rotate_left);
        rotateRightButton = findViewById(R.id.btn_rotate_right);
        selectAllButton = findViewById(R.id.btn_select_all);
        okButton = findViewById(R.id.btn_ok);

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the visible page's current bitmap by -90 degrees and loads the result
                // back as the image to crop; the right button does the same with +90.
                CropPageView cropView = cropViews[currentIndex];
                CropImageView cropImageView = cropView.cropImageView;
                Bitmap bitmap = ImageUtils.rotateBitmap(-90, cropImageView.getBitmap());
                cropImageView.setImageToCrop(bitmap);
            }
        });
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropPageView cropView = cropViews[currentIndex];
                CropImageView cropImageView = cropView.cropImageView;
                Bitmap bitmap = ImageUtils.rotateBitmap(90, cropImageView.getBitmap());
                cropImageView.setImageToCrop(bitmap);
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropPageView cropView = cropViews[currentIndex];
                CropImageView cropImageView = cropView.cropImageView;
                // Resets the visible page's selection to cover the whole image.
                cropImageView.setFullImgCrop();
            }
        });

        // Read once here and captured by the OK handler, so the flag comes from the launch Intent.
        final Bundle extras = getIntent().getExtras();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sized to the page count and filled by index, so the returned paths keep page
                // order.
                String[] saveFilePaths =  new String[cropViews.length];
                boolean correctHorizontal = false;
                if (extras != null) {
                    correctHorizontal = extras.getBoolean("correct_horizontal");
                }
                // Every page must crop and save. The first failure shows a toast and returns with
                // no result, so the user can adjust and press OK again. Files already written for
                // earlier pages stay in the cache directory.
                for (int i = 0; i < cropViews.length; i++) {
                    CropPageView cropView = cropViews[i];
                    CropImageView cropImageView = cropView.cropImageView;
                    if (cropImageView.canRightCrop()) {
                        Bitmap bitmap = cropImageView.crop();
                        if (bitmap != null) {
                            String currentTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                            // The name is the time to the second followed by the page index. The
                            // timestamp always has 14 digits, so pages saved in the same second
                            // still get distinct names.
                            final String cropSaveFilePath = getCacheDir() + "/photo" + currentTime + i + ".jpeg";
                            File cropBitmapFile = new File(cropSaveFilePath);
                            // With the flag set, a portrait crop such as 600 wide by 800 high is
                            // turned by -90 degrees into an 800 by 600 image before saving. Square
                            // and landscape crops are saved as they are.
                            if (correctHorizontal && bitmap.getWidth() < bitmap.getHeight()) {
                                bitmap = ImageUtils.rotateBitmap(-90, bitmap);
                            }
                            if (!saveBitmap(bitmap, cropBitmapFile)) {
                                Toast.makeText(CustomCropActivity.this, "图片" + (i + 1) + "保存失败，请重试", Toast.LENGTH_LONG).show();
                                return;
                            }
                            saveFilePaths[i] = cropSaveFilePath;
                        }
                        else {
                            Toast.makeText(CustomCropActivity.this, "图片" + (i + 1) + "裁剪出错，请调整后重试", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    else {
                        Toast.makeText(CustomCropActivity.this, "图片" + (i + 1) + "不能正确裁剪，请调整后重试", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached only when every page was saved, so no entry of the array is null.
                setResult(RESULT_OK, new Intent().putExtra("saveFilePaths", saveFilePaths));
                finish();
            }
        });

        if (extras != null) {
            // These keys match the ones written by createIntent.
            filePaths = extras.getStringArray("extra_cropped_files");
            cropViews = new CropPageView[filePaths.length];
            for (int i = 0; i < filePaths.length; i++) {
                CropPageView cropView = new CropPageView(CustomCropActivity.this, new File(filePaths[i]));
                cropViews[i] = cropView;
            }
            // Starts on the first page, showing "1/N" and pointing currentIndex at page 0 before
            // any swipe.
            setPageIndicator(1);
            // The tips view is hidden when there is at most one image.
            if (filePaths.length <= 1) {
                LinearLayout tipsView = findViewById(R.id.tips_view);
                tipsView.setVisibility(View.GONE);
            }
        }

        CustomViewPager viewPager = findViewById(R.id.viewPager);
        // The pages were built above, so the adapter only attaches and detaches them.
        CropPagerAdapter adapter = new CropPagerAdapter(cropViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager reports zero-based positions while the indicator takes one-based ones,
                // so position 0 shows "1/N" and sets currentIndex to 0.
                setPageIndicator(position + 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });

    }
}
