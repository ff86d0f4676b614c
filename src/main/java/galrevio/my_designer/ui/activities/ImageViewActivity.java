/*
 * Displays one image full screen. The URL comes from the "image" extra, Tools.displayImageOriginal
 * loads it into photo_view, and the close view acts as back.
 */
package galrevio.my_designer.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import galrevio.my_designer.R;
import galrevio.my_designer.utilities.Tools;

public class ImageViewActivity extends BaseActivity {
    private ImageView close,photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
    }

    private void initView() {
        close=findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle bundle=getIntent().getExtras();
        // The launching intent must carry extras with an "image" key.
        String url=bundle.getString("image");
        photoView =findViewById(R.id.photo_view);
        Tools.displayImageOriginal(this,photoView,url);
    }
}
