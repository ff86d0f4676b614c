/*
 * Shows products in a RecyclerView, each row with an image, title, price, favourite icon and
 * add-to-cart button. The isHorizontal flag picks one of two row layouts when holders are created.
 * onBindViewHolder then fills each row from the ProductModel at that position. Tapping the image
 * opens ProductDetailsActivity with the product and then notifies the optional callback. Tapping
 * the cart or favourite button only notifies the callback, and the View it receives is what tells
 * the three taps apart.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.ui.activities.ProductDetailsActivity;
import galrevio.my_designer.utilities.Tools;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    Activity activity;
    List<ProductModel> list;
    /**
     * Read only in onCreateViewHolder, so changing it affects only holders created afterwards;
     * recycled rows keep the layout they were inflated with.
     */
    boolean isHorizontal;
    /**
     * Optional; every click path checks it for null before calling it, and taps are dropped while
     * it is unset.
     */
    OnItemClickedCallBack onItemClickedCallBack;

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    public void setOnItemClickCallBack(OnItemClickedCallBack onItemClickCallBack) {
        this.onItemClickedCallBack = onItemClickCallBack;

    }

    public ProductAdapter(Activity activity, List<ProductModel> list) {
        this.activity = activity;
        this.list = list;

    }

    /**
     * Looks up its views once at creation and wires click handlers that read the adapter position
     * at click time, so one holder serves whatever row it is later bound to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemLayout;
        private ImageView productIMG;
        private TextView priceTV;
        private TextView titleTV;
        private ImageView addToFavBTN;
        private LinearLayout addToCartBTN;
        private TextView addToCartTV;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            productIMG = itemView.findViewById(R.id.productIMG);
            priceTV = itemView.findViewById(R.id.priceTV);
            titleTV = itemView.findViewById(R.id.titleTV);
            addToFavBTN = itemView.findViewById(R.id.addToFavBTN);
            addToCartBTN = itemView.findViewById(R.id.addToCartBTN);
            addToCartTV = itemView.findViewById(R.id.addToCartTV);
            // The cart and favourite buttons share the holder's onClick below, so nothing but the
            // View passed on distinguishes them.
            addToCartBTN.setOnClickListener(this);
            productIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so a
                    // recycled holder opens the product it currently shows.
                    ProductModel model = list.get(getAdapterPosition());
                    Bundle bundle = new Bundle();
                    // The id is stored both on its own and inside the parcelled model, so the
                    // details screen can read either.
                    bundle.putString("id",model.getId());
                    bundle.putParcelable("model",model);
                    Intent intent = new Intent(activity, ProductDetailsActivity.class);
                    intent.putExtras(bundle);

                    // Started for a result with request code 1, so the hosting Activity's
                    // onActivityResult receives the outcome; the callback below fires right away
                    // without waiting for that result.
                    activity.startActivityForResult(intent,1);
                    if (onItemClickedCallBack != null) {
                        onItemClickedCallBack.onItemClickedCallBack(v, model.getId(), getAdapterPosition());

                    }
                }
            });
            addToFavBTN.setOnClickListener(this);
        }


        /**
         * Forwards cart and favourite taps with the current row's product id and position.
         */
        @Override
        public void onClick(View v) {
            if (onItemClickedCallBack != null) {
                onItemClickedCallBack.onItemClickedCallBack(v, list.get(getAdapterPosition()).getId(), getAdapterPosition());

            }
        }
    }


    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        // The same ViewHolder class serves both layouts, so each layout has to provide every view
        // id the holder looks up and wires.
        if (isHorizontal) {
             itemView = LayoutInflater.from(activity).inflate(R.layout.item_product_hori, parent, false);

        }else {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_product, parent, false);

        }
        return new ProductAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, int position) {
        ProductModel productModel = list.get(position);
        Tools.displayImageOriginal3(activity, holder.productIMG, productModel.getImage());
        holder.titleTV.setText(productModel.getTitle());
        // The price is joined to the R.string.real text with a space, so a price of 120 shows as
        // 120, a space, then that string.
        holder.priceTV.setText(productModel.getPrice() + " " + activity.getResources().getString(R.string.real));
        // Both branches set the icon so a recycled holder never keeps the heart state of the
        // product it showed before.
        if (productModel.isLike()) {
            holder.addToFavBTN.setImageResource(R.drawable.ic_favorite_red);

        } else {
            holder.addToFavBTN.setImageResource(R.drawable.ic_favorite_border);

        }
        holder.addToCartTV.setText(activity.getResources().getString(R.string.add_to_card));

    }

    /**
     * Gets the tapped View, the product id and the adapter position; the View is the only argument
     * that separates image, cart and favourite taps.
     */
    public interface OnItemClickedCallBack {
        public void onItemClickedCallBack(View v, String id, int position);
    }

    @Override
    public int getItemCount() {
        return list.size();    }
}
