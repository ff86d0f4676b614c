/*
 * Lists size or color names as plain text items and reports which one was tapped. The adapter runs
 * in one of two modes held in type: 1 reads the size list and 2 reads the color list. Binding and
 * the item count both follow that mode. Each tap is forwarded with the adapter position and the
 * mode, so a single callback can serve both a size adapter and a color adapter.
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

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.ViewHolder> {
Activity activity;
List<SizeModel> sizeList;
List<ColorsModel> colorsModelList;
OnItemSelectedCallBack onItemSelectedCallBack;
/**
 * Picks which list is active; any value other than 1 or 2 makes the adapter report zero items.
 */
int type;

public void setOnItemSelectedCallBack(OnItemSelectedCallBack onItemSelectedCallBack){
    this.onItemSelectedCallBack = onItemSelectedCallBack;
}

    /**
     * The caller passes the mode; the colors list is shown only when type is 2.
     */
    public TextItemAdapter(Activity activity, List<ColorsModel> colorsModelList,int type ) {
        this.activity = activity;
        this.type = type;
        this.colorsModelList = colorsModelList;
    }

    /**
     * Size mode is fixed at 1, and the colors list stays null in this mode.
     */
    public TextItemAdapter(Activity activity, List<SizeModel> sizeList) {
        this.activity = activity;
        type = 1;
        this.sizeList = sizeList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectedCallBack != null){
                        // The position is read at tap time, so it matches the row the holder
                        // currently shows.
                        onItemSelectedCallBack.onItemSelecedCallBack(v,getAdapterPosition(),type);
                    }
                }
            });
        }


    }

    @Override
    public TextItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_text, parent, false);
        return new TextItemAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TextItemAdapter.ViewHolder holder, int position) {

            // Only the list for the current mode is touched, because the other list may be null.
            if (type == 1) {
                holder.textView.setText(sizeList.get(position).getName());
            } else if (type == 2) {
                holder.textView.setText(colorsModelList.get(position).getName());

            }


    }


    @Override
    public int getItemCount() {
        if (type == 1) return sizeList.size();
        else if (type == 2) return  colorsModelList.size();
        // Reached for modes other than 1 and 2, so the RecyclerView shows nothing.
        return 0;
    }

    /**
     * position indexes the active list, and type tells the receiver which list that is.
     */
    public interface OnItemSelectedCallBack {
        public void onItemSelecedCallBack(View v,int position,int type);
    }
}
