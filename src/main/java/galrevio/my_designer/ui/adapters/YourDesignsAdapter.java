/*
 * Lists designs as rows with a front image, name and price, and marks one of them as selected. The
 * image comes from a drawable resource id on the model rather than through the Tools image loader.
 * Binding reads the selection from the static ProductModel.SelectedPosition. Taps on a row only
 * report its position to the optional callback, and the adapter never writes that field. So the
 * highlight moves only once the selection is stored elsewhere and the rows are rebound.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ProductModel;

import java.util.List;

public class YourDesignsAdapter extends RecyclerView.Adapter<YourDesignsAdapter.ViewHolder>{
    List<ProductModel> list;
    Activity activity;
    OnItemSelected onItemSelected;
    public YourDesignsAdapter(Activity activity,List<ProductModel> list){
        this.list= list;
        this.activity = activity;
    }
    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout linearLayout;
        private ImageView productIMG;
        private TextView nameProductTV;
        private TextView pricetTV;
        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.line1);
            productIMG =  itemView.findViewById(R.id.productIMG);
            nameProductTV =  itemView.findViewById(R.id.nameProductTV);
            pricetTV =  itemView.findViewById(R.id.pricetTV);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_my_design_product,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProductModel model = list.get(position);
        holder.productIMG.setSelected(false);
        // getResFrontImage is used as a drawable resource id and set directly on the view.
        holder.productIMG.setImageResource(model.getResFrontImage());
        holder.nameProductTV.setText(model.getTitle());
        // A price of 80 shows as 80, a space, then the R.string.real text.
        holder.pricetTV.setText(model.getPrice()+" "+ activity.getString(R.string.real));
        // The listener is recreated on each bind and reports the position captured at that bind.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemSelected != null)
                    onItemSelected.onItemSelected(v,position);
            }
        });

        // Only the row matching the static selection gets the selected state, and all others are
        // cleared because holders are recycled.
        if(ProductModel.SelectedPosition == position)
            holder.productIMG.setSelected(true);
        else
            holder.productIMG.setSelected(false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Gets the tapped row layout and the position captured when that row was bound.
     */
    public interface OnItemSelected{
        void onItemSelected(View v,int position);
    }
}
