/*
 * Keeps a local SQLite copy of the invoicing data and fills it from a remote JSON service. The
 * data covers sales products, categories, customers, users, favourites, sales categories, company
 * settings, countries, and the expense-side lists: GL accounts, tax provinces and authorities,
 * currencies, locations, suppliers, payment types, purchase products, and profit and cost centres.
 * The sync methods call ServiceHandler.makeServiceCall, insert the parsed rows, and post progress
 * Messages to the caller's Handler with arg1 = 1 and a Bundle of MAX, CURRENT and MSG. Product
 * syncs page through the server with offset and limit and call themselves again until the reported
 * total is reached; sales paging state is per instance, purchase paging state is static. The read
 * methods turn rows into model objects through the one writable database opened in the
 * constructor, which only closeDb releases.
 */
package com.Welrolix.invoice.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.Welrolix.invoice.Model.CategoryModel;
import com.Welrolix.invoice.Model.CustomerModel;
import com.Welrolix.invoice.Model.ExpenceseModel;
import com.Welrolix.invoice.Model.GLAccountModel;
import com.Welrolix.invoice.Model.MainActivityModel;
import com.Welrolix.invoice.Model.PaybillsModel;
import com.Welrolix.invoice.Model.ProductPaymentModel;
import com.Welrolix.invoice.Model.orderLines;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Created anew by Insert_product_db and InsertExpencesProList; inseart_categori reuses
	 * whatever instance is here, so one of those two must have run on this object first.
	 */
	private ServiceHandler serviceHandler;
	/**
	 * Holds the last product-page response. After the product rows, Insert_product_db reads
	 * categories, customers, users and sales categories from this same object.
	 */
	private JSONObject objJson;

	/**
	 * Page size for the purchase product sync, shared by all instances because it is static. It is
	 * shrunk to the remainder for the last page, and nothing in this class sets it back.
	 */
	public static int Exppagelimit = 2000;
	/**
	 * Page size for the sales product sync on this instance. Like Exppagelimit, it is shrunk on
	 * the last page and not restored here.
	 */
	private int pagelimit = 2000;
	/**
	 * Offset of the current purchase product page. Zero-based, and also used as the base of the
	 * progress counter.
	 */
	public static int Exppageindex;
	/**
	 * Offset of the current sales product page. It starts from the local row count on the first
	 * call and grows by pagelimit on each later call.
	 */
	private int pageindex;
	/**
	 * Purchase product total reported by the server. Zero means no total is known yet, which makes
	 * the next call behave as a first call.
	 */
	public static int Exptotalproducts = 0;
	/**
	 * Sales product total reported by the server. Zero selects the first-call branch in
	 * Insert_product_db and also stops its recursion.
	 */
	private int totalproducts = 0;
	/**
	 * The single writable handle used by every query and insert in the class.
	 */
	SQLiteDatabase db;
	/**
	 * Rebuilt from scratch on each call to show_Category_db, which then returns it.
	 */
	private ArrayList<CategoryModel> categoryModelArrayList;
	Context context;
	/**
	 * Database file name. The constructor passes version 1, so onUpgrade runs only if that number
	 * is raised.
	 */
	private static final String DATABASE_NAME = "Welrolix";
	private static final String CONTACTS_TABLE_favourite = "tbl_welrolix_favourites";
	private static final String CONTACTS_TABLE_product = "tbl_welrolix_product";
	private static final String CONTACTS_TABLE_category = "tbl_welrolix_category";
	private static final String CONTACTS_TABLE_customer = "tbl_welrolix_customer";
	private static final String CONTACTS_TABLE_user = "tbl_welrolix_user";
	private static final String CONTACTS_TABLE_salescategory = "tbl_welrolix_salescategory";
	private static final String CONTACTS_COLUMN_salescategoryName = "p_salescategoryName";
	private static final String CONCTACTS_COLUMN_productUnits = "productUnits";
	private static final String CONCTACTS_COLUMN_favourite = "P_category";
	private static final String CONTACTS_COLUMN_code = "p_code";
	private static final String CONTACTS_COLUMN_barcode = "p_barcode";
	private static final String CONTACTS_COLUMN_controlled = "p_controlled";
	private static final String CONTACTS_COLUMN_serialised = "p_serialised";
	private static final String CONTACTS_COLUMN_Name = "p_name";
	private static final String CONACTS_COLUMN_serialnumberscount = "p_serialnumberscount";
	private static final String CONTACTS_COLUMN_price = "p_price";
	private static final String CONTACTS_COLUMN_Category_code = "Category_code";
	private static final String CONTACTS_COLUMN_Product_Category = "p_Category";
	private static final String CONTACTS_COLUMN_Quantity = "p_Quantity";
	private static final String CONCTACTS_COLUMN_value = "value";
	private static final String CONTACTS_COLUMN_Locationcode = "p_Locationcode";
	private static final String CONTACTS_COLUMN_Taxamount = "p_Taxamount";
	private static final String CONTACTS_COLUMN_Discount = "p_Discount";
	private static final String CONTACTS_COLUMN_Category_color = "Category_color";
	private static final String CONTACTS_COLUMN_Category_name = "Category_name";
	private static final String CONTACTS_COLUMN_Category_text_color = "Category_text_color";
	private static final String CONTACTS_COLUMN_Customer_code = "Cust_code";
	private static final String CONTACTS_COLUMN_Customer_name = "Cust_name";
	private static final String CONTACTS_COLUMN_P_Category_color = "p_category_color";
	private static final String CONTACTS_COLUMN_P_Category_text_color = "p_category_text_color";
	private static final String CONTACTS_COLUMN_Customer_phone = "Cust_phone";
	private static final String CONTACTS_COLUMN_Customer_email = "Cust_email";
	private static final String CONTACTS_COLUMN_p_quantity_breakup = "p_quantity_breakup";

	/**
	 * Opening the writable database here makes the framework run onCreate on first use, so every
	 * table exists before any other method is called.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
		db = this.getWritableDatabase();

	}

	/**
	 * Every column is declared text, so numbers inserted with ContentValues are stored as text
	 * under SQLite type affinity. The getInt and getDouble reads convert them back. The create if
	 * not exists form keeps existing tables when onUpgrade calls this again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// No primary key or unique constraint, so inserting the same p_code twice stores two rows.
		// get_product would then return one model per copy.
		db.execSQL("create table if not exists " + CONTACTS_TABLE_product
				+ "(p_code text,p_barcode text,p_name text,p_description text,p_price text,"
				+ "p_Category text,p_Quantity text,p_Taxamount text,p_Locationcode text,"
				+ "p_Discount text,p_quantity_breakup text,p_category_color text,"
				+ "p_category_text_color text,p_serialnumberscount text,p_controlled text,p_serialised text, p_salescategoryName text)");
		db.execSQL("create table if not exists " + CONTACTS_TABLE_category + "(Category_name text,"
				+ "Category_code text,Category_color text,Category_text_color text)");
		db.execSQL("create table if not exists " + CONTACTS_TABLE_customer + "(Cust_name text,Cust_code text,Cust_phone text,Cust_email text)");
		db.execSQL("create table if not exists " + CONTACTS_TABLE_user + "(username text,blocked text,password text)");
		// Holds one category code per row, filled by inseart_categori and read back by
		// show_favourites.
		db.execSQL("create table if not exists " + CONTACTS_TABLE_favourite + "(P_category text)");
		// Name, type and value store written by insert_setting and read by show_setting. The type
		// column is written but never used to select rows.
		db.execSQL("create table if not exists tbl_welrolix_setting" + "(name text," + "type text," + "value text)");
		db.execSQL("create table if not exists " + CONTACTS_TABLE_salescategory + "(catname text)");

		// Expences Table
		db.execSQL("create table if not exists tbl_welrolix_GlaccountGroup (accCode text," + "accName text," + "groupName text,"
				+ "profitandLoss text," + "accType text," + "section text," + "parentGroup Text)");
		db.execSQL("create table if not exists tbl_welrolix_taxprovinces (taxprovincesID text," + "taxprovincesName text)");
		db.execSQL(
				"create table if not exists tbl_welrolix_taxauthority (taxauthorityID text," + "taxauthorityDesc text," + "taxauthorityGLcode test)");
		db.execSQL("create table if not exists tbl_welrolix_currency (currencyCode text," + "currencyName text)");
		db.execSQL("create table if not exists tbl_welrolix_location (locatCode text," + "locatName text," + "locatDesc text)");
		db.execSQL("create table if not exists tbl_welrolix_supplier (code text," + "name text)");
		db.execSQL("create table if not exists tbl_welrolix_paymentType (paymentTypeID text," + "paymentTypeName text)");
		// Same columns as the sales product table plus productUnits, which ShowExpProduct copies
		// onto each model.
		db.execSQL("create table if not exists tbl_welrolix_expencesProductList (p_code text," + "p_barcode text," + "p_name text,"
				+ "p_description text," + "p_price text," + "p_Category text," + "p_Quantity text," + "p_Taxamount text," + "p_Locationcode text,"
				+ "p_Discount text," + "p_quantity_breakup text," + "p_category_color text," + "p_category_text_color text,"
				+ "p_serialnumberscount text," + "p_controlled text," + "p_serialised text, " + "p_salescategoryName text,"
				+ "productUnits text)");
		db.execSQL("create table if not exists tbl_welrolix_profitCenter (code text,description text )");
		db.execSQL("create table if not exists tbl_welrolix_costCenter (code text,description text )");

		// Countries
		db.execSQL("create table if not exists tbl_welrolix_countries (cid text,countryName text )");

	}

	/**
	 * The flag "cust" clears only the customer table; any other non-null flag empties every table
	 * created in onCreate. Exceptions, including the one a null flag raises on equals, are printed
	 * and swallowed, so the caller is never told about a partial wipe.
	 */
	public void Delete_All(String flag) {
		try {
			if (flag.equals("cust")) {
				db.delete(CONTACTS_TABLE_customer, null, null);
			} else {
				db.delete(CONTACTS_TABLE_product, null, null);
				db.delete(CONTACTS_TABLE_category, null, null);
				db.delete(CONTACTS_TABLE_user, null, null);
				db.delete(CONTACTS_TABLE_customer, null, null);
				db.delete(CONTACTS_TABLE_favourite, null, null);
				db.delete(CONTACTS_TABLE_salescategory, null, null);
				db.delete("tbl_welrolix_countries", null, null);

				db.delete("tbl_welrolix_setting", null, null);

				// ExpencesTable
				db.delete("tbl_welrolix_GlaccountGroup", null, null);
				db.delete("tbl_welrolix_taxprovinces", null, null);
				db.delete("tbl_welrolix_taxauthority", null, null);
				db.delete("tbl_welrolix_currency", null, null);
				db.delete("tbl_welrolix_location", null, null);
				db.delete("tbl_welrolix_supplier", null, null);
				db.delete("tbl_welrolix_paymentType", null, null);
				db.delete("tbl_welrolix_expencesProductList", null, null);
				db.delete("tbl_welrolix_profitCenter", null, null);
				db.delete("tbl_welrolix_costCenter", null, null);

				// Pauses the calling thread for one second after the wipe. An interruption here
				// lands in the catch below after all deletes have already run.
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops only the product table and rebuilds through onCreate. Because onCreate uses create if
	 * not exists, every other table keeps its rows and its old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_product);
		onCreate(db);

	}

	/**
	 * Syncs one page of sales products, then fills the category, customer, user and sales category
	 * tables if they are empty, then calls itself for the next page. Progress goes to handler; any
	 * failure is rethrown as RuntimeException. Example with 4500 products and page size 2000: the
	 * first call uses pageindex 0, the second pageindex 2000, and the third pageindex 4000 with
	 * the limit cut to 500.
	 */
	public void Insert_product_db(String api, String username, Handler handler) {
		Cursor cursor1 = null, cursor_category = null, cursor_Customer = null, cursor_user = null,
				cursor_SalesCategory = null;
		try {
			HashMap<String, String> parameterToSend = new HashMap<String, String>();
			parameterToSend.put("api", api);
			parameterToSend.put("command", "listitemsbylimit");
			parameterToSend.put("username", username);

			// First call on this instance. The request always asks for offset 0, but pageindex
			// becomes the current row count, because Get_product_count adds one. With 0 rows,
			// pageindex is 0.
			if (totalproducts == 0) {
				parameterToSend.put("limit", String.valueOf(pagelimit));
				parameterToSend.put("offset", "0");
				pageindex = Get_product_count() - 1;

			} else {
				// Later calls advance the offset by one page. When that page would run past the
				// total, the limit is cut to the rest: at pageindex 4000 of 4500, 4000 + 2000 >
				// 4500, so the limit becomes 500.
				pageindex = pageindex + pagelimit;

				if (pageindex < totalproducts && (pageindex + pagelimit) > totalproducts) {
					pagelimit = (totalproducts - pageindex);
				}

				parameterToSend.put("limit", String.valueOf(pagelimit));
				parameterToSend.put("offset", String.valueOf(pageindex));
			}

			serviceHandler = new ServiceHandler();
			// Counts the rows already stored. While totalproducts is still 0, the test below lets
			// the request through only when the product table is empty.
			cursor1 = db.rawQuery("Select p_code from " + CONTACTS_TABLE_product + " ", null);

			if (cursor1.getCount() <= totalproducts) {
				String result = serviceHandler.makeServiceCall(Constant.api_v2, parameterToSend);
				objJson = new JSONObject(result);

				// Stores the server total both in the field and in the "my_key" preferences under
				// totalProducts; commit writes synchronously. If the table already holds that many
				// rows, the method returns here. That skips the category, customer, user and sales
				// category steps and the recursion, although the finally still closes the cursors.
				if (objJson.getJSONObject("data").has("numberofproducts")) {
					try {

						totalproducts = Integer.parseInt(objJson.getJSONObject("data").getString("numberofproducts"));
						SharedPreferences sharedPreference = context.getSharedPreferences("my_key", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreference.edit();
						editor.putInt("totalProducts", totalproducts);
						editor.commit();
						if (Get_product_count() - 1 >= totalproducts) {
							return;
						}

					} catch (Exception e) {
						totalproducts = 0;
					}
				}
				// getJSONArray throws if items is missing. That lands in the outer catch and
				// becomes a RuntimeException.
				JSONArray arrItems = objJson.getJSONObject("data").getJSONArray("items");

				JSONObject objSubCat;

				ContentValues values = new ContentValues();
				if (cursor1.getCount() <= totalproducts) {
					// All inserts of one page run in one transaction. If any item fails to parse,
					// endTransaction in the finally runs without setTransactionSuccessful, so the
					// whole page is rolled back.
					db.beginTransaction();
					try {
					for (int i = 0; i < arrItems.length(); i++) {

						objSubCat = arrItems.getJSONObject(i);
						StringBuilder p_is_table_ordered = new StringBuilder();
						// productCode, prodcutName, productDescription, productPrice,
						// productCategory, productQuantity and productLocationCode are required:
						// getString, getDouble and getInt throw when the key is absent. The other
						// fields are written only when present.
						values.put(CONTACTS_COLUMN_code, objSubCat.getString("productCode"));

						if (objSubCat.has("productBarcode"))
							values.put(CONTACTS_COLUMN_barcode, objSubCat.getString("productBarcode"));
						values.put(CONTACTS_COLUMN_Name, objSubCat.getString("prodcutName"));
						values.put("p_description", objSubCat.getString("productDescription"));

						values.put(CONTACTS_COLUMN_price, objSubCat.getDouble("productPrice"));
						values.put(CONTACTS_COLUMN_Product_Category, objSubCat.getString("productCategory"));
						values.put(CONTACTS_COLUMN_Quantity, objSubCat.getInt("productQuantity"));

						if (objSubCat.has("productTaxRate"))
							values.put(CONTACTS_COLUMN_Taxamount, objSubCat.getDouble("productTaxRate"));
						values.put(CONTACTS_COLUMN_Locationcode, objSubCat.getString("productLocationCode"));

						if (objSubCat.has("productDiscountPercent"))
							values.put(CONTACTS_COLUMN_Discount, objSubCat.getDouble("productDiscountPercent"));
						if (objSubCat.has("productQuantityBreakup"))
							values.put(CONTACTS_COLUMN_p_quantity_breakup, objSubCat.getString("productQuantityBreakup"));
						if (objSubCat.has("productCategorybgColorCode"))
							values.put(CONTACTS_COLUMN_P_Category_color, objSubCat.getString("productCategorybgColorCode"));

						if (objSubCat.has("productCategorytextColorCode"))
							values.put(CONTACTS_COLUMN_P_Category_text_color, objSubCat.getString("productCategorytextColorCode"));

						if (objSubCat.has("serialnumberscount"))
							values.put(CONACTS_COLUMN_serialnumberscount, objSubCat.getString("serialnumberscount"));

						if (objSubCat.has("controlled"))
							values.put(CONTACTS_COLUMN_controlled, objSubCat.getString("controlled"));

						if (objSubCat.has("serialised")) {
							String status = objSubCat.optString("productCategorytextColorCode");
							values.put(CONTACTS_COLUMN_serialised, objSubCat.getString("serialised"));
						}

						if (objSubCat.has("salescategoryName"))
							values.put(CONTACTS_COLUMN_salescategoryName, objSubCat.getString("salescategoryName"));

						db.insert(CONTACTS_TABLE_product, null, values);
						// Progress uses the absolute position pageindex + i and shows it
						// one-based. At pageindex 2000 and i 0 the text reads "Synced 2001
						// products out of 4500".
						Message msg = new Message();
						msg.arg1 = 1;
						Bundle bndl = new Bundle();
						bndl.putInt("MAX", totalproducts);
						bndl.putInt("CURRENT", pageindex + i);

						bndl.putString("MSG", "Please wait while ,Sales Products get synced. Synced "
								+ String.valueOf((pageindex + i) + 1) + " products out of " + String.valueOf(totalproducts));
						msg.setData(bndl);
						handler.sendMessage(msg);

					}

					db.setTransactionSuccessful();
					} finally {
					db.endTransaction();
					}

					// Company details are saved only on a page whose pageindex is 0, that is, when
					// the sync began with an empty product table. Each insert_setting gets a where
					// fragment that matches its own name.
					if (pageindex == 0) {
						insert_setting("Company_name", objJson.getJSONObject("data").getString("companyname"), "company",
								"name=" + "'Company_name'");
						insert_setting("address1", objJson.getJSONObject("data").getString("address1"), "address",
								"name='address1'");
						insert_setting("address2", objJson.getJSONObject("data").getString("address2"), "address",
								"name='address2'");
						insert_setting("email", objJson.getJSONObject("data").getString("email"), "email", "name='email'");
						insert_setting("phone", objJson.getJSONObject("data").getString("phone"), "phone", "name='phone'");
						insert_setting("Companyno", objJson.getJSONObject("data").getString("companyno"), "companyno",
								"name='Companyno'");
						insert_setting("Taxno", objJson.getJSONObject("data").getString("taxno"), "taxno", "name='Taxno'");
					}
				}

			}
			cursor1.close();
			// Each of the following tables is filled from the same response, and only when it is
			// currently empty. A table that already has rows is left as it is.
			cursor_category = db.rawQuery("Select Category_code from " + CONTACTS_TABLE_category + " ", null);
			if (cursor_category.getCount() <= 0) {
				// If the first call fetched nothing because products already existed but
				// categories did not, objJson was never set on this instance. In that case this
				// line fails and the method throws.
				JSONArray categoryJSONArray = objJson.getJSONObject("data").getJSONArray("Category");

				ContentValues values = new ContentValues();
				// A built-in "all"/"Popular" row with fixed colours always goes in first, ahead of
				// the server categories.
				values.put(CONTACTS_COLUMN_Category_code, "all");
				values.put(CONTACTS_COLUMN_Category_name, "Popular");
				values.put(CONTACTS_COLUMN_Category_color, "3e4451");
				values.put(CONTACTS_COLUMN_Category_text_color, "ffffff");
				db.insert(CONTACTS_TABLE_category, null, values);

				for (int i = 0; i < categoryJSONArray.length(); i++) {
					JSONObject objSubCat = categoryJSONArray.getJSONObject(i);

					// The same ContentValues is reused for every category. A server category
					// without colour codes therefore keeps the colours of the row before it,
					// starting from the Popular defaults.
					values.put(CONTACTS_COLUMN_Category_name, objSubCat.getString("categoryName"));
					values.put(CONTACTS_COLUMN_Category_code, objSubCat.getString("categoryCode"));

					if (objSubCat.has("categorybgColorCode"))
						values.put(CONTACTS_COLUMN_Category_color, objSubCat.getString("categorybgColorCode"));

					if (objSubCat.has("categorytextColorCode"))
						values.put(CONTACTS_COLUMN_Category_text_color, objSubCat.getString("categorytextColorCode"));

					db.insert(CONTACTS_TABLE_category, null, values);
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bndl = new Bundle();
					bndl.putInt("MAX", categoryJSONArray.length());
					bndl.putInt("CURRENT", i);

					bndl.putString("MSG", "Please wait while ,Categories get synced. Synced " + String.valueOf(i + 1) + " Categories out of "
							+ String.valueOf(categoryJSONArray.length()));
					msg.setData(bndl);
					handler.sendMessage(msg);
					// Sleeps 100 ms per row to pace the progress messages. This blocks the calling
					// thread for the length of the list.
					SystemClock.sleep(100);
				}
			}
			cursor_category.close();
			cursor_Customer = db.rawQuery("Select Cust_name from " + CONTACTS_TABLE_customer + " ", null);
			if (cursor_Customer.getCount() <= 0) {
				JSONArray customerJSONArray = objJson.getJSONObject("data").getJSONArray("Customers");

				for (int i = 0; i < customerJSONArray.length(); i++) {

					JSONObject objSubCat = customerJSONArray.getJSONObject(i);

					ContentValues values = new ContentValues();
					values.put(CONTACTS_COLUMN_Customer_code, objSubCat.getString("customerCode"));

					values.put(CONTACTS_COLUMN_Customer_name, objSubCat.getString("customerName"));

					values.put(CONTACTS_COLUMN_Customer_email, objSubCat.getString("customerEmail"));
					values.put(CONTACTS_COLUMN_Customer_phone, objSubCat.getString("customerPhone"));

					db.insert(CONTACTS_TABLE_customer, null, values);

					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bndl = new Bundle();
					bndl.putInt("MAX", customerJSONArray.length());
					bndl.putInt("CURRENT", i);

					bndl.putString("MSG", "Please wait while ,Customers get synced. Synced " + String.valueOf(i + 1)
							+ " Customers out of " + String.valueOf(customerJSONArray.length()));
					msg.setData(bndl);
					handler.sendMessage(msg);
					SystemClock.sleep(100);

				}
			}

			cursor_Customer.close();
			cursor_user = db.rawQuery("Select username from " + CONTACTS_TABLE_user, null);
			if (cursor_user.getCount() <= 0) {
				JSONArray customerJSONArray = objJson.getJSONObject("data").getJSONArray("users");

				for (int i = 0; i < customerJSONArray.length(); i++) {

					JSONObject objSubCat = customerJSONArray.getJSONObject(i);

					ContentValues values = new ContentValues();
					// Only username and the Blocked flag are stored; the password column is left
					// empty by this sync.
					values.put("username", objSubCat.getString("username"));

					values.put("blocked", objSubCat.getString("Blocked"));

					db.insert(CONTACTS_TABLE_user, null, values);

					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bndl = new Bundle();
					bndl.putInt("MAX", customerJSONArray.length());
					bndl.putInt("CURRENT", i);

					bndl.putString("MSG",
							"Please wait while ,Users get synced. Synced " + String.valueOf(i + 1) + " Users out of " + String.valueOf(customerJSONArray.length()));
					msg.setData(bndl);
					handler.sendMessage(msg);
					SystemClock.sleep(100);

				}
			}

			cursor_user.close();

			cursor_SalesCategory = db.rawQuery("Select catname from " + CONTACTS_TABLE_salescategory, null);

			if (cursor_SalesCategory.getCount() <= 0) {

				JSONArray customerJSONArray = objJson.getJSONObject("data").getJSONArray("salescategory");

				for (int i = 0; i < customerJSONArray.length(); i++) {

					JSONObject objSubCat = customerJSONArray.getJSONObject(i);

					ContentValues values = new ContentValues();
					// Element i is read under the key "s" followed by i, so the third element (i =
					// 2) must carry key "s2". Any other key makes getString throw and aborts the
					// sync.
					values.put("catname", objSubCat.getString("s" + String.valueOf(i)));

					db.insert(CONTACTS_TABLE_salescategory, null, values);

					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bndl = new Bundle();
					bndl.putInt("MAX", customerJSONArray.length());
					bndl.putInt("CURRENT", i);

					bndl.putString("MSG", "Please wait while ,Sales Categories get synced. Synced " + String.valueOf(i + 1)
							+ " Sales Categories out of " + String.valueOf(customerJSONArray.length()));
					msg.setData(bndl);
					handler.sendMessage(msg);
					SystemClock.sleep(100);

				}
			}

			cursor_SalesCategory.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (cursor1 != null && !cursor1.isClosed()) {
				cursor1.close();
			}
			if (cursor_category != null && !cursor_category.isClosed()) {
				cursor_category.close();
			}
			if (cursor_Customer != null && !cursor_Customer.isClosed()) {
				cursor_Customer.close();
			}
			if (cursor_user != null && !cursor_user.isClosed()) {
				cursor_user.close();
			}
			if (cursor_SalesCategory != null && !cursor_SalesCategory.isClosed()) {
				cursor_SalesCategory.close();
			}
		}

		// Runs after the try, so it fires only when no exception was thrown and there was no early
		// return. With a total of 4500: 0 + 2000 < 4500 and 2000 + 2000 < 4500 each recurse, then
		// 4000 + 500 is not below 4500, which stops. Each page adds one stack frame.
		if (totalproducts != 0 && pageindex + pagelimit < totalproducts) {
			Insert_product_db(api, username, handler);
		}

	}

	/**
	 * Appends the caller's values as a new customer row without checking for an existing code.
	 */
	public void insertCustomer(ContentValues values) {
		db.insert(CONTACTS_TABLE_customer, null, values);
	}

	/**
	 * Returns the row count plus one, so callers subtract one to get the real number of rows.
	 */
	public int Get_product_count() {
		Cursor cursor = db.rawQuery("Select p_code from " + CONTACTS_TABLE_product + " ", null);
		return (countAndClose(cursor) + 1);
	}

	/**
	 * Reads the count and closes the cursor in one step, so the count-only queries do not leave
	 * cursors open.
	 */
	private int countAndClose(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Fetches the featured category codes only when the favourites table is empty, storing one
	 * code per row. The response must have a "datas" object with a "category" array of strings.
	 * Errors are rethrown as RuntimeException.
	 */
	public void inseart_categori(String api, String username) {
		Cursor cursor_Favourites = null;

		HashMap<String, String> parameterToSend = new HashMap<String, String>();
		parameterToSend.put("api", api);
		parameterToSend.put("command", "featuredcategories");
		parameterToSend.put("username", username);
		String result;
		JSONObject jsonObject;
		JSONArray favourite_jsonArray;

		cursor_Favourites = db.rawQuery("Select P_category from " + CONTACTS_TABLE_favourite, null);
		try {
			if (cursor_Favourites.getCount() <= 0) {
				result = serviceHandler.makeServiceCall(Constant.api_v2, parameterToSend);
				Log.d("category_code_favourite", result);
				jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("datas");
				favourite_jsonArray = jsonObject.getJSONArray("category");

				if (favourite_jsonArray != null) {
					for (int i = 0; i < favourite_jsonArray.length(); i++) {

						ContentValues values = new ContentValues();
						values.put(CONCTACTS_COLUMN_favourite, favourite_jsonArray.getString(i));
						db.insert(CONTACTS_TABLE_favourite, null, values);

					}
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (cursor_Favourites != null && !cursor_Favourites.isClosed()) {
				cursor_Favourites.close();
			}
		}
	}

	/**
	 * query_key is raw SQL appended after where. If it matches any row, the value is updated by
	 * name; otherwise a new row is inserted. The type is set only on insert, and errors are
	 * printed and swallowed.
	 */
	public void insert_setting(String name, String value, String type, String query_key) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("Select * from " + "tbl_welrolix_setting where " + query_key, null);
			if (cursor.getCount() <= 0) {
				ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("type", type);
				values.put(CONCTACTS_COLUMN_value, value);

				db.insert("tbl_welrolix_setting", null, values);
			} else {

				// The update matches on name rather than on query_key, so every row with that name
				// gets the new value.
				db.execSQL("update tbl_welrolix_setting set value=? where name=?", new Object[] { value, name });

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * setting_value is a raw where fragment. When several rows match, the value of the last one
	 * read is returned; with no match, or a null value, the result is the empty string.
	 */
	public String show_setting(String setting_value) {
		Cursor cursor = null;
		String value = "";
		try {
			cursor = db.rawQuery("Select * from " + "tbl_welrolix_setting where " + setting_value, null);

			while (cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex(CONCTACTS_COLUMN_value));
				if (value == null) {
					value = "";
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * Walks the whole favourites table but returns only the code of the last row read, or the
	 * empty string when the table is empty.
	 */
	public String show_favourites() {
		Cursor cursor = null;
		String p_code = "";
		try {
			cursor = db.rawQuery("Select * from " + CONTACTS_TABLE_favourite, null);

			while (cursor.moveToNext()) {
				p_code = cursor.getString(cursor.getColumnIndex(CONCTACTS_COLUMN_favourite));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return p_code;
	}

	/**
	 * Builds one model per stored product row whose p_code equals an order line's stockid. Price
	 * and quantity come from the order line; everything else comes from the stored row. Any
	 * exception ends the loop and returns the models collected so far.
	 */
	public ArrayList<MainActivityModel> get_product(ArrayList<orderLines> orderline) {
		ArrayList<MainActivityModel> productMenuChartList_1 = new ArrayList<>();
		String name;
		String P_Category_color, P_category_text_color, barcode;
		String product_category;
		String pro_Description;
		String Locationcode, salescategoryName;
		String code;
		int quantity, p_quantity_breakup;
		Integer SerialNumberCount, Controlled, serialised;
		double price, discount, Taxamount;
		try {

			for (int i = 0; i < orderline.size(); i++) {

				Cursor c1 = db.rawQuery("Select * from " + CONTACTS_TABLE_product + " where " + CONTACTS_COLUMN_code + " =?",
						new String[] { String.valueOf(orderline.get(i).getStockid()) });
				while (c1.moveToNext()) {

					code = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_code));
					name = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Name));
					// the price comes from the order line, not from the stored product
					price = orderline.get(i).getPrice();

					pro_Description = c1.getString(c1.getColumnIndex("p_description"));

					discount = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_Discount));

					Locationcode = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Locationcode));
					product_category = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Product_Category));

					// The order line quantity is a Double and is truncated toward zero, so 2.7
					// becomes 2.
					Double d = orderline.get(i).getQuantity();
					quantity = Integer.valueOf(d.intValue());

					Taxamount = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_Taxamount));
					// These text columns are read with getInt, so SQLite converts stored text such
					// as "3" to the number 3.
					p_quantity_breakup = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_p_quantity_breakup));
					P_Category_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_P_Category_color));
					barcode = c1.getString(c1.getColumnIndex("p_barcode"));
					P_category_text_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_P_Category_text_color));
					SerialNumberCount = c1.getInt(c1.getColumnIndex(CONACTS_COLUMN_serialnumberscount));
					Controlled = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_controlled));
					serialised = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_serialised));
					salescategoryName = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_salescategoryName));

					MainActivityModel objModel = new MainActivityModel(name, pro_Description, price, quantity, code, product_category, Locationcode, Taxamount,
							discount, p_quantity_breakup, barcode, P_Category_color, P_category_text_color, 0.00, SerialNumberCount, Controlled, serialised,
							salescategoryName);
					productMenuChartList_1.add(objModel);

				}
				c1.close();
			}

		} catch (Exception s) {

		}
		return productMenuChartList_1;
	}

	/**
	 * code_category is a raw where fragment, except that the exact string "p_Category in 0" means
	 * no filter. Either way, at most 200 rows sorted by name are returned; exceptions are
	 * swallowed and yield the rows read so far.
	 */
	public ArrayList<MainActivityModel> show_product_db(String code_category) {
		ArrayList<MainActivityModel> productMenuChartList_1 = new ArrayList<>();
		String name, code;
		String P_Category_color, P_category_text_color, barcode;
		String product_category;
		String pro_Description;
		String Locationcode, salescategoryName;
		int quantity, p_quantity_breakup;
		Integer SerialNumberCount, Controlled, serialised;

		double price, p_quantity_discount, Taxamount;

		Cursor c1 = null;
		try {

			if (code_category.equals("p_Category in 0")) {
				c1 = db.rawQuery("Select * from " + CONTACTS_TABLE_product + "  ORDER BY p_name limit 200", null);
			} else {
				c1 = db.rawQuery("Select * from " + CONTACTS_TABLE_product + " where " + code_category + " ORDER BY p_name limit 200", null);
			}
			while (c1.moveToNext()) {

				code = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_code));
				name = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Name));
				price = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_price));

				pro_Description = c1.getString(c1.getColumnIndex("p_description"));

				p_quantity_discount = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_Discount));

				Locationcode = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Locationcode));
				product_category = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Product_Category));
				quantity = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_Quantity));
				Taxamount = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_Taxamount));
				p_quantity_breakup = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_p_quantity_breakup));
				P_Category_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_P_Category_color));
				barcode = c1.getString(c1.getColumnIndex("p_barcode"));
				P_category_text_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_P_Category_text_color));
				SerialNumberCount = c1.getInt(c1.getColumnIndex(CONACTS_COLUMN_serialnumberscount));
				Controlled = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_controlled));
				serialised = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_serialised));
				salescategoryName = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_salescategoryName));

				MainActivityModel objModel = new MainActivityModel(name, pro_Description, price, quantity, code, product_category, Locationcode, Taxamount,
						p_quantity_discount, p_quantity_breakup, barcode, P_Category_color, P_category_text_color, 0.00, SerialNumberCount, Controlled, serialised,
						salescategoryName);
				productMenuChartList_1.add(objModel);
			}

		} catch (Exception s) {

		} finally {
			if (c1 != null && !c1.isClosed()) {
				c1.close();
			}
		}
		return productMenuChartList_1;
	}

	/**
	 * Returns the number of customer rows; CountCustomerDB gives the same count.
	 */
	public int Get_Customer_db() {
		Cursor cursor = db.rawQuery("Select Cust_name from " + CONTACTS_TABLE_customer, null);

		return countAndClose(cursor);
	}

	/**
	 * Loads customers only when status is "success" and the customer table holds at most two rows.
	 * The customers sit in an array named "data" inside the top-level "data" object. Rows are
	 * appended, and only JSONException is caught.
	 */
	public void insert_Customer_db(String res) {
		try {

			JSONObject dataObject = new JSONObject(res);
			dataObject = dataObject.getJSONObject("data");
			if (dataObject.getString("status").equals("success")) {

				JSONObject customerObject;
				Cursor cursor3 = db.rawQuery("Select Cust_name from " + CONTACTS_TABLE_customer + " ", null);
				if (cursor3.getCount() <= 2) {
					JSONArray jsonObject_cust = dataObject.getJSONArray("data");
					if (jsonObject_cust != null) {
						for (int i = 0; i < jsonObject_cust.length(); i++) {
							customerObject = jsonObject_cust.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put(CONTACTS_COLUMN_Customer_code, customerObject.getString("customerCode"));
							values.put(CONTACTS_COLUMN_Customer_name, customerObject.getString("customerName"));
							values.put(CONTACTS_COLUMN_Customer_email, customerObject.getString("customerEmail"));
							values.put(CONTACTS_COLUMN_Customer_phone, customerObject.getString("customerPhone"));

							db.insert(CONTACTS_TABLE_customer, null, values);

						}
					}
				}
				cursor3.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int CountCustomerDB() {
		Cursor cursor = db.rawQuery("Select * from " + CONTACTS_TABLE_customer, null);
		return countAndClose(cursor);
	}

	/**
	 * An empty search returns every customer; any other value is used as a raw where fragment.
	 * Errors are printed, and the rows read before the error are returned.
	 */
	public ArrayList<CustomerModel> show_Customr_db(String search) {
		ArrayList<CustomerModel> customerModelArrayList = new ArrayList<>();
		Cursor c1 = null;
		try {

			if (search.equals("")) {
				c1 = db.rawQuery("Select * from " + CONTACTS_TABLE_customer, null);
			} else {
				c1 = db.rawQuery("Select * from " + CONTACTS_TABLE_customer + " where " + search, null);
			}

			while (c1.moveToNext()) {

				CustomerModel objCustomer = new CustomerModel(c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Customer_code)),
						c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Customer_name)), c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Customer_phone)),
						c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Customer_email)));
				customerModelArrayList.add(objCustomer);

			}

		} catch (Exception s) {
			s.printStackTrace();
		} finally {
			if (c1 != null && !c1.isClosed()) {
				c1.close();
			}
		}
		return customerModelArrayList;
	}

	/**
	 * Expects "Status" equal to "Success" and a "data" object whose keys are "0", "1" and so on.
	 * When the table holds fewer rows than the object has keys, the whole table is replaced. For
	 * example, 3 stored rows and 5 keys lead to a delete and inserts for keys "0" to "4".
	 */
	public void insert_Countries(String res) {
		try {

			JSONObject dataObject = new JSONObject(res);
			dataObject = dataObject.getJSONObject("data");
			if (dataObject.getString("Status").equals("Success")) {

				Cursor cursor3 = db.rawQuery("Select countryName from " + "tbl_welrolix_countries" + " ", null);

				JSONObject jsonObject_country = dataObject.getJSONObject("data");

				if (cursor3.getCount() < jsonObject_country.length()) {

					db.execSQL("delete from " + "tbl_welrolix_countries");

					if (jsonObject_country != null) {
						for (int i = 0; i < jsonObject_country.length(); i++) {
							ContentValues values = new ContentValues();
							// cid is the loop index, so positions only line up with the server
							// keys if those keys are contiguous from "0".
							values.put("cid", String.valueOf(i));
							values.put("countryName", jsonObject_country.getString(String.valueOf(i)));

							db.insert("tbl_welrolix_countries", null, values);

						}
					}
				}
				cursor3.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every category in table order, with the synthetic Popular row first when
	 * Insert_product_db created it.
	 */
	public ArrayList<CategoryModel> show_Category_db() {
		String category_code, category_name, category_color, category_text_color;
		Cursor c1 = null;
		try {
			categoryModelArrayList = new ArrayList<>();
			c1 = db.rawQuery("Select * from " + CONTACTS_TABLE_category, null);
			while (c1.moveToNext()) {

				category_code = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Category_code));
				category_name = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Category_name));
				category_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Category_color));
				category_text_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Category_text_color));

				CategoryModel objCategory = new CategoryModel(category_code, category_name, category_color, category_text_color);
				categoryModelArrayList.add(objCategory);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c1 != null && !c1.isClosed()) {
				c1.close();
			}
		}
		return categoryModelArrayList;
	}

	/**
	 * Returns true when at least one user row has exactly this username, and false otherwise or on
	 * error. The blocked column is not checked.
	 */
	public boolean show_username_db(String username) {

		try {
			Cursor cursor1 = db.rawQuery("Select * from " + CONTACTS_TABLE_user + " where  username =?", new String[] { username });
			if (cursor1.getCount() > 0) {

				cursor1.close();
				return true;
			}
			cursor1.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * After this call the shared handle is closed, so any later query on this object fails.
	 */
	public void closeDb() {
		if (db != null)
			db.close();
	}

	////////////////////////////////////////////////////// Expences Module//////////////////////////////////////////////

	public void InsertExpencesSetting(JSONObject jsonObject, Handler handler) {
		// Appends one GL account row per element of "glaccountgroups", without clearing the table
		// first, so a second call duplicates rows. Progress here is one-based: CURRENT is i + 1.
		// Only JSONException is caught, which leaves earlier rows in place.
		try {

			JSONArray jsonArray = jsonObject.getJSONArray("glaccountgroups");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				ContentValues contentValues = new ContentValues();

				contentValues.put("accCode", itemObject.getString("accountCode"));
				contentValues.put("accName", itemObject.getString("accountName"));
				contentValues.put("groupName", itemObject.getString("groupnName"));

				contentValues.put("profitandLoss", itemObject.getString("profitandLoss"));

				contentValues.put("accType", itemObject.getString("accountType"));

				contentValues.put("section", itemObject.getString("Section"));
				contentValues.put("parentGroup", itemObject.getString("parentGroup"));

				db.insert("tbl_welrolix_GlaccountGroup", null, contentValues);

				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bndl = new Bundle();
				bndl.putInt("MAX", jsonArray.length());
				bndl.putInt("CURRENT", i + 1);

				bndl.putString("MSG", "Please wait while ,GL Account & Groups get synced. Synced " + String.valueOf(i + 1)
						+ " GL Account & Groups out of " + String.valueOf(jsonArray.length()));
				msg.setData(bndl);
				handler.sendMessage(msg);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int GetExpencesSettingsCount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_GlaccountGroup", null);
		return countAndClose(cursor);
	}

	/**
	 * Returns every GL account row in table order; errors are printed and yield the rows read so
	 * far.
	 */
	public ArrayList<GLAccountModel> ShowExpencesSettings() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_GlaccountGroup", null);
		ArrayList<GLAccountModel> glAccountModelArrayList = new ArrayList<>();
		try {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					GLAccountModel glAccountModel = new GLAccountModel(cursor.getString(cursor.getColumnIndex("accCode")),
							cursor.getString(cursor.getColumnIndex("accName")), cursor.getString(cursor.getColumnIndex("groupName")),
							cursor.getString(cursor.getColumnIndex("profitandLoss")), cursor.getString(cursor.getColumnIndex("accType")),
							cursor.getString(cursor.getColumnIndex("section")), cursor.getString(cursor.getColumnIndex("parentGroup")));
					glAccountModelArrayList.add(glAccountModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return glAccountModelArrayList;
	}

	public int GetTaxProvicesCount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_taxprovinces", null);
		return countAndClose(cursor);
	}

	public void InsetTaxProvices(JSONObject jsonObject, Handler handler) {
		// Appends the tax provinces without clearing the table, so callers can use
		// GetTaxProvicesCount to avoid loading them twice.
		try {

			JSONArray jsonArray = jsonObject.getJSONArray("taxprovinceslist");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				ContentValues contentValues = new ContentValues();

				contentValues.put("taxprovincesID", itemObject.getString("taxprovincesID"));
				contentValues.put("taxprovincesName", itemObject.getString("taxprovincesName"));

				db.insert("tbl_welrolix_taxprovinces", null, contentValues);

				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bndl = new Bundle();
				bndl.putInt("MAX", jsonArray.length());
				bndl.putInt("CURRENT", i + 1);

				bndl.putString("MSG", "Please wait while ,Tax Provinces get synced. Synced "
						+ String.valueOf(i + 1) + " Tax Provinces out of " + String.valueOf(jsonArray.length()));
				msg.setData(bndl);
				handler.sendMessage(msg);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the third and fourth ExpenceseModel arguments are filled here, with the province id and
	 * name; the rest are empty strings.
	 */
	public ArrayList<ExpenceseModel> GetTaxProvinces() {

		ArrayList<ExpenceseModel> taxProvincesList = new ArrayList<ExpenceseModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_taxprovinces  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ExpenceseModel expenceseModel = new ExpenceseModel("", "", cursor.getString(cursor.getColumnIndex("taxprovincesID")),
						cursor.getString(cursor.getColumnIndex("taxprovincesName")), "", "", "");

				taxProvincesList.add(expenceseModel);

			}
		}
		cursor.close();
		return taxProvincesList;
	}

	public int GetTaxAuthorityCount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_taxauthority", null);
		return countAndClose(cursor);
	}

	public void InsertTaxAuthurity(JSONObject jsonObject, Handler handler) {
		// The old tax authorities are deleted only after the "taxauthoritylist" key is found. A
		// response without it leaves the stored rows untouched.
		try {

			JSONArray jsonArray = jsonObject.getJSONArray("taxauthoritylist");

			db.delete("tbl_welrolix_taxauthority", null, null);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				ContentValues contentValues = new ContentValues();

				contentValues.put("taxauthorityID", itemObject.getString("taxauthorityID"));
				contentValues.put("taxauthorityDesc", itemObject.getString("taxauthorityDesc"));
				contentValues.put("taxauthorityGLcode", itemObject.getString("taxauthorityGLcode"));

				db.insert("tbl_welrolix_taxauthority", null, contentValues);

				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bndl = new Bundle();
				bndl.putInt("MAX", jsonArray.length());
				bndl.putInt("CURRENT", i + 1);

				bndl.putString("MSG", "Please wait while ,TaxAuthorities get synced. Synced "
						+ String.valueOf(i + 1) + " TaxAuthorities out of " + String.valueOf(jsonArray.length()));
				msg.setData(bndl);
				handler.sendMessage(msg);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the fifth to seventh ExpenceseModel arguments with id, description and GL code; the
	 * first four are empty strings.
	 */
	public ArrayList<ExpenceseModel> GetTaxAuthurity() {

		ArrayList<ExpenceseModel> taxAuthList = new ArrayList<ExpenceseModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_taxauthority  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ExpenceseModel expenceseModel = new ExpenceseModel("", "", "", "", cursor.getString(cursor.getColumnIndex("taxauthorityID")),
						cursor.getString(cursor.getColumnIndex("taxauthorityDesc")), cursor.getString(cursor.getColumnIndex("taxauthorityGLcode")));

				taxAuthList.add(expenceseModel);

			}
		}
		cursor.close();
		return taxAuthList;
	}

	public int GetCurrencyCount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_currency", null);
		return countAndClose(cursor);
	}

	public void InsertCurrency(JSONObject jsonObject, Handler handler) {
		// Appends currencies without clearing, mapping the server keys code and name onto
		// currencyCode and currencyName.
		try {

			JSONArray jsonArray = jsonObject.getJSONArray("currencylist");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				ContentValues contentValues = new ContentValues();

				contentValues.put("currencyCode", itemObject.getString("code"));
				contentValues.put("currencyName", itemObject.getString("name"));

				db.insert("tbl_welrolix_currency", null, contentValues);

				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bndl = new Bundle();
				bndl.putInt("MAX", jsonArray.length());
				bndl.putInt("CURRENT", i + 1);

				bndl.putString("MSG", "Please wait while ,Currencies get synced. Synced " + String.valueOf(i + 1)
						+ " Currencies out of " + String.valueOf(jsonArray.length()));
				msg.setData(bndl);
				handler.sendMessage(msg);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills only the first two ExpenceseModel arguments, with currency code and name.
	 */
	public ArrayList<ExpenceseModel> GetCurrecny() {
		ArrayList<ExpenceseModel> currencyList = new ArrayList<ExpenceseModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_currency  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				ExpenceseModel expenceseModel = new ExpenceseModel(cursor.getString(cursor.getColumnIndex("currencyCode")),
						cursor.getString(cursor.getColumnIndex("currencyName")), "", "", "", "", "");
				currencyList.add(expenceseModel);

			}
		}
		cursor.close();
		return currencyList;
	}

	public int GetSupplierCount() {

		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_supplier", null);
		return countAndClose(cursor);
	}

	/**
	 * Returns country names in table order. On an empty table moveToFirst leaves the cursor after
	 * the last row, so the loop is skipped and an empty array is returned.
	 */
	public String[] GetCountries() {

		Cursor cursor = db.rawQuery("select countryName from " + "tbl_welrolix_countries  ", null);
		cursor.moveToFirst();
		ArrayList<String> names = new ArrayList<String>();
		while (!cursor.isAfterLast()) {
			names.add(cursor.getString(cursor.getColumnIndex("countryName")));
			cursor.moveToNext();
		}
		cursor.close();

		return names.toArray(new String[names.size()]);
	}

	public int GetLocationCount() {
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_location", null);
		return countAndClose(cursor);
	}

	public void InsertSupplier(JSONObject jsonObject, Handler handler) {
		// Reusing one ContentValues is harmless here because both keys are overwritten for every
		// supplier.
		ContentValues contentValues = new ContentValues();
		try {

			// The supplier table is emptied once "supplierlist" is found, then refilled. A 50 ms
			// pause per row paces the progress messages.
			JSONArray jsonArray = jsonObject.getJSONArray("supplierlist");
			db.execSQL("delete from " + "tbl_welrolix_supplier");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);

				contentValues.put("code", itemObject.getString("code"));
				contentValues.put("name", itemObject.getString("name"));

				db.insert("tbl_welrolix_supplier", null, contentValues);

				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bndl = new Bundle();
				bndl.putInt("MAX", jsonArray.length());
				bndl.putInt("CURRENT", i + 1);

				bndl.putString("MSG", "Please wait while ,Suppliers get synced. Synced " + String.valueOf(i + 1)
						+ " Suppliers out of " + String.valueOf(jsonArray.length()));
				msg.setData(bndl);
				handler.sendMessage(msg);
				SystemClock.sleep(50);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void InsertLocation(JSONObject jsonObject, Handler handler) {

		// Appends locations without clearing; callers can check GetLocationCount first to avoid
		// duplicates.
		try {
			ContentValues contentValues = new ContentValues();
			JSONArray jsonArray = jsonObject.getJSONArray("locationlist");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);

				contentValues.put("locatCode", itemObject.getString("locatCode"));
				contentValues.put("locatName", itemObject.getString("locatName"));
				contentValues.put("locatDesc", itemObject.getString("locatDesc"));

				db.insert("tbl_welrolix_location", null, contentValues);

				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bndl = new Bundle();
				bndl.putInt("MAX", jsonArray.length());
				bndl.putInt("CURRENT", i + 1);

				bndl.putString("MSG", "Please wait while ,Locations get synced. Synced " + String.valueOf(i + 1)
						+ " Locations out of " + String.valueOf(jsonArray.length()));
				msg.setData(bndl);
				handler.sendMessage(msg);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one two-argument ProductPaymentModel per supplier from its code and name.
	 */
	public ArrayList<ProductPaymentModel> ShowSupplier() {
		ArrayList<ProductPaymentModel> SupplierList = new ArrayList<ProductPaymentModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_supplier  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ProductPaymentModel productPaymentModel = new ProductPaymentModel(cursor.getString(cursor.getColumnIndex("code")),
						cursor.getString(cursor.getColumnIndex("name")));
				SupplierList.add(productPaymentModel);
			}
		}
		cursor.close();
		return SupplierList;
	}

	/**
	 * Uses the three-argument ProductPaymentModel constructor with location code, name and
	 * description.
	 */
	public ArrayList<ProductPaymentModel> ShowLocation() {
		ArrayList<ProductPaymentModel> locationList = new ArrayList<ProductPaymentModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_location  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ProductPaymentModel productPaymentModel = new ProductPaymentModel(cursor.getString(cursor.getColumnIndex("locatCode")),
						cursor.getString(cursor.getColumnIndex("locatName")), cursor.getString(cursor.getColumnIndex("locatDesc")));
				locationList.add(productPaymentModel);
			}
		}
		cursor.close();
		return locationList;
	}

	public int Getpaymenttypecount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_paymentType ", null);
		return countAndClose(cursor);
	}

	public void InsertPaymentType(JSONObject jsonObject) {
		// Appends payment types without clearing and without sending progress messages.
		ContentValues contentValues = new ContentValues();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("paymenttypelist");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);

				contentValues.put("paymentTypeID", itemObject.getString("paymenttypeID"));
				contentValues.put("paymentTypeName", itemObject.getString("paymenttypeName"));

				db.insert("tbl_welrolix_paymentType", null, contentValues);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PaybillsModel> ShowPaymentType() {
		ArrayList<PaybillsModel> paymentTypeList = new ArrayList<PaybillsModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_paymentType  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				PaybillsModel paybillsModel = new PaybillsModel(cursor.getString(cursor.getColumnIndex("paymentTypeID")),
						cursor.getString(cursor.getColumnIndex("paymentTypeName")));
				paymentTypeList.add(paybillsModel);
			}
		}
		cursor.close();
		return paymentTypeList;
	}

	public int GetExpenxesProCount() {

		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_expencesProductList", null);
		return countAndClose(cursor);
	}

	/**
	 * Same paging scheme as Insert_product_db, but it keeps its state in the static Exp fields, so
	 * all instances share it. It uses no transaction, so each row commits on its own. It pauses
	 * 100 ms per item, so a full page of 2000 takes at least 200 seconds. Only JSONException is
	 * caught; other errors propagate.
	 */
	public void InsertExpencesProList(String api, String userName, Handler handler) {

		Cursor cursor1 = null;
		try {
			HashMap<String, String> parameterToSend = new HashMap<String, String>();
			parameterToSend.put("api", api);
			parameterToSend.put("command", "listitemswithingredients");
			parameterToSend.put("username", userName);

			if (Exptotalproducts == 0) {
				parameterToSend.put("limit", String.valueOf(Exppagelimit));
				parameterToSend.put("offset", String.valueOf(0));
				// GetExpenxesProCount returns the exact row count, so no correction by one is
				// needed here, unlike the sales sync.
				Exppageindex = GetExpenxesProCount();

			} else {
				Exppageindex = Exppageindex + Exppagelimit;

				if (Exppageindex < Exptotalproducts && (Exppageindex + Exppagelimit) > Exptotalproducts) {
					Exppagelimit = (Exptotalproducts - Exppageindex);
				}

				parameterToSend.put("limit", String.valueOf(Exppagelimit));
				parameterToSend.put("offset", String.valueOf(Exppageindex));
			}

			serviceHandler = new ServiceHandler();
			cursor1 = db.rawQuery("Select p_code from " + "tbl_welrolix_expencesProductList" + " ", null);
			// While Exptotalproducts is 0, a page is requested only when the purchase product
			// table is empty.
			if (cursor1.getCount() <= Exptotalproducts) {
				String result = serviceHandler.makeServiceCall(Constant.api_v2, parameterToSend);
				objJson = new JSONObject(result);

				if (objJson.getJSONObject("data").has("numberofproducts")) {
					try {

						Exptotalproducts = Integer.parseInt(objJson.getJSONObject("data").getString("numberofproducts"));
						SharedPreferences sharedPreference = context.getSharedPreferences("my_key", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreference.edit();
						editor.putInt("ExptotalProducts", Exptotalproducts);
						editor.commit();
						// Returns early once the stored rows reach the server total, which also
						// skips the recursion at the end.
						if (GetExpenxesProCount() >= Exptotalproducts) {
							return;
						}

					} catch (Exception e) {
						Exptotalproducts = 0;
					}
				}
				JSONArray arrItems = objJson.getJSONObject("data").getJSONArray("items");

				JSONObject objSubCat;

				ContentValues values = new ContentValues();
				if (cursor1.getCount() <= Exptotalproducts) {
					for (int i = 0; i < arrItems.length(); i++) {

						objSubCat = arrItems.getJSONObject(i);

						values.put(CONTACTS_COLUMN_code, objSubCat.getString("productCode"));

						if (objSubCat.has("productBarcode"))
							values.put(CONTACTS_COLUMN_barcode, objSubCat.getString("productBarcode"));

						values.put(CONTACTS_COLUMN_Name, objSubCat.getString("prodcutName"));
						values.put("p_description", objSubCat.getString("productDescription"));
						values.put(CONTACTS_COLUMN_price, objSubCat.getDouble("productPrice"));
						values.put(CONTACTS_COLUMN_Product_Category, objSubCat.getString("productCategory"));
						values.put(CONTACTS_COLUMN_Quantity, objSubCat.getInt("productQuantity"));

						values.put(CONTACTS_COLUMN_Locationcode, objSubCat.getString("productLocationCode"));

						if (objSubCat.has("productTaxRate"))
							values.put(CONTACTS_COLUMN_Taxamount, objSubCat.getDouble("productTaxRate"));

						if (objSubCat.has("productDiscountPercent"))
							values.put(CONTACTS_COLUMN_Discount, objSubCat.getDouble("productDiscountPercent"));

						if (objSubCat.has("productQuantityBreakup"))
							values.put(CONTACTS_COLUMN_p_quantity_breakup, objSubCat.getString("productQuantityBreakup"));

						if (objSubCat.has("productCategorybgColorCode"))
							values.put(CONTACTS_COLUMN_P_Category_color, objSubCat.getString("productCategorybgColorCode"));

						if (objSubCat.has("productCategorytextColorCode"))
							values.put(CONTACTS_COLUMN_P_Category_text_color, objSubCat.getString("productCategorytextColorCode"));

						if (objSubCat.has("serialnumberscount"))
							values.put(CONACTS_COLUMN_serialnumberscount, objSubCat.getString("serialnumberscount"));

						if (objSubCat.has("controlled"))
							values.put(CONTACTS_COLUMN_controlled, objSubCat.getString("controlled"));

						if (objSubCat.has("serialised"))
							values.put(CONTACTS_COLUMN_serialised, objSubCat.getString("serialised"));

						if (objSubCat.has("salescategoryName"))
							values.put(CONTACTS_COLUMN_salescategoryName, objSubCat.getString("salescategoryName"));

						if (objSubCat.has("productUnits"))
							values.put(CONCTACTS_COLUMN_productUnits, objSubCat.getString("productUnits"));

						db.insert("tbl_welrolix_expencesProductList", null, values);

						Message msg = new Message();
						msg.arg1 = 1;
						Bundle bndl = new Bundle();
						bndl.putInt("MAX", Exptotalproducts);
						// Unlike the sales sync, the message text uses the zero-based position: at
						// Exppageindex 0 and i 0 it reads "Synced 0 products".
						bndl.putInt("CURRENT", (Exppageindex + i));

						bndl.putString("MSG", "Please wait while ,Purchase Products get synced. Synced " + String.valueOf((Exppageindex + i))
								+ " products out of " + String.valueOf(Exptotalproducts));
						msg.setData(bndl);
						handler.sendMessage(msg);
						SystemClock.sleep(100);

					}
				}

			}
			cursor1.close();

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor1 != null && !cursor1.isClosed()) {
				cursor1.close();
			}
		}

		// Recurses while the next offset is below the total. After a JSONException the offsets may
		// have advanced without rows being stored.
		if (Exptotalproducts != 0 && Exppageindex + Exppagelimit < Exptotalproducts) {
			InsertExpencesProList(api, userName, handler);
		}

	}

	/**
	 * code_category is a required raw where fragment, with no special no-filter value. All
	 * matching rows are returned sorted by name, with no row limit, and exceptions are swallowed.
	 */
	public ArrayList<MainActivityModel> ShowExpProduct(String code_category) {
		ArrayList<MainActivityModel> productMenuChartList_1 = new ArrayList<>();
		String name, code;
		String P_Category_color, P_category_text_color, barcode;
		String product_category;
		String pro_Description;
		String Locationcode, salescategoryName;
		int quantity, p_quantity_breakup;
		Integer SerialNumberCount, Controlled, serialised;

		double price, p_quantity_discount, Taxamount;

		Cursor c1 = null;
		try {

			c1 = db.rawQuery("Select * from " + "tbl_welrolix_expencesProductList" + " where " + code_category + " ORDER BY p_name ", null);
			while (c1.moveToNext()) {

				code = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_code));
				name = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Name));
				price = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_price));

				pro_Description = c1.getString(c1.getColumnIndex("p_description"));

				p_quantity_discount = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_Discount));

				Locationcode = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Locationcode));
				product_category = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_Product_Category));
				quantity = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_Quantity));
				Taxamount = c1.getDouble(c1.getColumnIndex(CONTACTS_COLUMN_Taxamount));
				p_quantity_breakup = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_p_quantity_breakup));
				P_Category_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_P_Category_color));
				barcode = c1.getString(c1.getColumnIndex("p_barcode"));
				P_category_text_color = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_P_Category_text_color));

				SerialNumberCount = c1.getInt(c1.getColumnIndex(CONACTS_COLUMN_serialnumberscount));
				Controlled = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_controlled));
				serialised = c1.getInt(c1.getColumnIndex(CONTACTS_COLUMN_serialised));
				salescategoryName = c1.getString(c1.getColumnIndex(CONTACTS_COLUMN_salescategoryName));

				MainActivityModel objModel = new MainActivityModel(name, pro_Description, price, quantity, code, product_category, Locationcode, Taxamount,
						p_quantity_discount, p_quantity_breakup, barcode, P_Category_color, P_category_text_color, 0.00, SerialNumberCount, Controlled, serialised,
						salescategoryName);

				// Only the purchase list has productUnits, so this is the one field ShowExpProduct
				// sets beyond the constructor arguments.
				objModel.setproductUnits(c1.getString(c1.getColumnIndex(CONCTACTS_COLUMN_productUnits)));

				productMenuChartList_1.add(objModel);

			}

		} catch (Exception s) {

		} finally {
			if (c1 != null && !c1.isClosed()) {
				c1.close();
			}
		}
		return productMenuChartList_1;
	}

	// Cost Center And Profit
	public void InsertCostCenter(JSONObject jsonObject) {
		// Appends one cost centre per element of "costcenters" without clearing the table.
		ContentValues contentValues = new ContentValues();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("costcenters");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);

				contentValues.put("code", itemObject.getString("code"));
				contentValues.put("description", itemObject.getString("description"));

				db.insert("tbl_welrolix_costCenter", null, contentValues);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int GetcostCenteCount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_costCenter ", null);
		return countAndClose(cursor);
	}

	public int GetprofitCenteCount() {
		Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_profitCenter ", null);
		return countAndClose(cursor);
	}

	public void InsertProfitCenter(JSONObject jsonObject) {
		// Appends profit centres; it also reads the array named "costcenters" from the object it
		// is given.
		ContentValues contentValues = new ContentValues();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("costcenters");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);

				contentValues.put("code", itemObject.getString("code"));
				contentValues.put("description", itemObject.getString("description"));

				db.insert("tbl_welrolix_profitCenter", null, contentValues);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each profit centre's code and description into a PaybillsModel.
	 */
	public ArrayList<PaybillsModel> ShowprofitCenter() {
		ArrayList<PaybillsModel> paymentTypeList = new ArrayList<PaybillsModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_profitCenter  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				PaybillsModel paybillsModel = new PaybillsModel(cursor.getString(cursor.getColumnIndex("code")),
						cursor.getString(cursor.getColumnIndex("description")));
				paymentTypeList.add(paybillsModel);
			}
		}
		cursor.close();
		return paymentTypeList;
	}

	/**
	 * Maps each cost centre's code and description into a PaybillsModel.
	 */
	public ArrayList<PaybillsModel> ShowcostCenter() {
		ArrayList<PaybillsModel> paymentTypeList = new ArrayList<PaybillsModel>();
		Cursor cursor = db.rawQuery("select * from " + "tbl_welrolix_costCenter  ", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				PaybillsModel paybillsModel = new PaybillsModel(cursor.getString(cursor.getColumnIndex("code")),
						cursor.getString(cursor.getColumnIndex("description")));
				paymentTypeList.add(paybillsModel);
			}
		}
		cursor.close();
		return paymentTypeList;

	}

	/**
	 * Returns profit and loss accounts (profitandLoss '1') whose accType is Cost of Sales or
	 * Expense. With an empty group name it excludes the groups 'Income Tax' and 'Depreciation and
	 * amortisation'. With a group name it also requires groupName to match, and excludes 'Income
	 * Tax Provision' and 'Depreciation and amortisation'.
	 */
	public ArrayList<GLAccountModel> ShowExpencesCategory(String groupName1) {
		ArrayList<GLAccountModel> glAccountModelArrayList = new ArrayList<>();
		if (groupName1.equals("")) {
			glAccountModelArrayList.clear();
			// SQLite column names ignore case, so groupname in this query refers to the groupName
			// column.
			Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_GlaccountGroup" + " where ((profitandLoss='1') and (accType='Cost of Sales' or accType='Expense')) and groupname !='Income Tax' and groupname !='Depreciation and amortisation'", null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					GLAccountModel glAccountModel = new GLAccountModel(cursor.getString(cursor.getColumnIndex("accCode")),
							cursor.getString(cursor.getColumnIndex("accName")), cursor.getString(cursor.getColumnIndex("groupName")),
							cursor.getString(cursor.getColumnIndex("profitandLoss")), cursor.getString(cursor.getColumnIndex("accType")),
							cursor.getString(cursor.getColumnIndex("section")), cursor.getString(cursor.getColumnIndex("parentGroup")));
					glAccountModelArrayList.add(glAccountModel);
				}
			}
			cursor.close();
		} else {
			glAccountModelArrayList.clear();
			// The group name is bound as a parameter here, unlike the raw where fragments used
			// elsewhere in this class.
			Cursor cursor = db.rawQuery("Select * from " + "tbl_welrolix_GlaccountGroup" + " where ( groupName = ?) and ((profitandLoss='1') and (accType='Cost of Sales' or accType='Expense')) and (groupname !='Income Tax Provision' and groupname !='Depreciation and amortisation')",
					new String[] { groupName1 });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					GLAccountModel glAccountModel = new GLAccountModel(cursor.getString(cursor.getColumnIndex("accCode")),
							cursor.getString(cursor.getColumnIndex("accName")), cursor.getString(cursor.getColumnIndex("groupName")),
							cursor.getString(cursor.getColumnIndex("profitandLoss")), cursor.getString(cursor.getColumnIndex("accType")),
							cursor.getString(cursor.getColumnIndex("section")), cursor.getString(cursor.getColumnIndex("parentGroup")));
					glAccountModelArrayList.add(glAccountModel);
				}
			}
			cursor.close();
		}

		return glAccountModelArrayList;
	}

}
