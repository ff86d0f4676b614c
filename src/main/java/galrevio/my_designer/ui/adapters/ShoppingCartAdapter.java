/*
 * Renders cart entries as rows with a product image, name, size and color, price and quantity
 * counter. Type 1 items use a single-image layout and all other types use a design layout with
 * front and back images. getItemViewType makes that choice and onBindViewHolder mirrors it. The
 * plus and minus icons report taps through the optional OnItemCounterChange callback. The
 * constructor flag decides once whether those counter controls are shown at all.
 */
package galrevio.my_designer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.Cart;
import galrevio.my_designer.utilities.Tools;

import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder> {
    /**
     * Any Context works here; binding uses it for image loading and for reading the price suffix
     * string.
     */
    Context activity;
    List<Cart> list;
    OnItemCounterChange onItemConterChange;
    /**
     * Only the constructor sets it in this class, and every bind applies it to the counter
     * controls.
     */
    boolean layoutVisable = false;

    public ShoppingCartAdapter(Context activity, List<Cart> list, boolean layoutVisable) {
        this.activity = activity;
        this.list = list;
        this.layoutVisable = layoutVisable;
    }

    public void setOnitemCounterChange(OnItemCounterChange onItemConterChange) {
        this.onItemConterChange = onItemConterChange;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView productIMG;
        private ImageView backProductIMG;
        private LinearLayout line;
        private TextView titleTV;
        private TextView colorSizeTV;
        private TextView statuesTV;
        private TextView priceTV;
        private ImageView removeIMG;
        private TextView counterTV;
        private ImageView addIMG;
        private LinearLayout addOrRemoveLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            productIMG = itemView.findViewById(R.id.productIMG);
            backProductIMG = itemView.findViewById(R.id.backProductIMG);
            line = itemView.findViewById(R.id.line);
            titleTV = itemView.findViewById(R.id.titleTV);
            colorSizeTV = itemView.findViewById(R.id.color_sizeTV);
            statuesTV = itemView.findViewById(R.id.statuesTV);
            priceTV = itemView.findViewById(R.id.priceTV);
            removeIMG = itemView.findViewById(R.id.removeIMG);
            counterTV = itemView.findViewById(R.id.counterTV);
            addIMG = itemView.findViewById(R.id.addIMG);
            addOrRemoveLayout = itemView.findViewById(R.id.addOrRemoveLayout);
        }
    }

    // 1: plain product, 2: design with front and back images
    @Override
    public int getItemViewType(int position) {
        // Folds every type other than 1 into 2, so only two layouts are ever created.
        if (list.get(position).getType() == 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public ShoppingCartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        if (viewType == 1) {
            // Inflation uses the parent's context; the stored context is used only during binding.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_your_request, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_your_request, parent, false);
        }
        return new ShoppingCartAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShoppingCartAdapter.ViewHolder holder, final int position) {
        final Cart model = list.get(position);
        // Built from whichever of size and color are present: size M with color Red gives "M,Red",
        // a color alone gives ",Red", and neither leaves the text empty.
        String colorSizeText = "";
        if (model.getType() == 1) {
            Tools.displayImageOriginalCart(activity, holder.productIMG, model.getImage());

        } else {
            Tools.displayImageOriginalCart(activity, holder.productIMG, model.getImage_front());
            Tools.displayImageOriginalCart(activity, holder.backProductIMG, model.getImage_back());

        }
        holder.titleTV.setText(model.getName());
        if (model.getSize() != null) {
            colorSizeText += model.getSize().getName();
        }
        if (model.getColor() != null) {
            colorSizeText += "," + model.getColor().getName();

        }
        holder.colorSizeTV.setText(colorSizeText);
        holder.priceTV.setText(model.getPrice() + " " + activity.getResources().getString(R.string.real));
        // Concatenating with "" turns the quantity into a String, so setText shows the number as
        // text.
        holder.counterTV.setText(model.getQuantity() + "");
        // The listeners are recreated on every bind, so they capture this bind's position and
        // model; the position is not re-read at click time.
        holder.addIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemConterChange != null) {
                    // The add and remove taps both pass false as the last argument, so the tapped
                    // View is what tells the callback which one was pressed.
                    onItemConterChange.onItemChange(v, position, model, false);

                }
            }
        });
        holder.removeIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemConterChange != null) {
                    onItemConterChange.onItemChange(v, position, model, false);
                }
            }
        });

        // Both branches are needed because holders are recycled; setting only one state would
        // leave the previous row's visibility in place.
        if (layoutVisable) {
            holder.addOrRemoveLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addOrRemoveLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();    }

    /**
     * Called with the tapped View, the bound position, the Cart item and a flag that this adapter
     * always passes as false.
     */
    public interface OnItemCounterChange {
        public void onItemChange(View v, int position, Cart cartModel, boolean chick);
    }
}
