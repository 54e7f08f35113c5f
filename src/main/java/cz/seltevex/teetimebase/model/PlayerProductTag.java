/*
 * Pairs a Product with a player position and a product position, so the three values can be
 * attached and read back together.
 */
package cz.seltevex.teetimebase.model;

public class PlayerProductTag {
	Product product;
	int playerPosition;
	int productPosition;
	
	
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	public int getPlayerPosition() {
		return playerPosition;
	}
	public void setPlayerPosition(int playerPosition) {
		this.playerPosition = playerPosition;
	}
	public int getProductPosition() {
		return productPosition;
	}
	public void setProductPosition(int prodictPosition) {
		this.productPosition = prodictPosition;
	}
	
}
