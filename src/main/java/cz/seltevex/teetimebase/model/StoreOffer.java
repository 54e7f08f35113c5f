/*
 * Public-field holder for one store offer: name, link, image URL, sale text and three prices.
 */
package cz.seltevex.teetimebase.model;

public class StoreOffer {
	public String name;
	public String link;
	public String imageUrl;
	public String sale;
	public double price;
	public double wfPrice;
	public double salePrice;
}
