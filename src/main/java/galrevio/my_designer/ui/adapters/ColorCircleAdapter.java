/*
 * Shows a row of colour swatches, each tinting its circle image with the RGB from its ColorsModel.
 * A tap passes the position and the packed colour int to the OnColorSelect listener. The highlight
 * comes from the static ColorsModel.selectedPosition, shared by every instance; this adapter never
 * writes it. Code that changes it must also make the adapter rebind for the highlight to move.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ColorsModel;

import java.util.List;

public class ColorCircleAdapter extends RecyclerView.Adapter<ColorCircleAdapter.ViewHolder> {
    List<ColorsModel> list;
    Activity activity;

    OnColorSelect onColorSelect;

    public void setOnColorSelect(OnColorSelect onColorSelect) {
        this.onColorSelect = onColorSelect;
    }

    public ColorCircleAdapter(Activity activity, List<ColorsModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ColorsModel model = list.get(position);
        // Color.rgb fixes alpha at 255, so (255, 0, 0) becomes 0xFFFF0000; the same int is sent on
        // tap.
        holder.colorIMg.setColorFilter(Color.rgb(model.getColor().getR(), model.getColor().getmG(), model.getColor().getB()));
        // A new listener per bind captures the bound position, so it goes stale if items move
        // without a rebind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onColorSelect != null) {
                    onColorSelect.onColorSelect(view, position, Color.rgb(model.getColor().getR(), model.getColor().getmG(), model.getColor().getB()));
                }
            }
        });

        // Both branches are needed because a recycled view may still be marked selected.
        if (ColorsModel.selectedPosition == position) {
            holder.layout.setSelected(true);
        } else {
            holder.layout.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorIMg;
        private FrameLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            colorIMg = itemView.findViewById(R.id.colorIMg);
        }
    }

    public interface OnColorSelect {
        void onColorSelect(View view, int position, int color);
    }
}
