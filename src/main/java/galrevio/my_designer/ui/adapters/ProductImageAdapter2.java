/*
 * Shows cart items as image thumbnails with a quantity badge, using each item's own type number as
 * the RecyclerView view type. Type 1 items get a single-image layout, and every other type gets
 * the two-sided design layout with front and back images. Binding tests the same type value, so
 * each holder is filled only with the images its layout holds.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.Cart;
import galrevio.my_designer.utilities.Tools;

import java.util.List;

public class ProductImageAdapter2 extends RecyclerView.Adapter<ProductImageAdapter2.ViewHolder> {
    Activity activity;

    List<Cart> list;
    public ProductImageAdapter2(Activity activity, List<Cart> list) {
        this.activity = activity;
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView counterTV;
        private ImageView backProductIMG;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.productIMG);
            counterTV = itemView.findViewById(R.id.counterTV);
            backProductIMG = itemView.findViewById(R.id.backProductIMG);

        }
    }

    @Override
    public ProductImageAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        // getItemViewType returns the raw cart type, so any type other than 1, not only 2, lands
        // in the design layout.
        if (viewType == 1) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_product_image, parent, false);
        } else {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_design_product_image, parent, false);
        }
        return new ProductImageAdapter2.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductImageAdapter2.ViewHolder holder, int position) {
        Cart product = list.get(position);

        // Matches the layout choice in onCreateViewHolder: only type 1 binds the single image
        // field, and every other type binds the front and back images.
        if (product.getType() == 1) {
            Tools.displayImageOriginal3(activity, holder.image, product.getImage());
        } else {
            Tools.displayImageOriginal3(activity, holder.image, product.getImage_front());
            Tools.displayImageOriginal3(activity, holder.backProductIMG, product.getImage_back());

        }
        // A quantity of 2 is shown as 2x.
        holder.counterTV.setText(product.getQuantity() + "x");
    }

    @Override
    public int getItemCount() {
        return list.size();    }

    /**
     * Unlike ProductImageAdapter, the view type comes straight from the model instead of being
     * derived from the image field.
     */
    @Override
    public int getItemViewType(int position) {

            return list.get(position).getType();

    }
}
