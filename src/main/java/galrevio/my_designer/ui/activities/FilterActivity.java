/*
 * Shows departments as selectable chips and returns the user's choice to the caller. getData reads
 * the "type" extra, fetches "departments?type=..." and appends one FilterModel per entry to
 * filterModels, which FilterAdapter renders in wrapping rows. Taps come back through
 * onItemSelected, which toggles items in selectedFilterModels and enables nextBTN only while
 * something is selected. The activity ends with one of three results: RESULT_OK with the selection
 * from nextBTN, RESULT_CANCELED from the back image, or 150 from clearBTN.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.FilterModel;
import galrevio.my_designer.ui.adapters.FilterAdapter;
import galrevio.my_designer.utilities.Dialogs;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends BaseActivity implements FilterAdapter.OnClickListener {
    private FrameLayout backIMG;
    private RecyclerView recycler;
    private Activity activity;
    FilterAdapter filterAdapter;
    /**
     * Backing list shared with filterAdapter by reference, so rows appear only after it is filled
     * and notifyDataSetChanged is called.
     */
    ArrayList<FilterModel> filterModels = new ArrayList<>();
    /**
     * Holds FilterModel objects taken from filterModels, in the order they were tapped.
     */
    ArrayList<FilterModel> selectedFilterModels = new ArrayList<>();
    private Button nextBTN;
    private TextView clearBTN;
    private ImageView image1, image2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterModels.clear();
        activity = this;
        initView();
    }

    private void initView() {
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        if (getString(R.string.lang).equals("en")) {
            image1.setImageResource(R.drawable.radius_l);
            image2.setImageResource(R.drawable.radius_r);
        }
        backIMG = findViewById(R.id.backIMG);
        clearBTN = findViewById(R.id.clearBTN);
        nextBTN = findViewById(R.id.nextBTN);
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The whole selection goes under "models", and "ifFilter" tells the caller whether
                // it is non-empty, e.g. two picked departments give ifFilter true.
                bundle.putParcelableArrayList("models", selectedFilterModels);
                if (selectedFilterModels.size() > 0)
                    bundle.putBoolean("ifFilter", true);
                else
                    bundle.putBoolean("ifFilter", false);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // result code 150 tells the caller to clear the filter
        clearBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(150, intent);
                finish();
            }
        });
        recycler = findViewById(R.id.recycler);
        // ROW direction lays chips left to right and wraps to a new line when a row is full,
        // packing them at the start of each row and aligning them to the top.
        recycler.setHasFixedSize(false);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        recycler.setLayoutManager(layoutManager);

        filterAdapter = new FilterAdapter(activity, filterModels);
        recycler.setAdapter(filterAdapter);
        filterAdapter.setClickListener(this);
        getData(activity);
    }

    /**
     * Requires the launching intent to carry extras with a "type" string, which is appended to the
     * endpoint path as is.
     */
    private void getData(Activity activity) {
        Bundle bundle=getIntent().getExtras();
        String type=bundle.getString("type");
        APIModel.getMethod(activity, "departments?type="+type, new TextHttpResponseHandler() {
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
                    JSONObject myObj = new JSONObject(responseString);
                    JSONArray data = myObj.getJSONArray("data");
                    // Each element of the "data" array becomes one FilterModel; a JSON error
                    // partway through keeps the entries already added.
                    for (int i = 0; i < data.length(); i++) {
                        FilterModel filterModel = new FilterModel(data.getJSONObject(i));
                        filterModels.add(filterModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Dialogs.showToast(getString(R.string.something_wrong), activity);
                }
            }

            @Override
            public void onFinish() {
                // Notifying in onFinish refreshes the list after both success and failure, so
                // entries added before a parse error are still shown.
                filterAdapter.notifyDataSetChanged();
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }

    @Override
    public void onItemSelected(View view, int pos, String name) {

        if (selectedFilterModels.contains(filterModels.get(pos)))
            selectedFilterModels.remove(filterModels.get(pos));
        else
            selectedFilterModels.add(filterModels.get(pos));
        if (selectedFilterModels.size() == 0)
            nextBTN.setEnabled(false);
        else
            nextBTN.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
