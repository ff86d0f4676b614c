/*
 * Builds the home screen's category sections. Each row shows the category image and title, a
 * horizontal ProductAdapter strip over the category's products, and a show-all button. Product
 * taps are relayed up with both the row's current position and the product's position, so the
 * listener can find the product in the nested lists. The show-all button opens ProductsActivity
 * with the whole CategoryModel as a parcelable under "category_model", using fade animations.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.CategoryModel;
import galrevio.my_designer.ui.activities.ProductsActivity;
import galrevio.my_designer.utilities.IntentClass;

import com.bumptech.glide.Glide;

import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder> {
    List<CategoryModel> list;
    Activity activity;

    OnItemClickedCallBack onItemClickedCallBack;

    public void setOnItemClickCallBack(OnItemClickedCallBack onItemClickedCallBack) {
        this.onItemClickedCallBack = onItemClickedCallBack;
    }

    public HomeCategoryAdapter(Activity activity, List<CategoryModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_home_caegory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding is delegated to the holder, which owns its views.
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView categoryIMG;
        private TextView titleTV;
        private TextView showAllBTN;
        private RecyclerView productsRV;

        public ViewHolder(View view) {
            super(view);
            categoryIMG = view.findViewById(R.id.categoryIMG);
            titleTV = view.findViewById(R.id.titleTV);
            showAllBTN = view.findViewById(R.id.showAllBTN);
            productsRV = view.findViewById(R.id.productsRV);
        }

        /**
         * Everything is rebuilt on each bind, so a recycled row keeps nothing from its previous
         * category: a new layout manager, a new ProductAdapter with its own callback, and a new
         * show-all listener.
         */
        public void bind(final CategoryModel model, final int position) {
            // A new Glide load into the same ImageView replaces any earlier request for it.
            Glide.with(activity).load(model.getImage()).into(categoryIMG);
            titleTV.setText(model.getTitle());
            productsRV.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            ProductAdapter productAdapter = new ProductAdapter(activity, model.getProductsList());
            productAdapter.setHorizontal(true);
            productAdapter.setOnItemClickCallBack(new ProductAdapter.OnItemClickedCallBack() {
                @Override
                public void onItemClickedCallBack(View view, String id, int productPosition) {
                    if (onItemClickedCallBack != null) {
                        // The row position is read at tap time, while productPosition comes from
                        // the inner adapter; the third product in the second section reports row 1
                        // and product 2.
                        onItemClickedCallBack.onItemClickedCallBack(view, id, getAdapterPosition(), productPosition);
                    }
                }
            });
            productsRV.setAdapter(productAdapter);

            showAllBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The captured model is the one bound here, so the button always sends this
                    // row's category.
                    bundle.putParcelable("category_model", model);
                    IntentClass.goToActivity(activity, ProductsActivity.class, bundle,
                            R.anim.fade_in, R.anim.fade_out);
                }
            });
        }
    }

    /**
     * holderPosition is the category row, and itemPosition is the product within that row.
     */
    public interface OnItemClickedCallBack {
        void onItemClickedCallBack(View view, String id, int holderPosition, int itemPosition);
    }
}
