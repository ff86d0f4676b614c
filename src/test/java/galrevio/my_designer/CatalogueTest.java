/*
 * Robolectric tests that drive the app's catalogue screens (home categories, a category's product
 * list with search and filter, product details, and favourites) and then check what the local
 * backend stored, by reading it back through api(). A test normally reaches its screen through
 * home() or products(), taps through rows found by row() and chip(), and then asserts on both the
 * shown texts and on cart() or favourites(). Screens opened for a result are paired with
 * returnTo(), which replays Android's stop, result and resume order. Each test gets a new backend
 * from the base class, so the cart and favourites start empty unless a test seeds them first with
 * api().
 */
package galrevio.my_designer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eugeneek.smilebar.SmileBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import galrevio.my_designer.models.FilterModel;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.ui.activities.FilterActivity;
import galrevio.my_designer.ui.activities.ImageSliderActivity;
import galrevio.my_designer.ui.activities.ImageViewActivity;
import galrevio.my_designer.ui.activities.MainActivity;
import galrevio.my_designer.ui.activities.ProductDetailsActivity;
import galrevio.my_designer.ui.activities.ProductsActivity;
import galrevio.my_designer.ui.activities.ShoppingCartActivity;
import galrevio.my_designer.ui.activities.ShowDescActivity;
import galrevio.my_designer.ui.activities.SplashActivity;
import galrevio.my_designer.ui.activities.YourDesignListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (home), 8 (category products), 9 (filter), 10 (product details), 17 (favourites). */
public class CatalogueTest extends AppTest {
    /**
     * The first page of the Men category in the order shown. Tests compare it with equals, so both
     * the order and the count of four matter, and products() waits for at least four rows.
     */
    private static final List<String> MEN = Arrays.asList("Classic cotton T-shirt", "Zip hoodie", "Sport T-shirt", "Linen shirt");
    /**
     * The list after filtering by the Hoodies department and also after searching "hood". The same
     * three titles in the same order are expected both ways.
     */
    private static final List<String> HOODIES = Arrays.asList("Zip hoodie", "Long hoodie", "Kids hoodie");

    @Before
    public void english() {
        // The stand-in answers names in the app's language; English makes them readable here.
        ConfigurationFile.setCurrentLanguage(RuntimeEnvironment.getApplication(), "en");
    }

    /**
     * The expected ids trace from the sheet's lists: for Zip hoodie, size chip 1 is XL and colour
     * chip 0 is Black, which the backend stores as size id 4 and colour id 2.
     */
    @Test
    public void homeShowsCategoriesAndATappedProductGoesToTheCart() throws Exception {
        MainActivity main = home();
        RecyclerView categories = main.findViewById(R.id.productsRV);
        assertEquals(3, categories.getAdapter().getItemCount());
        View men = row(categories, 0);
        assertTrue(texts(men).containsAll(Arrays.asList("Men", "Classic cotton T-shirt", "Zip hoodie", "150.0 SAR")));
        // Row 1 of the Men row's inner list is Zip hoodie, the second entry of MEN, which is why
        // the sheet below carries that title.
        click(row(men.findViewById(R.id.productsRV), 1).findViewById(R.id.productIMG));
        // The image tap also opens the product's details.
        assertEquals(ProductDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The exact list pins the sheet's order: title, price, size header, three sizes, colour
        // header, two colours, then the button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Zip hoodie", "150.0 SAR", "Size", "L", "XL", "XXL", "Colour", "Black", "Green", "Add to cart"),
                texts(sheet.getWindow().getDecorView()));
        chip(sheet.findViewById(R.id.sizeList), 1);
        chip(sheet.findViewById(R.id.colorList), 0);
        click(sheet.findViewById(R.id.addToCartBTN));
        // Adding is asynchronous, and the toast only appears once the backend has answered, so it
        // is polled for rather than checked at once.
        waitUntil("added", () -> "Added to the cart".equals(lastToast()));
        // Index 0 because the cart of the new backend was empty before this add.
        assertLine(cart().getJSONObject(0), "201", 4, 2);

        // getNextStartedActivity removed the details intent from the queue above, so this follow
        // sees the intent from "show all" and not the one from the image tap.
        click(men.findViewById(R.id.showAllBTN));
        ProductsActivity products = follow(main, ProductsActivity.class);
        assertEquals("Men", ((TextView) products.findViewById(R.id.titleToolbarTV)).getText().toString());
        click(main.findViewById(R.id.createYourDesignBTN));
        follow(main, YourDesignListActivity.class);
    }

    @Test
    public void homeShowsItsCategoriesOnceAfterBackAndAnOpenSheetClosesWhenRecreated() {
        // A controller is kept rather than calling launch(), so that the same activity can later
        // be recreated.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView categories = c.get().findViewById(R.id.productsRV);
        // The adapter is set only once the data arrives, so it is null-checked before its count is
        // read.
        waitUntil("home", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 3);
        // Opening Contact us and pressing back brings the home fragment back, which loads its
        // categories again.
        click(c.get().findViewById(R.id.contactUSLayout));
        c.get().onBackPressed();
        RecyclerView again = c.get().findViewById(R.id.productsRV);
        // A one-element array lets the anonymous observer set a flag that the lambda below reads.
        boolean[] loaded = {false};
        again.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        waitUntil("loaded again", () -> loaded[0]);
        // Still three and not six: the second load replaces the categories rather than adding them
        // to the ones already held.
        assertEquals(3, again.getAdapter().getItemCount());

        click(row(row(again, 0).findViewById(R.id.productsRV), 1).findViewById(R.id.productIMG));
        // The tags "1" are used as they stand. The inner fragment found under home is the sheet
        // that the image tap opened.
        Fragment home = c.get().getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(home.getChildFragmentManager().findFragmentByTag("1").isAdded());
        // After recreate, a fragment is looked up again, because the old references belong to the
        // destroyed activity.
        c.recreate();
        idle(300);
        home = c.get().getSupportFragmentManager().findFragmentByTag("1");
        // Null means the sheet was not brought back with the recreated activity.
        assertNull(home.getChildFragmentManager().findFragmentByTag("1"));
    }

    @Test
    public void categoryListLikesAddsToCartCountsBadgeAndOpensCart() throws Exception {
        // Seeds the cart with product 210 before the screen opens, so the badge has a known
        // starting count of 1.
        api("PUT", "products/210", null, "color_id=1&size_id=1&quantity=1");
        ActivityController<ProductsActivity> c = products();
        ProductsActivity products = c.get();
        RecyclerView list = products.findViewById(R.id.recycler);
        TextView badge = products.findViewById(R.id.countItemsTV);
        waitUntil("badge", () -> badge.isShown() && badge.getText().toString().equals("1"));
        // onCreate and onResume both load page 1; the list holds it once.
        assertEquals(MEN, titles(list));

        // Row 0 is Classic cotton T-shirt. Its like is checked by matching the stored JSON text,
        // where the id is stored as a string.
        click(row(list, 0).findViewById(R.id.addToFavBTN));
        waitUntil("liked", () -> favourites().toString().contains("\"id\":\"200\""));

        // Zip hoodie with size chip 2 (XXL, stored as id 5) and colour chip 1 (Green, stored as id
        // 5).
        addFromSheet(list, 1, 2, 1);
        // Checked before waiting for the toast: the badge goes up as soon as the tap happens,
        // before the backend answers.
        assertEquals("2", badge.getText().toString());
        waitUntil("added", () -> "Added to the cart".equals(lastToast()));
        // Index 1, because the seeded product 210 holds index 0.
        assertLine(cart().getJSONObject(1), "201", 5, 5);

        click(products.findViewById(R.id.shoppingCartImg));
        follow(products, ShoppingCartActivity.class);
    }

    @Test
    public void addingBeforeTheCartCountLoadedAddsAndThenShowsTheCount() throws Exception {
        MainActivity main = home();
        click(row(main.findViewById(R.id.productsRV), 0).findViewById(R.id.showAllBTN));
        // The intent is taken while the backend still runs, because only the launch below is meant
        // to happen offline.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Opened offline, neither the list nor the cart count loads; back online, a search fills the list.
        int port = backend.getPort();
        backend.stop();
        ProductsActivity products = launch(ProductsActivity.class, next);
        waitUntil("offline", () -> "No network connection".equals(lastToast()));
        backend.start(port);
        RecyclerView list = products.findViewById(R.id.recycler);
        search(products, "linen");
        waitUntil("found", () -> titles(list).equals(Arrays.asList("Linen shirt")));
        // Linen shirt with size chip 1 and colour chip 0. The backend stores these as size id 3
        // and colour id 6.
        addFromSheet(list, 0, 1, 0);
        TextView badge = products.findViewById(R.id.countItemsTV);
        // The badge, which failed to load offline, appears after the add and shows the new count.
        waitUntil("counted", () -> badge.isShown() && badge.getText().toString().equals("1"));
        assertLine(cart().getJSONObject(0), "203", 3, 6);
    }

    @Test
    public void filterListsDepartmentsOfTheTypeAndFiltersTheList() throws Exception {
        ActivityController<ProductsActivity> c = products();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        // openFilter also checks that the filter gets the type "1" from the Men list.
        ShadowActivity.IntentForResult request = openFilter(c.get());
        FilterActivity filter = launch(FilterActivity.class, request.intent);
        RecyclerView departments = filter.findViewById(R.id.recycler);
        // Departments load over the network after launch, so the test waits for rows before
        // reading texts.
        waitUntil("departments", () -> departments.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("T-shirts", "Hoodies", "Summer", "Sport"), texts(departments));
        // Hoodies is tapped once and Sport twice. The second tap on Sport deselects it, which
        // leaves one model whose string form is "[2]".
        click(tag(departments, 1));
        click(tag(departments, 3));
        click(tag(departments, 3));
        click(filter.findViewById(R.id.nextBTN));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        ArrayList<FilterModel> picks = shadowOf(filter).getResultIntent().getExtras().getParcelableArrayList("models");
        assertEquals("[2]", picks.toString());

        // The list only changes after the result is delivered and the list screen resumes, as
        // returnTo does.
        returnTo(c, request, filter);
        waitUntil("filtered", () -> titles(list).equals(HOODIES));
    }

    @Test
    public void productDetailsSlidesDescribesSharesRatesLikesAndAddsToCart() throws Exception {
        MainActivity main = home();
        RecyclerView categories = main.findViewById(R.id.productsRV);
        // Row 0 of the Men row is Classic cotton T-shirt, priced 80.0 SAR, as the texts below
        // confirm.
        click(row(row(categories, 0).findViewById(R.id.productsRV), 0).findViewById(R.id.productIMG));
        ProductDetailsActivity details = follow(main, ProductDetailsActivity.class);
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("Classic cotton T-shirt", "80.0 SAR", "Add your rating", "M", "White")));

        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // page() digs out the inner view, because the ripple layout passes its click listener to
        // its child.
        click(page(pager));
        ImageSliderActivity slider = follow(details, ImageSliderActivity.class);
        ViewPager sliderPager = slider.findViewById(R.id.pager);
        assertEquals(2, sliderPager.getAdapter().getCount());
        click(page(sliderPager));
        ImageViewActivity image = follow(slider, ImageViewActivity.class);
        assertTrue(image.getIntent().getStringExtra("image").endsWith("/images/p200.png"));

        // follow reads each activity's own queue of started intents, so earlier follows from the
        // slider don't interfere here.
        click(details.findViewById(R.id.showDescBTN));
        ShowDescActivity description = follow(details, ShowDescActivity.class);
        assertTrue(texts(description.getWindow().getDecorView()).contains("Soft 100% cotton T-shirt."));
        click(details.findViewById(R.id.shareIMG));
        // Sharing goes through a chooser. The actual share intent, with the product title in its
        // text, is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Classic cotton T-shirt"));

        // Each button opens its own horizontal list. Size chip 2 is XL and colour chip 1 is Black,
        // and both then show in chooseLayout.
        click(details.findViewById(R.id.sizeBTN));
        chip(details.findViewById(R.id.sizeHorizontalList), 2);
        click(details.findViewById(R.id.colorBTN));
        chip(details.findViewById(R.id.colorHorizontalList), 1);
        assertTrue(texts(details.findViewById(R.id.chooseLayout)).containsAll(Arrays.asList("XL", "Black")));

        // With 4 stars the touch lands 3.5/5 of the way across the bar. The dialog fragment it
        // opens is found by the tag "202" as it stands.
        rate(details.findViewById(R.id.ratingBar), 4);
        DialogFragment rating = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("202");
        click(rating.getDialog().findViewById(R.id.sendBTN));
        waitUntil("rated", () -> "Thank you for your rating".equals(lastToast()));
        // Delta 0 holds because the new backend has no other ratings for product 200, so the
        // stored rate is exactly this 4.
        assertEquals(4.0, api("GET", "products/200", null, null).getJSONObject("data").getDouble("rate"), 0);

        click(details.findViewById(R.id.favBTN));
        waitUntil("liked", () -> favourites().length() == 1);
        // Adding from details closes the screen. XL and Black are stored as ids 4 and 2, the same
        // as for Zip hoodie on home.
        click(details.findViewById(R.id.addToCartBTN));
        waitUntil("closed", details::isFinishing);
        assertLine(cart().getJSONObject(0), "200", 4, 2);
    }

    @Test
    public void ratingDialogKeepsItsRatingAndProductWhenRecreated() throws Exception {
        MainActivity main = home();
        click(row(row(main.findViewById(R.id.productsRV), 0).findViewById(R.id.productsRV), 0).findViewById(R.id.productIMG));
        // Built with a controller, from the intent that the image tap started, so that it can be
        // recreated while the rating dialog is open.
        ActivityController<ProductDetailsActivity> c = Robolectric.buildActivity(ProductDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(50);
        rate(c.get().findViewById(R.id.ratingBar), 4);
        // The dialog is only found again by its tag if the fragment survived the recreate. The
        // product it rates must also survive, or the check on product 200 would fail.
        c.recreate();
        idle(50);
        DialogFragment rating = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("202");
        click(rating.getDialog().findViewById(R.id.sendBTN));
        waitUntil("rated", () -> "Thank you for your rating".equals(lastToast()));
        assertEquals(4.0, api("GET", "products/200", null, null).getJSONObject("data").getDouble("rate"), 0);
    }

    @Test
    public void favouritesListUnlikesInPlaceAndAddsToCart() throws Exception {
        // Likes 200, 201 and 210, and puts 200 in the cart. The list shows them in reverse of the
        // order liked: 210 is Printed T-shirt.
        RecyclerView list = openFavourites("200", "200", "201", "210").findViewById(R.id.recycler);
        waitUntil("favourites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Printed T-shirt", "Zip hoodie", "Classic cotton T-shirt"), titles(list));

        click(row(list, 1).findViewById(R.id.addToFavBTN));
        // Checked before the backend answers: unliking removes the row from the list at once.
        assertEquals(Arrays.asList("Printed T-shirt", "Classic cotton T-shirt"), titles(list));
        waitUntil("unliked", () -> favourites().length() == 2);

        // Row 0, Printed T-shirt (210), is not in the cart, so the size and colour sheet opens.
        click(row(list, 0).findViewById(R.id.addToCartBTN));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView sizes = sheet.findViewById(R.id.sizeList), colours = sheet.findViewById(R.id.colorList);
        // The chip labels are read before picking, so the stored names can be compared without
        // knowing the ids.
        String size = texts(row(sizes, 1)).get(0), colour = texts(row(colours, 2)).get(0);
        chip(sizes, 1);
        chip(colours, 2);
        click(sheet.findViewById(R.id.addToCartBTN));
        // Two lines, because 200 was placed in the cart by openFavourites.
        waitUntil("added", () -> cart().length() == 2);
        JSONObject line = cart().getJSONObject(1);
        assertEquals("210", line.getString("product_id"));
        assertEquals(size, line.getJSONObject("size").getString("name"));
        assertEquals(colour, line.getJSONObject("color").getString("name"));

        // A favourite already in the cart is sent straight away, without the sheet.
        click(row(list, 1).findViewById(R.id.addToCartBTN));
        waitUntil("sent", () -> cart().length() == 3);
    }

    @Test
    public void favouritesLoadTheirSecondPageAndEachSheetStartsAfresh() throws Exception {
        // Twelve products are liked, more than fit on the first page, and 222 is already in the
        // cart.
        MainActivity main = openFavourites("222", "200", "201", "202", "203", "210", "211", "212", "213", "220", "221", "222", "1");
        RecyclerView list = main.findViewById(R.id.recycler);
        waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        idle(100);
        // Scrolling to the last loaded row is what asks for the next page.
        list.scrollToPosition(9);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 12);
        idle(300);
        // Twelve distinct titles mean the second page was appended once, with no row repeated.
        assertEquals(12, new HashSet<>(titles(list)).size());

        // A pick in one product's sheet doesn't carry over to the next.
        click(row(list, 0).findViewById(R.id.addToCartBTN));
        Dialog sheet = ShadowDialog.getLatestDialog();
        chip(sheet.findViewById(R.id.sizeList), 0);
        chip(sheet.findViewById(R.id.colorList), 0);
        sheet.dismiss();
        // The same Dialog object is shown again for another row, so the disabled button proves
        // that the earlier picks were cleared.
        click(row(list, 2).findViewById(R.id.addToCartBTN));
        assertFalse(sheet.findViewById(R.id.addToCartBTN).isEnabled());
        chip(sheet.findViewById(R.id.sizeList), 1);
        chip(sheet.findViewById(R.id.colorList), 2);
        click(sheet.findViewById(R.id.addToCartBTN));
        // Two lines: 222 was already there, and this is the add just made.
        waitUntil("added", () -> cart().length() == 2);
        sheet.dismiss();
        // Now in the cart, it is sent straight away.
        click(row(list, 2).findViewById(R.id.addToCartBTN));
        waitUntil("sent", () -> cart().length() == 3);

        // A failure that comes after the user has left the screen.
        backend.stop();
        // performClick is used directly, without click()'s idle, so the screen is left before the
        // request can fail.
        assertTrue(row(list, 1).findViewById(R.id.addToCartBTN).performClick());
        main.onBackPressed();
        waitUntil("failed", () -> "No network connection".equals(lastToast()));
    }

    @Test
    public void addToCartSheetNeedsSizeAndColourAlsoForSearchedAndFilteredProducts() throws Exception {
        ActivityController<ProductsActivity> c = products();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        click(row(list, 0).findViewById(R.id.addToCartBTN));
        Dialog sheet = ShadowDialog.getLatestDialog();
        View add = sheet.findViewById(R.id.addToCartBTN);
        // The button stays disabled until both a size and a colour are picked; a size alone is not
        // enough.
        assertFalse(add.isEnabled());
        chip(sheet.findViewById(R.id.sizeList), 0);
        assertFalse(add.isEnabled());
        chip(sheet.findViewById(R.id.colorList), 0);
        assertTrue(add.isEnabled());
        sheet.dismiss();

        // Searched and filtered products list their own sizes and colours, and send the picked ids.
        search(c.get(), "linen");
        waitUntil("found", () -> titles(list).equals(Arrays.asList("Linen shirt")));
        addFromSheet(list, 0, 1, 0);
        waitUntil("searched added", () -> cart().length() == 1);
        // Linen shirt with size chip 1 and colour chip 0 is stored as ids 3 and 6, the same as
        // when it is reached after going offline.
        assertLine(cart().getJSONObject(0), "203", 3, 6);

        filterHoodies(c, list);
        // After filtering, Zip hoodie is row 0. Size chip 0 (L) is stored as id 3 and colour chip
        // 1 (Green) as id 5.
        addFromSheet(list, 0, 0, 1);
        waitUntil("filtered added", () -> cart().length() == 2);
        assertLine(cart().getJSONObject(1), "201", 3, 5);
    }

    @Test
    public void searchReplacesTheListAndClearingItReloadsTheCategory() throws Exception {
        ActivityController<ProductsActivity> c = products();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        search(c.get(), "hood");
        waitUntil("found", () -> titles(list).equals(HOODIES));
        search(c.get(), "nothing like it");
        // A search with no match empties the list and shows the no-data text rather than leaving
        // the old rows.
        waitUntil("none", () -> list.getAdapter().getItemCount() == 0 && c.get().findViewById(R.id.no_data_txv).isShown());
        // An empty search reloads the whole category rather than leaving the empty result.
        search(c.get(), "");
        waitUntil("category", () -> titles(list).equals(MEN));
    }

    @Test
    public void filterNeedsAPickKeepsItsResultOnResumeAndClearReloadsTheCategory() throws Exception {
        ActivityController<ProductsActivity> c = products();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        ShadowActivity.IntentForResult request = openFilter(c.get());
        FilterActivity filter = launch(FilterActivity.class, request.intent);
        RecyclerView departments = filter.findViewById(R.id.recycler);
        waitUntil("departments", () -> departments.getAdapter().getItemCount() == 4);
        View apply = filter.findViewById(R.id.nextBTN);
        // Apply is enabled only while at least one department is picked, and tapping the same tag
        // again unpicks it.
        assertFalse(apply.isEnabled());
        click(tag(departments, 0));
        assertTrue(apply.isEnabled());
        click(tag(departments, 0));
        assertFalse(apply.isEnabled());
        click(filter.findViewById(R.id.backIMG));
        // Back cancels, and the list stays on MEN after the cancelled result is delivered.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
        returnTo(c, request, filter);
        idle(300);
        assertEquals(MEN, titles(list));

        filterHoodies(c, list);
        // Coming back from a product's details reloads the same filter.
        click(row(list, 0).findViewById(R.id.productIMG));
        // Product details is opened for a result here, unlike from home, so the list screen gets
        // it back through returnTo.
        ShadowActivity.IntentForResult open = shadowOf(c.get()).getNextStartedActivityForResult();
        ProductDetailsActivity details = launch(ProductDetailsActivity.class, open.intent);
        details.onBackPressed();
        returnTo(c, open, details);
        idle(500);
        assertEquals(HOODIES, titles(list));
        // Resuming with the earlier filter reloads the hoodies without complaining that no
        // department is picked.
        assertFalse("Choose at least one department".equals(lastToast()));

        request = openFilter(c.get());
        filter = launch(FilterActivity.class, request.intent);
        click(filter.findViewById(R.id.clearBTN));
        // Clear returns the result code 150 rather than OK or CANCELED, and the list then reloads
        // the full category.
        assertEquals(150, shadowOf(filter).getResultCode());
        returnTo(c, request, filter);
        waitUntil("category", () -> titles(list).equals(MEN));
    }

    @Test
    public void detailsResultMarksTheTappedRow() throws Exception {
        ActivityController<ProductsActivity> c = products();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        // Row 2 is Sport T-shirt. The heart checks below expect it alone to change.
        click(row(list, 2).findViewById(R.id.productIMG));
        ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
        ProductDetailsActivity details = launch(ProductDetailsActivity.class, request.intent);
        click(details.findViewById(R.id.favBTN));
        waitUntil("liked", () -> favourites().length() == 1);
        details.onBackPressed();
        // Unlike returnTo, there is no restart or resume here, so the red heart comes from the
        // result alone and not from a reload.
        c.pause().stop();
        shadowOf(c.get()).receiveResult(request.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        idle(50);
        assertEquals(R.drawable.ic_favorite_red, heart(row(list, 2)));
        assertEquals(R.drawable.ic_favorite_border, heart(row(list, 0)));
    }

    @Test
    public void failedLikesAndAddToCartAreUndone() throws Exception {
        // Seeds the cart so the badge starts at "1", the value it must return to after the failed
        // add.
        api("PUT", "products/210", null, "color_id=1&size_id=1&quantity=1");
        ActivityController<ProductsActivity> c = products();
        ProductsActivity products = c.get();
        RecyclerView list = products.findViewById(R.id.recycler);
        TextView badge = products.findViewById(R.id.countItemsTV);
        waitUntil("badge", () -> badge.isShown() && badge.getText().toString().equals("1"));
        click(row(list, 0).findViewById(R.id.productIMG));
        // The details screen and the sheet are both opened while the backend still runs, so only
        // the three taps below fail.
        ProductDetailsActivity details = launch(ProductDetailsActivity.class, shadowOf(products).getNextStartedActivityForResult().intent);
        click(row(list, 1).findViewById(R.id.addToCartBTN));
        Dialog sheet = ShadowDialog.getLatestDialog();
        chip(sheet.findViewById(R.id.sizeList), 0);
        chip(sheet.findViewById(R.id.colorList), 0);

        // Each tap changes the screen at once and must undo it when the request fails.
        backend.stop();
        click(row(list, 0).findViewById(R.id.addToFavBTN));
        click(sheet.findViewById(R.id.addToCartBTN));
        View detailsHeart = details.findViewById(R.id.favBTN);
        click(detailsHeart);
        // All three optimistic changes are rolled back: the badge returns to 1, and both hearts go
        // back to the border icon.
        waitUntil("undone", () -> badge.getText().toString().equals("1") && heart(row(list, 0)) == R.drawable.ic_favorite_border
                && drawable(detailsHeart) == R.drawable.ic_favorite_border);
        assertEquals("No network connection", lastToast());
        details.onBackPressed();
        // The default of true means the extra must be present and false, so details reports the
        // like as undone to its caller.
        assertFalse(shadowOf(details).getResultIntent().getBooleanExtra("fav", true));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Likes the given products, puts inCart in the cart, and opens Favourites from the drawer of
     * the app started at its splash, which loads the sizes and colours the add-to-cart sheet lists.
     */
    private MainActivity openFavourites(String inCart, String... liked) throws Exception {
        // Each like sends an empty body, which still makes api() send a form POST body with its
        // content type.
        for (String id : liked) {
            api("PUT", "favorites/" + id, null, "");
        }
        // The cart line uses colour 1 and size 2. Later tests only rely on which product it is.
        api("PUT", "products/" + inCart, null, "color_id=1&size_id=2&quantity=1");
        // The app is started at its splash with no intent, so the later screens load the sizes and
        // colours it fetches.
        SplashActivity splash = launch(SplashActivity.class, null);
        // The clock is advanced long enough for the splash to start MainActivity, which follow
        // then checks.
        idle(3100);
        MainActivity main = follow(splash, MainActivity.class);
        click(main.findViewById(R.id.favListLayout));
        return main;
    }

    private MainActivity home() {
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView categories = main.findViewById(R.id.productsRV);
        // home() waits until the adapter exists and has at least one category row.
        waitUntil("home", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Home, "show all" of Men; the list and the cart badge loaded. */
    private ActivityController<ProductsActivity> products() {
        MainActivity main = home();
        click(row(main.findViewById(R.id.productsRV), 0).findViewById(R.id.showAllBTN));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // A controller is returned rather than the activity, so tests can pause, stop, recreate
        // and deliver results to it.
        ActivityController<ProductsActivity> c = Robolectric.buildActivity(ProductsActivity.class, next).setup();
        RecyclerView list = c.get().findViewById(R.id.recycler);
        // The test waits for at least four rows and then idles, so the second load of page 1 has
        // settled before anything is read.
        waitUntil("products", () -> list.getAdapter().getItemCount() >= 4);
        idle(300);
        return c;
    }

    private static ShadowActivity.IntentForResult openFilter(ProductsActivity products) {
        click(products.findViewById(R.id.filterBTN));
        ShadowActivity.IntentForResult request = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), request.intent.getComponent().getClassName());
        // The Men category's list sends the type "1" to the filter.
        assertEquals("1", request.intent.getStringExtra("type"));
        return request;
    }

    /** Filters the list by the Hoodies department through FilterActivity. */
    private static void filterHoodies(ActivityController<ProductsActivity> c, RecyclerView list) {
        ShadowActivity.IntentForResult request = openFilter(c.get());
        FilterActivity filter = launch(FilterActivity.class, request.intent);
        RecyclerView departments = filter.findViewById(R.id.recycler);
        waitUntil("departments", () -> departments.getAdapter().getItemCount() == 4);
        click(tag(departments, 1));
        click(filter.findViewById(R.id.nextBTN));
        returnTo(c, request, filter);
        waitUntil("filtered", () -> titles(list).equals(HOODIES));
    }

    /** Opens the row's add-to-cart sheet, picks the size and colour chips and adds. */
    private static void addFromSheet(RecyclerView list, int position, int size, int colour) {
        click(row(list, position).findViewById(R.id.addToCartBTN));
        Dialog sheet = ShadowDialog.getLatestDialog();
        chip(sheet.findViewById(R.id.sizeList), size);
        chip(sheet.findViewById(R.id.colorList), colour);
        click(sheet.findViewById(R.id.addToCartBTN));
    }

    /** Back to the caller as Android does: it stops, gets the result and resumes. */
    private static void returnTo(ActivityController<?> c, ShadowActivity.IntentForResult request, Activity finished) {
        // The finished activity must have called finish, so its result code and intent are final
        // before they are delivered.
        assertTrue(finished.isFinishing());
        // Android's order is pause, stop, onActivityResult, restart and then resume. Code that
        // reloads on resume sees the result first.
        c.pause().stop();
        shadowOf(c.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        c.restart().resume();
        idle(50);
    }

    private static void search(ProductsActivity products, String text) {
        ((EditText) products.findViewById(R.id.searchET)).setText(text);
        idle(50);
    }

    private static View row(View list, int i) {
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        // A null holder means the row is not laid out yet. The list scrolls to it and looks again;
        // a second null fails the test with an exception.
        if (holder == null) {
            rv.scrollToPosition(i);
            idle(50);
            holder = rv.findViewHolderForAdapterPosition(i);
        }
        return holder.itemView;
    }

    private static void chip(View list, int i) {
        // The idle first lets a sheet that has just opened lay out its chip lists.
        idle(50);
        click(row(list, i).findViewById(R.id.text));
    }

    private static View tag(RecyclerView departments, int i) {
        return row(departments, i).findViewById(R.id.tagText);
    }

    /** The tap target of the pager's first page (MaterialRippleLayout hands its listener to its child). */
    private static View page(ViewPager pager) {
        return ((ViewGroup) pager.getChildAt(0).findViewById(R.id.lyt_parent)).getChildAt(0);
    }

    private static List<String> titles(RecyclerView list) {
        // The short idle applies pending adapter changes before the rows are read. row() scrolls
        // as needed, so rows off screen are read too.
        idle(10);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.titleTV)).getText().toString());
        }
        return titles;
    }

    private static int heart(View row) {
        // The like state is read as the drawable's resource id and compared with the two heart
        // drawables.
        return drawable(row.findViewById(R.id.addToFavBTN));
    }

    private static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Slides a finger over the bar to the given face and lifts it. */
    private static void rate(SmileBar bar, int stars) {
        // For 4 stars on a bar 500 wide, the touch lands at 500 × 3.5 / 5 = 350, the middle of the
        // fourth face.
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        idle(50);
    }

    private JSONArray cart() {
        // The backend nests the cart lines under data.cart.
        return stored("carts", "cart");
    }

    private JSONArray favourites() {
        // The favourites are nested under data.data.
        return stored("favorites", "data");
    }

    private JSONArray stored(String path, String key) {
        // Checked exceptions are wrapped so that cart() and favourites() can be called inside the
        // BooleanSupplier lambdas passed to waitUntil.
        try {
            return api("GET", path, null, null).getJSONObject("data").getJSONArray(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void assertLine(JSONObject line, String product, int size, int colour) throws Exception {
        // The product id is compared as a string, while the size and colour ids are compared as
        // numbers.
        assertEquals(product, line.getString("product_id"));
        assertEquals(size, line.getJSONObject("size").getInt("id"));
        assertEquals(colour, line.getJSONObject("color").getInt("id"));
    }
}
