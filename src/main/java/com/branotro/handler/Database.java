/*
 * Stores local app data in SQLite: favourite car ids in favtab, one cached profile per user in
 * motousers and recent searches in previoussearch. An instance must call openDatabase or
 * ensureDatabaseOpen first, because every query and write method uses the database field directly.
 * The shared static helper creates the tables when the file is new. On a version change it adds
 * the uuid column and re-runs the create statements. saveUser and getUser work as a pair: saveUser
 * writes profile fields plus the raw JSON, and getUser rebuilds the user mainly from that JSON.
 */
package com.branotro.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branotro.models.FullUser;


import org.json.JSONObject;

/**
 * Wraps the SQLite file "nettidb.db" at schema version 3. The helper is static and shared by every
 * instance. Each instance opens it lazily and keeps the helper's one handle in its own field.
 */
public class Database {

    /**
     * Handle used by every query and write of this instance. It stays null until openDatabase or
     * ensureDatabaseOpen succeeds, and the methods below use it without checking.
     */
    public SQLiteDatabase database = null;
    /**
     * Built by the first constructor call only. Later instances reuse it, so the file name,
     * version and context given then stay in force.
     */
    public static DatabaseHelper dbHelper = null;
    /**
     * Overwritten by each constructor call with the newest context, while the helper keeps the
     * context it was built with.
     */
    public static Context appContext = null;

    public Database(Context context) {
        appContext = context;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(
                    appContext,
                    "nettidb.db",
                    null,
                    3
            );
        }
    }

    /**
     * Opens on the first call and does nothing once the field is set. Any failure is printed and
     * swallowed, which leaves database null with no signal to the caller. It is synchronized on
     * this instance.
     */
    public final synchronized void openDatabase() {
        try {
            if (database == null)
                database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every car_id in cursor order, so rows "12" and "40" give {"12", "40"}. No rows, a
     * null handle or any query error all give an empty array, and the cursor is closed on each of
     * these paths.
     */
    public final String[] getFavoriteCarIds() {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "favtab",
                    new String[]{"car_id"},
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.getCount() > 0) {
                String[] temp_array = new String[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    String carId = cursor.getString(cursor.getColumnIndex("car_id"));
                    temp_array[index] = carId;
                    index++;
                }
                cursor.close();
                return temp_array;
            } else {
                cursor.close();
                return new String[]{};
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        return new String[]{};
    }

    /**
     * user_id is the primary key, so a second insert with the same id raises the constraint error
     * that saveUser turns into an update. Every column has TEXT affinity, so numbers such as
     * maxImageLimit are stored as text.
     */
    public final static String USERS_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + "motousers" + "(" +
                    "user_id" + " TEXT PRIMARY KEY," +
                    "uuid" + " TEXT," +
                    "email" + " TEXT," +
                    "fname" + " TEXT," +
                    "lname" + " TEXT," +
                    "countryId" + " TEXT," +
                    "domicileId" + " TEXT," +
                    "townId" + " TEXT," +
                    "address" + " TEXT," +
                    "phone" + " TEXT," +
                    "mobile" + " TEXT," +
                    "city" + " TEXT," +
                    "profpic" + " TEXT," +
                    "zipcode" + " TEXT," +
                    "permission" + " TEXT," +
                    "category" + " TEXT," +
                    "countryName" + " TEXT," +
                    "domicileName" + " TEXT," +
                    "townName" + " TEXT," +
                    "dealer_locations" + " TEXT," +
                    "maxImageLimit" + " TEXT," +
                    "activationCode" + " TEXT," +

                    "isSketch" + " TEXT," +
                    "totalUnAnswerQuestion" + " TEXT," +
                    "totalAdObj" + " TEXT," +
                    "fbProfId" + " TEXT," +

                    "gotuserobj" + " TEXT)";

    /**
     * Same lazy open as openDatabase, but a failure from getWritableDatabase propagates to the
     * caller instead of being printed.
     */
    public final synchronized void ensureDatabaseOpen() {
        if (database == null)
            database = dbHelper.getWritableDatabase();
    }

    public final FullUser getUser(String userId) {
        // String.valueOf turns a null userId into the text "null" before it is bound to the
        // user_id placeholder.
        Cursor cursor = database.query(
                "motousers",
                null,
                "user_id=?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                null,
                null
        );
        // Defaults cover the case where no row matches or the stored JSON cannot be parsed: empty
        // strings, "0" for region and town, 0 and false for the numeric and flag fields.
        FullUser user = new FullUser();
        user.setUuid("");
        user.setFirstName("");
        user.setLastName("");
        user.setEmail("");
        user.setCity("");
        user.setRegionId("0");
        user.setTownId("0");
        user.setPhone("");
        user.setMobile("");
        user.setFax("");
        user.setPermissionsJson("");
        user.setRegionName("");
        user.setTownName("");
        user.setMaxImageLimit(0);
        user.setActivationCode("");
        user.setMobileVerificationRequired(false);
        user.setFacebookId("");
        user.setUnansweredQuestionCount("");
        user.setCompany("");
        user.setDeliveryCost("");
        user.setDeliveryCostType("");
        try {
            // Only four columns are read back, into the same setters whose getters saveUser wrote
            // them from. Because user_id is the key, at most one row matches.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    user.setUsername(cursor.getString(cursor.getColumnIndex("dealer_locations")));
                    user.setRawJson(cursor.getString(cursor.getColumnIndex("gotuserobj")));
                    user.setGoogleId(cursor.getString(cursor.getColumnIndex("isSketch")));
                    user.setMemberSince(cursor.getString(cursor.getColumnIndex("totalAdObj")));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // prefer the user rebuilt from the stored JSON, falling back to the defaults above
        try {
            JSONObject jsonObject = new JSONObject(user.getRawJson());
            FullUser userJson = new FullUser(jsonObject);
            // The three values read from their own columns overwrite whatever the JSON gave for
            // these fields.
            userJson.setUsername(user.getUsername());
            userJson.setGoogleId(user.getGoogleId());
            userJson.setMemberSince(user.getMemberSince());
            return userJson;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * The AUTOINCREMENT _id grows with each insert, which lets saveRecentSearch treat the highest
     * ids as the newest searches.
     */
    public static final String SEARCH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + "previoussearch" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "fullSrchjson" + " TEXT," +
            "fulljsoncaption" + " TEXT," +
            "totSrchAds" + " VARCHAR); ";


    /**
     * Trims first, then inserts, so the table holds at most four rows afterwards. For example,
     * with ids 1 to 5 stored, the delete keeps 3, 4 and 5 and the insert adds 6.
     */
    public final void saveRecentSearch(String json, String caption, String totalAdds) {
        // keep only the three newest searches before adding the new one
        database.execSQL("DELETE FROM previoussearch where _id NOT IN (SELECT _id from previoussearch ORDER BY _id DESC LIMIT 3)");
        ContentValues values = new ContentValues();
        values.put("fullSrchjson", json);
        values.put("fulljsoncaption", caption);
        values.put("totSrchAds", totalAdds);

        database.insert("previoussearch", null, values);
    }

    /**
     * Upserts by user_id. The handle stays open, since every instance shares the helper's one
     * handle.
     */
    public final void saveUser(FullUser user) {
        // Several columns take getters with other names: profpic gets the secondary address,
        // dealer_locations the username, isSketch the Google id and totalAdObj the member-since
        // value. getUser reads the last three back the same way.
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", user.getUserId());
        contentValues.put("uuid", user.getUuid());
        contentValues.put("fname", user.getFirstName());
        contentValues.put("lname", user.getLastName());
        contentValues.put("email", user.getEmail());
        contentValues.put("address", user.getAddress());
        contentValues.put("phone", user.getPhone());
        contentValues.put("profpic", user.getSecondaryAddress());
        contentValues.put("zipcode", user.getZip());
        contentValues.put("city", user.getCity());
        contentValues.put("countryId", user.getCountryId());
        contentValues.put("domicileId", user.getRegionId());
        contentValues.put("mobile", user.getMobile());
        contentValues.put("townId", user.getTownId());
        contentValues.put("permission", user.getPermissionsJson());
        contentValues.put("category", user.getUserType());
        contentValues.put("countryName", user.getCountryName());
        contentValues.put("domicileName", user.getRegionName());
        contentValues.put("townName", user.getTownName());
        contentValues.put("dealer_locations", user.getUsername());
        contentValues.put("maxImageLimit", user.getMaxImageLimit());
        contentValues.put("activationCode", user.getActivationCode());
        contentValues.put("isSketch", user.getGoogleId());
        contentValues.put("totalUnAnswerQuestion", user.getUnansweredQuestionCount());
        // Appending "" stores a null value as the text "null" rather than as SQL NULL.
        contentValues.put("totalAdObj", user.getMemberSince() + "");
        contentValues.put("fbProfId", user.getFacebookId() + "");
        contentValues.put("gotuserobj", user.getRawJson());

        // insert, or update the existing row when the user is already stored
        try {
            // On a duplicate user_id, insertOrThrow raises SQLiteConstraintException and the
            // update rewrites that row with the same values. Any other failure is only printed,
            // and the user is then not stored.
            database.insertOrThrow("motousers", null, contentValues);
        } catch (SQLiteConstraintException e) {
            database.update("motousers", contentValues, "user_id" + "=?", new String[]{
                    user.getUserId()
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested as static so it needs no outer Database. SQLiteOpenHelper calls onCreate for a new
     * file and onUpgrade when the stored version is below the one passed in.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String string, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, string, cursorFactory, version);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Every statement uses IF NOT EXISTS, so onUpgrade can call this method again without
            // touching tables that already exist or their rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS favtab (_id integer primary key autoincrement, car_id text not null)");
            db.execSQL("CREATE TABLE IF NOT EXISTS srchtab (_id integer primary key autoincrement,srch_name text, srch_dis text, srch_url text, srch_cnt text, srch_updt text, srch_updtcount, srch_access long );");
            db.execSQL(USERS_TABLE_SQL);
            db.execSQL(SEARCH_TABLE_SQL);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // Adds uuid to the motousers table already in the file whenever the version rises.
                db.execSQL("ALTER TABLE " + "motousers" + " ADD COLUMN " + "uuid" + " TEXT");
            }
            // These create the users and search tables only if they are missing. onCreate then
            // repeats them along with favtab and srchtab, and the repeats do nothing because of IF
            // NOT EXISTS.
            db.execSQL(USERS_TABLE_SQL);
            db.execSQL(SEARCH_TABLE_SQL);
            onCreate(db);
        }

    }
}
