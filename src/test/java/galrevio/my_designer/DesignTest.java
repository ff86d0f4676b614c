/*
 * Robolectric tests walk the product design flow from the home screen through the template list,
 * optional department filter and design editor to the cart. Each test reads the result back
 * through the server API and inspects the composed images pixel by pixel. Tests run with native
 * graphics at xxhdpi, so rendered bitmaps hold real pixels and sizes. The private helpers follow
 * the app's order of screens: openTemplates follows from the home screen, and edit picks a row,
 * presses Next and closes the price dialog before the editor is used. The Gallery provider's
 * static path must be set before the provider is registered, because its query reads that field.
 */
package galrevio.my_designer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.skydoves.colorpickerview.ColorPickerView;
import com.xiaopo.flying.sticker.StickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.ui.activities.FilterActivity;
import galrevio.my_designer.ui.activities.MainActivity;
import galrevio.my_designer.ui.activities.ShoppingCartActivity;
import galrevio.my_designer.ui.activities.YourDesignCreateActivity;
import galrevio.my_designer.ui.activities.YourDesignCreateActivity2;
import galrevio.my_designer.ui.activities.YourDesignListActivity;
import galrevio.my_designer.ui.dialogs.FrontDesignFragment;
import galrevio.my_designer.utilities.utils.FontProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-24: design templates, the design editor and its first version. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class DesignTest extends AppTest {

    /**
     * Covers the home-to-editor path: a cart holding one line before the list opens, the ten-item
     * first page, Next gated on a pick, and the editor opening on the picked product's image.
     */
    @Test
    public void job22_templatesFromHomePickOneAndNextOpensTheEditorWithCartBadge() throws Exception {
        // Puts one line in the cart through the server before the list is opened, so both screens
        // have a count of 1 to show.
        api("PUT", "products/200", null, "color_id=1&size_id=1&quantity=1");
        YourDesignListActivity list = openTemplates();
        // The badge fills in only after the cart count arrives, so the test polls for it rather
        // than asserting at once.
        waitUntil("badge", () -> "1".equals(((TextView) list.findViewById(R.id.countItemsTV)).getText().toString()));
        assertEquals(10, recycler(list).getAdapter().getItemCount());
        assertTrue(texts(recycler(list)).containsAll(List.of("تيشيرت رجالي", "40.0 ر.س", "هودي", "90.0 ر.س")));
        // Next must stay disabled until a row is selected.
        assertFalse("Next before a pick", list.findViewById(R.id.nextBTN).isEnabled());
        // Position 2 is the hoodie, which the image comparison below confirms against the hoodie
        // front drawable.
        YourDesignCreateActivity2 editor = edit(list, 2);
        ImageView image = editor.findViewById(R.id.desginImage);
        assertTrue(same(image, R.drawable.white_hoodie_front));
        waitUntil("editor badge", () -> "1".equals(((TextView) editor.findViewById(R.id.countItemsTV)).getText().toString()));
    }

    /**
     * Checks three things: paging drops products the app has no drawables for, a second page is
     * appended without repeats, and a product without colours or a back hides those controls.
     */
    @Test
    public void templatesOutsideTheWhitelistAreDroppedPagingAppendsAndCupsHaveNoColourOrBack() throws Exception {
        YourDesignListActivity list = openTemplates();
        RecyclerView r = recycler(list);
        // Scrolling far past the content reaches the end of the list and triggers the next page
        // load. The first page's 10 rows plus the 3 kept rows of page 2 give the 13 asserted
        // below.
        r.scrollBy(0, 100000);
        waitUntil("page 2", () -> r.getAdapter().getItemCount() > 10);
        // Page 2 holds 149, 150, 151 and 160; 160 has no drawables in the app and is left out.
        assertEquals(13, r.getAdapter().getItemCount());
        List<String> titles = titles(list);
        assertTrue(titles.contains("تيشيرت رقبة V"));
        assertFalse(titles.contains("مريلة"));
        // Thirteen distinct titles among 13 rows shows page 2 was appended once and not merged
        // with repeats.
        assertEquals(13, new java.util.HashSet<>(titles).size());

        YourDesignCreateActivity2 cup = edit(list, 4);              // id 10: paper cup, no back image
        // GONE rather than disabled: the cup offers neither a product colour choice nor a back
        // side.
        assertEquals(View.GONE, cup.findViewById(R.id.chooseColorBTN).getVisibility());
        assertEquals(View.GONE, cup.findViewById(R.id.backText).getVisibility());
        YourDesignCreateActivity2 shirt = edit(list, 0);            // id 1: colours and a back
        assertEquals(View.VISIBLE, shirt.findViewById(R.id.chooseColorBTN).getVisibility());
        assertEquals(View.VISIBLE, shirt.findViewById(R.id.backText).getVisibility());
    }

    /**
     * Picks one department in the filter, then sends a plain result back to the list, which
     * restores the unfiltered first page.
     */
    @Test
    public void filterNarrowsTheTemplatesToADepartmentAndClearRestoresThem() {
        YourDesignListActivity list = openTemplates();
        click(list.findViewById(R.id.filterBTN));
        // The filter button starts FilterActivity for a result, and its intent carries type "2"
        // for the design templates.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("2", asked.intent.getStringExtra("type"));
        // Robolectric records started activities without running them, so the asked intent is
        // launched by hand.
        FilterActivity filter = launch(FilterActivity.class, asked.intent);
        RecyclerView departments = filter.findViewById(R.id.recycler);
        waitUntil("departments", () -> departments.getAdapter().getItemCount() == 3);
        // Lets the department rows lay out so their view holders can be found by position.
        idle(100);
        click(departments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tagText));   // Cups
        click(filter.findViewById(R.id.nextBTN));
        // The filter's result code and intent are delivered back to the list by hand, as the
        // system would on return.
        shadowOf(list).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Five products belong to the picked department, and both titles checked next must be
        // among them.
        waitUntil("cups", () -> recycler(list).getAdapter().getItemCount() == 5);
        assertTrue(titles(list).containsAll(List.of("كوب بلاستيك", "كوب سيراميك")));

        // A result with code 150 and an empty intent must bring back the unfiltered listing, which
        // the wait on 10 rows and the first title confirm.
        shadowOf(list).receiveResult(asked.intent, 150, new Intent());
        waitUntil("all again", () -> recycler(list).getAdapter().getItemCount() == 10);
        assertEquals("تيشيرت رجالي", titles(list).get(0));
    }

    /**
     * Two departments at once: a scroll made before the filtered answer arrives must not page the
     * old listing into the new one, and later paging must use the filter.
     */
    @Test
    public void aFilterOfTwoDepartmentsSurvivesAScrollAndPagesItsOwnResults() {
        YourDesignListActivity list = openTemplates();
        click(list.findViewById(R.id.filterBTN));
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity filter = launch(FilterActivity.class, asked.intent);
        RecyclerView departments = filter.findViewById(R.id.recycler);
        waitUntil("departments", () -> departments.getAdapter().getItemCount() == 3);
        idle(100);
        click(departments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tagText));   // Clothes
        click(departments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tagText));   // Cups
        click(filter.findViewById(R.id.nextBTN));
        shadowOf(list).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        RecyclerView r = recycler(list);
        // This scroll lands while the filtered request is still pending, so a paging call here
        // would mix listings.
        r.scrollBy(0, 600);                                         // before the answer arrives
        // The filtered first page holds 10 rows.
        waitUntil("filtered", () -> r.getAdapter().getItemCount() == 10);
        idle(100);
        r.scrollBy(0, 100000);
        waitUntil("filtered page 2", () -> r.getAdapter().getItemCount() > 10);
        // Gives any extra page request time to arrive, so a stray load would show up in the count.
        idle(300);
        // 12 products: 10, then 151 and 160 (dropped); nothing of the unfiltered listing.
        assertEquals(11, r.getAdapter().getItemCount());
        // Eleven distinct titles in 11 rows means no row came twice.
        assertEquals(11, new java.util.HashSet<>(titles(list)).size());
    }

    /**
     * Builds a full front design (text, font, text colour, product colour and server logo), picks
     * size and quantity, adds it to the cart, and checks the stored line and images.
     */
    @Test
    public void job23_designWithTextFontColourAndLogoGoesToTheCart() throws Exception {
        YourDesignListActivity list = openTemplates();
        YourDesignCreateActivity2 editor = edit(list, 0);
        // Opens the text sheet; the text is committed only when doneIMG is pressed further down.
        click(editor.findViewById(R.id.addTextBTN));
        ((EditText) editor.findViewById(R.id.textET)).setText("Hi");
        click(editor.findViewById(R.id.changeFontBTN));
        RecyclerView fonts = editor.findViewById(R.id.fontsRecycler);
        idle(100);
        // The font sheet lists 19 fonts. Index 2 is picked, and its English name is what the cart
        // line must store.
        assertEquals(19, fonts.getAdapter().getItemCount());
        click(fonts.findViewHolderForAdapterPosition(2).itemView);
        click(editor.findViewById(R.id.chooseFontBottomSheetLayout).findViewById(R.id.doneBottomIMG));
        // The picker's listener is fired directly with red, standing for a drag on the colour
        // wheel.
        click(editor.findViewById(R.id.changeColorBTN));
        ((ColorPickerView) editor.findViewById(R.id.colorPickerView)).fireColorListener(Color.RED, true);
        // Done on the colour sheet commits the red; the text itself is committed by doneIMG next.
        click(editor.findViewById(R.id.chooseTextColorSheetLayout).findViewById(R.id.doneBottomIMG));
        click(editor.findViewById(R.id.doneIMG));
        assertEquals("Hi", ((TextView) editor.findViewById(R.id.editTextTV)).getText().toString());

        click(editor.findViewById(R.id.chooseColorBTN));
        RecyclerView colours = editor.findViewById(R.id.colorsRecycler);
        idle(100);
        // Template 1 offers 4 product colours, and position 1 is black with id 2.
        assertEquals(4, colours.getAdapter().getItemCount());
        click(colours.findViewHolderForAdapterPosition(1).itemView);   // black, id 2
        click(editor.findViewById(R.id.chooseColorBottomSheetLayout).findViewById(R.id.doneBottomIMG));
        // Server logo at position 1 is added to the front as a sticker.
        pickServerLogo(editor, 1);

        Dialog sheet = openDetails(editor);
        assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(List.of("تيشيرت رجالي", "40.0 ر.س")));
        RecyclerView sizes = sheet.findViewById(R.id.sizeList);
        click(sizes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text));   // M, id 2
        // Raises the quantity from the default 1 to 2, which the cart line must show.
        click(sheet.findViewById(R.id.addIMG));
        click(sheet.findViewById(R.id.addToCartBTN));
        // The editor finishes only after the add-to-cart call has gone through, so the cart can
        // then be read.
        waitUntil("added", editor::isFinishing);

        JSONObject line = cartLine();
        assertEquals(2, line.getInt("type"));
        assertEquals("1", line.getString("product_id"));
        assertEquals(2, line.getInt("quantity"));
        assertEquals(2, line.getJSONObject("size").getInt("id"));
        assertEquals(2, line.getJSONObject("color").getInt("id"));
        // The price sums the template price of 40 and the design price of 25 shown in the price
        // dialog.
        assertEquals(65.0, line.getDouble("price"), 0.001);          // template 40 + design 25
        assertEquals("Hi", line.getString("text_front"));
        assertEquals(new FontProvider(editor, editor.getResources()).getFontNamesEN().get(2), line.getString("font_front"));
        // The front image is the composed picture; over 100000 near-black pixels show the black
        // product colour was applied.
        Bitmap front = download(line.getString("image_front"));
        assertTrue("black shirt", count(front, p -> Color.red(p) < 40 && Color.green(p) < 40 && Color.blue(p) < 40) > 100000);
        assertTrue("red text on the front", count(front, p -> Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) > 30);
        Bitmap logo = download(line.getString("design_front"));
        // The logo's centre pixel is used as its colour signature when searching the composed
        // front.
        int logoColour = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
        assertTrue("logo on the front", count(front, p -> near(p, logoColour)) > 100);

        // The list activity is still alive under the finished editor, so its cart icon opens the
        // cart screen.
        click(list.findViewById(R.id.shoppingCartImg));
        ShoppingCartActivity cart = follow(list, ShoppingCartActivity.class);
        waitUntil("cart line", () -> texts(cart.findViewById(R.id.recycler)).contains("65.0 ر.س"));
        assertTrue(texts(cart.findViewById(R.id.recycler)).containsAll(List.of("تيشيرت رجالي", "2")));
    }

    /**
     * A gallery image whose path comes from the provider query must survive later text edits. The
     * back side must carry its own text.
     */
    @Test
    public void galleryLogoSurvivesEditingTheTextAndTheBackCarriesItsOwnText() throws Exception {
        // Writes a 100x100 solid blue PNG to the cache, so the picked logo has a known colour.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before registration because the provider's query returns this static path.
        Gallery.path = png.getPath();
        // Registers Gallery under the authority "media", which matches the content URI returned
        // from the pick below.
        Robolectric.setupContentProvider(Gallery.class, "media");

        YourDesignCreateActivity2 editor = edit(openTemplates(), 0);
        typeText(editor, "Hi");
        click(editor.findViewById(R.id.addImageBTN));
        RecyclerView logos = editor.findViewById(R.id.logoDesignRecycler);
        waitUntil("logos", () -> logos.getAdapter().getItemCount() > 1);
        idle(100);
        // Position 0 of the logo list is the gallery entry, not a server logo.
        click(logos.findViewHolderForAdapterPosition(0).itemView);
        // Without the permissions, the first tap asks for them and also starts an activity for
        // result with the asserted request code.
        assertNotNull("permissions asked first", shadowOf(editor).getLastRequestedPermission());
        assertEquals(3, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        // After granting, the same tap must start a plain ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(editor.findViewById(R.id.addImageBTN));
        click(logos.findViewHolderForAdapterPosition(0).itemView);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a content URI under the registered authority, so the editor looks up the file
        // path through Gallery.query.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle(100);
        typeText(editor, "Hello");                                  // edits the text after the logo

        click(editor.findViewById(R.id.backText));
        typeText(editor, "Back");
        // Switches back to the front before opening the details sheet, so both sides have been
        // visited.
        click(editor.findViewById(R.id.frontTextView));
        Dialog sheet = openDetails(editor);
        click(sheet.findViewById(R.id.addToCartBTN));
        waitUntil("added", editor::isFinishing);

        JSONObject line = cartLine();
        assertEquals("Hello", line.getString("text_front"));
        assertEquals("Back", line.getString("text_back"));
        Bitmap logo = download(line.getString("design_front"));
        // The 100-pixel source is stored 350 wide, so its centre pixel at 175 must still be pure
        // blue.
        assertEquals(350, logo.getWidth());
        assertEquals(Color.BLUE, logo.getPixel(175, 175));
        assertTrue("logo still on the front", count(download(line.getString("image_front")), p -> near(p, Color.BLUE)) > 100);
        // Dark text on the back appears as more than 30 pixels low in red and green.
        assertTrue("back text", count(download(line.getString("image_back")), p -> Color.red(p) < 60 && Color.green(p) < 60) > 30);
    }

    /**
     * Checks that previews cancelled with back and Done pressed without a pick commit nothing.
     * Details opened from the back tab must still send both sides.
     */
    @Test
    public void untouchedOrCancelledPicksCommitNothingAndTheBackTabSendsBothSidesInPlace() throws Exception {
        YourDesignCreateActivity2 editor = edit(openTemplates(), 0);            // white shirt, id 1
        // With no text yet, tapping the front text tab shows the add-text layout, not the edit
        // layout.
        click(editor.findViewById(R.id.frontTextView));                         // no text yet
        assertTrue(editor.findViewById(R.id.addedTextLayout).isShown());
        assertFalse(editor.findViewById(R.id.editTextayout).isShown());
        View colourSheet = editor.findViewById(R.id.chooseColorBottomSheetLayout);
        click(editor.findViewById(R.id.chooseColorBTN));
        // Done with no colour chosen must leave the colour card white and the shirt unchanged.
        click(colourSheet.findViewById(R.id.doneBottomIMG));                    // nothing picked
        idle(300);
        assertEquals(Color.WHITE, ((CardView) editor.findViewById(R.id.colorImage)).getCardBackgroundColor().getDefaultColor());
        Bitmap shirt = render(editor.findViewById(R.id.desginImage));
        // The centre of the rendered shirt stays fully opaque after the empty Done.
        assertEquals(255, Color.alpha(shirt.getPixel(shirt.getWidth() / 2, shirt.getHeight() / 2)));
        click(editor.findViewById(R.id.chooseColorBTN));
        RecyclerView colours = editor.findViewById(R.id.colorsRecycler);
        idle(100);
        click(colours.findViewHolderForAdapterPosition(1).itemView);           // black, previewed
        click(colourSheet.findViewById(R.id.backBottomIMG));                    // and cancelled

        click(editor.findViewById(R.id.addTextBTN));
        ((EditText) editor.findViewById(R.id.textET)).setText("Hi");
        click(editor.findViewById(R.id.changeColorBTN));
        // Done on the text colour sheet without a pick.
        click(editor.findViewById(R.id.chooseTextColorSheetLayout).findViewById(R.id.doneBottomIMG));   // no pick
        View fontSheet = editor.findViewById(R.id.chooseFontBottomSheetLayout);
        RecyclerView fonts = editor.findViewById(R.id.fontsRecycler);
        click(editor.findViewById(R.id.changeFontBTN));
        idle(100);
        click(fonts.findViewHolderForAdapterPosition(2).itemView);             // previewed
        click(fontSheet.findViewById(R.id.backBottomIMG));                      // and cancelled
        click(editor.findViewById(R.id.doneIMG));
        pickServerLogo(editor, 1);

        // On the back tab, new text gets font index 3, whose name must appear as font_back.
        click(editor.findViewById(R.id.backText));
        click(editor.findViewById(R.id.addTextBTN));
        ((EditText) editor.findViewById(R.id.textET)).setText("Back");
        click(editor.findViewById(R.id.changeFontBTN));
        idle(100);
        click(fonts.findViewHolderForAdapterPosition(3).itemView);
        click(fontSheet.findViewById(R.id.doneBottomIMG));
        click(editor.findViewById(R.id.doneIMG));
        Dialog sheet = openDetails(editor);                                     // from the back tab
        click(sheet.findViewById(R.id.addToCartBTN));
        waitUntil("added", editor::isFinishing);

        JSONObject line = cartLine();
        // Null because the black colour was only previewed and then cancelled.
        assertTrue(line.isNull("color"));
        // Null because the only front font choice was cancelled.
        assertTrue(line.isNull("font_front"));
        assertEquals(new FontProvider(editor, editor.getResources()).getFontNamesEN().get(3), line.getString("font_back"));
        Bitmap logo = download(line.getString("design_front"));
        int logoColour = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
        Bitmap front = download(line.getString("image_front"));
        assertTrue("logo on the front", count(front, p -> near(p, logoColour)) > 100);
        // The server logo was added on the front only, so no pixel near its colour may appear on
        // the back.
        assertEquals("no logo on the back", 0, count(download(line.getString("image_back")), p -> near(p, logoColour)));
        // Front text with no colour picked still shows as more than 30 dark pixels.
        assertTrue("visible text on the front", count(front, p -> Color.red(p) < 60 && Color.green(p) < 60) > 30);
    }

    /**
     * Deleting both stickers empties the front, and the cart then holds nulls for it. A gallery
     * pick with no path on record must be read from the content stream.
     */
    @Test
    public void deletedStickersLeaveNothingBehindAndAGalleryImageWithoutAPathIsReadFromItsStream() throws Exception {
        YourDesignCreateActivity2 editor = edit(openTemplates(), 0);
        typeText(editor, "Hi");
        click(editor.findViewById(R.id.addTextBTN));
        click(editor.findViewById(R.id.changeFontBTN));               // the host's keyboard has no subtype
        View fontSheet = editor.findViewById(R.id.chooseFontBottomSheetLayout);
        // The font sheet expands even though the host keyboard has no subtype.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(fontSheet).getState());
        click(fontSheet.findViewById(R.id.backBottomIMG));
        click(editor.findViewById(R.id.doneIMG));

        StickerView front = editor.findViewById(R.id.main_motion_view);
        pickServerLogo(editor, 1);
        tapDelete(front);                                           // the logo, selected since added
        // With the logo gone, the add-image layout is shown again.
        assertTrue(editor.findViewById(R.id.addImageLayout).isShown());
        typeText(editor, "Hello");
        touch(front, front.getWidth() / 2f, front.getHeight() / 2f);  // selects the text
        tapDelete(front);
        // After both deletes, no pixel of the rendered sticker view has any alpha.
        assertEquals("nothing left on the front", 0, count(render(front), p -> Color.alpha(p) > 0));
        assertTrue(editor.findViewById(R.id.addedTextLayout).isShown());

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a null path the provider's row holds null, so the editor must open the picked image
        // from its stream.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Supplies the green PNG bytes for the picked URI through the shadow content resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(editor.findViewById(R.id.backText));
        click(editor.findViewById(R.id.addImageBTN));
        click(((RecyclerView) editor.findViewById(R.id.logoDesignRecycler)).findViewHolderForAdapterPosition(0).itemView);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle(100);
        // The back image is added and its edit layout shown; the back view must render over 1000
        // green pixels.
        assertTrue(editor.findViewById(R.id.editImageLayout).isShown());
        assertTrue("the image on the back", count(render(editor.findViewById(R.id.back_motion_view)), p -> near(p, Color.GREEN)) > 1000);
        click(openDetails(editor).findViewById(R.id.addToCartBTN));
        waitUntil("added", editor::isFinishing);
        JSONObject line = cartLine();
        // Both deleted front stickers leave nulls, while the back design is stored at the
        // 350-pixel width.
        assertTrue(line.isNull("text_front"));
        assertTrue(line.isNull("design_front"));
        assertEquals(350, download(line.getString("design_back")).getWidth());
    }

    /**
     * Defaults: blank text adds nothing, quantity cannot go below 1, and with no choice made the
     * first size and no colour are sent.
     */
    @Test
    public void blankTextAndNothingChosenSendTheFirstSizeNoColourNoTextAndAtLeastOne() throws Exception {
        YourDesignCreateActivity2 editor = edit(openTemplates(), 2);            // hoodie, sizes 2..5
        typeText(editor, "  ");                                     // blank text only closes the sheet
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(editor.findViewById(R.id.changeTextBottomSheetLayout)).getState());
        assertTrue(editor.findViewById(R.id.addedTextLayout).isShown());
        Dialog sheet = openDetails(editor);
        // Pressing minus at quantity 1 keeps it at 1.
        click(sheet.findViewById(R.id.removeIMG));
        assertEquals("1", ((TextView) sheet.findViewById(R.id.counterTV)).getText().toString());
        click(sheet.findViewById(R.id.addToCartBTN));
        waitUntil("added", editor::isFinishing);
        JSONObject line = cartLine();
        assertEquals(1, line.getInt("quantity"));
        // The hoodie's first size has id 2, and it is sent when no size was tapped.
        assertEquals(2, line.getJSONObject("size").getInt("id"));
        assertTrue(line.isNull("color"));
        assertTrue(line.isNull("text_front"));
        assertTrue(line.isNull("design_front"));
        // The hoodie's list price of 90 plus the design price of 25 gives 115.
        assertEquals(115.0, line.getDouble("price"), 0.001);
    }

    /**
     * The first editor version shows the price dialog, then places the sticker view centred over
     * the product image in its fragment.
     */
    @Test
    public void job24_firstEditorShowsPriceAndStickersOverTheProductImage() throws Exception {
        YourDesignCreateActivity editor = launch(YourDesignCreateActivity.class, firstEditorIntent());
        checkPrice(editor);
        // The editor's content is a FrontDesignFragment in the container, so views are looked up
        // in the fragment's view.
        View fragment = ((FrontDesignFragment) editor.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
        ImageView image = fragment.findViewById(R.id.desginImage);
        View stickers = fragment.findViewById(R.id.main_motion_view);
        assertTrue("the product's image", same(image, R.drawable.white_hoodie_front));
        assertTrue(stickers.isShown());
        int[] a = new int[2], b = new int[2];
        image.getLocationInWindow(a);
        stickers.getLocationInWindow(b);
        // The two views' centres must agree within 2 pixels on each axis.
        assertEquals(a[0] + image.getWidth() / 2, b[0] + stickers.getWidth() / 2, 2);
        assertEquals(a[1] + image.getHeight() / 2, b[1] + stickers.getHeight() / 2, 2);
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        // Over 100 drawn pixels with alpha show the sticker view actually paints content.
        assertTrue("stickers drawn", count(drawn, p -> Color.alpha(p) > 0) > 100);
    }

    /**
     * The price dialog can be dismissed before its price loads without coming back. The back tab
     * swaps the image, and recreating the activity returns to the front.
     */
    @Test
    public void firstEditorShowsTheBackOnItsSelectorIsRecreatedOnTheFrontAndItsPriceMayBeClosedEarly() throws Exception {
        // Created and started but not resumed, so the price request is still pending when the
        // dialog is dismissed.
        ActivityController<YourDesignCreateActivity> early = Robolectric.buildActivity(YourDesignCreateActivity.class, firstEditorIntent()).create().start();
        DialogFragment price = (DialogFragment) early.get().getSupportFragmentManager().findFragmentByTag("display_price");
        price.dismiss();                                            // closed before the price arrives
        // Applies the dismissal now; the idle after it lets the late price response arrive, which
        // must not add the dialog again.
        early.get().getSupportFragmentManager().executePendingTransactions();
        idle(500);
        assertNull(early.get().getSupportFragmentManager().findFragmentByTag("display_price"));

        // A full lifecycle run through resume, used for the normal path.
        ActivityController<YourDesignCreateActivity> controller = Robolectric.buildActivity(YourDesignCreateActivity.class, firstEditorIntent()).setup();
        idle(50);
        checkPrice(controller.get());
        click(controller.get().findViewById(R.id.backText));
        assertTrue("the back", same(fragmentImage(controller.get()), R.drawable.white_hoodie_back));
        // After recreate the fragment's views are new, so fragmentImage looks the image up again.
        controller.recreate();
        idle(50);
        assertTrue("the front", same(fragmentImage(controller.get()), R.drawable.white_hoodie_front));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the first editor version with the hoodie (id 7), built as YourDesignListActivity builds it. */
    private Intent firstEditorIntent() throws Exception {
        // The third product of the first type-2 page is used, whose front and back drawables are
        // set next.
        JSONObject json = api("GET", "products?type=2&page=1", null, null).getJSONObject("data").getJSONArray("data").getJSONObject(2);
        ProductModel model = new ProductModel(json, false);
        // Drawable ids are set on the model by hand, matching what the list sets before it starts
        // the editor.
        model.setResFrontImage(R.drawable.white_hoodie_front);
        model.setResBackImage(R.drawable.white_hoodie_back);
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        return new Intent(RuntimeEnvironment.getApplication(), YourDesignCreateActivity.class).putExtras(bundle);
    }

    /**
     * Looks up the fragment's image fresh on each call, since a recreated activity has new
     * fragment views.
     */
    private static ImageView fragmentImage(YourDesignCreateActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.desginImage);
    }

    /**
     * Draws the view at its current size into an ARGB bitmap. The view must already be laid out,
     * because a zero width or height makes createBitmap throw.
     */
    private static Bitmap render(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * A tap is a DOWN and an UP at the same point 50 ms apart; the idle lets the resulting click
     * and redraw run.
     */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** Taps the delete icon at the right-top corner of the selected sticker, found by its grey border. */
    private static void tapDelete(StickerView view) {
        Bitmap b = render(view);
        int right = -1, top = Integer.MAX_VALUE;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only pixels of exactly opaque 0x808080 count. The largest x and smallest y give
                // the top-right corner of the border's bounding box: a border spanning x 100 to
                // 300 and y 50 to 250 is tapped at (300, 50).
                if (b.getPixel(x, y) == 0xFF808080) {
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                }
            }
        }
        // Fails the test if no pixel of that grey was found, meaning no sticker was selected.
        assertTrue("a selected sticker", right >= 0);
        touch(view, right, top);
    }

    /** Answers the gallery's query for the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the value is read on
         * each query, and null yields a row holding null.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor on the caller's projection with one row holding the path.
            // MatrixCursor.addRow throws if the projection has other than one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Starts at the home screen and follows the create-design button. The wait and idle ensure the
     * first rows are laid out before any test reads them.
     */
    private YourDesignListActivity openTemplates() {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.createYourDesignBTN));
        YourDesignListActivity list = follow(main, YourDesignListActivity.class);
        waitUntil("templates", () -> recycler(list).getAdapter().getItemCount() > 0);
        idle(100);
        return list;
    }

    private static RecyclerView recycler(Activity list) {
        return list.findViewById(R.id.recycler);
    }

    /**
     * Scrolls the position into view first, because findViewHolderForAdapterPosition returns null
     * for rows that are not laid out.
     */
    private static View row(RecyclerView r, int position) {
        r.scrollToPosition(position);
        idle(50);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the title of every row, scrolling each one into view in turn.
     */
    private static List<String> titles(YourDesignListActivity list) {
        RecyclerView r = recycler(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(r, i).findViewById(R.id.nameProductTV)).getText().toString());
        }
        return titles;
    }

    /** Picks the template at the position, presses Next and closes the price dialog. */
    private YourDesignCreateActivity2 edit(YourDesignListActivity list, int position) {
        click(row(recycler(list), position).findViewById(R.id.line1));
        click(list.findViewById(R.id.nextBTN));
        YourDesignCreateActivity2 editor = follow(list, YourDesignCreateActivity2.class);
        checkPrice(editor);
        return editor;
    }

    /**
     * Finds the dialog by its "display_price" tag and waits for the design price of 25.0, whose
     * text puts a tab before the currency. Send must close the dialog.
     */
    private static void checkPrice(android.support.v4.app.FragmentActivity editor) {
        Dialog dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("display_price")).getDialog();
        TextView price = dialog.findViewById(R.id.priceTV);
        waitUntil("design price", () -> price.getText().toString().equals("25.0\tر.س"));
        click(dialog.findViewById(R.id.sendBTN));
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens the text sheet, sets the text and presses Done. Blank text only closes the sheet, as
     * one test checks.
     */
    private static void typeText(YourDesignCreateActivity2 editor, String text) {
        click(editor.findViewById(R.id.addTextBTN));
        ((EditText) editor.findViewById(R.id.textET)).setText(text);
        click(editor.findViewById(R.id.doneIMG));
    }

    /**
     * Waits until the logo list has more than position rows and the row's image has loaded, then
     * taps that row; the idle lets the sticker be added.
     */
    private static void pickServerLogo(YourDesignCreateActivity2 editor, int position) {
        click(editor.findViewById(R.id.addImageBTN));
        RecyclerView logos = editor.findViewById(R.id.logoDesignRecycler);
        waitUntil("logos", () -> logos.getAdapter().getItemCount() > position);
        waitUntil("logo image", () -> ((ImageView) row(logos, position).findViewById(R.id.logoIMG)).getDrawable() != null);
        click(row(logos, position));
        idle(50);
    }

    /**
     * The details sheet is a Dialog, taken as the latest dialog shown, and must be visible.
     */
    private static Dialog openDetails(YourDesignCreateActivity2 editor) {
        click(editor.findViewById(R.id.showBottomSheetBTN));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Asserts the cart holds exactly one line and returns it, so each test's add must be the only
     * one.
     */
    private JSONObject cartLine() throws Exception {
        JSONArray lines = api("GET", "carts", null, null).getJSONObject("data").getJSONArray("cart");
        assertEquals(1, lines.length());
        return lines.getJSONObject(0);
    }

    /**
     * Fetches the stored image URL and decodes it; decodeStream returns null if the bytes are not
     * an image.
     */
    private static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Copies all pixels at once and counts those passing the test, with each pixel as an ARGB int.
     */
    private static int count(Bitmap b, IntPredicate test) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : pixels) {
            if (test.test(p)) n++;
        }
        return n;
    }

    /**
     * Near means the summed red, green and blue differences are under 24, with alpha ignored. Pure
     * blue against (10, 5, 240) gives 10 + 5 + 15 = 30, so it is not near.
     */
    private static boolean near(int p, int q) {
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) < 24;
    }

    /**
     * True only if the image holds a BitmapDrawable whose bitmap matches the decoded resource in
     * size, config and every pixel, as Bitmap.sameAs checks.
     */
    private static boolean same(ImageView image, int drawable) {
        Bitmap expected = BitmapFactory.decodeResource(image.getResources(), drawable);
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(expected);
    }
}
