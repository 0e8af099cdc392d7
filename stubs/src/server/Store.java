// Stand-in for the app's server: the in-memory data of the server stand-in, loaded from seed.json (not the real server).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Records are kept as Gson JSON objects with the same keys the app reads; all access goes through one lock. */
class Store {
    final JsonArray countries;
    final JsonArray restCats;
    final JsonArray companies;
    final List<JsonObject> users;
    final List<JsonObject> restaurants;
    final List<JsonObject> categories;
    final List<JsonObject> meals;
    final List<JsonObject> tables;
    final List<JsonObject> orders;
    final List<JsonObject> notifications;
    final List<JsonObject> messages;
    /** Uploaded files by path under /delivery/uploads/ (e.g. "admin/logo_4.png"). */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Image paths under /delivery/uploads/ that the seed refers to; they are drawn on request. */
    final Set<String> seededImages = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject seed) {
        countries = seed.getAsJsonArray("countries");
        restCats = seed.getAsJsonArray("rest_cats");
        companies = seed.getAsJsonArray("companies");
        users = list(seed, "users");
        restaurants = list(seed, "restaurants");
        categories = list(seed, "categories");
        meals = list(seed, "meals");
        tables = list(seed, "tables");
        orders = list(seed, "orders");
        notifications = list(seed, "notifications");
        messages = list(seed, "messages");
        for (JsonObject r : restaurants) {
            seededImages.add("admin/" + s(r, "logo"));
            seededImages.add("admin/" + s(r, "img_path"));
        }
        for (JsonObject c : categories) {
            seededImages.add(s(c, "image").replaceFirst("^uploads/", ""));
        }
        for (JsonObject m : meals) {
            seededImages.add("meals/" + s(m, "featured_image"));
            for (JsonElement image : arr(m, "mealImages")) {
                seededImages.add("meals/" + s(image.getAsJsonObject(), "image_url"));
            }
        }
    }

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed file /server/seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(reader).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The value of a key as a string, "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The array under a key, created when absent. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (!id.isEmpty() && s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    static List<JsonObject> where(List<JsonObject> list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list) {
            if (s(o, key).equals(value)) {
                found.add(o);
            }
        }
        return found;
    }

    static String nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) {
            try {
                max = Math.max(max, Integer.parseInt(s(o, "id")));
            } catch (NumberFormatException ignored) {
                // ids are numeric in the seed
            }
        }
        return String.valueOf(max + 1);
    }

    JsonObject userByToken(String token) {
        return token.isEmpty() ? null : firstWhere(users, "token", token);
    }

    /** A user by user name or by mobile number (accounts made by the app's sign-up forms have a blank user name). */
    JsonObject userByLogin(String login) {
        String value = login.trim();
        if (value.isEmpty()) {
            return null;
        }
        JsonObject user = firstWhere(users, "username", value);
        return user != null ? user : firstWhere(users, "mobile", value);
    }

    private static JsonObject firstWhere(List<JsonObject> list, String key, String value) {
        List<JsonObject> found = where(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        return token.toString();
    }

    String newCode() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Epoch seconds (or an already formatted date) as "yyyy-MM-dd HH:mm". */
    static String formatDate(String epochSeconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.parseLong(epochSeconds) * 1000));
        } catch (NumberFormatException e) {
            return epochSeconds;
        }
    }
}
