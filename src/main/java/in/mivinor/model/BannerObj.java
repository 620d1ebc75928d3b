/*
 * A plain data holder for one banner, with public fields for an id, a title and two URL strings.
 */
package in.mivinor.model;

public class BannerObj {
	public int bannerId;
	public String bannerTitle, destinationUrl, backgroundUrl;

}
