/*
 * Shows one meal passed in the intent and lets the user pick option contents and their price
 * levels, write notes and set the quantity. onCreate fills the views, builds one row per content
 * with addContentRow and seeds quantity from the stored cart. Every check box, radio button or
 * quantity change calls updateTotal, which recomputes from the Content objects that the listeners
 * change. add writes the notes into the same Meal, wraps it with the quantity in a CartEntity,
 * starts the cart or order screen and finishes.
 */
package com.melnozo.menuapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnozo.menuapp.models.CartEntity;
import com.melnozo.menuapp.models.Content;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.MealImage;
import com.melnozo.menuapp.models.Order;
import com.melnozo.menuapp.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One meal: its images, price and details; the user picks its options (a price level per
 * content), writes notes and sets the quantity. "add" hands a CartEntity to CartActivity, or to
 * OrderActivity when an "order" is being edited. Type "1" (offers) relies on the restaurant prefs
 * the caller stored.
 */
public class MealActivity extends BaseActivity {

    /**
     * Image names are appended to this base, and the result also goes through App.serverUrl.
     */
    static final String IMAGES_URL = "https://api.example/delivery/uploads/meals/";
    Meal meal;
    Order order;
    String type;
    String currency;
    /**
     * Never below 1: the decrement button stops at 1 and quantityInCart returns at least 1.
     */
    int quantity = 1;
    TextView quantityTv, totalTv;
    EditText notesEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal);
        meal = (Meal) getIntent().getSerializableExtra("meal");
        // Null means the ordinary cart. A non-null order switches both quantityInCart and add to
        // that order's cart.
        order = (Order) getIntent().getSerializableExtra("order");
        type = getIntent().getStringExtra("type");
        // The currency symbol from prefs, "$" when none is stored.
        currency = Utility.getStringFromPref(this, "currency", "$");
        setTitle(meal.getName());

        TextView company = (TextView) findViewById(R.id.meal_company_tv);
        if ("1".equals(type)) {
            company.setText(Utility.getStringFromPref(this, "company"));
            company.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.meal_name_tv)).setText(meal.getName());
        ((TextView) findViewById(R.id.meal_price_tv)).setText(meal.getPrice() + " " + currency);
        ((TextView) findViewById(R.id.meal_details_tv)).setText(meal.getDetails());
        // The local file name carries the meal id: meal 12 looks for products/p12.gif under the
        // app's files directory.
        loadImage(meal.getFeatured_image(), new File(getFilesDir(), "products/p" + meal.getId() + ".gif"),
                (ImageView) findViewById(R.id.meal_featured_iv));
        LinearLayout images = (LinearLayout) findViewById(R.id.meal_images_layout);
        if (meal.getMealImages() != null) {
            // An 80 dp thumbnail in pixels; at a density of 2.0 this is 160 px.
            int size = (int) (80 * getResources().getDisplayMetrics().density);
            for (MealImage image : meal.getMealImages()) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                images.addView(iv, new LinearLayout.LayoutParams(size, size));
                // Gallery files add the image id: meal 12, image 5 gives products/p12_5.gif.
                loadImage(image.getImage_url(), new File(getFilesDir(), "products/p" + meal.getId() + "_" + image.getId() + ".gif"), iv);
            }
        }

        LinearLayout contents = (LinearLayout) findViewById(R.id.meal_contents_layout);
        // Each row's listeners change its Content, and updateTotal later sums those same objects.
        for (Content content : meal.getContents()) {
            addContentRow(contents, content);
        }
        findViewById(R.id.meal_options_label).setVisibility(meal.getContents().isEmpty() ? View.GONE : View.VISIBLE);

        notesEt = (EditText) findViewById(R.id.meal_notes_et);
        if (meal.getNotes() != null)
            notesEt.setText(meal.getNotes());
        quantityTv = (TextView) findViewById(R.id.meal_quantity_tv);
        totalTv = (TextView) findViewById(R.id.meal_total_tv);
        // Replaces the starting 1 before the first updateTotal, so a meal already in the cart
        // opens with its stored quantity.
        quantity = quantityInCart();
        findViewById(R.id.meal_quantity_inc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                updateTotal();
            }
        });
        findViewById(R.id.meal_quantity_dec_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor is 1; updateTotal still runs to refresh the display.
                if (quantity > 1)
                    quantity--;
                updateTotal();
            }
        });
        findViewById(R.id.meal_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        updateTotal();
    }

    /**
     * A local copy (downloaded for offline use) wins over the server's file.
     */
    private void loadImage(String name, File local, ImageView into) {
        if (local.exists())
            Glide.with(this).load(local).placeholder(R.drawable.image_placeholder).into(into);
        else
            Glide.with(this).load(App.serverUrl(IMAGES_URL + name)).placeholder(R.drawable.image_placeholder).into(into);
    }

    /** The offline cache gives a missing price as the text "null". */
    private static boolean hasPrice(String price) {
        return price != null && !price.isEmpty() && !price.equals("null");
    }

    /**
     * A check box for the content and, when it has more than one price, one radio button per
     * price level (1 = price, 2 = price_2, 3 = price_3; 0 = not chosen).
     */
    private void addContentRow(LinearLayout parent, final Content content) {
        // Index i holds price level i + 1.
        final String[] prices = {content.getPrice(), content.getPrice_2(), content.getPrice_3()};
        int levels = 0, first = 0;
        // Scans from the last price back to the first, so first ends as the lowest listed level.
        // Example: prices {null, "5", "7"} give levels = 2 and first = 2.
        for (int i = prices.length - 1; i >= 0; i--) {
            if (hasPrice(prices[i])) {
                levels++;
                first = i + 1;
            }
        }
        // With no usable price, first stays 0 and level 1 is the fallback.
        final int firstLevel = first == 0 ? 1 : first;
        final CheckBox checkBox = new CheckBox(this);
        // A single level is shown in the check box text, e.g. "Cheese (3 $)"; several levels get
        // radio buttons instead.
        checkBox.setText(levels == 1 ? content.getName() + " (" + prices[firstLevel - 1] + " " + currency + ")" : content.getName());
        // The starting state comes from the Content, so a meal that carries earlier choices shows
        // them checked.
        checkBox.setChecked(content.is_selected_level());
        parent.addView(checkBox);
        final RadioGroup group = new RadioGroup(this);
        if (levels > 1) {
            group.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < prices.length; i++) {
                if (!hasPrice(prices[i]))
                    continue;
                RadioButton rb = new RadioButton(this);
                // Generated ids let check() and findViewById locate each button; the tag carries
                // its level.
                rb.setId(View.generateViewId());
                rb.setTag(i + 1);
                rb.setText(prices[i] + " " + currency);
                group.addView(rb);
                // Preselects the level stored on the Content.
                if (content.getSelected_level() == i + 1)
                    group.check(rb.getId());
            }
            parent.addView(group);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int checkedId = group.getCheckedRadioButtonId();
                if (!isChecked) {
                    // Unchecking resets the level to 0 and clears the radios. The group listener
                    // ignores the callbacks that clearCheck causes.
                    content.setSelected_level(0);
                    group.clearCheck();
                } else if (checkedId != -1) {
                    // A radio is already chosen, so its level is adopted.
                    content.setSelected_level((Integer) group.findViewById(checkedId).getTag());
                } else {
                    // no level picked yet: the first listed price
                    content.setSelected_level(firstLevel);
                    // Only multi-level rows have buttons here. Checking the first one also fires
                    // the group listener, which sets the same level again.
                    if (group.getChildCount() > 0)
                        group.check(group.getChildAt(0).getId());
                }
                updateTotal();
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                // clearCheck() first reports the button it unchecks
                if (checkedId == -1 || !((RadioButton) g.findViewById(checkedId)).isChecked())
                    return;
                // Picking a price implies the content. Checking the box runs its listener too,
                // which reads this same radio and recomputes as well.
                content.setSelected_level((Integer) g.findViewById(checkedId).getTag());
                if (!checkBox.isChecked())
                    checkBox.setChecked(true);
                updateTotal();
            }
        });
    }

    /**
     * (price + selected contents) x quantity, as CartActivity counts a row.
     */
    private void updateTotal() {
        // The meal price must parse as a number. Each selected content adds getContentPrice():
        // price 10 with one content at 2 and quantity 3 gives 36.0.
        double total = Double.parseDouble(meal.getPrice());
        for (Content content : meal.getContents()) {
            if (content.is_selected_level())
                total += content.getContentPrice();
        }
        quantityTv.setText("" + quantity);
        totalTv.setText(total * quantity + " " + currency);
    }

    /**
     * The quantity already in the cart (or the edited order's cart) for this meal, else 1.
     */
    private int quantityInCart() {
        // Each edited order keeps its own cart pref, "cart" followed by the order id, e.g. cart42.
        String cart_name = order == null ? "cart" : "cart" + order.getId();
        try {
            JSONArray cart = new JSONArray(Utility.getStringFromPref(this, cart_name, "[]"));
            for (int i = 0; i < cart.length(); i++) {
                // Matches by meal id, ignoring case; the first matching entry wins.
                if (cart.getJSONObject(i).optJSONObject("meal").optString("id").equalsIgnoreCase(meal.getId())) {
                    // A stored quantity of 0 or less still gives 1.
                    return Math.max(1, cart.getJSONObject(i).optInt("quantity", 1));
                }
            }
        } catch (JSONException e) {
            // Unparseable cart JSON falls back to 1.
            e.printStackTrace();
        }
        return 1;
    }

    private void add() {
        // Not signed in: the login prompt is shown and the screen stays open with its choices.
        if (!Utility.getBooleanFromPref(this, "isLogin", false)) {
            Utility.ViewMsgReqerLogin(this);
            return;
        }
        // Notes are stored on the Meal itself, so they travel inside the CartEntity.
        meal.setNotes(notesEt.getText().toString().trim());
        CartEntity cartEntity = new CartEntity(meal, quantity);
        Intent intent;
        if (order == null) {
            intent = new Intent(this, CartActivity.class);
        } else {
            intent = new Intent(this, OrderActivity.class);
            // The order goes along with the meal so OrderActivity edits that same order.
            intent.putExtra("order", order);
        }
        intent.putExtra("meal", cartEntity);
        // the cart or order screen below, when there is one, takes the meal back (onNewIntent)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The broadcasts ask screens that listen for them to refresh their cart and meal lists;
        // finish then removes this screen.
        sendBroadcast(new Intent("com.melnozo.restuaranttalabati.refreshcart2"));
        sendBroadcast(new Intent(Utility.REFRESH_MEALS_LIST));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
