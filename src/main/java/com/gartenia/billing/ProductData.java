/*
 * Holder for one product's store ID, title, description, price and unit string, filled from
 * parallel string resources by getProductsData.
 */
package com.gartenia.billing;

public class ProductData {

    public String description;
    public String localeIdentifier;
    public String price;
    public String productIdentifier;
    public String title;

    public ProductData(String productIdentifier, String title, String description, String price, String localeIdentifier) {
        this.description = description;
        this.localeIdentifier = localeIdentifier;
        this.price = price;
        this.productIdentifier = productIdentifier;
        this.title = title;
    }
}
