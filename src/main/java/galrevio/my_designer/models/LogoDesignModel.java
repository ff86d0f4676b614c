package galrevio.my_designer.models;

import android.graphics.Bitmap;

/**
 * A logo offered for a design: its URL, and the bitmap once it has been loaded (null before).
 */
public class LogoDesignModel {
    private String imageUrl;
    private Bitmap imageBitmap;

    public LogoDesignModel(String imageUrl, Bitmap imageBitmap) {
        this.imageUrl = imageUrl;
        this.imageBitmap = imageBitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
