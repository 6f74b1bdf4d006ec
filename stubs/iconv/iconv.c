/* Stand-in for the iconv native library that ZBarActivity loads: empty, as ZBar decoding is done by ZXing (com.google.zxing:core). */
