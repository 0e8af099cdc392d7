/*
 * Keeps a local SQLite copy of categories, meals and three kinds of per-meal child rows: contents,
 * primary contents and images. Writers copy model fields into ContentValues and insert them. The
 * table keys replace on conflict, so a repeated id overwrites the old row, and the list writers
 * delete the rows they are about to refill. Readers turn each cursor row back into models with
 * string fields, and getMeals and getMealById attach each meal's child lists through the per-meal
 * readers. Every method gets its own handle from the helper, and the private delete helpers close
 * that handle after use.
 */
package com.melnozo.menuapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melnozo.menuapp.models.Category;
import com.melnozo.menuapp.models.Content;
import com.melnozo.menuapp.models.ImageModel;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.MealImage;
import com.melnozo.menuapp.models.PrimaryContent;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION. The table strings below are
 * the schema those callbacks build.
 */
public class DBHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    /**
     * The base file name. The two-argument constructor appends a suffix to it, so each suffix gets
     * its own file.
     */
    public static final String DATABASE_NAME = "resturant.db";


    //////////////////////////////////////////////////////////////////// Categories
    public static final String TABLE_NAME_CATS = "categories";
    public static final String COLUMN_CATS_ID = "id";
    public static final String COLUMN_CATS_IMAGE = "image";
    public static final String COLUMN_CATS_NAME = "name";

    /**
     * With id INTEGER PRIMARY KEY ON CONFLICT REPLACE, a second insert with the same id deletes
     * the old row and stores the new one, so refreshing a category updates it instead of failing.
     */
    private static final String SQL_CREATE_CATEGORIES_ENTRIES =
            "CREATE TABLE " + TABLE_NAME_CATS + " (" +
                    COLUMN_CATS_ID + " INTEGER PRIMARY KEY ON CONFLICT REPLACE " + "," +
                    COLUMN_CATS_NAME + " TEXT" + "," +
                    COLUMN_CATS_IMAGE + " TEXT" +
                    " )";

    //////////////////////////////////////////////////////////////////// Meals
    public static final String TABLE_NAME_MEALS = "meals";
    public static final String COLUMN_MEALS_ID = "id";
    public static final String COLUMN_MEALS_NAME = "name";
    public static final String COLUMN_MEALS_PRICE = "price";
    public static final String COLUMN_MEALS_DETAILS = "details";
    public static final String COLUMN_MEALS_FEATURED_IMAGE = "featured_image";
    public static final String COLUMN_MEALS_VIDEO = "video";
    public static final String COLUMN_MEALS_YOUTUBE = "youtube";
    public static final String COLUMN_MEALS_CREATED_AT = "created_at";
    public static final String COLUMN_MEALS_CATEGORY_ID = "category_id";
    public static final String COLUMN_MEALS_IS_ACTIVE = "is_active";

    /**
     * Uses the same replace-on-duplicate-id rule as categories. Every other column, including
     * price, category_id and is_active, is TEXT, so values are stored and compared as text, and
     * getMeals matches category_id as a string.
     */
    private static final String SQL_CREATE_MEALS_ENTRIES =
            "CREATE TABLE " + TABLE_NAME_MEALS + " (" +
                    COLUMN_MEALS_ID + " INTEGER PRIMARY KEY ON CONFLICT REPLACE" + "," +
                    COLUMN_MEALS_NAME + " TEXT" + "," +
                    COLUMN_MEALS_CATEGORY_ID + " TEXT" + "," +
                    COLUMN_MEALS_PRICE + " TEXT" + "," +
                    COLUMN_MEALS_DETAILS + " TEXT" + "," +
                    COLUMN_MEALS_FEATURED_IMAGE + " TEXT" + "," +
                    COLUMN_MEALS_YOUTUBE + " TEXT" + "," +
                    COLUMN_MEALS_VIDEO + " TEXT" + "," +
                    COLUMN_MEALS_CREATED_AT + " TEXT" + "," +
                    COLUMN_MEALS_IS_ACTIVE + " TEXT" +
                    "  )";


    //////////////////////////////////////////////////////////////////// MealsImages
    public static final String TABLE_NAME_MEALS_IMAGES = "meals_images";
    public static final String COLUMN_MEALS_IMAGES_ID = "id";
    public static final String COLUMN_MEALS_IMAGES_MEAL_URL = "image_url";
    public static final String COLUMN_MEALS_IMAGES_MEAL_ID = "meal_id";


    /**
     * Here id is an ordinary column, not the row key. Uniqueness is on the pair (id, meal_id), so
     * image 3 of meal 7 and image 3 of meal 8 are separate rows, while a second (3, 7) replaces
     * the first.
     */
    private static final String SQL_CREATE_MEALS_IMAGES_ENTRIES =
            "CREATE TABLE " + TABLE_NAME_MEALS_IMAGES + " (" +
                    COLUMN_MEALS_IMAGES_ID + " INTEGER "+"," +
                    COLUMN_MEALS_IMAGES_MEAL_ID + " TEXT" + "," +
                    COLUMN_MEALS_IMAGES_MEAL_URL + " TEXT" +
                    " , UNIQUE ( " + COLUMN_MEALS_IMAGES_ID + " , " + COLUMN_MEALS_IMAGES_MEAL_ID + ") ON CONFLICT REPLACE "+
                    "  )";

    //////////////////////////////////////////////////////////////////// MealsContents
    public static final String TABLE_NAME_CONTENTS = "contents";
    public static final String COLUMN_CONTENTS_ID = "id";
    public static final String COLUMN_CONTENTS_NAME = "name";
    public static final String COLUMN_CONTENTS_MEAL_ID = "meal_id";
    public static final String COLUMN_CONTENTS_DETAILS = "details";
    public static final String COLUMN_CONTENTS_TYPE = "type";
    public static final String COLUMN_CONTENTS_PRICE = "price";
    public static final String COLUMN_CONTENTS_PRICE2 = "price_2";
    public static final String COLUMN_CONTENTS_PRICE3 = "price_3";
    public static final String COLUMN_CONTENTS_CREATED_AT = "created_at";
    public static final String COLUMN_CONTENTS_MODIFIED_AT = "modified_at";
    public static final String COLUMN_CONTENTS_SELECTED_LEVEL = "selected_level";

    /**
     * Keyed on the (id, meal_id) pair with replace, like meal images. insert(Content, String)
     * never writes modified_at or selected_level, so those columns stay NULL for rows it stores.
     */
    private static final String SQL_CREATE_CONTENTS_ENTRIES =
            "CREATE TABLE " + TABLE_NAME_CONTENTS + " (" +
                    COLUMN_CONTENTS_ID + " INTEGER "+"," +
                    COLUMN_CONTENTS_NAME + " TEXT" + "," +
                    COLUMN_CONTENTS_MEAL_ID + " TEXT" + "," +
                    COLUMN_CONTENTS_DETAILS + " TEXT" + "," +
                    COLUMN_CONTENTS_TYPE + " TEXT" + "," +
                    COLUMN_CONTENTS_PRICE + " TEXT" + "," +
                    COLUMN_CONTENTS_PRICE2 + " TEXT" + "," +
                    COLUMN_CONTENTS_PRICE3 + " TEXT" + "," +
                    COLUMN_CONTENTS_CREATED_AT + " TEXT" + "," +
                    COLUMN_CONTENTS_MODIFIED_AT + " TEXT" + "," +
                    COLUMN_CONTENTS_SELECTED_LEVEL + " TEXT" +
                    " , UNIQUE ( " + COLUMN_CONTENTS_ID + " , " + COLUMN_CONTENTS_MEAL_ID + ") ON CONFLICT REPLACE "+
                    " )";

    //////////////////////////////////////////////////////////////////// MealsPrimaryContents
    public static final String TABLE_NAME_PRIMARY_CONTENTS = "primary_content";
    public static final String COLUMN_PRIMARY_CONTENTS_ID = "id";
    public static final String COLUMN_PRIMARY_CONTENTS_NAME = "name";
    public static final String COLUMN_PRIMARY_CONTENTS_MEAL_ID = "meal_id";

    /**
     * Keyed on (id, meal_id) with replace, so one primary-content id can exist once per meal.
     */
    private static final String SQL_CREATE_PRIMARY_CONTENTS_ENTRIES =
            "CREATE TABLE " + TABLE_NAME_PRIMARY_CONTENTS + " (" +
                    COLUMN_PRIMARY_CONTENTS_ID + " INTEGER "+" ," +
                    COLUMN_PRIMARY_CONTENTS_NAME + " TEXT" + "," +
                    COLUMN_PRIMARY_CONTENTS_MEAL_ID + " TEXT" +
                    " , UNIQUE ( " + COLUMN_PRIMARY_CONTENTS_ID + " , " + COLUMN_PRIMARY_CONTENTS_MEAL_ID + ") ON CONFLICT REPLACE "+
                    " )";




    /**
     * Opens the shared default file, resturant.db.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Appends usr_id straight onto the file name: usr_id "42" gives resturant.db42. Each distinct
     * value therefore gets a separate set of tables, and a null usr_id yields resturant.dbnull
     * through string concatenation.
     */
    public DBHelper(Context context, String usr_id) {
        super(context, DATABASE_NAME + usr_id, null, DATABASE_VERSION);
    }

    /**
     * Runs when the file is first created. The tables have no references to one another, so the
     * order of these five statements has no effect.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CATEGORIES_ENTRIES);
        db.execSQL(SQL_CREATE_MEALS_ENTRIES);
        db.execSQL(SQL_CREATE_MEALS_IMAGES_ENTRIES);
        db.execSQL(SQL_CREATE_CONTENTS_ENTRIES);
        db.execSQL(SQL_CREATE_PRIMARY_CONTENTS_ENTRIES);
    }

    /**
     * The tables only cache the server's data, so they are dropped and made again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CATS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MEALS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MEALS_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONTENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRIMARY_CONTENTS);
        // Rebuilding through onCreate after the drops gives exactly the schema a fresh install
        // gets.
        onCreate(db);
    }

    /**
     * The framework's default onDowngrade throws, which would make a file from a higher version
     * fail to open. Routing to onUpgrade instead drops and recreates all five tables.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Counts the rows of any table given by name. queryNumEntries returns a long, which is
     * narrowed to int here.
     */
    public int numberOfRows( String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, table);
        return numRows;
    }

    /**
     * Writes one category and ignores a null argument. Because the id key replaces on conflict, an
     * id already present is overwritten rather than duplicated.
     */
    public void insert(Category category) {

        if (category != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_CATS_ID, category.getId());
            values.put(COLUMN_CATS_NAME, category.getName());
            values.put(COLUMN_CATS_IMAGE, category.getImage());

            try {
                db.insert(
                        TABLE_NAME_CATS,
                        null,
                        values);
            } catch (SQLiteConstraintException ex) {
            }
        }
    }


    /**
     * Stores one content row under the meal_id argument rather than any meal id held by the
     * object. With the (id, meal_id) rule, the same content id can appear once for each meal.
     */
    public void insert(Content content,String meal_id) {
        if (content != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_CONTENTS_ID, content.getId());
            values.put(COLUMN_CONTENTS_NAME, content.getName());
            values.put(COLUMN_CONTENTS_DETAILS, content.getDetails());
            values.put(COLUMN_CONTENTS_PRICE, content.getPrice());
            values.put(COLUMN_CONTENTS_PRICE2, content.getPrice_2());
            values.put(COLUMN_CONTENTS_PRICE3, content.getPrice_3());
            values.put(COLUMN_CONTENTS_TYPE, content.getType());
            values.put(COLUMN_CONTENTS_MEAL_ID, meal_id);
            values.put(COLUMN_CONTENTS_CREATED_AT, content.getCreated_at());

            try {
                db.insert(
                        TABLE_NAME_CONTENTS,
                        null,
                        values);

            } catch (SQLiteConstraintException ex) {
            }
        }
    }

    /**
     * Removes every content row of one meal so that insert(Meal) can write the fresh list. After
     * this closes the handle, the next getWritableDatabase call opens it again.
     */
    private void deleteContents(String meal_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_CONTENTS , COLUMN_CONTENTS_MEAL_ID + " = ?" ,new String [] {meal_id} );
        db.close();
    }


    /**
     * Writes one primary-content row, taking id, name and meal id from the object. A null object
     * is ignored.
     */
    public void insert(PrimaryContent content,String meal_id) {
        if (content != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_PRIMARY_CONTENTS_ID, content.getId());
            values.put(COLUMN_PRIMARY_CONTENTS_NAME, content.getName());
            values.put(COLUMN_PRIMARY_CONTENTS_MEAL_ID, content.getMeal_id());

            try {
                db.insert(
                        TABLE_NAME_PRIMARY_CONTENTS,
                        null,
                        values);
            } catch (SQLiteConstraintException ex) {
            }
        }
    }

    /**
     * Clears one meal's primary contents so that a refreshed list replaces the old rows instead of
     * adding to them.
     */
    private void deletePrimaryContents(String meal_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_PRIMARY_CONTENTS , COLUMN_PRIMARY_CONTENTS_MEAL_ID + " = ?" ,new String [] {meal_id} );
        db.close();
    }



    /**
     * Writes one gallery image, taking id, meal id and URL from the object. A null object is
     * ignored, and a repeated (id, meal_id) pair overwrites the earlier row.
     */
    public void insert(MealImage mealImage,String meal_id) {
        if (mealImage != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_MEALS_IMAGES_ID, mealImage.getId());
            values.put(COLUMN_MEALS_IMAGES_MEAL_ID, mealImage.getMeal_id());
            values.put(COLUMN_MEALS_IMAGES_MEAL_URL, mealImage.getImage_url());


            try {
                db.insert(
                        TABLE_NAME_MEALS_IMAGES,
                        null,
                        values);
            } catch (SQLiteConstraintException ex) {
            }
        }
    }

    /**
     * Clears one meal's gallery images before insert(Meal) writes the new ones.
     */
    private void deleteMealsImages(String meal_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_MEALS_IMAGES , COLUMN_MEALS_IMAGES_MEAL_ID + " = ?" ,new String [] {meal_id} );
        db.close();
    }


    /**
     * Writes the meal row, then refreshes each child table with the same rule. A null list leaves
     * the existing child rows untouched, an empty list deletes them all, and a non-empty list
     * deletes them and then inserts each item.
     */
    public void insert(Meal meal) {
        if (meal != null) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_MEALS_ID, meal.getId());
            values.put(COLUMN_MEALS_CATEGORY_ID, meal.getCategory_id());
            values.put(COLUMN_MEALS_NAME, meal.getName());
            values.put(COLUMN_MEALS_PRICE, meal.getPrice());
            values.put(COLUMN_MEALS_DETAILS, meal.getDetails());
            values.put(COLUMN_MEALS_CREATED_AT, meal.getCreated_at());
            values.put(COLUMN_MEALS_FEATURED_IMAGE, meal.getFeatured_image());
            values.put(COLUMN_MEALS_IS_ACTIVE, meal.getIs_active());
            values.put(COLUMN_MEALS_VIDEO, meal.getVideo());
            values.put(COLUMN_MEALS_YOUTUBE, meal.getYoutube());


            try {
                db.insert(
                        TABLE_NAME_MEALS,
                        null,
                        values);
            } catch (SQLiteConstraintException ex) {
            }


            // Deleting first drops children that no longer appear on the meal. The (id, meal_id)
            // replace rule on its own would only overwrite children whose ids match.
            if(meal.getContents()!=null) {
                deleteContents(meal.getId());
                for (Content c : meal.getContents())
                    insert(c , meal.getId());
            }

            if(meal.getMealImages()!=null) {
                deleteMealsImages(meal.getId());
                for (MealImage i: meal.getMealImages())
                    insert(i , meal.getId());
            }

            if(meal.getPrimary_contents()!=null) {
                deletePrimaryContents(meal.getId());
                for (PrimaryContent p: meal.getPrimary_contents())
                    insert(p , meal.getId());
            }
        }
    }



    /**
     * Reads every category in the order SQLite returns them. An empty table gives an empty list,
     * never null.
     */
    public ArrayList<Category> getCategories(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_CATS ;
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                // The id is read as an int and turned into text, so a stored 12 comes back as
                // "12". Prefixing "" to getString turns a NULL column into the text "null" rather
                // than a null field.
                category.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_CATS_ID)));
                category.setName(""+cursor.getString(cursor.getColumnIndex(COLUMN_CATS_NAME)));
                category.setImage(""+cursor.getString(cursor.getColumnIndex(COLUMN_CATS_IMAGE)));
                categories.add(category);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return categories;
    }


    /**
     * Returns the contents of one meal, matched on the meal_id text column through a bound
     * argument. String.valueOf turns a null meal_id into the literal "null".
     */
    public ArrayList<Content> getContents(String meal_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_CONTENTS + " where "+ " " + COLUMN_CONTENTS_MEAL_ID + " = ?";
        ArrayList<Content> contents = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(meal_id)});

        // Logs the query text and the number of matched rows under the tag db.
        Log.i("db" , ""+selectQuery);
        Log.i("db" , ""+cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                Content content = new Content();
                content.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENTS_ID)));
                content.setName(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_NAME)));
                content.setDetails(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_DETAILS)));
                content.setCreated_at(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_CREATED_AT)));
                // insert(Content, String) never writes modified_at, so for rows stored by this
                // class it reads back as the text "null".
                content.setModified_at(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_MODIFIED_AT)));
                content.setPrice(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_PRICE)));
                content.setPrice_2(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_PRICE2)));
                content.setPrice_3(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_PRICE3)));
                content.setType(""+cursor.getString(cursor.getColumnIndex(COLUMN_CONTENTS_TYPE)));

                contents.add(content);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return contents;
    }


    /**
     * Returns the gallery images of one meal through the same bound meal_id match as getContents.
     */
    public ArrayList<MealImage> getMealsImages(String meal_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_MEALS_IMAGES + " where "+ " " + COLUMN_MEALS_IMAGES_MEAL_ID + " = ?";
        ArrayList<MealImage> mealImages = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(meal_id)});

        Log.i("db" , ""+selectQuery);
        Log.i("db" , ""+cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                MealImage mealImage = new MealImage();
                mealImage.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_MEALS_IMAGES_ID)));
                mealImage.setMeal_id(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_IMAGES_MEAL_ID)));
                mealImage.setImage_url(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_IMAGES_MEAL_URL)));

                mealImages.add(mealImage);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return mealImages;
    }


    /**
     * Returns the primary contents of one meal, matching on meal_id in the same way as the other
     * child readers.
     */
    public ArrayList<PrimaryContent> getMealPrimaryContents(String meal_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_PRIMARY_CONTENTS + " where "+ " " + COLUMN_PRIMARY_CONTENTS_MEAL_ID + " = ?";
        ArrayList<PrimaryContent> primaryContents = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(meal_id)});

        Log.i("db" , ""+selectQuery);
        Log.i("db" , ""+cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                PrimaryContent content = new PrimaryContent();
                content.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_PRIMARY_CONTENTS_ID)));
                content.setMeal_id(""+cursor.getString(cursor.getColumnIndex(COLUMN_PRIMARY_CONTENTS_MEAL_ID)));
                content.setName(""+cursor.getString(cursor.getColumnIndex(COLUMN_PRIMARY_CONTENTS_NAME)));

                primaryContents.add(content);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return primaryContents;
    }


    /**
     * Returns the meals of one category, each with its three child lists attached. Every meal
     * costs three more queries, so a category with 10 meals runs 1 + 3 × 10 = 31 queries.
     */
    public ArrayList<Meal> getMeals(String category_id){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_MEALS + " where "+ " " + COLUMN_MEALS_CATEGORY_ID + " = ?";
        ArrayList<Meal> meals = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category_id)});

        Log.i("db" , ""+selectQuery);
        Log.i("db" , ""+cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                Meal meal = new Meal();
                meal.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_MEALS_ID)));
                meal.setName(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_NAME)));
                meal.setPrice(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_PRICE)));
                meal.setCategory_id(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_CATEGORY_ID)));
                meal.setFeatured_image(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_FEATURED_IMAGE)));
                // details is the one field set without the "" prefix, so a NULL stays null on the
                // model instead of becoming "null".
                meal.setDetails(cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_DETAILS)));
                meal.setCreated_at(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_CREATED_AT)));
                meal.setIs_active(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_IS_ACTIVE)));
                meal.setVideo(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_VIDEO)));
                meal.setYoutube(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_YOUTUBE)));

                // load the meal's child rows
                meal.setContents(getContents(meal.getId()));
                meal.setPrimary_contents(getMealPrimaryContents(meal.getId()));
                meal.setMealImages(getMealsImages(meal.getId()));

                meals.add(meal);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return meals;
    }




    /////////////////////////////////////////////////////////////////////////////////

    public void insert(ArrayList<Category> categories){
        // Replaces the whole category table. Every existing row is deleted first, so categories
        // missing from the new list disappear. A null list fails in the loop after the delete has
        // already run.
        deleteCats();
        for (Category c:categories)
            insert(c);
    }


    /**
     * Deletes every row of the table, whatever its category.
     */
    private void deleteCats(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_CATS , null , null );
        db.close();
    }


    /**
     * Replaces only the meals of cat_id. Rows with that category_id are deleted, then each given
     * meal and its children go through insert(Meal). A meal carrying another category id is still
     * stored under its own category.
     */
    public void insertMeals(ArrayList<Meal> meals,String cat_id){
        deleteMeals(cat_id);
        for (Meal meal:meals)
            insert(meal);
    }


    /**
     * Matches category_id as text, the same way getMeals reads it back.
     */
    private void deleteMeals(String cat_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_MEALS , COLUMN_MEALS_CATEGORY_ID + " = ?" ,new String[]{cat_id} );
        db.close();
    }

    /**
     * Clears the meals table for every category at once.
     */
    private void deleteMeals(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_MEALS , null , null  );
        db.close();
    }


    /**
     * Collects every cached image URL into one list. Type 1 marks a meal's featured image and type
     * 2 marks a gallery image. Both reads use one handle, and the first cursor is closed before
     * the second query runs.
     */
    public ArrayList<ImageModel> getImagesPaths(){
        ArrayList<ImageModel> imageModels = new ArrayList<>();
        ImageModel imageModel;
        SQLiteDatabase db = this.getReadableDatabase();

        // Only id and featured_image are selected, which is all the two getColumnIndex lookups
        // below need.
        String q = "select id , featured_image from meals" ;
        Cursor cursor = db.rawQuery(q,null);
        if (cursor.moveToFirst()) {
            do {
                imageModel = new ImageModel();
                // For featured images the model id is simply the meal id, for example "7".
                imageModel.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_MEALS_ID)));
                imageModel.setUrl(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_FEATURED_IMAGE)));
                imageModel.setType(1);
                imageModels.add(imageModel);

            } while (cursor.moveToNext());
        }
        cursor.close();

        q = "select id , meal_id , image_url from meals_images" ;
        cursor = db.rawQuery(q,null);
        if (cursor.moveToFirst()) {
            do {
                imageModel = new ImageModel();
                // Gallery ids join meal id and image id with an underscore: image 3 of meal 7
                // gives "7_3". This keeps them distinct, since the same image id can occur under
                // different meals.
                imageModel.setId(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_IMAGES_MEAL_ID))+"_"+cursor.getInt(cursor.getColumnIndex(COLUMN_MEALS_IMAGES_ID)));
                imageModel.setUrl(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_IMAGES_MEAL_URL)));
                imageModel.setType(2);
                imageModels.add(imageModel);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return imageModels;
    }



    /**
     * Looks up one meal by numeric id and returns null when no row matches. The id goes into the
     * SQL as a quoted literal, so id 5 gives id = '5'. SQLite applies the INTEGER column's numeric
     * affinity to that text, so it still matches the row whose id is 5.
     */
    public Meal getMealById(int meal_id){
        Meal meal=null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_MEALS + " where "+ " " + COLUMN_MEALS_ID + " = '"+meal_id+"'";
        ArrayList<Meal> meals = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);

        Log.i("db" , ""+selectQuery);
        Log.i("db" , ""+cursor.getCount());

        // Only the first row is read, and the primary key allows at most one match.
        if (cursor.moveToFirst()) {
             meal = new Meal();
            meal.setId(""+cursor.getInt(cursor.getColumnIndex(COLUMN_MEALS_ID)));
            meal.setName(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_NAME)));
            meal.setPrice(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_PRICE)));
            meal.setCategory_id(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_CATEGORY_ID)));
            meal.setFeatured_image(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_FEATURED_IMAGE)));
            meal.setDetails(cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_DETAILS)));
            meal.setCreated_at(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_CREATED_AT)));
            meal.setIs_active(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_IS_ACTIVE)));
            meal.setVideo(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_VIDEO)));
            meal.setYoutube(""+cursor.getString(cursor.getColumnIndex(COLUMN_MEALS_YOUTUBE)));

            // load the meal's child rows
            meal.setContents(getContents(meal.getId()));
            // The child lists are loaded with the same per-meal readers getMeals uses, so a single
            // lookup runs four queries in total.
            meal.setPrimary_contents(getMealPrimaryContents(meal.getId()));
            meal.setMealImages(getMealsImages(meal.getId()));

        }
        cursor.close();
        return meal;
    }

}
