/*
 * Keeps a two-level area list and per-food cart and order rows in a local SQLite database that
 * SQLiteOpenHelper creates. Most public methods call openDatabase to put a handle in the shared
 * database field, run one query or write, and then call close, so each call reopens the database.
 * saveAreas writes areas and getAreas reads them back as CityModel objects holding LocationModel
 * children, linked by the fid column. Cart and order methods key rows by food_id and buy_status.
 * addToCart and addOrder first try updateCart or updateOrder and insert only when no row changed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.evlerix.rest.zytoon.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store for areas and for the buy table, where buy_status 1 marks cart items
 * and buy_status -1 marks ordered items.
 */
public class CartDatabase extends SQLiteOpenHelper {

    /**
     * Shared handle set by openDatabase or getWritableDatabase and released by close; clearAreas
     * and getOrderedCount use whatever handle it holds at the time they are called.
     */
    public SQLiteDatabase database;
    public Context context;

    private static final String DATABASE_NAME = "imi24.db";
    /**
     * SQLiteOpenHelper receives this version, and onUpgrade is empty, so raising it applies no
     * schema change to an existing database.
     */
    private static final int DATABASE_VERSION = 1;


    public CartDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase dbase) {
        // Cities and their locations share one table: a row with fid 0 is a city, and a row whose
        // fid equals a city id is a location of that city.
        String createAreaSQL =
                "CREATE TABLE area(" +
                        "id INTEGER , " +
                        "area TEXT, " +
                        "fid INTEGER " +
                        ");";

        // The table has no primary key or unique constraint, so whether a food has one row per
        // buy_status depends on addToCart and addOrder updating before they insert.
        String createBuySQL =
                "CREATE TABLE buy(" +
                        "food_id INTEGER , " +
                        "resturan_id INTEGER, " +
                        "buy_status INTEGER, " +
                        "food_count INTEGER, " +
                        "resturan_menu_id INTEGER " +
                        ");";



        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so both
        // tables are created once per install.
        dbase.execSQL(createAreaSQL);
        dbase.execSQL(createBuySQL);


    }

    @Override
    public void onUpgrade(SQLiteDatabase dbase, int oldVersion, int newVersion) {
    }


    /**
     * Inserts each city with fid 0 and then each of its locations with fid set to that city's id;
     * a city with id 7 and two locations gives three rows, the last two with fid 7. One
     * ContentValues object is reused, and each put overwrites all three keys, so no value carries
     * over from the previous row. Rows are added, not replaced.
     */
    public void saveAreas(List<CityModel> list) {

        openDatabase();

        database = getWritableDatabase();
        ContentValues values = new ContentValues();

        for (int i = 0; i < list.size(); i++) {
            values.put("id", list.get(i).getId());
            values.put("area", list.get(i).getName());
            values.put("fid", 0);
            this.database.insert("area", null, values);

            for (int j = 0; j < list.get(i).getLocations().size(); j++) {
                values.put("id", list.get(i).getLocations().get(j).getId());
                values.put("area", list.get(i).getLocations().get(j).getName());
                values.put("fid", list.get(i).getId());
                database.insert("area", null, values);
            }
        }

        close();

    }

    /**
     * Unlike the other methods it neither opens nor closes the database, so a caller must already
     * hold an open handle in the database field.
     */
    public void clearAreas() {

        database.delete("area", "", null);

    }

    /**
     * Reads cities (fid 0) in cursor order, then runs one child query per city for rows whose fid
     * is that city's id, so n cities cost n + 1 queries. Ids are read as strings. A city with no
     * locations gets an empty list, and an empty table returns an empty list.
     */
    public ArrayList<CityModel> getAreas() {

        openDatabase();
        ArrayList<CityModel> arrayList = new ArrayList<>();

        Cursor perentsCursore = database
                .rawQuery("select * from area where fid = 0", null);
        Cursor childCursor = null;
        for (int i = 0; i < perentsCursore.getCount(); i++) {
            CityModel perentModel = new CityModel();
            perentsCursore.moveToPosition(i);
            // The model is added before its fields are set; arrayList.get(i) in the child query
            // below is this same object, with its id already filled in.
            arrayList.add(perentModel);
            perentModel.setId(perentsCursore.getString(perentsCursore
                    .getColumnIndex("id")));

            perentModel.setName(perentsCursore.getString(perentsCursore
                    .getColumnIndex("area")));

            childCursor = database.rawQuery(
                    "select * from area where fid=" + arrayList.get(i).getId(),
                    null);

            ArrayList<LocationModel> childArrayList = new ArrayList<>();

            for (int j = 0; j < childCursor.getCount(); j++) {
                LocationModel childModel = new LocationModel();
                childCursor.moveToPosition(j);
                childArrayList.add(childModel);
                childModel.setId(childCursor.getString(childCursor.getColumnIndex("id")));
                childModel.setName(childCursor.getString(childCursor
                        .getColumnIndex("area")));

            }
            // Closed inside the loop, so at most one child cursor is open at a time.
            childCursor.close();
            perentModel.setLocations(childArrayList);
        }

        perentsCursore.close();
        if (childCursor != null)
            childCursor.close();
        close();

        return arrayList;

    }


    /**
     * Finds the name of any id, whether it belongs to a city or a location, or null for an id the
     * table does not hold.
     */
    public String getAreaName(String _id) {
        openDatabase();

        String areaName = null;
        // The id is bound as a query argument; if several rows share the id, moveToFirst yields
        // the first row's name.
        Cursor perentsCursore = database
                .rawQuery("select * from area where id = ?", new String[]{_id});
        if (perentsCursore.moveToFirst())
            areaName = perentsCursore.getString(perentsCursore
                    .getColumnIndex("area"));

        perentsCursore.close();
        close();

        return areaName;
    }








    /**
     * Returns food_count of the first cart row for the food; when the food has no cart row,
     * getCount is 0 and the result stays 0.
     */
    public int getCartCount(int fod_id) {
        openDatabase();

        int count = 0;
        Cursor cursor = database.rawQuery("SELECT food_count FROM  buy WHERE food_id = "+fod_id+" and buy_status = 1 ", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            count = (cursor.getInt(cursor.getColumnIndex("food_count")));


        cursor.close();
        close();
        return count;
    }

    // Uses the already opened database and leaves it open.
    public int getOrderedCount(int fod_id) {
        // Same lookup as getCartCount for buy_status -1 rows, returning 0 when the food has no
        // ordered row.
        int count = 0;
        Cursor cursor = database.rawQuery("SELECT food_count FROM  buy WHERE food_id = "+fod_id+" and buy_status = -1 ", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            count = (cursor.getInt(cursor.getColumnIndex("food_count")));


        cursor.close();
        return count;
    }


    /**
     * true reads ordered rows and false reads cart rows. Only food_id and food_count are copied
     * into each CartItem, in cursor order. A null argument throws NullPointerException when it is
     * unboxed.
     */
    public ArrayList<CartItem> getFoodOrders(Boolean order) {
        openDatabase();

        ArrayList<CartItem> result = new ArrayList<>();
        Cursor cursor;

        if (order)
            cursor = database.rawQuery("SELECT  * FROM buy WHERE buy_status = -1", null);
        else
            cursor = database.rawQuery("SELECT  * FROM buy WHERE buy_status = 1", null);


        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            CartItem tmp = new CartItem();
            result.add(tmp);
            cursor.moveToPosition(i);
            tmp.setFoodId(cursor.getInt(cursor.getColumnIndex("food_id")));
            tmp.setFoodCount(cursor.getInt(cursor.getColumnIndex("food_count")));
        }

        cursor.close();
        close();

        return result;
    }

    /**
     * Unlike getFoodOrders, copies all five columns of each ordered row into a BuyRecord.
     */
    public ArrayList<BuyRecord> getOrderedBuys() {

        openDatabase();

        ArrayList<BuyRecord> result = new ArrayList<>();

        Cursor cursor;
        cursor = database.rawQuery("SELECT  * FROM buy WHERE buy_status = -1 ", null);


        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            BuyRecord tmp = new BuyRecord();
            result.add(tmp);
            cursor.moveToPosition(i);
            tmp.setRestaurantId(cursor.getInt(cursor.getColumnIndex("resturan_id")));
            tmp.setRestaurantMenuId(cursor.getInt(cursor.getColumnIndex("resturan_menu_id")));
            tmp.setFoodId(cursor.getInt(cursor.getColumnIndex("food_id")));
            tmp.setFoodCount(cursor.getInt(cursor.getColumnIndex("food_count")));
            tmp.setBuyStatus(cursor.getInt(cursor.getColumnIndex("buy_status")));
        }

        cursor.close();
        close();

        return result;
    }

    /**
     * Cart-row counterpart of getOrderedBuys, returning a full BuyRecord for each buy_status 1
     * row.
     */
    public ArrayList<BuyRecord> getSelectedBuys() {

        openDatabase();

        ArrayList<BuyRecord> result = new ArrayList<>();

        Cursor cursor;
        cursor = database.rawQuery("SELECT  * FROM buy WHERE buy_status = 1", null);


        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            BuyRecord tmp = new BuyRecord();
            result.add(tmp);
            cursor.moveToPosition(i);
            tmp.setRestaurantId(cursor.getInt(cursor.getColumnIndex("resturan_id")));
            tmp.setRestaurantMenuId(cursor.getInt(cursor.getColumnIndex("resturan_menu_id")));
            tmp.setFoodId(cursor.getInt(cursor.getColumnIndex("food_id")));
            tmp.setFoodCount(cursor.getInt(cursor.getColumnIndex("food_count")));
            tmp.setBuyStatus(cursor.getInt(cursor.getColumnIndex("buy_status")));
        }

        cursor.close();
        close();

        return result;
    }


    /**
     * Sums food_count per restaurant over cart rows and returns the sum of the first group the
     * cursor yields. With res_id 5 and cart rows for restaurant 5 with counts 2 and 3, the result
     * is 5. With res_id 0 all restaurants are grouped. After removeOtherRestaurants only one group
     * is left, so the call gives that restaurant's total. An empty cart returns 0.
     */
    public int getCartTotal(int res_id) {
        openDatabase();

        int total = 0;

        Cursor cursor;

        if (res_id == 0)
            cursor = database.rawQuery("SELECT * , SUM(food_count) AS sum  FROM  buy WHERE buy_status = 1  GROUP BY resturan_id", null);
        else
            cursor = database.rawQuery("SELECT * , SUM(food_count) AS sum  FROM  buy WHERE buy_status = 1 AND resturan_id = " + res_id + " GROUP BY resturan_id", null);

        cursor.moveToFirst();

        if (cursor.getCount() > 0)
            total = (cursor.getInt(cursor.getColumnIndex("sum")));


        cursor.close();
        close();
        return total;
    }

    /**
     * Same grouping as getCartTotal over ordered rows; after removeOtherOrders, res_id 0 gives the
     * remaining restaurant's total.
     */
    public int getOrderTotal(int res_id) {
        openDatabase();

        int total = 0;
        Cursor cursor;
        if (res_id == 0)
            cursor = database.rawQuery("SELECT * , SUM(food_count) AS sum  FROM  buy WHERE buy_status = -1  GROUP BY resturan_id", null);
        else
            cursor = database.rawQuery("SELECT * , SUM(food_count) AS sum  FROM  buy WHERE buy_status = -1 AND resturan_id = " + res_id + " GROUP BY resturan_id", null);

        cursor.moveToFirst();

        if (cursor.getCount() > 0)
            total = (cursor.getInt(cursor.getColumnIndex("sum")));


        cursor.close();
        close();
        return total;
    }

    /**
     * Deletes the cart rows of every restaurant except id, then does the same in memory through
     * MainActivity.restaurantList. Restaurants whose menu groups are null are skipped, and ordered
     * rows are left alone.
     */
    public void removeOtherRestaurants(int id){
        openDatabase();
        database.delete("buy", "buy_status = 1 and resturan_id <> " + id , null);
        close();

        // Reset the cart counts of the products of every other restaurant
        if (MainActivity.restaurantList != null)
            for (int i = 0; i < MainActivity.restaurantList.size(); i++) {
                if (MainActivity.restaurantList.get(i).getId() != id && MainActivity.restaurantList.get(i).getMenuGroups() != null)
                    for (int j = 0; j < MainActivity.restaurantList.get(i).getMenuGroups().size(); j++) {
                        for (int k = 0; k < MainActivity.restaurantList.get(i).getMenuGroups().get(j).getProducts().size(); k++) {
                            MainActivity.restaurantList.get(i).getMenuGroups().get(j).getProducts().get(k).setCartCount(0);
                        }
                    }
            }


    }

    /**
     * Ordered-row counterpart of removeOtherRestaurants; it changes no in-memory cart counts.
     */
    public void removeOtherOrders(int id){
        openDatabase();
        database.delete("buy", "buy_status = -1 and resturan_id <> " + id, null);
        close();

    }

    /**
     * Count 0 deletes the food's cart row, and any other count overwrites food_count. Returns true
     * only when at least one row was deleted or updated, so false means the food had no cart row.
     * addToCart relies on that result to decide whether to insert.
     */
    public Boolean updateCart(int id, int count) {
        Boolean result;
        openDatabase();
        this.database = getWritableDatabase();

        if (count == 0)
            if (this.database.delete("buy", "food_id=" + id + " and buy_status = 1", null) > 0)
                result = true;
            else
                result = false;
        else {
            ContentValues values = new ContentValues();
            values.put("food_count", count);
            if (database.update("buy", values, "food_id=" + id + " and buy_status = 1", null) > 0)
                result = true;
            else
                result = false;


        }
        close();

        return result;
    }

    /**
     * Ordered-row counterpart of updateCart with the same return rule, which addOrder uses in the
     * same way.
     */
    public Boolean updateOrder(int id, int count) {
        Boolean result;
        openDatabase();
        this.database = getWritableDatabase();


        if (count == 0)
            if (this.database.delete("buy", "food_id=" + id + " and buy_status = -1 ", null) > 0)
                result = true;
            else
                result = false;
        else {
            ContentValues values = new ContentValues();
            values.put("food_count", count);
            if (database.update("buy", values, "food_id=" + id + " and buy_status = -1 ", null) > 0)
                result = true;
            else
                result = false;


        }
        close();

        return result;
    }

    /**
     * Builds a cart row with count 1 for the product at index, then calls updateCart(foodId, 1).
     * If a cart row already exists, its count is set to 1 and nothing is inserted. Otherwise the
     * row is inserted, and the method returns true when insert gives a positive row id. An index
     * outside the product list throws before any database work.
     */
    public Boolean addToCart(MenuGroup menu, int index) {

        Boolean result = false;
        ContentValues values = new ContentValues();


        values.put("resturan_id", menu.getRestaurantId());
        values.put("resturan_menu_id", menu.getMenuId());
        values.put("food_id", menu.getProducts().get(index).getFoodId());
        values.put("food_count", 1);
        values.put("buy_status", 1);

        if (updateCart(menu.getProducts().get(index).getFoodId(), 1) == true)
            result = true;
        else {
            openDatabase();
            this.database = getWritableDatabase();
            if (this.database.insert("buy", null, values) > 0)
                result = true;
            close();
        }
        return result;
    }

    /**
     * Same update-then-insert flow as addToCart, for an ordered row whose restaurant and menu ids
     * come from the product itself.
     */
    public Boolean addOrder(Product product) {

        Boolean result = false;
        ContentValues values = new ContentValues();


        values.put("resturan_id", product.getRestaurantId());
        values.put("resturan_menu_id", product.getMenuId());
        values.put("food_id", product.getFoodId());
        values.put("food_count", 1);
        values.put("buy_status", -1);

        if (updateOrder(product.getFoodId(), 1) == true)
            result = true;
        else {
            openDatabase();
            this.database = getWritableDatabase();
            if (this.database.insert("buy", null, values) > 0)
                result = true;
            close();
        }
        return result;
    }

    /**
     * true deletes every ordered row and false every cart row; rows with the other status are
     * kept.
     */
    public void deleteBuys(Boolean order) {
        openDatabase();

        if (order)
            this.database.delete("buy", "buy_status = -1 "  , null);
        else
            this.database.delete("buy", "buy_status = 1 "  , null);
        close();

    }

    /**
     * SQLiteOpenHelper normally returns a writable handle here, which is why deletes after
     * openDatabase alone succeed; the first call also triggers onCreate.
     */
    public void openDatabase() {

        database = getReadableDatabase();
    }

    /**
     * Closes only the handle in the database field; each open-use-close method ends here, so no
     * cursor from that call may be used afterwards.
     */
    @Override
    public void close() {

        database.close();
    }
}
