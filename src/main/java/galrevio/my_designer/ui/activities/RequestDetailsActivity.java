/*
 * Shows the details of one order. The activity reads an order id from its launching intent and
 * binds its views. It then fetches orders/<id> through APIModel while a loading dialog is up. On
 * success the JSON's data object becomes an AllRequestDetailsModel, which setDataOnView writes
 * into the views: it colors a three-stage progress track by status, picks the payment label and
 * icon, and fills a horizontal product image list. Views are bound in initView before the request
 * is sent, because the success callback writes straight into them.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.AllRequestDetailsModel;
import galrevio.my_designer.ui.adapters.ProductImageAdapter;
import galrevio.my_designer.utilities.Dialogs;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetailsActivity extends BaseActivity {

    private FrameLayout backIMG , discountCouponLayout;
    private TextView bulidingTV , requestDateTV , countryTV , productNumTV ,discountCouponTV ,
            readyRequestTV , deliveryTV , doneTV , nameTV , phoneNumberTV , emailTV  , paymentMethodTV ,
            totalRequestPriceTV , deliveryPriceTV , grandTotalTV , totalPriceTV , requestNumberTV ;
    /**
     * The step markers and connecting dividers of the ready, delivery and done track, recolored in
     * setDataOnView according to the order status.
     */
    private ImageView image1 , image2 , requestReadyIMG , deliveryIMG , doneIMG , paymentVisaIMG ;
    private View requestReadyDivider , requestReadyDivider2 , deliveryDivider , deliveryDivider2 ;
    private RecyclerView listItem;

    /**
     * Holds the parsed order; it is assigned only in the success callback, so it stays null until
     * a response has been parsed.
     */
    AllRequestDetailsModel allRequestDetailsModel;
    Activity activity;
    /**
     * Order id taken from the intent extra named id and concatenated into the request path.
     */
    String id ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        // Kept as a field so the callbacks and setDataOnView can resolve colors and strings
        // through it.
        activity = RequestDetailsActivity.this;

        // initView binds the views first and starts the fetch last, so the views exist before any
        // response writes to them.
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            id = bundle.getString("id");
        }
        backIMG = findViewById(R.id.backIMG);
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        image1   =findViewById(R.id.image1);
        image2   =findViewById(R.id.image2);
        // The lang string resource selects the corner drawables: for English the left and right
        // rounded images are set here, otherwise the images from the layout stay.
        if (getString(R.string.lang).equals("en")) {
            image1.setImageResource(R.drawable.radius_l);
            image2.setImageResource(R.drawable.radius_r);
        }
        requestDateTV   =findViewById(R.id.requestDateTV);
        requestNumberTV   =findViewById(R.id.requestNumberTV);
        grandTotalTV   =findViewById(R.id.grandTotalTV);
        requestReadyIMG   =findViewById(R.id.requestReadyIMG);
        requestReadyDivider   =findViewById(R.id.requestReadyDivider);
        requestReadyDivider2   =findViewById(R.id.requestReadyDivider2);
        deliveryIMG   =findViewById(R.id.deliveryIMG);
        deliveryDivider   =findViewById(R.id.deliveryDivider);
        deliveryDivider2   =findViewById(R.id.deliveryDivider2);
        doneIMG   =findViewById(R.id.doneIMG);
        readyRequestTV   =findViewById(R.id.readyRequestTV);
        paymentVisaIMG  =findViewById(R.id.paymentVisaIMG);
        deliveryTV  =findViewById(R.id.deliveryTV);

        doneTV  =findViewById(R.id.doneTV);
        nameTV  =findViewById(R.id.nameTV);
        phoneNumberTV  =findViewById(R.id.phoneNumberTV);
        emailTV  =findViewById(R.id.emailTV);
        bulidingTV  =findViewById(R.id.bulidingTV);
        countryTV  =findViewById(R.id.countryTV);
        paymentMethodTV  =findViewById(R.id.paymentMethodTV);
        totalRequestPriceTV  =findViewById(R.id.totalRequestPriceTV);
        discountCouponLayout  =findViewById(R.id.discount_couponLayout);
        discountCouponTV  =findViewById(R.id.discount_couponTV);

        deliveryPriceTV  =findViewById(R.id.deliveryPriceTV);
        productNumTV   =findViewById(R.id.productNumTV);
        totalPriceTV   =findViewById(R.id.totalPriceTV);
        listItem = findViewById(R.id.list_item);
        // Sent only after every view field above is bound, since setDataOnView touches them all.
        getData(activity,id);
    }



    /**
     * Fills every bound view from the parsed order. Prices are shown as the number followed by a
     * space and the real currency string, so a final price of 150 appears as 150 plus that string.
     */
    private void setDataOnView(Activity activity, AllRequestDetailsModel allRequestDetailsModel) {
        requestDateTV.setText(allRequestDetailsModel.getDate());
        requestNumberTV.setText("#"+allRequestDetailsModel.getId());
        grandTotalTV.setText(allRequestDetailsModel.getFinal_price() +" "+getString(R.string.real));

        // Status drives a three-stage track: 1 marks only the ready stage red; 2 turns ready green
        // and marks delivery red; any other value, including 0, turns ready, delivery and done all
        // green.
        if (allRequestDetailsModel.getStatus() == 1){
            requestReadyIMG.setBackgroundResource(R.drawable.circle_red);
            requestReadyDivider.setBackgroundColor(activity.getResources().getColor(R.color.neon_red));
            readyRequestTV.setTextColor(activity.getResources().getColor(R.color.neon_red));
        }else if (allRequestDetailsModel.getStatus() == 2) {
            requestReadyIMG.setBackgroundResource(R.drawable.circle_green);
            requestReadyDivider.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            readyRequestTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));

            deliveryIMG.setBackgroundResource(R.drawable.circle_red);
            requestReadyDivider2.setBackgroundColor(activity.getResources().getColor(R.color.neon_red));
            deliveryDivider.setBackgroundColor(activity.getResources().getColor(R.color.neon_red));
            deliveryTV.setTextColor(activity.getResources().getColor(R.color.neon_red));
        }else {
            requestReadyIMG.setBackgroundResource(R.drawable.circle_green);
            requestReadyDivider.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            readyRequestTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));

            deliveryIMG.setBackgroundResource(R.drawable.circle_green);
            requestReadyDivider2.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            deliveryDivider.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            deliveryTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));

            doneIMG.setBackgroundResource(R.drawable.circle_green);
            deliveryDivider2.setBackgroundColor(activity.getResources().getColor(R.color.shamrock_green));
            doneTV.setTextColor(activity.getResources().getColor(R.color.shamrock_green));
        }

        nameTV.setText(allRequestDetailsModel.getFirst_name()+ " "+allRequestDetailsModel.getLast_name());
        // The country code string is placed directly before the phone number with no separator.
        phoneNumberTV.setText(allRequestDetailsModel.getCounteryModel().getCode()+allRequestDetailsModel.getPhone());
        emailTV.setText(allRequestDetailsModel.getEmail());
        bulidingTV.setText(allRequestDetailsModel.getStreet());
        // Country and city names are joined by a bare comma with no following space.
        countryTV.setText(allRequestDetailsModel.getCounteryModel().getName() + "," + allRequestDetailsModel.getCityModel().getName() );
        // 1 pay_when_delifery 2 pay_usage_vsia  3 pay_when_mada
        if (allRequestDetailsModel.getPayment() == 1){
            paymentMethodTV.setText(getString(R.string.pay_when_delifery));
            paymentVisaIMG.setImageResource(R.drawable.ic_cash);
        }else if (allRequestDetailsModel.getPayment() == 2){
            paymentVisaIMG.setImageResource(R.drawable.ic_visa);
            paymentMethodTV.setText(getString(R.string.pay_usage_vsia));
        }else if (allRequestDetailsModel.getPayment() == 3){
            paymentVisaIMG.setImageResource(R.drawable.ic_mada);
            paymentMethodTV.setText(getString(R.string.pay_when_mada));
        }
        // A payment value outside 1 to 3 matches no branch above, leaving the layout's default
        // label and icon. The coupon row is hidden only when the discount is exactly 0; its text
        // is still set below either way.
        if (allRequestDetailsModel.getDiscount() == 0) {
            discountCouponLayout.setVisibility(View.GONE);
        }
        totalRequestPriceTV.setText(allRequestDetailsModel.getProducts_price() +" "+getString(R.string.real));
        deliveryPriceTV.setText(allRequestDetailsModel.getCity_price()+ " "+getString(R.string.real));
        discountCouponTV.setText(allRequestDetailsModel.getDiscount()+ " "+getString(R.string.real));
        // The product count comes from the list size, so three products show 3 followed by the
        // product string.
        productNumTV.setText(allRequestDetailsModel.getProductList().size()+ " "+getString(R.string.peoduct));
        totalPriceTV.setText(allRequestDetailsModel.getFinal_price() +" "+getString(R.string.real));

        // A fixed size lets the RecyclerView skip re-measuring itself when its adapter contents
        // change; the list scrolls horizontally and shows the order's products.
        listItem.setHasFixedSize(true);
        listItem.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        listItem.setAdapter(new ProductImageAdapter(activity, allRequestDetailsModel.getProductList()));
    }

    /**
     * GETs orders/<id>. The loading dialog shown in onStart is dismissed in onFinish, which the
     * async HTTP library calls after either success or failure.
     */
    private void getData(final Activity activity, String id) {
        APIModel.getMethod(activity, "orders/" + id, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure handling is left to APIModel.handleFailure with a null last argument; no
                // view is filled in this case.
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devlog" , responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The order sits under the data key. A missing key or malformed JSON throws
                    // JSONException, which is only printed, leaving the views as laid out.
                    allRequestDetailsModel = new AllRequestDetailsModel(jsonObject.getJSONObject("data"));
                    setDataOnView(activity, allRequestDetailsModel);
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
}
