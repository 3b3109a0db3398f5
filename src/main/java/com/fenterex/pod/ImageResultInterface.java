package com.fenterex.pod;

/**
 * Receives the file name of a photo taken for an order line.
 */
public interface ImageResultInterface {

	public void setImageName(String imageName);
}
