/*
 * Shows orders as rows with date, final price followed by a currency string, and order id. Each
 * row also has a three-step progress track (ready, delivery, done), coloured by order status, and
 * a horizontal strip of the order's product images. Status 1 marks the first step red; 2 marks the
 * first green and the second red; any other value marks all three green. Each bind builds a fresh
 * ProductImageAdapter over the order's product list. The details button opens
 * RequestDetailsActivity with the order id as a String extra under "id".
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.AllRequestModel;
import galrevio.my_designer.ui.activities.RequestDetailsActivity;

import java.util.List;

public class AllRequestAdapter extends RecyclerView.Adapter<AllRequestAdapter.ViewHolder> {
    List<AllRequestModel> list;
    Activity activity;

    public AllRequestAdapter(Activity activity, List<AllRequestModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AllRequestModel model = list.get(position);
        holder.dateTV.setText(model.getDate());
        // A final price of 150 shows as "150 " followed by the currency string from resources.
        holder.priceTV.setText(model.getFinal_price() + " " + activity.getResources().getString(R.string.real));
        // An id of "37" shows as "#37".
        holder.requestNumberTV.setText("#" + model.getId());

        // The later steps start from the layout's grey, as a recycled row may still show another
        // order's colours.
        holder.requestReadyDivider2.setBackgroundColor(Color.parseColor("#BDBDBD"));
        holder.deliveryIMG.setBackgroundColor(Color.parseColor("#BDBDBD"));
        holder.deliveryDivider.setBackgroundColor(Color.parseColor("#BDBDBD"));
        holder.deliveryTV.setTextColor(Color.parseColor("#9E9E9E"));
        holder.doneIMG.setBackgroundColor(Color.parseColor("#BDBDBD"));
        holder.deliveryDivider2.setBackgroundColor(Color.parseColor("#BDBDBD"));
        holder.doneTV.setTextColor(Color.parseColor("#9E9E9E"));
        // The first step is not reset above because every branch sets its circle, divider and text
        // colour. The later steps keep the grey reset unless a branch overwrites them.
        if (model.getStatus() == 1) {
            holder.requestReadyIMG.setBackgroundResource(R.drawable.circle_red);
            holder.requestReadyDivider.setBackgroundColor(activity.getResources().getColor(R.color.neon_red));
            holder.readyRequestTV.setTextColor(activity.getResources().getColor(R.color.neon_red));
        } else if (model.getStatus() == 2) {
            holder.requestReadyIMG.setBackgroundResource(R.drawable.circle_green);
            holder.requestReadyDivider.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.readyRequestTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.deliveryIMG.setBackgroundResource(R.drawable.circle_red);
            holder.requestReadyDivider2.setBackgroundColor(activity.getResources().getColor(R.color.neon_red));
            holder.deliveryDivider.setBackgroundColor(activity.getResources().getColor(R.color.neon_red));
            holder.deliveryTV.setTextColor(activity.getResources().getColor(R.color.neon_red));
        } else {
            holder.requestReadyIMG.setBackgroundResource(R.drawable.circle_green);
            holder.requestReadyDivider.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.readyRequestTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.deliveryIMG.setBackgroundResource(R.drawable.circle_green);
            holder.requestReadyDivider2.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.deliveryDivider.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.deliveryTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.doneIMG.setBackgroundResource(R.drawable.circle_green);
            holder.deliveryDivider2.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            holder.doneTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));
        }

        // Fixed size and a new LinearLayoutManager are set again on every bind, replacing the
        // layout manager a recycled row carried.
        holder.listItem.setHasFixedSize(true);
        holder.listItem.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // A new adapter per bind, so the inner strip never shows a previous order's products.
        ProductImageAdapter productImageAdapter = new ProductImageAdapter(activity, model.getProductList());
        holder.listItem.setAdapter(productImageAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView priceTV;
        private TextView requestNumberTV;
        private ImageView requestReadyIMG;
        private View requestReadyDivider;
        private View requestReadyDivider2;
        private ImageView deliveryIMG;
        private View deliveryDivider;
        private View deliveryDivider2;
        private ImageView doneIMG;
        private TextView doneTV;
        private TextView readyRequestTV;
        private TextView deliveryTV;
        private View divider;
        private RecyclerView listItem;
        private View divider2;
        private FrameLayout showDetailsBTN;
        private TextView dateTV;


        public ViewHolder(View view) {
            super(view);
            dateTV = view.findViewById(R.id.dateTV);
            priceTV = view.findViewById(R.id.priceTV);
            requestNumberTV = view.findViewById(R.id.requestNumberTV);
            requestReadyIMG = view.findViewById(R.id.requestReadyIMG);
            requestReadyDivider = view.findViewById(R.id.requestReadyDivider);
            requestReadyDivider2 = view.findViewById(R.id.requestReadyDivider2);
            deliveryIMG = view.findViewById(R.id.deliveryIMG);
            deliveryDivider = view.findViewById(R.id.deliveryDivider);
            deliveryDivider2 = view.findViewById(R.id.deliveryDivider2);
            doneIMG = view.findViewById(R.id.doneIMG);
            doneTV = view.findViewById(R.id.doneTV);
            readyRequestTV = view.findViewById(R.id.readyRequestTV);
            deliveryTV = view.findViewById(R.id.deliveryTV);
            divider = view.findViewById(R.id.divider);
            listItem = view.findViewById(R.id.list_item);
            divider2 = view.findViewById(R.id.divider2);
            showDetailsBTN = view.findViewById(R.id.showDetailsBTN);

            // The listener is set once per holder and reads the row's adapter position at tap
            // time, so it opens whichever order is bound now.
            showDetailsBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, RequestDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", list.get(getAdapterPosition()).getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }
}
