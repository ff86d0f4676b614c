/*
 * Lists logo designs in a RecyclerView whose first cell is an "add image" entry and whose other
 * cells each show a logo loaded by Glide. Each logo is decoded to a Bitmap that is both shown and
 * stored on its LogoDesignModel, and a tap on any cell reports its position and that stored bitmap
 * to the registered callback. The list's element 0 stands for the add cell, so a list of 5 models
 * shows 4 logos. getItemViewType picks the cell kind and onCreateViewHolder inflates a matching
 * layout.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.LogoDesignModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class AddDesignLogoAdapter extends RecyclerView.Adapter<AddDesignLogoAdapter.ViewHolder> {
    List<LogoDesignModel> list;
    Activity activity;

    OnItemSelecedCallBack onItemSelecedCallBack;

    public void setOnItemSelecedCallBack(OnItemSelecedCallBack onItemSelecedCallBack){
        this.onItemSelecedCallBack = onItemSelecedCallBack;
    }

    public AddDesignLogoAdapter(Activity activity, List<LogoDesignModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 comes only from position 0, so only the first cell gets the add layout.
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_add_image_from, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_design_logo, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position 0 is the "add image" item and has no logo to load
        if (position > 0) {
            final LogoDesignModel model = list.get(position);
            // Loads into a custom target as a Bitmap, fitted within 200x200, so the decoded bitmap
            // can be kept on the model as well as shown. The cell's earlier load is cleared first,
            // so it cannot finish into the reused cell.
            Glide.with(activity).clear(holder.target);
            // The returned target is kept on the holder so the next bind of this cell can clear
            // it.
            holder.target = Glide.with(activity).asBitmap().load(model.getImageUrl()).fitCenter().override(200, 200).into(new CustomTarget<Bitmap>() {

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // When Glide clears the load, as the clear call above does, the placeholder,
                    // which may be null, replaces the old bitmap.
                    holder.imageView.setImageDrawable(placeholder);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Storing the bitmap on the model is what lets the click handler pass it on;
                    // until the load finishes, the model holds whatever bitmap it had before.
                    model.setImageBitmap(resource);
                    holder.imageView.setImageBitmap(resource);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For a list of 4 models the types run 1, 2, 2, 2.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CustomTarget<Bitmap> target;

        public ViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.logoIMG);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelecedCallBack != null) {
                        // The position is read at tap time, so it follows moves since binding. For
                        // the add cell the bitmap comes from element 0, which this adapter never
                        // loads.
                        onItemSelecedCallBack.onClickItem(itemView, getAdapterPosition(), list.get(getAdapterPosition()).getImageBitmap());
                    }
                }
            });

        }
    }

    public interface OnItemSelecedCallBack {
        void onClickItem(View view, int position, Bitmap bitmap);
    }
}
