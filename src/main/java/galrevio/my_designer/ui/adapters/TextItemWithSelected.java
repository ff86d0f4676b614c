/*
 * Shows size or color names as selectable filter chips and reports taps through an optional
 * callback. As in TextItemAdapter, type 1 means sizes and 2 means colors, and it picks the list
 * used for binding and counting. The adapter does not keep the highlighted chip itself. Binding
 * compares each position with the static selectedPosition field on SizeModel or ColorsModel. So
 * every adapter reading that field shares the selection, and a change shows only after rows are
 * rebound.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ColorsModel;
import galrevio.my_designer.models.SizeModel;

import java.util.List;

public class TextItemWithSelected extends RecyclerView.Adapter<TextItemWithSelected.ViewHolder> {
    Activity activity;
    List<SizeModel> sizeList;
    List<ColorsModel> colorsList;
    /**
     * 1 for the size list and 2 for the color list; the constructors set it, and any other value
     * gives an empty adapter.
     */
    int type;
    OnItemSelectedCallBack onItemSelectedCallBack;

    public void setOnItemSelectedCallBack(OnItemSelectedCallBack onItemSelectedCallBack) {
        this.onItemSelectedCallBack = onItemSelectedCallBack;
    }

    public TextItemWithSelected(Activity activity, List<SizeModel> sizeList) {
        this.activity = activity;
        this.sizeList = sizeList;
        // Size mode: colorsList stays null and is never read while type is 1.
        type = 1;
    }

    public TextItemWithSelected(Activity activity, List<ColorsModel> colorsList, int type) {
        this.activity = activity;
        this.colorsList = colorsList;
        this.type = type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectedCallBack != null) {
                        // The adapter never changes the static selection itself; it only reports
                        // the tapped position and the mode.
                        onItemSelectedCallBack.onItemSelectedCallback(v, getAdapterPosition(), type);
                    }
                }
            });
        }
    }

    @Override
    public TextItemWithSelected.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_fillter, parent, false);
        return new TextItemWithSelected.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TextItemWithSelected.ViewHolder holder, int position) {
        if (type == 1) {
            holder.textView.setText(sizeList.get(position).getName());
            // Selected state and text color are set in both branches, so a recycled holder never
            // keeps an old highlight; with selectedPosition 2, only the third size is drawn
            // selected in white.
            if (SizeModel.selectedPosition == position) {
                holder.textView.setSelected(true);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.white));

            } else {
                holder.textView.setSelected(false);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.cool_grey));

            }
        } else if (type == 2) {
            holder.textView.setText(colorsList.get(position).getName());
            // Same rule for colors, checked against the separate static
            // ColorsModel.selectedPosition, so size and color selections do not affect each other.
            if (ColorsModel.selectedPosition == position) {
                holder.textView.setSelected(true);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                holder.textView.setSelected(false);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.cool_grey));

            }
        }
    }


    @Override
    public int getItemCount() {
        // Stays 0 when type is neither 1 nor 2.
        int count = 0;
        if (type == 1) {
            count = sizeList.size();
        } else if (type == 2) {
            count = colorsList.size();
        }
        return count;
    }

    public interface OnItemSelectedCallBack {
        public void onItemSelectedCallback(View v, int position, int type);
    }
}
