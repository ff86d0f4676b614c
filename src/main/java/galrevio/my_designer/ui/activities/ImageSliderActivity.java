/*
 * Shows the image list from the intent in a full-screen ViewPager through AdapterImageSlider. A
 * tap on a page starts ImageViewActivity with the tapped image under "image", using fade
 * animations. onCreate must read the list before initView, because the adapter is built from it.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ImageModel;
import galrevio.my_designer.ui.adapters.AdapterImageSlider;
import galrevio.my_designer.utilities.IntentClass;

import java.util.ArrayList;

/**
 * Full-screen pager over the "images" parcelable list. A tap on a page opens that image alone in
 * ImageViewActivity; close goes back.
 */
public class ImageSliderActivity extends BaseActivity {
    private ViewPager pager;
    private ImageView close;
    private AdapterImageSlider adapterImageSlider;
    ArrayList<ImageModel> imageModelList;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        // The activity is kept in a field so the anonymous listeners can pass it as their Context
        // and Activity.
        activity = this;
        // The "images" extra is required; ProductDetailsActivity always puts it.
        imageModelList = getIntent().getExtras().getParcelableArrayList("images");
        // initView looks views up by id, so it must run after setContentView.
        initView();
    }

    private void initView() {
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button takes the same path as the back key.
                onBackPressed();
            }
        });
        pager = findViewById(R.id.pager);
        adapterImageSlider = new AdapterImageSlider(activity, imageModelList);
        pager.setAdapter(adapterImageSlider);
        adapterImageSlider.setOnItemClickListener(new AdapterImageSlider.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String image) {
                Bundle bundle = new Bundle();
                // Only the tapped image's string is passed on, not the whole list or its position.
                bundle.putString("image", image);
                IntentClass.goToActivity(activity, ImageViewActivity.class, bundle, R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
