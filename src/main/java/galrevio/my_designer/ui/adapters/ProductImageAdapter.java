/*
 * Lists the products of a request as image thumbnails with a quantity badge. Each item is classed
 * by whether its image field holds the text "null". Plain products get a single-image layout, and
 * the rest get a design layout showing front and back images. getItemViewType and onBindViewHolder
 * apply the same test, so the inflated layout always matches the images bound into it.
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
import galrevio.my_designer.models.AllRequestModel;
import galrevio.my_designer.utilities.Tools;

import java.util.List;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ViewHolder> {
    Activity activity;

    List<AllRequestModel.Product> list;

    public ProductImageAdapter(Activity activity, List<AllRequestModel.Product> list) {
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
    public ProductImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        // View type 1 comes from getItemViewType; any other value, here 2, uses the two-sided
        // design layout, which is the one that holds backProductIMG.
        if (viewType == 1) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_product_image, parent, false);
        } else {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_design_product_image, parent, false);
        }
        return new ProductImageAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductImageAdapter.ViewHolder holder, int position) {
        AllRequestModel.Product product = list.get(position);

        // This compares against the four-letter string "null", not a null reference. It has to
        // stay in step with getItemViewType, or a single-image layout would be asked to fill
        // backProductIMG.
        if (!product.getImage().equals("null")) {
            Tools.displayImageOriginal3(activity, holder.image, product.getImage());
        } else {
            Tools.displayImageOriginal3(activity, holder.image, product.getImage_front());
            Tools.displayImageOriginal3(activity, holder.backProductIMG, product.getImage_back());

        }
        // Concatenation turns the quantity into a String, so the text overload of setText is used;
        // a quantity of 3 shows as 3x.
        holder.counterTV.setText(product.getQuantity() + "x");
    }

    @Override
    public int getItemCount() {
        return list.size();    }

    // 1: plain product image, 2: design with front and back images
    @Override
    public int getItemViewType(int position) {
        if (!list.get(position).getImage().equals("null")) {
            return 1;
        }
        return 2;
    }
}
