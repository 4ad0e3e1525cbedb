/*
 * Fills a two-column product grid for whichever Sales_Activity pager page is current. On each load
 * it reads that page's category code and the search box text from Sales_Activity's static fields.
 * It turns them into a SQL condition string, fetches products through DBHelper and hands the list
 * to a new Recycler_view_adpter. setUserVisibleHint reloads each time the page becomes visible
 * while attached, and onViewCreated loads once if the page was already visible. populateMenus and
 * AddProducts instead lay the same model list out as rows of four coloured buttons in a
 * TableLayout.
 */
package com.Welrolix.invoice.Utility;

import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Adpter.Recycler_view_adpter;
import com.Welrolix.invoice.Model.MainActivityModel;
import com.Welrolix.invoice.R;

import java.util.ArrayList;

public class TabFragment_recycler extends Fragment {
    RecyclerView recyclerView;
    Recycler_view_adpter adapter;
    private ArrayList<MainActivityModel> lstProductData = new ArrayList<MainActivityModel>();
    private TableRow tbl_row;
    private Button btnProductName;
    /**
     * Static, so every instance of this fragment shares it; it is overwritten with the current
     * page's category code on each load.
     */
    private static String search;
    private View view;
    private TableLayout tbl_menu_item_list;
    private NestedScrollView scrollView;
    /**
     * Set only after a load finishes; onViewCreated checks it, while setUserVisibleHint reloads
     * regardless.
     */
    private boolean isLoaded = false;
    /**
     * Holds the favourites string only inside the "all" branch and is reset to empty right after
     * use.
     */
    private String P_code="";
    /**
     * Remembered from setUserVisibleHint because the hint can arrive before the view exists;
     * onViewCreated reads it to decide whether to load.
     */
    private boolean isVisibleToUser;
    private String searchTerm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycle_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvNumbers);
        return view;
    }

    /**
     * Handles a page that was already marked visible before its view was created; isLoaded stops
     * this path from loading a second time.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isVisibleToUser) {

            if (!isLoaded) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());

                    // The category is chosen by the pager's current item, so entry i of
                    // categori_list_code must belong to pager page i.
                    search = Sales_Activity.categori_list_code.get(Sales_Activity.viewPager.getCurrentItem());
                    // quotes are doubled so the search text stays inside the SQL string literal
                    searchTerm=Sales_Activity.edSearchQuery.getText().toString().replace("'", "''");
                    // On the "all" page, a search term is matched against name, code or sales
                    // category name across all products. With no term, only products in the
                    // favourite categories are listed.
                    if (search.equals("all")) {
                        P_code = dbHelper.show_favourites();
                        if(!searchTerm.equals("")) {
                            lstProductData = dbHelper.show_product_db("trim(p_name) LIKE '%" + searchTerm + "%' or trim(p_code) LIKE '%" + searchTerm + "%' or trim(p_salescategoryName) LIKE '%" + searchTerm + "%'");
                        }else{
                            // The comma-separated favourites become an IN list, for example "A,B"
                            // gives p_Category in ('A','B').
                            lstProductData = dbHelper.show_product_db("p_Category in ('" + P_code.replace(",", "','") + "')");
                        }
                        P_code = "";
                    } else  {
                        // On a category page, an empty search means an exact trimmed category
                        // match. Otherwise the category must match and the name or code must
                        // contain the term; for category "X" and term "ab", either p_name or
                        // p_code must contain "ab".
                        if(searchTerm.equals(""))
                            lstProductData = dbHelper.show_product_db("trim(p_Category) ='"+search.trim()+"'");
                        else
                            lstProductData = dbHelper.show_product_db("(trim(p_Category) ='"+search.trim()+"'"+
                                    " and p_name like '%"+searchTerm+"%') or (trim(p_Category) ='"+search.trim()+"' and p_code like '%"+searchTerm+"%')  ");
                    }

                    int numberOfColumns = 2;
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
                    adapter = new Recycler_view_adpter(getActivity(), getContext(), lstProductData);
                    recyclerView.setAdapter(adapter);
                    // The database is closed only after the list is fetched and passed to the
                    // adapter.
                    dbHelper.closeDb();
                    // Reached only if every step above succeeded, because any exception jumps to
                    // the catch first and leaves isLoaded false.
                    isLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Rebuilds the table from scratch, adding buttons to the current row. A row is attached once
     * it holds four buttons or the last product is placed, and short rows are padded with empty
     * LinearLayouts to four cells. For example, six products give one row of four buttons, then a
     * row of two buttons and two spacers.
     */
    private void populateMenus(ArrayList<MainActivityModel> lstProductData) {

        try {
            tbl_menu_item_list = (TableLayout) view.findViewById(R.id.tabfragment_table_menu_layout);
            int count = 0;
            tbl_menu_item_list.removeAllViews();
            for (int i = 0; i < lstProductData.size(); i++) {
                final MainActivityModel objModel = lstProductData.get(i);

                if (count == 0) {
                    tbl_row = new TableRow(getContext());
                    tbl_row.setGravity(Gravity.LEFT);
                }

                if (count < lstProductData.size()) {
                    btnProductName = new Button(getContext());
                    // Colours may be stored with or without a leading '#', for example "FF0000"
                    // becomes "#FF0000" before parsing. An empty text colour makes charAt throw,
                    // and the catch then stops building at that product.
                    if (objModel.getP_category_text_color().charAt(0) == '#') {
                        btnProductName.setTextColor(Color.parseColor(objModel.getP_category_text_color()));
                    } else {
                        String color_1 = "#" + objModel.getP_category_text_color();
                        btnProductName.setTextColor(Color.parseColor(color_1));
                    }
                    btnProductName.setBackgroundResource(R.drawable.button_selector);
                    StateListDrawable sld = (StateListDrawable) btnProductName.getBackground();

                    // The casts depend on the structure of button_selector: its second state
                    // drawable must be a LayerDrawable whose layer 1 is a GradientDrawable.
                    LayerDrawable mld = (LayerDrawable) ((DrawableContainer.DrawableContainerState) sld.getConstantState()).getChildren()[1];

                    GradientDrawable gradientDrawable = (GradientDrawable) mld.getDrawable(1);

                    // An empty category colour falls back to the save_order_btn background. Any
                    // other colour becomes a gradient from that colour to a shade at 0.7 of each
                    // channel, and mutate keeps the change from spreading to other buttons sharing
                    // the same drawable state.
                    if (objModel.getP_Category_color().equals("")) {
                        btnProductName.setBackgroundResource(R.drawable.save_order_btn);
                    } else if (objModel.getP_Category_color().charAt(0) == '#') {
                        ((GradientDrawable) gradientDrawable.mutate()).setColors(
                                new int[]{Color.parseColor(objModel.getP_Category_color()),
                                        darker(Color.parseColor(objModel.getP_Category_color()), 0.7f)});
                    } else {
                        ((GradientDrawable) gradientDrawable.mutate()).setColors(
                                new int[]{Color.parseColor("#" + objModel.getP_Category_color()),
                                        darker(Color.parseColor("#" + objModel.getP_Category_color()), 0.7f)});

                    }


                    final String pName = objModel.getProductName();
                    objModel.getProdcutPrice();
                    objModel.getActualPrice();
                    objModel.getProductCode();
                    objModel.getProductTaxAmt();
                    btnProductName.setText(pName);
                    objModel.getP_quantity_breakup();
                    objModel.getProductDiscount();
                    objModel.getActual_discount().doubleValue();
                    objModel.getManual_discount().doubleValue();
                    final Integer controlled = objModel.getControlled();
                    final Integer serialised = objModel.getSerialised();
                    objModel.getSerialnumberscount();
                    objModel.getSalescategoryName();

                    btnProductName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((controlled == 1) && (serialised == 1) ){

                            }
                        }

                    });
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    btnProductName.setGravity(Gravity.CENTER);
                    btnProductName.setLayoutParams(layoutParams);
                    btnProductName.setTextSize(17);
                    btnProductName.setPadding(10, 10, 10, 10);
                    btnProductName.setMinHeight(180);
                    tbl_row.addView(btnProductName);
                    count++;

                    // Closes the row on its fourth button or on the last product, then resets
                    // count so the next product starts a new TableRow.
                    if (count == 4 || (count <= 4 && lstProductData.size() - 1 == i)) {
                        count = 0;
                        if (tbl_row.getChildCount() < 4) {
                            int cnt = tbl_row.getChildCount();
                            for (int j = 0; j < 4 - cnt; j++) {
                                LinearLayout linearLayout = new LinearLayout(getContext());
                                linearLayout.setLayoutParams(layoutParams);
                                tbl_row.addView(linearLayout);
                            }
                        }
                        tbl_menu_item_list.addView(tbl_row);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills rows that already exist, starting at row index currentYItem - 1 and scanning product
     * indices from (currentYItem - 1) * 4 up to (currentYItem + 5) * 4, exclusive. For example,
     * currentYItem = 2 scans indices 4 to 27, which is up to six rows. tbl_menu_item_list is
     * assigned only in populateMenus, so that method must have run first.
     */
    private void AddProducts(ArrayList<MainActivityModel> lstProductData, int currentYItem) {

        int count = 0;
        try {
            int i = currentYItem * 4 - 4;
            while (i < (currentYItem + 5) * 4) {

                if (i < lstProductData.size()) {
                    final MainActivityModel objModel = lstProductData.get(i);
                    if (count == 0) {
                        // Uses currentYItem after any increments, so each group of four products
                        // goes to the next existing row.
                        tbl_row = (TableRow) tbl_menu_item_list.getChildAt(currentYItem - 1);
                        tbl_row.setGravity(Gravity.LEFT);
                    }

                    if (count < lstProductData.size()) {

                        btnProductName = new Button(getContext());
                        if (objModel.getP_category_text_color().charAt(0) == '#') {
                            btnProductName.setTextColor(Color.parseColor(objModel.getP_category_text_color()));
                        } else {
                            String color_1 = "#" + objModel.getP_category_text_color();
                            btnProductName.setTextColor(Color.parseColor(color_1));
                        }
                        btnProductName.setBackgroundResource(R.drawable.button_selector);
                        StateListDrawable sld = (StateListDrawable) btnProductName.getBackground();

                        LayerDrawable mld = (LayerDrawable) ((DrawableContainer.DrawableContainerState) sld.getConstantState()).getChildren()[1];

                        GradientDrawable gradientDrawable = (GradientDrawable) mld.getDrawable(1);

                        if (objModel.getP_Category_color().equals("")) {
                            btnProductName.setBackgroundResource(R.drawable.save_order_btn);
                        } else if (objModel.getP_Category_color().charAt(0) == '#') {
                            ((GradientDrawable) gradientDrawable.mutate()).setColors(
                                    new int[]{Color.parseColor(objModel.getP_Category_color()),
                                            darker(Color.parseColor(objModel.getP_Category_color()), 0.7f)});
                        } else {
                            ((GradientDrawable) gradientDrawable.mutate()).setColors(
                                    new int[]{Color.parseColor("#" + objModel.getP_Category_color()),
                                            darker(Color.parseColor("#" + objModel.getP_Category_color()), 0.7f)});

                        }

                        final String pName = objModel.getProductName();
                        objModel.getProdcutPrice();
                        objModel.getActualPrice();
                        objModel.getProductCode();
                        objModel.getProductTaxAmt();
                        btnProductName.setText(pName);
                        objModel.getP_quantity_breakup();
                        objModel.getProductDiscount();
                        objModel.getActual_discount().doubleValue();
                        objModel.getManual_discount().doubleValue();


                        btnProductName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }

                        });

                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                        btnProductName.setGravity(Gravity.CENTER);
                        btnProductName.setLayoutParams(layoutParams);
                        btnProductName.setTextSize(17);
                        btnProductName.setPadding(10, 10, 10, 10);
                        btnProductName.setMinHeight(180);
                        // A button is added only when the row holds exactly as many children as
                        // buttons placed so far in this pass. A row that already has its cells is
                        // therefore left unchanged.
                        if (tbl_row.getChildCount() == count) {
                            tbl_row.addView(btnProductName);
                        }

                        count++;
                        // Advancing currentYItem here makes the next product, arriving with count
                        // reset to 0, fetch the following row.
                        if (count == 4) {
                            currentYItem++;
                        }
                        if (count == 4 || (count <= 4 && lstProductData.size() - 1 == i)) {

                            count = 0;
                            if (tbl_row.getChildCount() < 4) {
                                int cnt = tbl_row.getChildCount();
                                for (int j = 0; j < 4 - cnt; j++) {
                                    LinearLayout linearLayout = new LinearLayout(getContext());
                                    linearLayout.setLayoutParams(layoutParams);
                                    tbl_row.addView(linearLayout);
                                }
                            }
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alpha is kept, and each RGB channel is scaled by factor and truncated. For example, with
     * factor 0.6, 200,100,50 becomes 120,60,30.
     */
    public static int darker(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * The pager calls this when the page's visibility changes, and it may come before the view
     * exists, so the flag is stored first. Each visible, attached call runs the same query as
     * onViewCreated without a try/catch and replaces the adapter, which picks up new search text.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isAdded()) {
            DBHelper dbHelper = new DBHelper(getContext());

            search = Sales_Activity.categori_list_code.get(Sales_Activity.viewPager.getCurrentItem());
            // quotes are doubled so the search text stays inside the SQL string literal
            searchTerm=Sales_Activity.edSearchQuery.getText().toString().replace("'", "''");
            if (search.equals("all")) {
                P_code = dbHelper.show_favourites();
                if(!searchTerm.equals("")) {
                    lstProductData = dbHelper.show_product_db("trim(p_name) LIKE '%" + searchTerm + "%' or trim(p_code) LIKE '%" + searchTerm + "%' or trim(p_salescategoryName) LIKE '%" + searchTerm + "%'");
                }else{
                    lstProductData = dbHelper.show_product_db("p_Category in ('" + P_code.replace(",", "','") + "')");
                }

                P_code = "";
            } else  {
            if(searchTerm.equals(""))
                lstProductData = dbHelper.show_product_db("trim(p_Category) ='"+search.trim()+"'");
            else
                lstProductData = dbHelper.show_product_db("(trim(p_Category) ='"+search.trim()+"'"+
                        " and p_name like '%"+searchTerm+"%') or (trim(p_Category) ='"+search.trim()+"' and p_code like '%"+searchTerm+"%')  ");
            }
            // The grid uses two columns.
            int numberOfColumns = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
            adapter = new Recycler_view_adpter(getActivity(), getContext(), lstProductData);
            recyclerView.setAdapter(adapter);
            dbHelper.closeDb();
            isLoaded = true;
        }
    }
}
