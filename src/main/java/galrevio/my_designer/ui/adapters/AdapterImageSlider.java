/*
 * Supplies a ViewPager with one page per ImageModel: each page is inflated from the slider layout,
 * its image is loaded from the model's URL through Tools, and a tap on the page's ripple layout
 * passes that URL to the registered listener. Pages are added to the pager when created and
 * removed when destroyed. The pager matches a page to its item only when the view is the very
 * object instantiateItem returned. Replacing the list through setItems tells the pager to recount
 * and refresh.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ImageModel;
import galrevio.my_designer.utilities.Tools;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

public class AdapterImageSlider extends PagerAdapter {

    private Activity act;
    private List<ImageModel> items;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, String obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterImageSlider(Activity activity, List<ImageModel> items) {
        this.act = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public ImageModel getItem(int pos) {
        return items.get(pos);
    }

    public void setItems(List<ImageModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the key object, so an identity compare is
        // enough; the cast requires that view to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The URL is read once and captured as final, so the click listener reports this page's
        // own URL even after other pages are created.
        final String url = items.get(position).getUrl();
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_slider_image, container, false);

        ImageView image = v.findViewById(R.id.image);
        MaterialRippleLayout lyt_parent = v.findViewById(R.id.lyt_parent);

        Tools.displayImageOriginal(act, image, url);

        lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, url);
                }
            }
        });


        ((ViewPager) container).addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
