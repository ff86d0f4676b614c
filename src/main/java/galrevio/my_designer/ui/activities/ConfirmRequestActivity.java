/*
 * Shows the request number passed in the "id" extra and offers two exits: back to MainActivity, or
 * on to RequestDetailsActivity with the same id. Either button finishes this screen, so pressing
 * Back afterwards does not return to it.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import galrevio.my_designer.R;

public class ConfirmRequestActivity extends BaseActivity {

    Activity activity;
    String id;
    private TextView requestOrderTV;
    private Button goToMarkerBTN, nextBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_confirm);
        activity = this;
        initView();
    }

    private void initView() {
        // The launching intent must carry extras with an "id" string. Without extras, getExtras()
        // returns null and this line throws.
        id = getIntent().getExtras().getString("id");
        requestOrderTV = findViewById(R.id.requestOrderTV);
        requestOrderTV.setText(getString(R.string.request_number) + " " + id);
        nextBTN = findViewById(R.id.nextBTN);
        goToMarkerBTN = findViewById(R.id.goToMarkerBTN);
        goToMarkerBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RequestDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Passes the same id on under the "id" key.
                bundle.putString("id", id);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

    }
}
