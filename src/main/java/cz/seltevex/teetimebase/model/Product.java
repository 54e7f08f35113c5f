/*
 * Serializable product with an id, name, icon address, type, integer price, a limit and a selected
 * flag that callers switch on and off.
 */
package cz.seltevex.teetimebase.model;

import java.io.Serializable;

public class Product implements Serializable {
    private static final long serialVersionUID = 1L;
    private String idProduct;
    private String name;
    private String icoUrl;
    private String type;
    private int price;
    /**
     * The limit can be set but has no getter in this class.
     */
    private int limit;
    /**
     * The selection state travels with the product, including through serialization, because the
     * field is not transient.
     */
    private boolean selected;

    public String getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(String idProduct) {
        this.idProduct = idProduct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
