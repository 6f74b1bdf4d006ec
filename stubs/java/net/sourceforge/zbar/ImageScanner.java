// Stand-in for ZBar's ImageScanner (net.sourceforge.zbar): hands decoding on to ZXing (com.google.zxing:core).
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the luminance plane inside the image's crop with ZXing's MultiFormatReader, restricted
 * to the enabled symbol types. ZBar also scans vertical lines (Y_DENSITY > 0), so a frame that
 * gives nothing is tried again turned by 90 degrees: a linear code held upright in a portrait
 * preview is found too.
 */
public class ImageScanner {

	/** ZBar symbol type -> ZXing format; ISBN10 / ISBN13 have none, NONE / PARTIAL are not codes. */
	private static final Map<Integer, BarcodeFormat> FORMATS = new HashMap<Integer, BarcodeFormat>();
	static {
		FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
		FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
		FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
		FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
		FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
		FORMATS.put(Symbol.DATABAR, BarcodeFormat.RSS_14);
		FORMATS.put(Symbol.DATABAR_EXP, BarcodeFormat.RSS_EXPANDED);
		FORMATS.put(Symbol.CODABAR, BarcodeFormat.CODABAR);
		FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
		FORMATS.put(Symbol.PDF417, BarcodeFormat.PDF_417);
		FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
		FORMATS.put(Symbol.CODE93, BarcodeFormat.CODE_93);
		FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
	}

	/** Enabled symbol types; all that ZXing can read, until setConfig changes them. */
	private final Map<Integer, Boolean> mEnabled = new HashMap<Integer, Boolean>();
	private int mYDensity = 1;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private SymbolSet mResults = new SymbolSet(new ArrayList<Symbol>());

	public ImageScanner() {
		for (Integer type : FORMATS.keySet()) {
			mEnabled.put(type, Boolean.TRUE);
		}
	}

	/**
	 * Config.ENABLE switches one symbol type (symbol 0: all of them) on (value != 0) or off.
	 * X_DENSITY is kept by ZXing's own row sampling; Y_DENSITY 0 turns the 90-degree pass off.
	 */
	public void setConfig(int symbol, int config, int value) {
		if (config == Config.ENABLE) {
			if (symbol == 0) {
				for (Integer type : FORMATS.keySet()) {
					mEnabled.put(type, Boolean.valueOf(value != 0));
				}
			} else {
				mEnabled.put(symbol, Boolean.valueOf(value != 0));
			}
		} else if (config == Config.Y_DENSITY) {
			mYDensity = value;
		}
	}

	/** Returns the number of symbols found (0 or 1); getResults() holds them. */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet()) {
			if (Boolean.TRUE.equals(mEnabled.get(e.getKey()))) {
				formats.add(e.getValue());
			}
		}
		int width = image.getCropWidth();
		int height = image.getCropHeight();
		byte[] data = image.getData();
		if (!formats.isEmpty() && width > 0 && height > 0 && data != null
				&& data.length >= image.getWidth() * image.getHeight()) {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			Result result = decode(new PlanarYUVLuminanceSource(data, image.getWidth(), image.getHeight(),
					image.getCropX(), image.getCropY(), width, height, false), hints);
			if (result == null && mYDensity > 0) {
				result = decode(rotated(data, image), hints);
			}
			if (result != null) {
				found.add(new Symbol(typeOf(result.getBarcodeFormat()), result.getText()));
			}
		}
		mResults = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return mResults;
	}

	private Result decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
		try {
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	/** The crop of the luminance plane turned 90 degrees clockwise. */
	private static LuminanceSource rotated(byte[] data, Image image) {
		int w = image.getCropWidth();
		int h = image.getCropHeight();
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++) {
			int row = (image.getCropY() + y) * image.getWidth() + image.getCropX();
			for (int x = 0; x < w; x++) {
				out[x * h + (h - 1 - y)] = data[row + x];
			}
		}
		return new PlanarYUVLuminanceSource(out, h, w, 0, 0, h, w, false);
	}

	private static int typeOf(BarcodeFormat format) {
		for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet()) {
			if (e.getValue() == format) {
				return e.getKey();
			}
		}
		return Symbol.NONE;
	}
}
