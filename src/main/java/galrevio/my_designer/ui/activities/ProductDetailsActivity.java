/*
 * Shows one product passed in as a parcelable "model" extra: an image slider with page dots,
 * title, price, rating, and size and color pickers. It also sends favorite toggles and add-to-cart
 * requests to the server, keyed by the "id" extra. onCreate copies the model's fields into
 * activity state, then initView wires the views and listeners and builds the slider. When the
 * model has no images, initView fetches them from "products/{id}" and the slider is built again.
 * sizeID and colorID start from each list's first entry, change through onItemSelecedCallBack, and
 * go into the cart request. The back button, the back image and a successful add to cart all
 * finish through supportFinishAfterTransition, which hands the fav and cart flags back to the
 * caller.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.ImageModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.ui.adapters.AdapterImageSlider;
import galrevio.my_designer.ui.adapters.TextItemAdapter;
import galrevio.my_designer.ui.dialogs.AddRateToProductDialog;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.eugeneek.smilebar.SmileBar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener, TextItemAdapter.OnItemSelectedCallBack {
    /**
     * Read from the "id" extra in initView and appended to the favorites and products request
     * paths; the rating dialog uses productModel.getId() instead.
     */
    String id;
    private LinearLayout chooseLayout;
    private ViewPager pager;
    private AdapterImageSlider adapterImageSlider;
    private LinearLayout sliderDotspanel;
    /**
     * One ImageView per slider page, added to sliderDotspanel; dotscount is the adapter's page
     * count from the most recent initImageSlider call.
     */
    private ImageView[] dots;
    private int dotscount;
    private Activity activity;
    private TextView titleTV, priceTV;
    String name, details;
    double price;
    private Button addToCartBTN;
    private FloatingActionButton favBTN;
    private FrameLayout showDescBTN, backIMG, shareIMG, colorBTN, sizeBTN;
    private TextView sizeText, colorText, your_rate;
    private RecyclerView sizeHorizontalList, colorHorizontalList;
    /**
     * Seeded from the model in onCreate, changed by the favorite and cart requests, and returned
     * to the caller when the activity finishes.
     */
    boolean is_like, has_cart;
    ArrayList<ImageModel> imageModelList = new ArrayList<>();
    TextItemAdapter textItemAdapter, sizeIextItemAdapter;
    /**
     * Stay 0 until initView reads the first size and color, or until the user picks an item; both
     * are sent as-is with addToCard.
     */
    int sizeID = 0;
    int colorID = 0;
    int type;
    SmileBar ratingBar;
    private ProductModel productModel;
    boolean ifImagesEmaty = false;
    private ImageView image1, image2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        activity = this;
        // The product model must arrive under the "model" key; every displayed field and both
        // picker lists come from it.
        productModel = getIntent().getExtras().getParcelable("model");
        name = productModel.getTitle();
        // Image URLs are wrapped into imageModelList, which the slider adapter shares.
        // getDataProduct appends to this same list and builds the slider and its dots again.
        for (int i = 0; i < productModel.getImageList().size(); i++) {
            imageModelList.add(new ImageModel(productModel.getImageList().get(i)));
        }
        if (productModel.getImageList().size() == 0) {
            ifImagesEmaty = true;
        }
        price = productModel.getPrice();
        details = productModel.getDetails();
        has_cart = productModel.isCart();
        is_like = productModel.isLike();
        pager = findViewById(R.id.pager);
        sliderDotspanel = findViewById(R.id.SliderDots);
        initView();
    }

    /**
     * Creates a fresh adapter over imageModelList and adds one inactive dot per page to the dots
     * panel. It highlights the first dot and listens for page changes only when there is at least
     * one image. With an empty list, dots has length 0 and nothing is highlighted.
     */
    void initImageSlider() {


        adapterImageSlider = new AdapterImageSlider(activity, imageModelList);
        pager.setAdapter(adapterImageSlider);
        pager.setCurrentItem(0);
        dotscount = adapterImageSlider.getCount();
        dots = new ImageView[dotscount];
        for (int i = 0; i < dotscount; i++) {
            dots[i] = new ImageView(activity);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_not_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixel values, so the dots are spaced by 8 px on each side
            // regardless of screen density.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);

        }

        // Guards dots[0], which does not exist when the adapter has zero pages.
        if (imageModelList.size() > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    // Every dot is reset and then the one at position is lit. During a drag,
                    // position is the leftmost visible page, so dragging from page 2 toward page 3
                    // keeps dot 2 lit until page 3 is the leftmost.
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_not_dot));
                    }

                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // Whichever image is tapped, ImageSliderActivity receives the whole imageModelList under
        // "images"; the clicked image string is not passed on.
        adapterImageSlider.setOnItemClickListener(new AdapterImageSlider.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String image) {
                Intent i = new Intent(activity, ImageSliderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("images", imageModelList);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }


    private void initView() {
        Bundle extras = getIntent().getExtras();
        // Without extras, id keeps its previous value and the request paths are built from it.
        if (extras != null) {
            id = extras.getString("id");
            Log.e("essam id", id);
        }
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        // The layout's own corner images are kept unless the lang string resource is "en", in
        // which case the left and right radius drawables are set.
        if (getString(R.string.lang).equals("en")) {
            image1.setImageResource(R.drawable.radius_l);
            image2.setImageResource(R.drawable.radius_r);
        }

        shareIMG = findViewById(R.id.shareIMG);
        backIMG = findViewById(R.id.backIMG);
        favBTN = findViewById(R.id.favBTN);
        titleTV = findViewById(R.id.titleTV);
        priceTV = findViewById(R.id.priceTV);
        ratingBar = findViewById(R.id.ratingBar);
        your_rate = findViewById(R.id.your_rate);
        showDescBTN = findViewById(R.id.showDescBTN);
        colorBTN = findViewById(R.id.colorBTN);
        colorText = findViewById(R.id.colorText);
        showDescBTN.setOnClickListener(this);
        favBTN.setOnClickListener(this);
        sizeText = findViewById(R.id.sizeText);

        addToCartBTN = findViewById(R.id.addToCartBTN);


        // The first color and size become the defaults. If the color list is empty, get(0) throws,
        // the exception is caught, and both IDs stay 0. If only the size list is empty, colorID is
        // set but sizeID stays 0 and neither label is filled.
        try {
            colorID = productModel.getColorModels().get(0).getId();
            sizeID = productModel.getSizeModels().get(0).getId();


            sizeText.setText(productModel.getSizeModels().get(0).getName());
            colorText.setText(productModel.getColorModels().get(0).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sizeHorizontalList = findViewById(R.id.sizeHorizontalList);
        chooseLayout = findViewById(R.id.chooseLayout);
        sizeBTN = findViewById(R.id.sizeBTN);
        sizeHorizontalList.setHasFixedSize(true);
        sizeHorizontalList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        sizeIextItemAdapter = new TextItemAdapter(activity, productModel.getSizeModels());
        sizeHorizontalList.setAdapter(sizeIextItemAdapter);

        colorHorizontalList = findViewById(R.id.colorHorizontalList);
        colorHorizontalList.setHasFixedSize(true);
        colorHorizontalList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // item type 2 marks the adapter as the color list
        textItemAdapter = new TextItemAdapter(activity, productModel.getColorModels(), 2);
        colorHorizontalList.setAdapter(textItemAdapter);

        // Both adapters report to this activity; onItemSelecedCallBack tells them apart by
        // itemType.
        sizeIextItemAdapter.setOnItemSelectedCallBack(this);
        textItemAdapter.setOnItemSelectedCallBack(this);
        colorBTN.setOnClickListener(this);
        sizeBTN.setOnClickListener(this);
        backIMG.setOnClickListener(this);
        shareIMG.setOnClickListener(this);
        addToCartBTN.setOnClickListener(this);
        // The heart icon starts from is_like as the model delivered it.
        if (is_like)
            favBTN.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_red));
        else
            favBTN.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));

        titleTV.setText(name);
        // price is a double, so a price of 150 displays as "150.0" followed by the currency
        // string.
        priceTV.setText(price + " " + getString(R.string.real));
        initImageSlider();
        // Images are fetched only when the model carried none; getDataProduct appends them and
        // calls initImageSlider again.
        if (productModel.getImageList().size() == 0) {
            getDataProduct(activity);
        }

        // The rating is truncated, so 4.6 becomes 4. Any value from 1 to 5 is shown and the bar is
        // locked; 0 or anything else shows the add-your-rating prompt and leaves the bar enabled.
        int rate = (int) productModel.getRate();
        Log.e("rate", rate + "");
        if (rate == 1 || rate == 2 || rate == 3 || rate == 4 || rate == 5) {
            ratingBar.setEnabled(false);
            ratingBar.setRating((int) productModel.getRate());
            your_rate.setText(getResources().getString(R.string.your_rating));
        } else {
            your_rate.setText(getResources().getString(R.string.add_your_rating));

        }


        // A finished slide opens AddRateToProductDialog with the chosen value and the model's id
        // under the tag "202"; pending and cancelled ratings are only logged.
        ratingBar.setOnRatingSliderChangeListener(new SmileBar.OnRatingSliderChangeListener() {
            @Override
            public void onPendingRating(int rating) {
                Log.i("onPendingRating", rating + "");
            }

            @Override
            public void onFinalRating(int finalRating) {
                new AddRateToProductDialog(finalRating, productModel.getId()).show(getSupportFragmentManager(), "202");
            }

            @Override
            public void onCancelRating() {
                Log.i("onCancelRating", "cancel");
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showDescBTN:
                Bundle bundle = new Bundle();
                bundle.putString("text", details);
                IntentClass.goToActivity(activity, ShowDescActivity.class, bundle, R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.addToCartBTN:

                // Quantity is fixed at 1; the size and color are whatever sizeID and colorID hold
                // at the moment of the tap.
                addToCard(activity, colorID, sizeID, 1);
                break;
            case R.id.favBTN:
                addToFave(activity);
                break;
            case R.id.sizeBTN:
                // Opening either picker hides chooseLayout; onItemSelecedCallBack hides the list
                // again and restores chooseLayout once an item is picked.
                sizeHorizontalList.setVisibility(View.VISIBLE);
                chooseLayout.setVisibility(View.GONE);
                break;
            case R.id.colorBTN:
                colorHorizontalList.setVisibility(View.VISIBLE);
                chooseLayout.setVisibility(View.GONE);
                break;
            case R.id.backIMG:
                supportFinishAfterTransition();
                break;
            case R.id.shareIMG:
                // The shared text puts name, price, details and a Play Store link built from the
                // package name on separate lines.
                String msg = "\n" + name + "\n" + price + "\n" + details + "\n" + "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
                IntentClass.goSharedata(activity, msg, "Sent to");
                break;

        }
    }


    /**
     * position indexes straight into the model's size or color list, which is the same list the
     * matching adapter was built from.
     */
    @Override
    public void onItemSelecedCallBack(View view, int position, int itemType) {
        // item type 1 is a size, 2 is a color
        if (itemType == 1) {
            sizeHorizontalList.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.VISIBLE);
            sizeText.setText(productModel.getSizeModels().get(position).getName());

            sizeID = productModel.getSizeModels().get(position).getId();
        } else if (itemType == 2) {
            colorHorizontalList.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.VISIBLE);

            colorText.setText(productModel.getColorModels().get(position).getName());
            colorID = productModel.getColorModels().get(position).getId();
        }
    }

    /**
     * Sends a PUT with empty params to "favorites/{id}". The icon and is_like flip in onStart,
     * before any response arrives, so the tap shows immediately.
     */
    private void addToFave(final Activity activity) {
        RequestParams params = new RequestParams();

        APIModel.putMethod(activity, "favorites/" + id, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                if (is_like) {
                    favBTN.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                    is_like = false;

                } else {
                    favBTN.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_red));

                    is_like = true;

                }
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure flips is_like back, so the flag and the icon return to their state
                // before the tap.
                is_like = !is_like;
                if (is_like)
                    favBTN.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_red));
                else
                    favBTN.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // On success the toggled state from onStart is kept; the server's message is read
                // but not shown.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }


        });
    }

    /**
     * Sends a PUT to "products/{id}" with color_id, size_id and quantity as request parameters.
     */
    private void addToCard(final Activity activity, int colorId, int sizeId, int quantity) {
        RequestParams params = new RequestParams();
        params.put("color_id", colorId);
        params.put("size_id", sizeId);
        params.put("quantity", quantity);

        APIModel.putMethod(activity, "products/" + id, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the activity stays open and has_cart is unchanged.
                Log.e("response", responseString + " Error");
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response", responseString);
                try {


                    // A response without a "message" field throws JSONException here, which is
                    // caught. In that case no toast appears, has_cart stays as it was and the
                    // activity does not close.
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Dialogs.showToast(message, ProductDetailsActivity.this);
                    addToCartBTN.setText(getResources().getString(R.string.add_to_card));
                    // The product is in the cart now; the caller gets that and the fav flag.
                    has_cart = true;
                    supportFinishAfterTransition();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Routing back through supportFinishAfterTransition makes sure the caller still receives
        // the fav and cart result.
        supportFinishAfterTransition();

    }

    /**
     * Returns RESULT_OK with "fav" (the current is_like) and "cart". has_cart is returned as it
     * came from the model, or true once the product was added to the cart here. On Lollipop and
     * later, finishAfterTransition lets a shared-element return animation run. Older versions
     * finish directly.
     */
    @Override
    public void supportFinishAfterTransition() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fav", is_like);
        bundle.putBoolean("cart", has_cart);

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
    }


    /**
     * Fetches "products/{id}" with a loading dialog shown in onStart and dismissed in onFinish,
     * which runs after both success and failure.
     */
    private void getDataProduct(final Activity activity) {

        APIModel.getMethod(activity, "products/" + id, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Expects data.images to be an array of strings; each one is appended to
                    // imageModelList before the slider is rebuilt. A missing "data" or "images"
                    // key is caught as JSONException and the slider stays as it was.
                    JSONObject jsonObject = new JSONObject(responseString);

                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = jsonObject1.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imageModelList.add(new ImageModel(jsonArray.getString(i)));
                    }
                    initImageSlider();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }

    @Override
    protected void onPause() {


        super.onPause();
    }
}
