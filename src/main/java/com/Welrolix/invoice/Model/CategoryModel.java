/*
 * Holds one product category as four immutable strings (a code, a name and two color values), all
 * set once by the constructor and read back through getters. There are no setters, so a changed
 * category needs a new instance.
 */
package com.Welrolix.invoice.Model;

public class CategoryModel {
    private final String categoryCode;
    private final String categoryName;
    private final String category_color;
    private final String cat_color_text;

    /**
     * Takes the values as given with no checks, so a null argument is returned as null by its
     * getter.
     */
    public CategoryModel(String categoryCode, String categoryName, String category_color, String cat_color_text) {
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
        this.category_color = category_color;
        this.cat_color_text = cat_color_text;
    }

    /**
     * @return String Product Category Code
     */
    public String getCategoryCode() {
        return categoryCode;
    }

    /**
     * @return String Product Category Name
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @return String category color
     */
    public String getCategory_color() {
        return category_color;
    }

    /**
     * @return String category text color
     */
    public String getcat_color_text() {
        return cat_color_text;
    }

}
