/*
 * Hosts the product design editor in a fragment container and lets the user switch the editor
 * between the front and back of the product passed in the launching intent. onCreate hides the
 * keyboard, sets the layout and calls initView. initView reads the product, sets up the toolbar,
 * builds the front fragment and commits it, then wires the click listeners. Each listener sets
 * ifFrontSelected and calls replaceFragments, which swaps the container's fragment to match.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.ui.dialogs.DisplayPriceDialog;
import galrevio.my_designer.ui.dialogs.FrontDesignFragment;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

public class YourDesignCreateActivity extends BaseActivity {

    private Toolbar toolbar;
    private FrameLayout backIMG;
    FrontDesignFragment frontDesignFragment;
    ProductModel selectedModel;
    private LinearLayout frontBackLayout;
    /**
     * Selects the side that replaceFragments shows; it starts true, so the first commit in
     * initView shows the front.
     */
    boolean ifFrontSelected = true;
    private TextView frontTextView;
    private TextView backText;
    private FrameLayout shoppingCartImg;
    private TextView countItemsTV;
    private Activity activity;
    private FrameLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when this window first gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_new_your_design_create);
        activity = this;
        oldColor = getResources().getColor(R.color.white);
        initView();
        // The price dialog is shown when the screen opens; a recreated screen gets it back restored.
        if (savedInstanceState == null) {
            DisplayPriceDialog dialog = new DisplayPriceDialog();
            dialog.show(getSupportFragmentManager(), "display_price");
        }

    }

    /**
     * A true ifFrontSelected commits the front fragment; when it is false, a fragment for the back
     * side replaces it.
     */
    private void replaceFragments() {
        if (ifFrontSelected) {
            // Reuses the single front instance built in initView.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, frontDesignFragment, null).commit();
        } else {
            // A new back-side fragment, given the same product, is built on every switch to the
            // back.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FrontDesignFragment(selectedModel, false), null).commit();
        }

    }

    private static final String DEBUG_TAG = "Designer";
    private StickerView stickerView;
    private TextSticker sticker;


    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, selectedModel stays null and is handed to the fragments as it is.
        if (bundle != null) {
            selectedModel = bundle.getParcelable("model");
        }
        frontBackLayout = findViewById(R.id.frontBackLayout);
        toolbar = findViewById(R.id.toolbar);
        backIMG = findViewById(R.id.backIMG);
        this.setSupportActionBar(toolbar);
        this.setTitle("");

        // Built only after selectedModel is read, and before replaceFragments, which commits this
        // instance.
        frontDesignFragment = new FrontDesignFragment(selectedModel, ifFrontSelected);

        frontTextView = findViewById(R.id.frontTextView);
        backText = findViewById(R.id.backText);
        shoppingCartImg = findViewById(R.id.shoppingCartImg);
        countItemsTV = findViewById(R.id.countItemsTV);
        container = findViewById(R.id.container);
        replaceFragments();
        backIMG.setOnClickListener(view -> {
            onBackPressed();
        });
        // Every tap commits a replace, even when the front is already showing.
        frontBackLayout.setOnClickListener(view -> {
            ifFrontSelected = true;
            replaceFragments();


        });
        // Every tap builds and commits a new back fragment, even when the back is already showing.
        backText.setOnClickListener(view -> {
            ifFrontSelected = false;
            replaceFragments();


        });
    }

    private int oldColor, newColor;


}
