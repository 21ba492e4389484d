package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** The picture options of the order screen's restaurant logo: a Picasso transformation that keeps the picture as loaded. */
public class ImageOptions implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "order-logo";
    }
}
