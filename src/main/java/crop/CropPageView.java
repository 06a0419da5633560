package crop;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.File;

import me.pqpo.smartcropperlib.view.CropImageView;

// One pager page: the image file, decoded and handed to the crop view.
public class CropPageView extends FrameLayout {

    public CropImageView cropImageView;

    public CropPageView(Context context, File file) {
        super(context);
        cropImageView = new CropImageView(context);
        addView(cropImageView);
        // A file that is no image decodes to null and leaves the page with nothing to crop.
        cropImageView.setImageToCrop(BitmapFactory.decodeFile(file.getPath()));
    }
}
