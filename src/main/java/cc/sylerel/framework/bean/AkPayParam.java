/*
 * Plain holder of one purchase: product name, price, an order id and a free-form extension string.
 */
package cc.sylerel.framework.bean;

/**
 * What the game pays for.
 */
public class AkPayParam {

	private String productName;
	private float price;
	/**
	 * The tests read the order id back after pay to look the order up on the server.
	 */
	private String orderID;
	private String extension;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
