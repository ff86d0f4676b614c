/*
 * Shows one block of text, passed in the "text" extra, on its own screen with a back control. If
 * the intent carries no extras, text stays null and the view shows nothing.
 */
package galrevio.my_designer.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import galrevio.my_designer.R;

public class ShowDescActivity extends BaseActivity {
    private FrameLayout backIMG;
    private TextView textTV;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desctription);
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            text = bundle.getString("text");
        }
        textTV = findViewById(R.id.text);
        textTV.setText(text);
        backIMG = findViewById(R.id.backIMG);
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back control acts like the system back key.
                onBackPressed();
            }
        });
    }
}
