// Stand-in for ZBar's Image (net.sourceforge.zbar): a camera frame and the crop to scan; ImageScanner reads its luminance plane.
package net.sourceforge.zbar;

public class Image {

	private final int mWidth;
	private final int mHeight;
	private byte[] mData;
	private int mCropX;
	private int mCropY;
	private int mCropWidth;
	private int mCropHeight;

	/** Format "Y800" (or any format whose first width*height bytes are luminance, as NV21). */
	public Image(int width, int height, String format) {
		mWidth = width;
		mHeight = height;
		mCropWidth = width;
		mCropHeight = height;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	/**
	 * Clamped to the image as ZBar does, which takes the values unsigned: an offset past the edge
	 * (or negative) leaves an empty crop, a size reaching past the edge is cut at the edge.
	 */
	public void setCrop(int x, int y, int width, int height) {
		long ux = x & 0xffffffffL;
		long uy = y & 0xffffffffL;
		long uw = width & 0xffffffffL;
		long uh = height & 0xffffffffL;
		if (ux > mWidth) ux = mWidth;
		if (ux + uw > mWidth) uw = mWidth - ux;
		if (uy > mHeight) uy = mHeight;
		if (uy + uh > mHeight) uh = mHeight - uy;
		mCropX = (int) ux;
		mCropY = (int) uy;
		mCropWidth = (int) uw;
		mCropHeight = (int) uh;
	}

	int getWidth() {
		return mWidth;
	}

	int getHeight() {
		return mHeight;
	}

	byte[] getData() {
		return mData;
	}

	int getCropX() {
		return mCropX;
	}

	int getCropY() {
		return mCropY;
	}

	int getCropWidth() {
		return mCropWidth;
	}

	int getCropHeight() {
		return mCropHeight;
	}
}
