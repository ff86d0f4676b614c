/*
 * Lets a user decorate the front and back of one product and then add it to the cart. Each side
 * has its own StickerView over the product image, holding one text sticker and one logo sticker.
 * The flags frontSelected and ifFrontSelected are set together by the side tabs and decide which
 * side every handler and sheet acts on. Bottom sheets edit the text, alignment, text colour and
 * font, pick a logo from the server or the gallery, and pick a product colour; each keeps a
 * pending value that its Done icon commits and its back icon drops. Checkout captures both sides
 * as bitmaps, asks for size and quantity, and sends a PUT to products/{id}.
 */
package galrevio.my_designer.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.ColorsModel;
import galrevio.my_designer.models.LogoDesignModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.models.ShoppingCartModel;
import galrevio.my_designer.models.SizeModel;
import galrevio.my_designer.ui.adapters.AddDesignLogoAdapter;
import galrevio.my_designer.ui.adapters.ColorCircleAdapter;
import galrevio.my_designer.ui.adapters.FontsAdapter;
import galrevio.my_designer.ui.adapters.TextItemWithSelected;
import galrevio.my_designer.ui.dialogs.DisplayPriceDialog;
import galrevio.my_designer.utilities.Camera;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.utils.FontProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.priyesh.chroma.ChromaDialog;
import me.priyesh.chroma.ColorMode;
import me.priyesh.chroma.ColorSelectListener;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own toolbar and panel views. It also receives two adapter
 * callbacks: onClickItem from the logo grid and onItemSelectedCallback from the size list in the
 * details sheet.
 */
public class YourDesignCreateActivity2 extends BaseActivity implements View.OnClickListener, AddDesignLogoAdapter.OnItemSelecedCallBack
        , TextItemWithSelected.OnItemSelectedCallBack {
    private static final String DEBUG_TAG = "Essam";
    private Activity activity;
    private ImageView desginImage;
    private Toolbar toolbar;
    /**
     * One view per side, stacked in the same frame. The side tabs keep exactly one of them
     * VISIBLE. getBitmapFromMV switches them for a moment while it captures and then restores the
     * pair that matches ifFrontSelected.
     */
    private StickerView frontMotionView, backMotionView;

    private LinearLayout frontBackLayout;
    private TextView frontTextView, backText, countItemsTV, editTextTV;
    /**
     * Replaced by a new instance on every keystroke in the text sheet, so any reference held
     * elsewhere goes stale after typing. The delete callback compares identities against the
     * current instance.
     */
    private TextSticker frontTextSticker;
    private TextSticker backTextSticker;

    /**
     * The last logo bitmap placed on each side. It is null while the side has none or after its
     * sticker is deleted. addToCard sends it as design_front or design_back only when it is not
     * null.
     */
    Bitmap frontLogoBitmap, backLogoBitmap;
    private DrawableSticker frontLogoSticker, backLogoSticker;


    private FrameLayout shoppingCartImg, backIMG, chooseColorBTN, allDesignFrame, submit_area;
    private BottomSheetBehavior chooseFontBottomSheet, chooseColorBottomBehavior, selectBottomSheetBehavior;

    private RelativeLayout chooseColorBottomLayout, addLogoBottomSheetLayout, chooseFontBottomSheetLayout, selectDetailsBottomSheet;
    private BottomSheetBehavior addLogoBottomSheet;
    private Button showBottomSheetBTN;
    private CardView addTextBTN, addImageBTN;
    CardView colorImage;
    AddDesignLogoAdapter addDesignLogoAdapter;
    private ColorCircleAdapter colorCircleAdapter;
    EditText textET;
    private FontsAdapter fontsAdapter;
    private FontProvider fontProvider;
    private ImageView editImage, editImageBTN, editTextIMG;
    /**
     * Pending text colours and fonts, changed by previews in the colour and font sheets. They are
     * copied into the committed fields only when that sheet's Done icon is pressed.
     */
    int backlocalColor, frontlocalColor;
    String backlocalFont, frontlocalFont;
    private LinearLayout addImageLayout, editImageLayout, addedTextLayout, editTextayout;
    private RelativeLayout changeTextBottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private ArrayList<LogoDesignModel> logoDesignList = new ArrayList<>();
    private List<String> fontsListEN = new ArrayList<>();
    private List<String> fontsList = new ArrayList<>();
    private List<ColorsModel> colorsModelList = new ArrayList<>();

    /**
     * Committed font names used whenever a text sticker is built. An empty name means no font was
     * picked, and addToCard then sends null for font_front or font_back.
     */
    String frontSelectedFontName = "", backSelectedFontName = "";
    /**
     * Always assigned alongside ifFrontSelected in onClick. Some handlers read one flag and some
     * read the other, so any new code that switches sides must set both.
     */
    boolean frontSelected = true;
    private String TAG = YourDesignCreateActivity2.class.getSimpleName();
    ImageView alignLeftBTN, alignCenterBTN, alignRightBTN, doneIMG;
    Layout.Alignment selectedALIGNMENT = Layout.Alignment.ALIGN_CENTER;
    FrameLayout changeColorBTN;
    FrameLayout changeFontBTN;
    /**
     * Committed text colours, applied to every text sticker built by the typing watcher or by
     * Done. Both start as black.
     */
    int frontInitialColor = Color.BLACK, backInitialColor = Color.BLACK;
    /**
     * ifFrontSelectedText and ifBackSelectedText become true after Done with non-empty text. They
     * switch the text panel from its "add" state to its "edit" state in addTextViewAction.
     */
    boolean ifFrontSelected = true, ifFrontSelectedText = false, ifBackSelectedText = false, ifSelectedColorDesign = false;
    boolean ifFrontLogoSelected = false, ifBackLogoSelected = false, ifSizeSelected = false, ifColorSeleced = false;
    /**
     * selectedSizeId stays -1 until a size is tapped; the add-to-cart click then falls back to the
     * first size. selectedColorId of 0 means no colour was chosen, and addToCard leaves color_id
     * out.
     */
    int selectedSizeId = -1, selectedColorId = 0;
    private ProductModel selectedModel;
    private String profileImagePath = "";
    private String frontImagePath = "";
    private String backImagePath = "";
    /**
     * Tells the typing watcher whether the side's text sticker is already in its view. The first
     * keystroke adds the sticker and later keystrokes replace it. The delete callback resets the
     * flag.
     */
    private boolean isTextAdded = false, isBackTextAdded = false;
    ChromaDialog.Builder chormaDialog;
    private String frontTextChanged = "", backTextChanged = "";

    RelativeLayout chooseTextColorSheetLayout;
    BottomSheetBehavior chooseTextColorSheetBehavior;
    BottomSheetDialog selectDetailsBottomSheetDialog;
    View selectDetailsBottomSheetView;
    ShoppingCartModel shoppingCartModel;
    Button addToCartBTN;
    TextItemWithSelected sizeTextItemWithSelected;
    /**
     * oldColor is the committed product colour, newColor and newColorId are the preview picked in
     * the colour sheet, and the sheet's Done icon copies the pending pair over the committed one.
     */
    private int newColor, oldColor, newColorId;
    public static final int SELECT_STICKER_REQUEST_CODE = 123;
    /**
     * A single icon instance is shared by both sticker views. It removes a sticker through
     * DeleteIconEvent and then runs the removing callback set in initView.
     */
    BitmapStickerIcon deleteIcon;
    // The sticker last removed from either view, read by the delete icon's callback.
    private Sticker deletedSticker;
    /**
     * Holds the watcher added by the latest opening of the text sheet so that it can be removed on
     * the next opening.
     */
    private TextWatcher sheetTextWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_design_create);
        activity = this;
        ifFrontSelected = true;
        // White is the starting committed product colour. The colour sheet's back icon and hide
        // callback restore the image filter to this value.
        oldColor = getResources().getColor(R.color.white);
        // initView fills every view field, including changeTextBottomSheetLayout, which the
        // keyboard listener below reads when the keyboard opens or closes.
        initView();
        KeyboardVisibilityEvent.setEventListener(YourDesignCreateActivity2.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // While the soft keyboard is open, the text sheet's "line" view is removed from
                // the layout (GONE). It returns when the keyboard closes.
                if (isOpen) {
                    changeTextBottomSheetLayout.findViewById(R.id.line).setVisibility(View.GONE);

                } else {
                    changeTextBottomSheetLayout.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
            }
        });
        // The price dialog is shown when the screen opens; a recreated screen gets it back restored.
        if (savedInstanceState == null) {
            DisplayPriceDialog displayPriceDialog = new DisplayPriceDialog();
            displayPriceDialog.show(getSupportFragmentManager(), "display_price");
        }

    }

    /**
     * Puts the text panel in its "edit" state, showing the side's saved text and edit icon, when
     * that side has committed text. Otherwise it shows the "add" layout. It is called after a side
     * switch, after Done in the text sheet and after a sticker deletion.
     */
    private void addTextViewAction() {
        if (frontSelected) {
            if (ifFrontSelectedText) {
                addedTextLayout.setVisibility(View.GONE);
                editTextayout.setVisibility(View.VISIBLE);
                editTextTV.setVisibility(View.VISIBLE);
                editTextTV.setText(frontTextChanged);
                editTextIMG.setVisibility(View.VISIBLE);
            } else {
                addedTextLayout.setVisibility(View.VISIBLE);
                editTextayout.setVisibility(View.GONE);
                editTextTV.setVisibility(View.GONE);
                editTextIMG.setVisibility(View.GONE);
            }
        } else {
            if (ifBackSelectedText) {
                addedTextLayout.setVisibility(View.GONE);
                editTextayout.setVisibility(View.VISIBLE);
                editTextTV.setVisibility(View.VISIBLE);
                editTextTV.setText(backTextChanged);
                editTextIMG.setVisibility(View.VISIBLE);
            } else {
                addedTextLayout.setVisibility(View.VISIBLE);
                editTextayout.setVisibility(View.GONE);
                editTextTV.setVisibility(View.GONE);
                editTextIMG.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does for the logo panel what addTextViewAction does for text. When the side has a logo, the
     * edit layout shows that side's bitmap; otherwise the add-image layout shows.
     */
    private void addLogoViewAction() {
        if (frontSelected) {
            if (ifFrontLogoSelected) {
                addImageLayout.setVisibility(View.GONE);
                editImageLayout.setVisibility(View.VISIBLE);
                editImage.setVisibility(View.VISIBLE);
                editImage.setImageBitmap(frontLogoBitmap);
                editImageBTN.setVisibility(View.VISIBLE);
            } else {
                addImageLayout.setVisibility(View.VISIBLE);
                editImageLayout.setVisibility(View.GONE);
                editImage.setVisibility(View.GONE);
            }
        } else {
            if (ifBackLogoSelected) {
                addImageLayout.setVisibility(View.GONE);
                editImageLayout.setVisibility(View.VISIBLE);
                editImage.setVisibility(View.VISIBLE);
                editImage.setImageBitmap(backLogoBitmap);
                editImageBTN.setVisibility(View.VISIBLE);
            } else {
                addImageLayout.setVisibility(View.VISIBLE);
                editImageLayout.setVisibility(View.GONE);
                editImage.setVisibility(View.GONE);
                editImageBTN.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        // The launching intent must carry a parcelable "model" extra. Nearly every later step
        // reads selectedModel, starting with the image and id lookups in this method.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedModel = bundle.getParcelable("model");
        }
        // Built once and installed on both sticker views at the end of this method, after
        // loadSticker has cleared them.
        deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_cancel_3), 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        deleteIcon.setOnStickerRemovingCallback(new BitmapStickerIcon.OnStickerRemovingCallback() {
            @Override
            public void OnStickerRemovingCallback() {
                // Clears the text-added flag of the side on show when its text sticker was the one
                // deleted, so the next edit on that side starts a new sticker. A deleted text or
                // logo is no longer sent with the design.
                if (frontSelected) {
                    if (deletedSticker == frontTextSticker) {
                        isTextAdded = ifFrontSelectedText = false;
                        frontTextChanged = "";
                    }
                    if (deletedSticker == frontLogoSticker) {
                        ifFrontLogoSelected = false;
                        frontLogoBitmap = null;
                    }
                } else {
                    if (deletedSticker == backTextSticker) {
                        isBackTextAdded = ifBackSelectedText = false;
                        backTextChanged = "";
                    }
                    if (deletedSticker == backLogoSticker) {
                        ifBackLogoSelected = false;
                        backLogoBitmap = null;
                    }
                }
                addTextViewAction();
                addLogoViewAction();
            }
        });

        // Turns font names into typefaces for text stickers and supplies the two font-name lists
        // offered by the font sheet.
        fontProvider = new FontProvider(activity, getResources());
        frontBackLayout = findViewById(R.id.frontBackLayout);
        frontMotionView = findViewById(R.id.main_motion_view);
        submit_area = findViewById(R.id.submit_area);
        backMotionView = findViewById(R.id.back_motion_view);
        allDesignFrame = findViewById(R.id.allDesignFrame);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        showBottomSheetBTN = findViewById(R.id.showBottomSheetBTN);
        changeTextBottomSheetLayout = findViewById(R.id.changeTextBottomSheetLayout);
        // Every sheet starts hidden. While a sheet is in use it is made non-hideable so a user
        // swipe cannot hide it, and it is made hideable again just before the code hides it
        // itself.
        bottomSheetBehavior = BottomSheetBehavior.from(changeTextBottomSheetLayout);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        addLogoBottomSheetLayout = findViewById(R.id.addLogoBottomSheetLayout);
        addLogoBottomSheet = BottomSheetBehavior.from(addLogoBottomSheetLayout);
        addLogoBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addLogoBottomSheet.setHideable(true);

        chooseFontBottomSheetLayout = findViewById(R.id.chooseFontBottomSheetLayout);
        chooseFontBottomSheet = BottomSheetBehavior.from(chooseFontBottomSheetLayout);
        chooseFontBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        chooseFontBottomSheet.setHideable(true);

        chooseColorBottomLayout = findViewById(R.id.chooseColorBottomSheetLayout);
        chooseColorBottomBehavior = BottomSheetBehavior.from(chooseColorBottomLayout);
        chooseColorBottomBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        chooseColorBottomBehavior.setHideable(true);

        selectDetailsBottomSheet = findViewById(R.id.showdetailsBottomSheet);
        selectBottomSheetBehavior = BottomSheetBehavior.from(selectDetailsBottomSheet);
        selectBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        selectBottomSheetBehavior.setPeekHeight(selectDetailsBottomSheet.getHeight());

        chooseTextColorSheetLayout = findViewById(R.id.chooseTextColorSheetLayout);
        chooseTextColorSheetBehavior = BottomSheetBehavior.from(chooseTextColorSheetLayout);
        chooseTextColorSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        chooseTextColorSheetBehavior.setHideable(true);

        selectBottomSheetBehavior.setHideable(true);

        backIMG = findViewById(R.id.backIMG);
        frontTextView = findViewById(R.id.frontTextView);
        backText = findViewById(R.id.backText);
        shoppingCartImg = findViewById(R.id.shoppingCartImg);
        countItemsTV = findViewById(R.id.countItemsTV);
        addTextBTN = findViewById(R.id.addTextBTN);
        addImageBTN = findViewById(R.id.addImageBTN);
        chooseColorBTN = findViewById(R.id.chooseColorBTN);
        desginImage = findViewById(R.id.desginImage);
        colorImage = findViewById(R.id.colorImage);
        addImageLayout = findViewById(R.id.addImageLayout);
        editImageLayout = findViewById(R.id.editImageLayout);
        editImage = findViewById(R.id.editImage);
        editImageBTN = findViewById(R.id.editImageBTN);
        addedTextLayout = findViewById(R.id.addedTextLayout);
        editTextayout = findViewById(R.id.editTextayout);
        editTextTV = findViewById(R.id.editTextTV);
        editTextIMG = findViewById(R.id.editTextIMG);
        // The front view starts unlocked. getBitmapFromMV locks both views while it captures and
        // unlocks them afterwards.
        frontMotionView.setLocked(false);
        frontMotionView.setConstrained(false);
        textET = changeTextBottomSheetLayout.findViewById(R.id.textET);

        // At this point both saved texts are still empty, so the field starts blank. The text of a
        // side is loaded each time showChangeTextBottomSheet opens.
        if (frontSelected) {
            textET.setText(frontTextChanged);
        } else {
            textET.setText(backTextChanged);
        }
        // Added once for the whole life of the screen. It is separate from sheetTextWatcher, which
        // each opening of the text sheet swaps. Any setText on textET, including the one in
        // showChangeTextBottomSheet, also runs this watcher and rebuilds the side's sticker.
        textET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke builds a fresh TextSticker from the current alignment, colour
                // and committed font. The first keystroke on a side adds it, and later ones
                // replace the side's text sticker, made the handled one first so that a logo
                // added since is kept. Text is trimmed, so "  a " is stored as "a".
                if (frontSelected) {
                    frontTextChanged = textET.getText().toString().trim();
                    if (isTextAdded) frontMotionView.bringToFrontCurrentSticker(frontTextSticker);
                    frontTextSticker = new TextSticker(activity);
                    frontTextSticker.setText(frontTextChanged);
                    frontTextSticker.setTextAlign(selectedALIGNMENT);
                    frontTextSticker.setTextColor(frontInitialColor);
                    frontTextSticker.setTypeface(fontProvider.getTypeface(frontSelectedFontName));
                    // A minimum size of 20 is used while typing, and Done rebuilds with 17.
                    // resizeText then fits the text to the sticker within that floor.
                    frontTextSticker.setMinTextSize(20);
                    frontTextSticker.resizeText();
                    if (!isTextAdded) {
                        isTextAdded = true;
                        frontMotionView.addSticker(frontTextSticker);
                    } else {
                        frontMotionView.replace(frontTextSticker);
                    }

                } else {
                    // Mirrors the front branch with the back fields, so the two sides never share
                    // a sticker, text or flag.
                    backTextChanged = textET.getText().toString().trim();
                    if (isBackTextAdded) backMotionView.bringToFrontCurrentSticker(backTextSticker);
                    backTextSticker = new TextSticker(activity);
                    backTextSticker.setText(backTextChanged);
                    backTextSticker.setTextAlign(selectedALIGNMENT);
                    backTextSticker.setTextColor(backInitialColor);
                    backTextSticker.setTypeface(fontProvider.getTypeface(backSelectedFontName));
                    backTextSticker.setMinTextSize(20);
                    backTextSticker.resizeText();
                    if (!isBackTextAdded) {
                        isBackTextAdded = true;
                        backMotionView.addSticker(backTextSticker);
                    } else {
                        backMotionView.replace(backTextSticker);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shoppingCartImg.setOnClickListener(this);
        frontTextView.setOnClickListener(this);
        backText.setOnClickListener(this);
        backIMG.setOnClickListener(this);
        addTextBTN.setOnClickListener(this);
        addImageBTN.setOnClickListener(this);
        chooseColorBTN.setOnClickListener(this);
        // The front tab starts selected and the front image is shown; this matches the initial
        // true values of both side flags.
        desginImage.setImageResource(selectedModel.getResFrontImage());
        frontTextView.setTextColor(getResources().getColor(R.color.white));
        frontTextView.setSelected(true);
        desginImage.setImageResource(selectedModel.getResFrontImage());
        // Loads the cart so the badge count is shown while the user designs.
        getData(activity);
        // The listener keeps the last chosen colour as the builder's next initial colour and
        // paints colorImage with it.
        chormaDialog = new ChromaDialog.Builder()
                .initialColor(Color.WHITE)
                .colorMode(ColorMode.RGB)
                .onColorSelected(new ColorSelectListener() {
                    @Override
                    public void onColorSelected(int color) {
                        chormaDialog.initialColor(color);
                        colorImage.setBackgroundColor(color);
                    }
                });
        showBottomSheetBTN.setOnClickListener(this);
        // The model's back image field is compared with the literal text "null". When it matches,
        // the Back tab is hidden and only the front can be designed.
        if (selectedModel.getBack_image().equals("null")) {
            backText.setVisibility(View.GONE);
        }
        Log.e("essam", selectedModel.getNoColor() + "");
        // Products marked with no colour hide the colour button, so selectedColorId stays 0 and no
        // color_id is sent.
        if (selectedModel.getNoColor()) {
            chooseColorBTN.setVisibility(View.GONE);
        }

        // Sizes the design frames, clears both views and attaches the operation listener. Only
        // after that are the delete icons installed.
        changeAllDesignsArea();
        loadSticker();
        frontMotionView.setIcons(Arrays.asList(deleteIcon));
        backMotionView.setIcons(Arrays.asList(deleteIcon));
    }

    /**
     * Reads only the width and height of the front image resource: inJustDecodeBounds fills
     * outWidth and outHeight without decoding pixels. It then adjusts them for listed model ids
     * and passes them to changeSize. It runs again on every side switch because ids 7 and 17 lay
     * out each side differently. With no matching id, a 600 by 900 image gives frames 615 wide and
     * 1080 tall with zero margins.
     */
    private void changeAllDesignsArea() {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), selectedModel.getResFrontImage(), dimensions);
        int height = dimensions.outHeight;
        int width = dimensions.outWidth;
        // Ids are compared as strings. Each branch adds fixed pixel offsets to the decoded size
        // and chooses the margins for that model.
        if(selectedModel.getId().equals("7")){
            if(frontSelected){
                height=height-200;
                changeSize(0, 90, 0, 0, height, width);
            }else{
                height=height-60;
                changeSize(28, 0, 0, 0, height, width);
            }

        }else if(selectedModel.getId().equals("9")||selectedModel.getId().equals("8")){
            height = height-150;
            width = width+35;
            changeSize(0, 40, 0, 0, height, width);
        }else if(selectedModel.getId().equals("10")||selectedModel.getId().equals("12")){
            height=height-150;
            width=width-40;
            changeSize(50, 0, 0, 0, height, width);
        }else if(selectedModel.getId().equals("11")){
            height=height-400;
            changeSize(70, 0, 0, 0, height, width);

        }else if(selectedModel.getId().equals("13")){
            height=height-230;
            width=height+130;
            changeSize(150, 0, 0, 0, height, width);
        }else if(selectedModel.getId().equals("14")){
            height=height-200;
            changeSize(100, 0, 0, 0, height, width);
        }else if(selectedModel.getId().equals("15")){
            height=height+350;
            width=width+350;
            changeSize(0, 0, 0, 0, height-185, width-15);

        }else if(selectedModel.getId().equals("16")){
            width=width+150;
            changeSize(0, 0, 0, 0, height, width);

        }else if (selectedModel.getId().equals("17")  ) {
            if(frontSelected) {
                height = height + 130;
                width = width + 210;
                changeSize(0, 0, 0, 140, height, width);
                desginImage.setScaleX(1);
                submit_area.setScaleX(1);
            }else{
                height = height + 130;
                width = width + 210;
                changeSize(0, 0, 0, -110, height, width);
                backMotionView.setScaleX(-1);
                desginImage.setScaleX(-1);

            }
        }else if(selectedModel.getId().equals("18")){
            height=height-200;
            width=width+200;
            changeSize(0, 140, 0, 0, height, width);
        }else if(selectedModel.getId().equals("150")){
            height=height-460;
            width=width-550;
            changeSize(0, 0, 0, 0, height, width);
        }else if(selectedModel.getId().equals("151")){
            height=height-460;
            width=width-550;
            changeSize(0, 0, 0, 0, height, width);

        }else if(selectedModel.getId().equals("149")){
            height=height-820;
            width=width-580;
            changeSize(0, 70, 0, 0, height, width);

        }
        else  {
            changeSize(0, 0, 0, 0, height, width);

        }

    }

    /**
     * Gives both sticker views and submit_area the same size and margins so that they stay stacked
     * over the same area of the product image.
     */
    private void changeSize(int topMargin, int bottomMargin, int leftMargin, int rightMargin, int height, int width) {
        setSizeFrame(frontMotionView, height, width);
        setSizeFrame(backMotionView, height, width);
        setSizeFrame(submit_area, height, width);
        setMarignFrame(frontMotionView, topMargin, bottomMargin, leftMargin, rightMargin);
        setMarignFrame(backMotionView, topMargin, bottomMargin, leftMargin, rightMargin);
        setMarignFrame(submit_area, topMargin, bottomMargin, leftMargin, rightMargin);

    }

    /**
     * Adds 180 to the height and 15 to the width before applying them. A call with 650 and 635
     * sets 830 and 650. The frame's parent must be a FrameLayout, or the cast throws.
     */
    private void setSizeFrame(FrameLayout frame, int height, int width) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) frame.getLayoutParams();
        p.height = height+180;
        p.width = width+15;
        frame.setLayoutParams(p);
    }

    /**
     * Only top, bottom and right are written to the layout params. setLayoutParams then asks for a
     * new layout pass.
     */
    private void setMarignFrame(FrameLayout frame, int top, int bottom, int left, int right) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) frame.getLayoutParams();
        p.topMargin = top;
        p.bottomMargin = bottom;
        p.rightMargin = right;
        frame.setLayoutParams(p);
    }


    /**
     * Runs after the view processes its queued work. It reads frontSelected when it runs, not when
     * it is posted, to decide which side's bitmap and sticker to replace. Callers pick stickerView
     * from ifFrontSelected, and the two stay in step because the tabs set both flags. Any earlier
     * logo of that side is removed first, so each side holds one logo.
     */
    private void addSticker(Bitmap bitmap, StickerView stickerView) {
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                if (frontSelected) {
                    frontLogoBitmap = bitmap;
                    if (frontLogoSticker != null)
                        stickerView.remove(frontLogoSticker);
                    frontLogoSticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
                    stickerView.addSticker(frontLogoSticker);
                } else {
                    backLogoBitmap = bitmap;
                    if (backLogoSticker != null)
                        stickerView.remove(backLogoSticker);
                    backLogoSticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
                    stickerView.addSticker(backLogoSticker);
                }
                addLogoViewAction();
            }
        });


    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Side tabs swap the visible sticker view, tab
        // colours, base image and panels, and then redo the frame layout.
        switch (view.getId()) {
            // Sets both side flags to front before refreshing the panels. Those methods read
            // frontSelected to choose which side's state to show.
            case R.id.frontTextView:
                frontSelected = true;
                frontTextView.setTextColor(getResources().getColor(R.color.white));
                frontTextView.setSelected(true);
                backText.setSelected(false);
                backText.setTextColor(getResources().getColor(R.color.neon_red));
                frontMotionView.setVisibility(View.VISIBLE);
                backMotionView.setVisibility(View.GONE);
                ifFrontSelected = true;
                addLogoViewAction();
                // back or front >> view
                addTextViewAction();
                desginImage.setImageResource(selectedModel.getResFrontImage());
                changeAllDesignsArea();
                break;
            // Mirror of the front tab. The back image is loaded before the panels refresh and
            // before the area is resized for models whose layout depends on the side.
            case R.id.backText:
                frontSelected = false;
                backText.setSelected(true);
                backText.setTextColor(getResources().getColor(R.color.white));
                frontTextView.setTextColor(getResources().getColor(R.color.neon_red));
                frontTextView.setSelected(false);
                frontMotionView.setVisibility(View.GONE);
                backMotionView.setVisibility(View.VISIBLE);
                ifFrontSelected = false;
                desginImage.setImageResource(selectedModel.getResBackImage());
                addLogoViewAction();
                // back or front >> view
                addTextViewAction();
                changeAllDesignsArea();
                break;
            case R.id.backIMG:
                onBackPressed();
                break;

            case R.id.addTextBTN:
                showChangeTextBottomSheet(activity);
                break;

            case R.id.addImageBTN:
                showBottomSheetDisginLogo(activity, logoDesignList);
                break;

            case R.id.chooseColorBTN:
                showColorsBottom(activity);
                break;

            case R.id.showBottomSheetBTN: {
                try {
                    // Both sides are captured whichever is shown. The front is always passed
                    // first, so it fills productIMG and is sent as frontImage; the back fills
                    // backProductIMG.
                    if (ifFrontSelected) {
                        // Each capture switches the visible view and base image and then restores
                        // them, so the two calls can run in either order. A failed capture, for
                        // example a zero-sized frame, ends in the catch and no sheet opens.
                        Bitmap bitmapFrontPage = getBitmapFromMV(allDesignFrame, true);
                        Bitmap bitmapBackPage = getBitmapFromMV(allDesignFrame, false);
                        showDetailsBottomSheet(activity, bitmapFrontPage, bitmapBackPage);
                    } else {
                        Bitmap bitmapFrontPage = getBitmapFromMV(allDesignFrame, true);
                        Bitmap bitmapBackPage = getBitmapFromMV(allDesignFrame, false);
                        showDetailsBottomSheet(activity, bitmapFrontPage, bitmapBackPage);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.shoppingCartImg: {
                startActivity(new Intent(activity, ShoppingCartActivity.class));
            }
            break;
        }
    }

    /**
     * Hides both sticker views and submit_area, then shows only the requested side with its base
     * image. Because visibility and drawables are read when draw runs, the ARGB_8888 bitmap, sized
     * to the view's current width and height, shows just that side. It then restores the pair that
     * matches ifFrontSelected and unlocks both views. createBitmap throws when either size is
     * zero.
     */
    public Bitmap getBitmapFromMV(View view, boolean ifFront) {
        frontMotionView.setVisibility(View.GONE);
        backMotionView.setVisibility(View.GONE);
        submit_area.setVisibility(View.GONE);
        frontMotionView.setLocked(true);
        backMotionView.setLocked(true);
        if (ifFront) {
            frontMotionView.setVisibility(View.VISIBLE);
            desginImage.setImageResource(selectedModel.getResFrontImage());
        } else {
            backMotionView.setVisibility(View.VISIBLE);
            desginImage.setImageResource(selectedModel.getResBackImage());
        }
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        if (ifFrontSelected) {
            desginImage.setImageResource(selectedModel.getResFrontImage());
            frontMotionView.setVisibility(View.VISIBLE);
            backMotionView.setVisibility(View.GONE);
        } else {
            desginImage.setImageResource(selectedModel.getResBackImage());
            frontMotionView.setVisibility(View.GONE);
            backMotionView.setVisibility(View.VISIBLE);

        }
        frontMotionView.setLocked(false);
        backMotionView.setLocked(false);
        submit_area.setVisibility(View.VISIBLE);

        return b;
    }

    /**
     * Builds a new three-column adapter over the shared logo list on each opening. An empty list
     * fetches the designs and refreshes this adapter when they arrive. Picks reach onClickItem
     * through the callback set here. The sheet stays non-hideable until its close icon or a pick
     * hides it.
     */
    private void showBottomSheetDisginLogo(Activity activity, ArrayList<LogoDesignModel> logoDesignModelArrayList) {
        ImageView closeImage = addLogoBottomSheetLayout.findViewById(R.id.backBottomIMG);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLogoBottomSheet.setHideable(true);
                addLogoBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        RecyclerView logoDesignRecycler = addLogoBottomSheetLayout.findViewById(R.id.logoDesignRecycler);
        logoDesignRecycler.setHasFixedSize(false);
        logoDesignRecycler.setLayoutManager(new GridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false));
        addDesignLogoAdapter = new AddDesignLogoAdapter(activity, logoDesignModelArrayList);
        logoDesignRecycler.setAdapter(addDesignLogoAdapter);
        if (logoDesignModelArrayList.size() == 0) {
            getLogoDesign(activity, true);
        }
        addDesignLogoAdapter.setOnItemSelecedCallBack(this);
        addLogoBottomSheet.setHideable(false);
        addLogoBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Clears both views before any sticker exists, then routes both views' events to one shared
     * listener.
     */
    private void loadSticker() {
        frontMotionView.removeAllStickers();
        backMotionView.removeAllStickers();

        frontMotionView.setOnStickerOperationListener(stickerOperationListener);
        backMotionView.setOnStickerOperationListener(stickerOperationListener);

    }

    /**
     * A single listener serves both views and uses ifFrontSelected to pick the view it acts on. On
     * add, a text sticker goes to bringToFrontCurrentSticker and a drawable sticker to
     * bringToBackCurrentSticker.
     */
    StickerView.OnStickerOperationListener stickerOperationListener = new StickerView.OnStickerOperationListener() {
        @Override
        public void onStickerAdded(@NonNull Sticker sticker) {
            if (sticker instanceof TextSticker) {
                if (ifFrontSelected) {
                    Log.e("clicked", "Text");
                    frontMotionView.bringToFrontCurrentSticker(sticker);
                } else {
                    backMotionView.bringToFrontCurrentSticker(sticker);
                }
            } else if (sticker instanceof DrawableSticker) {
                if (ifFrontSelected) {
                    Log.e("clicked", "Image");
                    frontMotionView.bringToBackCurrentSticker(sticker);
                } else {
                    backMotionView.bringToBackCurrentSticker(sticker);

                }
            }
        }

        @Override
        public void onStickerClicked(@NonNull Sticker sticker) {
            Log.e("clicked", sticker.toString());
            birngView(sticker);
        }

        @Override
        public void onStickerDeleted(@NonNull Sticker sticker) {
            // Kept so the delete icon's removing callback can tell whether the text or the logo of
            // the shown side was removed.
            deletedSticker = sticker;
            birngView(sticker);
        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker sticker) {
            birngView(sticker);
        }

        @Override
        public void onStickerTouchedDown(@NonNull Sticker sticker) {
            birngView(sticker);

        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker sticker) {
            birngView(sticker);

        }

        @Override
        public void onStickerFlipped(@NonNull Sticker sticker) {
            birngView(sticker);

        }

        @Override
        public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            birngView(sticker);
        }
    };

    private void birngView(Sticker sticker) {
    }


    /**
     * On each ACTION_DOWN, any of the text, logo or product-colour sheets that is expanded is
     * collapsed when the touch falls outside its visible rectangle. The font and text-colour
     * sheets are not checked. The event is always passed on, so the touch still reaches its
     * target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                changeTextBottomSheetLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            if (addLogoBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                addLogoBottomSheetLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    addLogoBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            if (chooseColorBottomBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                chooseColorBottomLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    chooseColorBottomBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Prepares and expands the text sheet for the side on show. Loading the side's sticker text
     * into textET also fires the permanent watcher, which rebuilds that sticker with the current
     * settings. Click listeners are set again on each opening; a view keeps only its latest click
     * listener, so they replace rather than pile up.
     */
    private void showChangeTextBottomSheet(Activity activity) {
        doneIMG = changeTextBottomSheetLayout.findViewById(R.id.doneIMG);
        textET = changeTextBottomSheetLayout.findViewById(R.id.textET);
        alignRightBTN = changeTextBottomSheetLayout.findViewById(R.id.alignRightBTN);
        alignCenterBTN = changeTextBottomSheetLayout.findViewById(R.id.alignCenterBTN);
        alignLeftBTN = changeTextBottomSheetLayout.findViewById(R.id.alignLeftBTN);
        changeColorBTN = changeTextBottomSheetLayout.findViewById(R.id.changeColorBTN);
        changeFontBTN = changeTextBottomSheetLayout.findViewById(R.id.changeFontBTN);
        if (ifFrontSelected) {
            if (frontTextSticker != null) {
                textET.setText(frontTextSticker.getText().trim());
            }
        } else {
            if (backTextSticker != null)
                textET.setText(backTextSticker.getText().trim());
        }

        if (frontSelected) {
            frontTextChanged = textET.getText().toString().trim();

        } else {
            backTextChanged = textET.getText().toString().trim();
        }

        // One watcher of the sheet at a time: the one of an earlier opening is removed first.
        if (sheetTextWatcher != null) textET.removeTextChangedListener(sheetTextWatcher);
        sheetTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The first edit in a session makes the sheet non-hideable, so it stays open until
                // Done.
                bottomSheetBehavior.setHideable(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        textET.addTextChangedListener(sheetTextWatcher);
        // An empty or whitespace-only field hides the sheet and shows the add layout without
        // touching the stickers. Otherwise Done applies the saved text, alignment, committed
        // colour and committed font to the side's sticker, rebuilds it at minimum size 17, marks
        // the side as having text, refreshes the panel and hides the keyboard. It assumes that
        // side already has a text sticker.
        doneIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setHideable(true);
                if (textET.getText().toString().trim().isEmpty()) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    editTextTV.setText("");
                    addedTextLayout.setVisibility(View.VISIBLE);

                } else {
                    if (ifFrontSelected) {
                        frontTextSticker.setText(frontTextChanged);
                        frontTextSticker.setTextAlign(selectedALIGNMENT);
                        frontTextSticker.setTextColor(frontInitialColor);
                        frontTextSticker.setTypeface(fontProvider.getTypeface(frontSelectedFontName));
                        frontTextSticker.setMinTextSize(17);
                        frontTextSticker.resizeText();
                        frontMotionView.replace(frontTextSticker);
                        ifFrontSelectedText = true;
                    } else {
                        backTextSticker.setText(backTextChanged);
                        backTextSticker.setTextAlign(selectedALIGNMENT);
                        backTextSticker.setTextColor(backInitialColor);
                        backTextSticker.setTypeface(fontProvider.getTypeface(backSelectedFontName));
                        backTextSticker.setMinTextSize(17);
                        backTextSticker.resizeText();
                        backMotionView.replace(backTextSticker);
                        ifBackSelectedText = true;
                    }
                    bottomSheetBehavior.setHideable(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    addTextViewAction();
                    hideKeyboard();
                }
            }
        });

        // The alignment is shared by both sides and only takes effect on the next keystroke or
        // Done. The selected state of the three buttons marks which alignment is active.
        alignRightBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setHideable(false);
                alignLeftBTN.setSelected(false);
                alignRightBTN.setSelected(true);
                alignCenterBTN.setSelected(false);
                selectedALIGNMENT = Layout.Alignment.ALIGN_RIGHT;
            }
        });

        alignCenterBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setHideable(false);
                alignLeftBTN.setSelected(false);
                alignCenterBTN.setSelected(true);
                alignRightBTN.setSelected(false);
                selectedALIGNMENT = Layout.Alignment.ALIGN_CENTER;
            }
        });

        alignLeftBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setHideable(false);
                alignLeftBTN.setSelected(true);
                alignRightBTN.setSelected(false);
                alignCenterBTN.setSelected(false);
                selectedALIGNMENT = Layout.Alignment.ALIGN_LEFT;
            }
        });
        // The text sheet stays open and non-hideable underneath while the colour or font sheet is
        // used.
        changeColorBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setHideable(false);
                showTextColorheet(activity);

            }
        });

        changeFontBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontsBottomSheet(activity);
                bottomSheetBehavior.setHideable(false);

            }
        });
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showTextColorheet(Activity activity) {
        ColorPickerView colorPickerView;
        ImageView doneIcon, backIcon;
        doneIcon = chooseTextColorSheetLayout.findViewById(R.id.doneBottomIMG);
        backIcon = chooseTextColorSheetLayout.findViewById(R.id.backBottomIMG);
        chooseTextColorSheetBehavior.setHideable(false);
        // The preview starts from the committed colours, so Done without a pick keeps them.
        frontlocalColor = frontInitialColor;
        backlocalColor = backInitialColor;
        colorPickerView = chooseTextColorSheetLayout.findViewById(R.id.colorPickerView);
        // Previews on the shown side's sticker. When that side has no text sticker yet, the
        // setTextColor call throws and the catch swallows it, but the pending colour was already
        // set, so Done still commits it.
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                Log.e("COLOR", frontInitialColor + "\t" + "back " + backInitialColor);
                try {
                    if (ifFrontSelected) {
                        frontlocalColor = envelope.getColor();
                        frontTextSticker.setTextColor(frontlocalColor);
                        frontMotionView.replace(frontTextSticker);
                        frontMotionView.invalidate();
                    } else {
                        backlocalColor = envelope.getColor();
                        backTextSticker.setTextColor(backlocalColor);
                        backMotionView.replace(backTextSticker);
                        backMotionView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Restores the committed colour on the shown side's sticker. Any pending pick is replaced
        // the next time the sheet opens.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTextColorSheetBehavior.setHideable(true);
                chooseTextColorSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                try {
                    if (ifFrontSelected) {
                        frontTextSticker.setTextColor(frontInitialColor);
                        frontMotionView.replace(frontTextSticker);
                        frontMotionView.invalidate();
                    } else {
                        backTextSticker.setTextColor(backInitialColor);
                        backMotionView.replace(backTextSticker);
                        backMotionView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Commits only the shown side. The other side's committed colour stays as it was.
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifFrontSelected) {
                    frontInitialColor = frontlocalColor;
                } else {
                    backInitialColor = backlocalColor;
                }
                chooseTextColorSheetBehavior.setHideable(true);
                chooseTextColorSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        chooseTextColorSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Scans by code point and steps by Character.charCount, so a surrogate pair counts as one
     * character. It returns true at the first code point from 0x0600 to 0x06E0 inclusive; an empty
     * string or "Hi" returns false.
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * The font list depends on what textET holds: any code point in that range picks getFontNames,
     * anything else picks getFontNamesEN. The keyboard language is only logged. A new adapter is
     * built on each opening, and the preview, back and Done icons follow the same
     * pending-then-commit pattern as the colour sheet.
     */
    private void showFontsBottomSheet(Activity activity) {

        if (!isProbablyArabic(String.valueOf(textET.getText()))) {
            Log.e("essamEn", getCurrentLangFromKeyKeyboard() + " " + fontProvider.getFontNamesEN().toString());
            fontsList = fontProvider.getFontNamesEN();
        } else {
            Log.e("essamAR", getCurrentLangFromKeyKeyboard() + " " + fontProvider.getFontNames().toString());
            fontsList = fontProvider.getFontNames();

        }
        // The pending fonts start from the committed ones, so a cancelled preview is not kept.
        frontlocalFont = frontSelectedFontName;
        backlocalFont = backSelectedFontName;
        ImageView doneIcon, backIcon;
        doneIcon = chooseFontBottomSheetLayout.findViewById(R.id.doneBottomIMG);
        backIcon = chooseFontBottomSheetLayout.findViewById(R.id.backBottomIMG);
        RecyclerView fontsRecycler = chooseFontBottomSheetLayout.findViewById(R.id.fontsRecycler);
        fontsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        fontsAdapter = new FontsAdapter(activity, fontsList, fontProvider);
        fontsRecycler.setHasFixedSize(true);
        fontsRecycler.setAdapter(fontsAdapter);
        fontsAdapter.setOnFontSelect(new FontsAdapter.OnFontSelect() {
            @Override
            public void onFontItemSelect(View view, int pos, String fontName) {
                // Stores the pending font before touching the sticker, so a side with no text
                // sticker still keeps the pick through the caught exception.
                try {
                    if (frontSelected) {
                        frontlocalFont = fontName;
                        frontTextSticker.setTypeface(fontProvider.getTypeface(frontlocalFont));
                        frontMotionView.replace(frontTextSticker);
                    } else {
                        backlocalFont = fontName;
                        backTextSticker.setTypeface(fontProvider.getTypeface(backlocalFont));
                        backMotionView.replace(backTextSticker);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Restores the committed typeface on the shown side's sticker. The pending names are reset
        // on the next opening.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFontBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                try {
                    if (frontSelected) {
                        frontTextSticker.setTypeface(fontProvider.getTypeface(frontSelectedFontName));
                        frontMotionView.replace(frontTextSticker);
                    } else {
                        backTextSticker.setTypeface(fontProvider.getTypeface(backSelectedFontName));
                        backMotionView.replace(backTextSticker);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done copies the pending font of both sides, not only the shown one, into the
                // committed names used by later stickers; the other side's is still its committed
                // one from when the sheet opened.
                frontSelectedFontName = frontlocalFont;
                backSelectedFontName = backlocalFont;
                chooseFontBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                try {
                    if (frontSelected) {
                        frontTextSticker.setTypeface(fontProvider.getTypeface(frontSelectedFontName));
                        frontMotionView.replace(frontTextSticker);
                    } else {
                        backTextSticker.setTypeface(fontProvider.getTypeface(backSelectedFontName));
                        backMotionView.replace(backTextSticker);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        chooseFontBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    private void showColorsBottom(Activity activity) {
        // Resets the static selected position shared with the colour adapter, so the list opens
        // with no circle marked.
        ColorsModel.selectedPosition = -1;
        // The preview starts from the committed colour, so Done without a tap keeps it.
        newColor = oldColor;
        newColorId = selectedColorId;
        ImageView doneIcon;
        ImageView backIcon = chooseColorBottomLayout.findViewById(R.id.backBottomIMG);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColorBottomBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Drops the preview by setting the filter back to the committed colour. The tint
                // set by a tap is left in place.
                desginImage.setColorFilter(oldColor, PorterDuff.Mode.MULTIPLY);
            }
        });
        doneIcon = chooseColorBottomLayout.findViewById(R.id.doneBottomIMG);
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the previewed colour and its model id, then paints the colour card with
                // the new colour.
                chooseColorBottomBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                oldColor = newColor;
                selectedColorId = newColorId;
                colorImage.setCardBackgroundColor(newColor);
            }
        });
        RecyclerView colorsRecycler;
        colorsRecycler = chooseColorBottomLayout.findViewById(R.id.colorsRecycler);
        colorsRecycler.setHasFixedSize(true);
        colorsRecycler.setLayoutManager(new StaggeredGridLayoutManager(5, LinearLayoutManager.VERTICAL));

        // The circles come from the model's own colour list, so a tap at position pos maps to that
        // list's colour id.
        Log.e("essamLenght", selectedModel.getColorModels().size() + "");
        colorCircleAdapter = new ColorCircleAdapter(activity, selectedModel.getColorModels());
        colorsRecycler.setAdapter(colorCircleAdapter);

        colorCircleAdapter.setOnColorSelect(new ColorCircleAdapter.OnColorSelect() {
            @Override
            public void onColorSelect(View view, int pos, int color) {
                // A tap previews the colour on the base image with a MULTIPLY filter and tint, and
                // records the model's colour id. newColor and newColorId are held until Done.
                ColorsModel.selectedPosition = pos;
                desginImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                ImageViewCompat.setImageTintList(desginImage, ColorStateList.valueOf(color));
                colorCircleAdapter.notifyDataSetChanged();
                newColorId = selectedModel.getColorModels().get(pos).getId();
                Log.e("essam", pos + "\t" + newColorId);
                newColor = color;
            }
        });

        chooseColorBottomBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Set on each opening and replacing the previous one. Whenever the sheet reaches HIDDEN,
        // whether by swipe, back or Done, the image filter is set to oldColor; after Done,
        // oldColor already equals the new colour, so the preview stays.
        chooseColorBottomBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    chooseColorBottomBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    desginImage.setColorFilter(oldColor, PorterDuff.Mode.MULTIPLY);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Fetches the "designs" list behind a loading dialog that onStart shows and onFinish
     * dismisses. Each string in the "data" array becomes one LogoDesignModel with a null second
     * argument, appended to the shared list, so repeating the call would append duplicates. If a
     * JSONException occurs partway, the items parsed before it stay in the list.
     */
    private void getLogoDesign(Activity activity, boolean ifWithAdapter) {
        APIModel.getMethod(activity, "designs", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("essam", statusCode + "\t" + responseString);
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("essam", statusCode + "\t" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray resultArray = jsonObject.getJSONArray("data");
                    // For a data array of three strings the list grows by three entries, in server
                    // order.
                    for (int i = 0; i < resultArray.length(); i++) {
                        String image = resultArray.getString(i);
                        logoDesignList.add(new LogoDesignModel(image, null));
                    }
                    if (ifWithAdapter)
                        addDesignLogoAdapter.notifyDataSetChanged();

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
    public void onClickItem(View view, int pos, Bitmap bitmap) {
        // Position 0 starts a gallery pick instead of placing a logo. Any other position puts the
        // given bitmap on the shown side. The sheet hides in both cases.
        if (pos == 0) {
            addPhoto();
        } else {
            if (ifFrontSelected) {
                ifFrontLogoSelected = true;
                addSticker(bitmap, frontMotionView);
            } else {
                ifBackLogoSelected = true;
                addSticker(bitmap, backMotionView);

            }
        }
        addLogoBottomSheet.setHideable(true);
        addLogoBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * From API 23, the gallery opens only when camera, read-storage and write-storage permissions
     * are all granted. If any is missing, all three are requested with code 3 and nothing opens on
     * this tap. Below API 23 it opens at once. Code 100 matches onActivityResult.
     */
    public void addPhoto() {
        Log.e("essam", "add photo");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);

            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //galary
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Reads the file path from the DATA column of the first row of the query result, then
            // decodes that file.
            Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            profileImagePath = cursor.getString(columnIndex);
            cursor.close();
            Bitmap original = BitmapFactory.decodeFile(profileImagePath);
            // A provider with no file path for the image is read through its content stream.
            if (original == null) {
                try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                    original = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Scaled to exactly 350 by 350 without keeping the aspect ratio, so a 700 by 350 photo
            // is squeezed to half its width. The same bitmap becomes the side's logo.
            Bitmap bitmap = Bitmap.createScaledBitmap(original, 350, 350, false);
            profileImagePath = Camera.convert(bitmap);
            Log.e("profileImagePath", profileImagePath);
            if (ifFrontSelected) {
                ifFrontLogoSelected = true;
                addSticker(bitmap, frontMotionView);
            } else {
                ifBackLogoSelected = true;
                addSticker(bitmap, backMotionView);

            }
        }
    }

    /**
     * Opens a new dialog for each checkout showing the two captures, the title, the price and the
     * model's sizes. The static size position is 0 while the dialog is open and goes back to -1
     * when it is cancelled or dismissed. Any exception while building it ends in a toast of its
     * message.
     */
    private void showDetailsBottomSheet(Activity activity, Bitmap frontImage, Bitmap backImage) {

        try {
            SizeModel.selectedPosition = 0;
            selectDetailsBottomSheetDialog = new BottomSheetDialog(activity);
            @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_add_new_design, null);
            // transparent layout
            selectDetailsBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            selectDetailsBottomSheetDialog.setContentView(sheetView);
            bottomSheetBehavior.setPeekHeight(selectDetailsBottomSheet.getHeight());
            ImageView productIMG, backProductIMG, removeImage, addIMG;
            productIMG = selectDetailsBottomSheetDialog.findViewById(R.id.productIMG);
            backProductIMG = selectDetailsBottomSheetDialog.findViewById(R.id.backProductIMG);

            productIMG.setImageBitmap(frontImage);
            backProductIMG.setImageBitmap(backImage);


            TextView priceTV, titleTV;
            priceTV = selectDetailsBottomSheetDialog.findViewById(R.id.priceTV);
            titleTV = selectDetailsBottomSheetDialog.findViewById(R.id.titleTV);
            RecyclerView sizeRecyclerView;
            sizeRecyclerView = selectDetailsBottomSheetDialog.findViewById(R.id.sizeList);
            addToCartBTN = selectDetailsBottomSheetDialog.findViewById(R.id.addToCartBTN);
            removeImage = selectDetailsBottomSheetDialog.findViewById(R.id.removeIMG);
            addIMG = selectDetailsBottomSheetDialog.findViewById(R.id.addIMG);
            TextView counterTV;
            counterTV = selectDetailsBottomSheetDialog.findViewById(R.id.counterTV);
            // A one-element array lets the click listeners below change the count that they
            // capture.
            final int[] quantity = {1};

            removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count never drops below 1: with 1 shown, minus does nothing; from 1, two
                    // taps on plus show 3.
                    if (Integer.parseInt(counterTV.getText().toString()) > 1) {
                        quantity[0] = quantity[0] - 1;
                        counterTV.setText(quantity[0] + "");
                    }
                }
            });
            addIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quantity[0] = quantity[0] + 1;
                    counterTV.setText(quantity[0] + "");
                }
            });
            sizeRecyclerView.setHasFixedSize(true);
            sizeRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            sizeTextItemWithSelected = new TextItemWithSelected(activity, selectedModel.getSizeModels());
            sizeRecyclerView.setAdapter(sizeTextItemWithSelected);
            priceTV.setText(selectedModel.getPrice() + " " + activity.getResources().getString(R.string.real));
            titleTV.setText(selectedModel.getTitle());
            sizeTextItemWithSelected.setOnItemSelectedCallBack(this);
            addToCartBTN.setEnabled(true);
            // Each capture is resized so its longer side is 1000 before conversion. Without a
            // tapped size the first size's id is used; an empty size list makes the get throw, a
            // toast shows the message and -1 is sent. The quantity is read as text from the
            // counter.
            addToCartBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        frontImagePath = Camera.convert(getResizedBitmap(frontImage, 1000));
                        backImagePath = Camera.convert(getResizedBitmap(backImage, 1000));
                        if (selectedSizeId == -1) {
                            try {
                                selectedSizeId = selectedModel.getSizeModels().get(0).getId();
                            } catch (Exception e) {
                                Dialogs.showToast(e.getMessage(), activity);
                                e.printStackTrace();
                            }
                        }
                        addToCard(activity, addToCartBTN, selectedModel.getId(),
                                counterTV.getText().toString(), selectedSizeId, frontImagePath, backImagePath, selectedColorId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                selectDetailsBottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SizeModel.selectedPosition = -1;
                    }
                });
                selectDetailsBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SizeModel.selectedPosition = -1;
                    }
                });
                selectDetailsBottomSheetDialog.show();
            } catch (Exception e) {
                Dialogs.showToast(e.getMessage(), activity);
                e.printStackTrace();
            }

        } catch (Exception e) {
            Dialogs.showToast(e.getMessage(), activity);
            e.printStackTrace();
        }

    }

    @Override
    public void onItemSelectedCallback(View view, int pos, int type) {
        // Only type 1 (sizes) updates the size; other types leave the earlier choice in place.
        if (type == 1) {
            // The static position marks the tapped size for the adapter, and the id is looked up
            // from the same list.
            SizeModel.selectedPosition = pos;
            selectedSizeId = selectedModel.getSizeModels().get(pos).getId();
            ifSizeSelected = true;
            sizeTextItemWithSelected.notifyDataSetChanged();
        }

        // The button was already enabled when the sheet opened, so a size tap leaves it enabled.
        if (ifSizeSelected) {
            addToCartBTN.setEnabled(true);
        }

    }

    /**
     * Scales so the longer side becomes maxSize and keeps the ratio, enlarging small images too.
     * With 1000: 2000 by 1000 gives 1000 by 500; 600 by 1200 gives 500 by 1000; a square takes the
     * else branch and gives 1000 by 1000; 300 by 200 gives 1000 by 666 after truncation.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    private void addToCard(Activity activity, Button view, String productId, String quantity, int sizeId,
                           String frontImagePath, String backImagePath, int selectedColorId) {
        // The details dialog is dismissed before the request starts, which also resets the static
        // size position through its dismiss listener.
        if (selectDetailsBottomSheetDialog != null)
            selectDetailsBottomSheetDialog.dismiss();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.setConnectTimeout(30 * 1000);
        client.setResponseTimeout(30 * 1000);
        RequestParams params = new RequestParams();
        // color_id is added only for a chosen colour. Empty texts and fonts, and absent logos, are
        // passed as null rather than empty strings.
        if (selectedColorId != 0)
            params.put("color_id", selectedColorId);
        params.put("size_id", sizeId);
        params.put("quantity", quantity);
        params.put("front_image", frontImagePath);
        params.put("back_image", backImagePath);
        params.put("design_front", frontLogoBitmap != null ?  Camera.convert(frontLogoBitmap):null);
        params.put("design_back", backLogoBitmap != null ?  Camera.convert(backLogoBitmap):null);
        params.put("text_front", frontTextChanged.isEmpty() ? null : frontTextChanged);
        params.put("text_back", backTextChanged.isEmpty() ? null : backTextChanged);
        params.put("font_front", frontSelectedFontName.isEmpty() ? null : frontSelectedFontName);
        params.put("font_back", backSelectedFontName.isEmpty() ? null : backSelectedFontName);
        Log.e("Essam", params.toString());
        Log.e("Essam", frontTextChanged + frontTextChanged.isEmpty() + "\n" + backTextChanged + backTextChanged.isEmpty() + "\n" + frontlocalFont + "\n" + backlocalFont);

        // Sends the design with a PUT to products/ followed by the model id, behind a loading
        // dialog. Any failure status shows the same no-network toast and keeps the screen open.
        APIModel.putMethod(activity, "products/" + productId, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                Dialogs.showLoadingDialog(activity);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("response", responseString + " Error");
                Toast.makeText(activity, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A reply without a "message" key throws a JSONException, which is only
                    // printed, so the screen stays open.
                    String message = jsonObject.getString("message");
                    // On success the cart badge is raised by one line item (when the cart was
                    // loaded) and the activity finishes.
                    if (shoppingCartModel != null) {
                        shoppingCartModel.setTotal_quantity(shoppingCartModel.getTotal_quantity() + 1);
                        countItemsTV.setText((shoppingCartModel.getCart().size() + 1) + "");
                    }
                    Dialogs.showToast(message, activity);
                    finish();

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

    /**
     * Fetches the cart with no loading dialog. On success the badge shows the number of line items
     * and total_quantity is set to that number; an empty cart hides the badge. Failures go to
     * APIModel.handleFailure, and shoppingCartModel then stays null, so addToCard skips the badge
     * update.
     */
    private void getData(Activity activity) {
        APIModel.getMethod(activity, "carts", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("essam success", statusCode + "\t" + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    jsonObject = jsonObject.getJSONObject("data");
                    shoppingCartModel = new ShoppingCartModel(jsonObject);
                    if (shoppingCartModel.getCart().size() > 0) {
                        countItemsTV.setVisibility(View.VISIBLE);
                        countItemsTV.setText(shoppingCartModel.getCart().size() + "");
                        shoppingCartModel.setTotal_quantity(shoppingCartModel.getCart().size());
                    } else {
                        countItemsTV.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    //Catch any JSONExceptions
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
     * Returns the display language of the keyboard's current input subtype; a missing subtype
     * gives an empty locale tag. It is used only in the font sheet's log lines.
     */
    private String getCurrentLangFromKeyKeyboard() {

        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        String lang = subtype == null ? "" : subtype.getLocale();
        return new Locale(lang).getDisplayLanguage();
    }

    /**
     * Hides the soft keyboard using the focused view's window token, falling back to a new View
     * when nothing has focus so the call always has a view to read the token from.
     */
    private void hideKeyboard() {
        //Hide Keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
