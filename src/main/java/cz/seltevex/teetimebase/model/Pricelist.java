/*
 * One row of a price list, with a name, a description and a price already formatted as text, so
 * this class does no number or currency handling.
 */
package cz.seltevex.teetimebase.model;

public class Pricelist {
    private String name;
    private String description;
    private String priceFormatted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }
}
