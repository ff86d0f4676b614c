package galrevio.my_designer.utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads image URLs into views with Glide. A null URL clears the view.
 */
public class Tools {

    /**
     * Full resolution and untransformed, for the zoomable and full-width views.
     */
    public static void displayImageOriginal(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL).dontTransform())
                .into(imageView);
    }

    /**
     * Scaled to fit inside the view, for product cards and order lines.
     */
    public static void displayImageOriginal3(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().fitCenter())
                .into(imageView);
    }

    /**
     * Scaled to fit inside the view, for cart rows.
     */
    public static void displayImageOriginalCart(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().fitCenter())
                .into(imageView);
    }
}
