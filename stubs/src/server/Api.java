// Stand-in for the app's server: the endpoints of the server stand-in, working on the in-memory Store (not the real server).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static server.Store.arr;
import static server.Store.byId;
import static server.Store.s;
import static server.Store.where;

/** One method per endpoint; answers are what the app's callers read. */
class Api {
    private static final String[] STEP_TEXT = {"Order received", "Preparing your order", "On the way", "Delivered"};
    private final Store db;

    Api(Store db) {
        this.db = db;
    }

    /** The answer for endpoint name (arg = path part after the name), or null for an unknown endpoint. */
    JsonElement call(String name, String arg, ApiServer.Params p) {
        switch (name) {
            case "login": return login(p, false);
            case "login_restaurant": return login(p, true);
            case "login_qr": return loginQr(p);
            case "activate": return activate(p);
            case "register": return register(p);
            case "create_restaurant_account": return createRestaurantAccount(p);
            case "create_delivery_account": return createDeliveryAccount(p);
            case "forget_password": return forgetPassword(p);
            case "update_profile": return updateProfile(p);
            case "update_fcm_token": return updateFcmToken(p);
            case "getCountries": return countries();
            case "getResturants": return restaurants(p, false);
            case "getFavResturants": return restaurants(p, true);
            case "like_restaurant": return like(p);
            case "add_restaurant_review": return review(p);
            case "service_rate": return serviceRate(p);
            case "getResturantById": return restaurantById(p);
            case "getRestaurantOffer": return restaurantMeals(p, true);
            case "getAllMeals": return restaurantMeals(p, false);
            case "get_categories": return categories(p);
            case "getMealsByCategory": return mealsByCategory(arg);
            case "getSubMeals": return subMeals(p);
            case "add_order": return addOrder(p);
            case "get_orders": return getOrders(p);
            case "get_order_details": return orderDetails(p, arg);
            case "confirmOrder": return confirmOrder(p);
            case "cancelOrder": return cancelOrder(p);
            case "get_order_delivery_status": return deliveryStatus(p);
            case "get_tracking_orders": return trackingOrders(p);
            case "get_order_tracking": return orderTracking(p);
            case "checkTableStatus": return checkTableStatus(p);
            case "get_tables": return tables(p);
            case "notify_nadels": return notifyWaiters(p);
            case "get_notifications": return notifications(p);
            case "get_contact_messages": return contactMessages(p);
            case "send_contact_message": return sendContactMessage(p);
            default: return null;
        }
    }

    static JsonObject ok(String message) {
        return put(new JsonObject(), "status", "success", "message", message);
    }

    static JsonObject fail(String message) {
        return put(new JsonObject(), "status", "fail", "message", message);
    }

    /** Sets string properties given as key, value, key, value... */
    static JsonObject put(JsonObject o, String... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement login(ApiServer.Params p, boolean restaurantLogin) {
        JsonObject user = db.userByLogin(p.get("username"));
        if (user == null || !s(user, "password").equals(p.get("password"))) {
            return fail("Wrong username or password");
        }
        String role = s(user, "role");
        String wanted = p.get("is_delivery");
        String need = restaurantLogin ? "restaurant" : "0".equals(wanted) ? "customer" : "1".equals(wanted) ? "driver" : "";
        if (!need.isEmpty() && !need.equals(role)) {
            return fail("This is not a " + need + " account");
        }
        if (!"1".equals(s(user, "active"))) {
            JsonObject answer = ok("The account is not activated yet: enter the code sent to " + s(user, "mobile"));
            answer.addProperty("active", "0");
            answer.addProperty("id", s(user, "id"));
            return answer;
        }
        if (s(user, "token").isEmpty()) {
            user.addProperty("token", db.newToken());
        }
        return account(user, "Logged in");
    }

    /** Everything LoginActivity and LoginBothActivity store after a login. */
    private JsonObject account(JsonObject user, String message) {
        JsonObject rest = byId(db.restaurants, s(user, "rest_id"));
        JsonObject parent = byId(db.users, s(user, "parent_id"));
        JsonObject a = ok(message);
        a.addProperty("active", "1");
        a.addProperty("id", s(user, "id"));
        a.addProperty("access_token", s(user, "token"));
        a.addProperty("type", s(user, "type"));
        a.addProperty("name", s(user, "name"));
        a.addProperty("firstName", s(user, "name"));
        a.addProperty("lastName", s(user, "lastName"));
        a.addProperty("parent_id", s(user, "parent_id").isEmpty() ? "0" : s(user, "parent_id"));
        a.addProperty("parent_user_name", parent != null ? s(parent, "username") : s(user, "username"));
        for (String key : new String[] {"username", "email", "mobile", "address", "city", "gender", "age", "region", "lat", "lng", "rest_id"}) {
            a.addProperty(key, s(user, key));
        }
        a.addProperty("is_busy", s(user, "is_busy").isEmpty() ? "0" : s(user, "is_busy"));
        a.addProperty("company", rest != null ? s(rest, "name") : companyName(s(user, "company_id")));
        for (String key : new String[] {"currency", "fee", "about", "is_open", "is_confirm_order"}) {
            a.addProperty(key, s(rest, key));
        }
        if (rest == null) {
            put(a, "currency", currencyOf(s(user, "country_id")), "fee", "0", "is_confirm_order", "0");
        }
        return a;
    }

    private JsonElement loginQr(ApiServer.Params p) {
        String code = p.get("code").trim();
        String decoded = code;
        if (!code.contains("|")) {
            try {
                decoded = new String(Base64.getMimeDecoder().decode(code.replace('-', '+').replace('_', '/')), "UTF-8");
            } catch (Exception e) {
                return fail("Invalid QR code");
            }
        }
        String[] parts = decoded.split("\\|");
        JsonObject user = parts.length > 2 ? db.userByLogin(parts[2]) : null;
        JsonObject table = parts.length > 2 ? byId(db.tables, parts[1].trim()) : null;
        if (user == null || table == null || !s(table, "rest_id").equals(s(user, "rest_id"))) {
            return fail("Invalid QR code");
        }
        if (s(user, "token").isEmpty()) {
            user.addProperty("token", db.newToken());
        }
        JsonObject a = account(user, "Logged in at table " + s(table, "table_number"));
        a.add("table", tableForLogin(table));
        return a;
    }

    /** For login_qr and checkTableStatus table_status "1" means the table can be taken (it is free). */
    private static JsonObject tableForLogin(JsonObject table) {
        return put(new JsonObject(), "id", s(table, "id"), "table_number", s(table, "table_number"),
                "table_status", "0".equals(s(table, "table_status")) ? "1" : "0");
    }

    private JsonElement activate(ApiServer.Params p) {
        JsonObject user = db.userByLogin(p.get("username"));
        if (user == null || (p.has("password") && !s(user, "password").equals(p.get("password")))) {
            return fail("Wrong username or password");
        }
        JsonObject answer;
        if ("1".equals(s(user, "active"))) {
            answer = ok("The account is already active");
        } else if (!s(user, "code").isEmpty() && s(user, "code").equals(p.get("code").trim())) {
            user.addProperty("active", "1");
            user.remove("code");
            answer = ok("The account is activated, you can log in now");
        } else {
            return fail("Wrong activation code");
        }
        answer.addProperty("active", "1");
        return answer;
    }

    private JsonElement register(ApiServer.Params p) {
        if (p.get("name").trim().isEmpty()) {
            return fail("Please enter your name");
        }
        JsonObject user = newAccount(p, "customer", "0");
        if (user.has("status")) {
            return user;
        }
        // the sign-up form sends its "region" box as address and its "address" box as building
        put(user, "name", p.get("name").trim(), "age", p.get("age"), "gender", p.get("gender"), "city", p.get("city"),
                "region", p.get("address"), "address", p.get("building"), "lat", p.get("lat"), "lng", p.get("lng"));
        return created(user);
    }

    private JsonElement createDeliveryAccount(ApiServer.Params p) {
        if (p.get("firstName").trim().isEmpty()) {
            return fail("Please enter your name");
        }
        JsonObject user = newAccount(p, "driver", "3");
        if (user.has("status")) {
            return user;
        }
        put(user, "name", p.get("firstName").trim(), "mobile2", p.get("mobile2"), "address", p.get("address"),
                "company_id", p.get("company_id"), "is_busy", "0");
        return created(user);
    }

    private JsonElement createRestaurantAccount(ApiServer.Params p) {
        String name = p.get("company").trim();
        if (name.isEmpty() || p.get("firstName").trim().isEmpty()) {
            return fail("Please enter the restaurant name and your name");
        }
        JsonObject user = newAccount(p, "restaurant", "2");
        if (user.has("status")) {
            return user;
        }
        JsonObject rest = put(new JsonObject(), "id", Store.nextId(db.restaurants), "name", name, "address", p.get("address"),
                "mobile", p.get("mobile").trim(), "rating", "0", "is_open", "1", "logo", "", "img_path", "", "about", "",
                "lat", orZero(p.get("lat")), "lng", orZero(p.get("lng")), "currency", currencyOf(p.get("country_id")), "fee", "0",
                "delivery_fee", "0", "fee_threshold", "0", "city_id", p.get("city_id"), "country_id", p.get("country_id"),
                "category_id", p.get("category_id"), "is_confirm_order", "1");
        rest.add("likes", new JsonArray());
        rest.add("reviews", new JsonArray());
        ApiServer.FilePart logo = p.file("logo[]") != null ? p.file("logo[]") : p.file("logo");
        if (logo != null && logo.bytes.length > 0) {
            String ext = logo.filename.contains(".") ? logo.filename.substring(logo.filename.lastIndexOf('.')).toLowerCase() : ".png";
            String file = "logo_" + s(rest, "id") + ext;
            db.uploads.put("admin/" + file, logo.bytes);
            rest.addProperty("logo", file);
        }
        db.restaurants.add(rest);
        put(user, "name", p.get("firstName").trim(), "rest_id", s(rest, "id"), "parent_id", "0");
        return created(user);
    }

    /** A new inactive account from the common sign-up fields, or a fail answer (it then has a "status"). */
    private JsonObject newAccount(ApiServer.Params p, String role, String type) {
        String username = p.get("username").trim();
        String mobile = p.get("mobile").trim();
        String password = p.get("password");
        if (mobile.isEmpty() || password.isEmpty()) {
            return fail("Mobile and password are required");
        }
        if (p.has("conf_password") && !p.get("conf_password").equals(password)) {
            return fail("The passwords do not match");
        }
        if (db.userByLogin(mobile) != null) {
            return fail("This mobile number is already registered");
        }
        if (!username.isEmpty() && db.userByLogin(username) != null) {
            return fail("This username is taken");
        }
        return put(new JsonObject(), "id", Store.nextId(db.users), "role", role, "type", type, "username", username,
                "mobile", mobile, "password", password, "lastName", "", "email", "", "city_id", p.get("city_id"),
                "country_id", p.get("country_id"), "active", "0", "code", db.newCode());
    }

    private JsonElement created(JsonObject user) {
        db.users.add(user);
        System.out.println("SMS to " + s(user, "mobile") + ": your activation code is " + s(user, "code"));
        return ok("Account created. The activation code was sent by SMS to " + s(user, "mobile"));
    }

    private JsonElement forgetPassword(ApiServer.Params p) {
        JsonObject user = db.userByLogin(p.get("username"));
        if (user == null) {
            return fail("No account with this username or mobile number");
        }
        System.out.println("SMS to " + s(user, "mobile") + ": your password is " + s(user, "password"));
        return ok("Your password was sent by SMS to " + s(user, "mobile"));
    }

    private JsonElement updateProfile(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null) {
            return fail("Please log in again");
        }
        String mobile = p.get("mobile").trim();
        String username = p.get("username").trim();
        JsonObject other = db.userByLogin(mobile);
        if (!mobile.isEmpty() && other != null && other != user) {
            return fail("This mobile number is already registered");
        }
        other = db.userByLogin(username);
        if (!username.isEmpty() && other != null && other != user) {
            return fail("This username is taken");
        }
        if (!mobile.isEmpty()) {
            user.addProperty("mobile", mobile);
        }
        if (!username.isEmpty()) {
            user.addProperty("username", username);
        }
        if (!p.get("name").trim().isEmpty()) {
            user.addProperty("name", p.get("name").trim());
        }
        for (String key : new String[] {"age", "city", "region", "address", "gender"}) {
            if (p.has(key)) {
                user.addProperty(key, p.get(key));
            }
        }
        if (!p.get("password").isEmpty()) {
            user.addProperty("password", p.get("password"));
        }
        return account(user, "Your profile was saved");
    }

    private JsonElement updateFcmToken(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null) {
            return fail("Please log in again");
        }
        user.addProperty("fcm_token", p.get("fcm_token"));
        return ok("Saved");
    }

    // ---------------------------------------------------------------- restaurants

    private JsonElement countries() {
        JsonObject a = ok("");
        a.add("countries", db.countries.deepCopy());
        a.add("rest_cats", db.restCats.deepCopy());
        a.add("companies", db.companies.deepCopy());
        return a;
    }

    private JsonElement restaurants(ApiServer.Params p, boolean favouritesOnly) {
        JsonObject viewer = db.userByToken(p.get("token"));
        if (favouritesOnly && viewer == null) {
            return fail("Please log in to see your favourites");
        }
        String query = p.get("query").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        JsonArray offers = new JsonArray();
        for (JsonObject rest : db.restaurants) {
            if (!filter(p.get("city_id"), rest, "city_id") || !filter(p.get("country_id"), rest, "country_id")
                    || !filter(p.get("cat_id"), rest, "category_id") || (favouritesOnly && !liked(rest, viewer))) {
                continue;
            }
            boolean restMatches = query.isEmpty() || contains(rest, "name", query) || contains(rest, "address", query);
            if (restMatches) {
                list.add(restaurantJson(rest, viewer));
            }
            if (!"1".equals(s(rest, "is_open"))) {
                continue;
            }
            for (JsonObject meal : where(db.meals, "rest_id", s(rest, "id"))) {
                if (!s(meal, "offer").isEmpty() && (restMatches || contains(meal, "name", query))) {
                    offers.add(mealJson(meal));
                }
            }
        }
        JsonObject a = ok("");
        a.add("restaurants", list);
        a.add("offers", offers);
        return a;
    }

    private static boolean filter(String wanted, JsonObject o, String key) {
        return wanted.isEmpty() || "0".equals(wanted) || wanted.equals(s(o, key));
    }

    private static boolean contains(JsonObject o, String key, String query) {
        return s(o, key).toLowerCase(Locale.ROOT).contains(query);
    }

    private static boolean liked(JsonObject rest, JsonObject user) {
        return user != null && arr(rest, "likes").contains(new JsonPrimitive(s(user, "id")));
    }

    private JsonObject restaurantJson(JsonObject rest, JsonObject viewer) {
        JsonObject r = rest.deepCopy();
        r.remove("likes");
        r.addProperty("liked", liked(rest, viewer) ? "1" : "0");
        for (JsonElement review : arr(r, "reviews")) {
            review.getAsJsonObject().remove("user_id");
        }
        return r;
    }

    private JsonElement like(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        JsonObject rest = byId(db.restaurants, p.get("restaurant_id"));
        if (user == null) {
            return fail("Please log in first");
        }
        if (rest == null) {
            return fail("Unknown restaurant");
        }
        JsonPrimitive id = new JsonPrimitive(s(user, "id"));
        boolean nowLiked = !arr(rest, "likes").remove(id);
        if (nowLiked) {
            arr(rest, "likes").add(id);
        }
        JsonObject a = ok(nowLiked ? "Added to your favourites" : "Removed from your favourites");
        a.addProperty("liked", nowLiked ? "1" : "0");
        return a;
    }

    private JsonElement review(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        JsonObject rest = byId(db.restaurants, p.get("rest_id"));
        if (user == null) {
            return fail("Please log in first");
        }
        if (rest == null) {
            return fail("Unknown restaurant");
        }
        float rating;
        try {
            rating = Float.parseFloat(p.get("rating"));
        } catch (NumberFormatException e) {
            return fail("Please choose a rating");
        }
        if (rating < 0 || rating > 5) {
            return fail("The rating must be between 0 and 5");
        }
        JsonArray reviews = arr(rest, "reviews");
        for (int i = reviews.size() - 1; i >= 0; i--) {
            if (s(reviews.get(i).getAsJsonObject(), "user_id").equals(s(user, "id"))) {
                reviews.remove(i);
            }
        }
        reviews.add(put(new JsonObject(), "user_id", s(user, "id"), "name", s(user, "name"), "text", p.get("text").trim(),
                "rating", String.format(Locale.US, "%.1f", rating)));
        float sum = 0;
        for (JsonElement r : reviews) {
            sum += Float.parseFloat(s(r.getAsJsonObject(), "rating"));
        }
        rest.addProperty("rating", String.format(Locale.US, "%.1f", sum / reviews.size()));
        JsonObject a = ok("Thank you for your review");
        a.addProperty("rating", s(rest, "rating"));
        return a;
    }

    /** The only endpoint whose status is a number: 1 = done, 0 = refused (ProductReviewDialog reads it with optInt). */
    private JsonElement serviceRate(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token_id"));
        JsonObject meal = byId(db.meals, p.get("service_id"));
        String rate = p.get("rate").trim();
        String refusal = user == null ? "Please log in first" : meal == null ? "Unknown meal"
                : !rate.matches("[1-5]") ? "The rating must be between 1 and 5" : null;
        JsonObject a = put(new JsonObject(), "message", refusal != null ? refusal : "Thank you for your rating");
        a.addProperty("status", refusal != null ? 0 : 1);
        if (refusal == null) {
            arr(meal, "rates").add(put(new JsonObject(), "user_id", s(user, "id"), "rate", rate));
        }
        return a;
    }

    private JsonElement restaurantById(ApiServer.Params p) {
        JsonObject rest = byId(db.restaurants, p.get("rest_id"));
        if (rest == null) {
            return fail("Unknown restaurant");
        }
        JsonObject a = ok("");
        a.add("restaurant", restaurantJson(rest, db.userByToken(p.get("token"))));
        return a;
    }

    // ---------------------------------------------------------------- menus

    /** The restaurant a request is about: rest_id, else the restaurant of the logged-in staff/table account. */
    private JsonObject restaurantOf(ApiServer.Params p) {
        JsonObject rest = byId(db.restaurants, p.get("rest_id"));
        if (rest == null) {
            rest = byId(db.restaurants, s(db.userByToken(p.get("token")), "rest_id"));
        }
        return rest;
    }

    /** Bare array: the restaurant's meals with an offer (getRestaurantOffer) or all its top-level meals (getAllMeals). */
    private JsonElement restaurantMeals(ApiServer.Params p, boolean offersOnly) {
        JsonArray list = new JsonArray();
        JsonObject rest = restaurantOf(p);
        for (JsonObject meal : where(db.meals, "rest_id", s(rest, "id"))) {
            if (rest != null && (offersOnly ? !s(meal, "offer").isEmpty() : isTopLevel(meal))) {
                list.add(mealJson(meal));
            }
        }
        return list;
    }

    private static boolean isTopLevel(JsonObject meal) {
        return s(meal, "parent_id").isEmpty() || "0".equals(s(meal, "parent_id"));
    }

    private JsonElement categories(ApiServer.Params p) {
        JsonArray list = new JsonArray();
        JsonObject rest = restaurantOf(p);
        if (rest != null) {
            for (JsonObject category : where(db.categories, "rest_id", s(rest, "id"))) {
                list.add(category.deepCopy());
            }
        }
        return list;
    }

    private JsonElement mealsByCategory(String categoryId) {
        JsonArray list = new JsonArray();
        for (JsonObject meal : where(db.meals, "category_id", categoryId)) {
            if (isTopLevel(meal)) {
                list.add(mealJson(meal));
            }
        }
        return list;
    }

    private JsonElement subMeals(ApiServer.Params p) {
        JsonArray list = new JsonArray();
        for (JsonObject meal : where(db.meals, "parent_id", p.get("meal_id"))) {
            list.add(mealJson(meal));
        }
        JsonObject a = ok("");
        a.add("meals", list);
        return a;
    }

    /** A meal with its restaurant's fields (offers are read as meals and switch the current restaurant). */
    private JsonObject mealJson(JsonObject meal) {
        JsonObject m = meal.deepCopy();
        m.remove("rates");
        JsonObject rest = byId(db.restaurants, s(meal, "rest_id"));
        m.addProperty("admin_id", s(rest, "id"));
        m.addProperty("company", s(rest, "name"));
        for (String key : new String[] {"currency", "fee", "delivery_fee", "fee_threshold"}) {
            m.addProperty(key, s(rest, key));
        }
        arr(m, "contents");
        arr(m, "primary_contents");
        arr(m, "mealImages");
        return m;
    }

    // ---------------------------------------------------------------- orders

    private static boolean isStaffOf(JsonObject user, String restId) {
        String role = s(user, "role");
        return ("restaurant".equals(role) || "lite".equals(role)) && s(user, "rest_id").equals(restId);
    }

    private static boolean mayOpen(JsonObject user, JsonObject order) {
        return user != null && (isStaffOf(user, s(order, "rest_id")) || s(user, "id").equals(s(order, "user_id"))
                || s(user, "id").equals(s(order, "driver_id")));
    }

    private static int status(JsonObject order) {
        return Integer.parseInt(s(order, "status"));
    }

    private void setStatus(JsonObject order, int status) {
        order.addProperty("status", String.valueOf(status));
        order.getAsJsonObject("history").addProperty(String.valueOf(status), Store.now());
        String text = status == -1 ? "was cancelled" : status == 1 ? "is being prepared" : status == 0 ? "was received" : "was updated";
        JsonObject rest = byId(db.restaurants, s(order, "rest_id"));
        notify(s(order, "user_id"), "Order #" + s(order, "id"), "Your order #" + s(order, "id") + " from " + s(rest, "name") + " " + text + ".");
    }

    private void notify(String userId, String title, String details) {
        db.notifications.add(put(new JsonObject(), "user_id", userId, "title", title, "details", details,
                "created_at", Store.formatDate(Store.now())));
        System.out.println("PUSH to user " + userId + ": " + details);
    }

    /** The order lines of the app's order JSON, checked against the restaurant's menu. */
    private JsonArray parseLines(String json, String restId) {
        JsonArray lines = new JsonArray();
        JsonArray sent;
        try {
            sent = new JsonParser().parse(json.isEmpty() ? "[]" : json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The order could not be read");
        }
        for (JsonElement element : sent) {
            JsonObject item = element.getAsJsonObject();
            JsonObject meal = byId(db.meals, s(item, "meal_id"));
            if (meal == null || !s(meal, "rest_id").equals(restId)) {
                throw new IllegalArgumentException("Meal " + s(item, "meal_id") + " is not on this restaurant's menu");
            }
            int quantity;
            try {
                quantity = Integer.parseInt(s(item, "quantity"));
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            if (quantity < 1) {
                throw new IllegalArgumentException("Wrong quantity for " + s(meal, "name"));
            }
            JsonObject line = new JsonObject();
            line.addProperty("meal_id", s(meal, "id"));
            line.addProperty("quantity", quantity);
            line.addProperty("price", s(meal, "price"));
            line.addProperty("notes", s(item, "notes"));
            JsonArray contents = new JsonArray();
            for (JsonElement c : item.has("contents") ? item.getAsJsonArray("contents") : new JsonArray()) {
                JsonObject chosen = c.getAsJsonObject();
                JsonObject content = content(meal, s(chosen, "content_id"));
                if (content == null) {
                    throw new IllegalArgumentException("Unknown option for " + s(meal, "name"));
                }
                JsonObject option = new JsonObject();
                option.addProperty("content_id", s(content, "id"));
                option.add("selected_level", chosen.has("selected_level") ? chosen.get("selected_level") : new JsonPrimitive("1"));
                option.addProperty("price", number(s(chosen, "price"), levelPrice(content, s(chosen, "selected_level"))));
                contents.add(option);
            }
            line.add("contents", contents);
            lines.add(line);
        }
        return lines;
    }

    private static JsonObject content(JsonObject meal, String contentId) {
        for (JsonElement c : arr(meal, "contents")) {
            if (s(c.getAsJsonObject(), "id").equals(contentId)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Level 1 (or anything else) = price, 2 = price_2, 3 = price_3. */
    private static String levelPrice(JsonObject content, String level) {
        String key = "2".equals(level) ? "price_2" : "3".equals(level) ? "price_3" : "price";
        return s(content, key);
    }

    private static String number(String value, String fallback) {
        try {
            Double.parseDouble(value);
            return value;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double lineTotal(JsonObject line) {
        double unit = Double.parseDouble(number(s(line, "price"), "0"));
        for (JsonElement c : arr(line, "contents")) {
            unit += Double.parseDouble(number(s(c.getAsJsonObject(), "price"), "0"));
        }
        return unit * line.get("quantity").getAsInt();
    }

    private static String orZero(String value) {
        return value.trim().isEmpty() ? "0" : value.trim();
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    private JsonElement addOrder(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null) {
            return fail("Please log in first");
        }
        boolean staff = "restaurant".equals(s(user, "role")) || "lite".equals(s(user, "role"));
        JsonObject rest = byId(db.restaurants, p.get("rest_id").isEmpty() && staff ? s(user, "rest_id") : p.get("rest_id"));
        if (rest == null) {
            return fail("Unknown restaurant");
        }
        if (!"1".equals(s(rest, "is_open"))) {
            return fail(s(rest, "name") + " is closed now");
        }
        JsonArray lines;
        try {
            lines = parseLines(p.get("order"), s(rest, "id"));
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
        if (lines.size() == 0) {
            return fail("The order has no meals");
        }
        JsonObject order = put(new JsonObject(), "id", Store.nextId(db.orders), "rest_id", s(rest, "id"), "user_id", s(user, "id"),
                "driver_id", "", "status", "0", "created_at", Store.now(), "fee", s(rest, "fee"), "delivery_fee", s(rest, "delivery_fee"),
                "address", p.get("address").isEmpty() ? s(user, "address") : p.get("address"), "details", p.get("details").trim(),
                "mobile", p.get("mobile").isEmpty() ? s(user, "mobile") : p.get("mobile"), "lat", p.get("lat"), "lng", p.get("lng"),
                "date", p.get("date"));
        JsonObject table = isStaffOf(user, s(rest, "id")) ? byId(db.tables, p.get("table")) : null;
        if (table != null && s(table, "rest_id").equals(s(rest, "id"))) {
            put(order, "table_id", s(table, "id"), "table_name", s(table, "table_number"));
            table.addProperty("table_status", "1");
        } else {
            put(order, "table_id", "", "table_name", s(user, "name"));
        }
        order.add("history", new JsonObject());
        order.add("meals", lines);
        db.orders.add(order);
        setStatus(order, 0);
        if (staff && "1".equals(p.get("direct_confirm"))) {
            setStatus(order, 1);
        }
        System.out.println("PUSH to topics " + topics("resturant_", rest) + ": new order #" + s(order, "id"));
        JsonObject a = ok("Your order was sent");
        a.addProperty("order_id", s(order, "id"));
        return a;
    }

    /** The topic (prefix + user name) of every account of the restaurant, as each device subscribes. */
    private String topics(String prefix, JsonObject rest) {
        StringBuilder topics = new StringBuilder();
        for (JsonObject u : where(db.users, "rest_id", s(rest, "id"))) {
            topics.append(topics.length() == 0 ? "" : ", ").append(prefix).append(s(u, "username"));
        }
        return topics.toString();
    }

    /** Bare array of the staff member's restaurant's orders that its list shows (waiting, confirmed), newest first. */
    private JsonElement getOrders(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null || !isStaffOf(user, s(user, "rest_id"))) {
            return fail("Only restaurant staff can see the orders");
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : newestFirst(where(db.orders, "rest_id", s(user, "rest_id")))) {
            if (status(order) >= 0 && status(order) <= 1) {
                list.add(orderSummary(order));
            }
        }
        return list;
    }

    /** By created_at (epoch seconds or "yyyy-MM-dd HH:mm"), newest first; of equal times, the one added last. */
    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>(items);
        Collections.reverse(list);
        list.sort((a, b) -> Store.formatDate(s(b, "created_at")).compareTo(Store.formatDate(s(a, "created_at"))));
        return list;
    }

    private JsonObject orderSummary(JsonObject order) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "rest_id", "table_name", "status", "created_at", "fee", "address", "mobile", "date"}) {
            o.addProperty(key, s(order, key));
        }
        o.addProperty("details", details(order));
        double total = 0;
        for (JsonElement line : arr(order, "meals")) {
            total += lineTotal(line.getAsJsonObject());
        }
        o.addProperty("total", money(total));
        return o;
    }

    /** "Restaurant: 2 x Margherita, 1 x Cola (comment)". */
    private String details(JsonObject order) {
        StringBuilder text = new StringBuilder(s(byId(db.restaurants, s(order, "rest_id")), "name")).append(": ");
        String separator = "";
        for (JsonElement element : arr(order, "meals")) {
            JsonObject line = element.getAsJsonObject();
            text.append(separator).append(s(line, "quantity")).append(" x ").append(s(byId(db.meals, s(line, "meal_id")), "name"));
            separator = ", ";
        }
        if (!s(order, "details").isEmpty()) {
            text.append(" (").append(s(order, "details")).append(')');
        }
        return text.toString();
    }

    private JsonElement orderDetails(ApiServer.Params p, String orderId) {
        JsonObject order = byId(db.orders, orderId.isEmpty() ? p.get("order_id") : orderId);
        JsonObject user = db.userByToken(p.get("token"));
        if (order == null || !mayOpen(user, order)) {
            return fail("Unknown order");
        }
        JsonArray lines = new JsonArray();
        for (JsonElement element : arr(order, "meals")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject meal = mealJson(byId(db.meals, s(line, "meal_id")));
            meal.addProperty("price", s(line, "price"));
            meal.addProperty("notes", s(line, "notes"));
            for (JsonElement c : arr(meal, "contents")) {
                JsonObject content = c.getAsJsonObject();
                content.addProperty("is_selected_level", false);
                for (JsonElement chosen : arr(line, "contents")) {
                    if (s(chosen.getAsJsonObject(), "content_id").equals(s(content, "id"))) {
                        content.addProperty("is_selected_level", true);
                        content.add("selected_level", chosen.getAsJsonObject().get("selected_level"));
                    }
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("meal", meal);
            entry.addProperty("quantity", line.get("quantity").getAsInt());
            entry.addProperty("rest_id", s(order, "rest_id"));
            lines.add(entry);
        }
        JsonObject a = ok("");
        a.add("order", orderSummary(order));
        a.add("order_meals", lines);
        return a;
    }

    private JsonElement confirmOrder(ApiServer.Params p) {
        JsonObject order = byId(db.orders, p.get("order_id"));
        JsonObject user = db.userByToken(p.get("token"));
        if (order == null || !mayOpen(user, order)) {
            return fail("Unknown order");
        }
        if (status(order) < 0 || status(order) > 1) {
            return fail(status(order) < 0 ? "This order was cancelled" : "This order can no longer be changed");
        }
        if ("1".equals(p.get("updated"))) {
            try {
                JsonArray lines = parseLines(p.get("order"), s(order, "rest_id"));
                if (lines.size() == 0) {
                    return fail("The order has no meals");
                }
                order.add("meals", lines);
            } catch (IllegalArgumentException e) {
                return fail(e.getMessage());
            }
        }
        for (String key : new String[] {"address", "details", "mobile", "date"}) {
            if (!p.get(key).isEmpty()) {
                order.addProperty(key, p.get(key));
            }
        }
        setStatus(order, 1);
        return ok("The order is confirmed");
    }

    private JsonElement cancelOrder(ApiServer.Params p) {
        JsonObject order = byId(db.orders, p.get("order_id"));
        JsonObject user = db.userByToken(p.get("token"));
        if (order == null || !mayOpen(user, order)) {
            return fail("Unknown order");
        }
        if (status(order) < 0 || status(order) > 1) {
            return fail(status(order) < 0 ? "This order is already cancelled" : "This order is already on its way");
        }
        setStatus(order, -1);
        JsonObject table = byId(db.tables, s(order, "table_id"));
        if (table != null) {
            table.addProperty("table_status", "0");
        }
        return ok("The order is cancelled");
    }

    private JsonElement deliveryStatus(ApiServer.Params p) {
        JsonObject order = byId(db.orders, p.get("order_id"));
        if (order == null || !mayOpen(db.userByToken(p.get("token")), order)) {
            return fail("Unknown order");
        }
        JsonObject driver = byId(db.users, s(order, "driver_id"));
        if (status(order) != 2 || driver == null) {
            return fail("This order is not out for delivery");
        }
        return put(ok(""), "lat", s(driver, "lat"), "lng", s(driver, "lng"), "name", s(driver, "name"),
                "mobile", s(driver, "mobile"), "order_status", s(order, "status"));
    }

    /** A customer's own orders, a driver's deliveries, or a restaurant account's orders; newest first. */
    private JsonElement trackingOrders(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null) {
            return fail("Please log in first");
        }
        String role = s(user, "role");
        List<JsonObject> mine = "driver".equals(role) ? where(db.orders, "driver_id", s(user, "id"))
                : "customer".equals(role) ? where(db.orders, "user_id", s(user, "id")) : where(db.orders, "rest_id", s(user, "rest_id"));
        JsonArray list = new JsonArray();
        for (JsonObject order : newestFirst(mine)) {
            list.add(put(new JsonObject(), "id", s(order, "id"), "created_at", Store.formatDate(s(order, "created_at")),
                    "details", details(order), "address", s(order, "address"), "status", s(order, "status")));
        }
        JsonObject a = ok("");
        a.add("orders", list);
        return a;
    }

    private JsonElement orderTracking(ApiServer.Params p) {
        JsonObject order = byId(db.orders, p.get("order_id"));
        if (order == null || !mayOpen(db.userByToken(p.get("token")), order)) {
            return fail("Unknown order");
        }
        JsonObject history = order.getAsJsonObject("history");
        JsonArray steps = new JsonArray();
        for (int i = 0; i < STEP_TEXT.length; i++) {
            if (status(order) < 0 && !history.has(String.valueOf(i))) {
                break;
            }
            steps.add(step(history, String.valueOf(i), STEP_TEXT[i]));
        }
        if (status(order) < 0) {
            steps.add(step(history, "-1", "Order cancelled"));
        }
        JsonArray meals = new JsonArray();
        for (JsonElement element : arr(order, "meals")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject meal = byId(db.meals, s(line, "meal_id"));
            StringBuilder contents = new StringBuilder();
            for (JsonElement c : arr(line, "contents")) {
                contents.append(contents.length() > 0 ? ", " : "").append(s(content(meal, s(c.getAsJsonObject(), "content_id")), "name"));
            }
            meals.add(put(new JsonObject(), "name", s(meal, "name"), "contents", contents.toString(), "notes", s(line, "notes"),
                    "price", money(lineTotal(line)), "quantity", s(line, "quantity")));
        }
        JsonObject a = ok("");
        a.addProperty("order_status", s(order, "status"));
        a.add("tracking", steps);
        a.add("meals", meals);
        return a;
    }

    private static JsonObject step(JsonObject history, String status, String text) {
        return put(new JsonObject(), "date", history.has(status) ? Store.formatDate(s(history, status)) : "", "text", text,
                "done", history.has(status) ? "1" : "0", "status", status);
    }

    // ---------------------------------------------------------------- tables, calls, messages

    private JsonElement checkTableStatus(ApiServer.Params p) {
        JsonObject table = byId(db.tables, p.get("table_id"));
        if (table == null) {
            return fail("Unknown table");
        }
        JsonObject a = ok("0".equals(s(table, "table_status")) ? "The table is free" : "The table is taken or reserved");
        a.addProperty("table_status", s(tableForLogin(table), "table_status"));
        return a;
    }

    private JsonElement tables(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null || !isStaffOf(user, s(user, "rest_id"))) {
            return fail("Please log in with a restaurant account");
        }
        JsonArray list = new JsonArray();
        for (JsonObject table : where(db.tables, "rest_id", s(user, "rest_id"))) {
            JsonObject t = table.deepCopy();
            t.remove("rest_id");
            list.add(t);
        }
        JsonObject a = ok("");
        a.add("tables", list);
        return a;
    }

    private JsonElement notifyWaiters(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        JsonObject rest = byId(db.restaurants, s(user, "rest_id"));
        if (rest == null) {
            return fail("Please log in with a restaurant account");
        }
        System.out.println("PUSH to topics " + topics("calls_", rest) + ": table_name=" + p.get("table_name"));
        return ok("The waiters were called");
    }

    private JsonElement notifications(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null) {
            return fail("Please log in first");
        }
        JsonArray list = new JsonArray();
        for (JsonObject n : newestFirst(db.notifications)) {
            if ("0".equals(s(n, "user_id")) || s(user, "id").equals(s(n, "user_id"))) {
                JsonObject o = n.deepCopy();
                o.remove("user_id");
                list.add(o);
            }
        }
        JsonObject a = ok("");
        a.add("notifications", list);
        return a;
    }

    /** A customer's conversation with a restaurant; restaurant staff see every conversation of their restaurant. */
    private JsonElement contactMessages(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        if (user == null) {
            return fail("Please log in first");
        }
        String restId = p.get("rest_id").isEmpty() ? s(user, "rest_id") : p.get("rest_id");
        boolean staff = isStaffOf(user, restId);
        JsonArray list = new JsonArray();
        for (JsonObject m : where(db.messages, "rest_id", restId)) {
            if (staff || s(user, "id").equals(s(m, "user_id"))) {
                list.add(put(new JsonObject(), "details", s(m, "details"), "created_at", s(m, "created_at"),
                        "is_admin", s(m, "is_admin"), "user_id", s(m, "user_id")));
            }
        }
        JsonObject a = ok("");
        a.add("messages", list);
        return a;
    }

    private JsonElement sendContactMessage(ApiServer.Params p) {
        JsonObject user = db.userByToken(p.get("token"));
        String restId = p.get("rest_id").isEmpty() ? s(user, "rest_id") : p.get("rest_id");
        if (user == null) {
            return fail("Please log in first");
        }
        if (byId(db.restaurants, restId) == null) {
            return fail("Unknown restaurant");
        }
        if (p.get("details").trim().isEmpty()) {
            return fail("Please write your message");
        }
        boolean staff = isStaffOf(user, restId);
        db.messages.add(put(new JsonObject(), "user_id", staff ? p.get("user_id") : s(user, "id"), "rest_id", restId,
                "details", p.get("details").trim(), "created_at", Store.formatDate(Store.now()), "is_admin", staff ? "1" : "0"));
        return ok("Your message was sent");
    }

    // ---------------------------------------------------------------- lookups

    private String companyName(String id) {
        for (JsonElement c : db.companies) {
            if (s(c.getAsJsonObject(), "id").equals(id)) {
                return s(c.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private String currencyOf(String countryId) {
        for (JsonElement c : db.countries) {
            if (s(c.getAsJsonObject(), "id").equals(countryId)) {
                return s(c.getAsJsonObject(), "currency");
            }
        }
        return "";
    }
}
