// Stand-in for AltBeacon's Beacon (org.altbeacon.beacon): a seen beacon; a run or test builds it and hands it to the RangeNotifier.
package org.altbeacon.beacon;

public class Beacon {

	private Identifier mId1;
	private Identifier mId2;
	private Identifier mId3;
	private int mRssi;
	private int mTxPower;

	private Beacon() {
	}

	public Identifier getId1() {
		return mId1;
	}

	public Identifier getId2() {
		return mId2;
	}

	public Identifier getId3() {
		return mId3;
	}

	/**
	 * Distance in metres from the received signal (rssi) and the calibrated power at 1 m (txPower),
	 * by the log-distance path-loss estimate with exponent 2: 10 ^ ((txPower - rssi) / 20).
	 * E.g. txPower -59: rssi -59 gives 1.0, -49 gives 0.32, -75 gives 6.3. -1 when either is unset (0).
	 */
	public double getDistance() {
		if (mRssi == 0 || mTxPower == 0) {
			return -1.0;
		}
		return Math.pow(10.0, (mTxPower - mRssi) / 20.0);
	}

	@Override
	public String toString() {
		return "id1: " + mId1 + " id2: " + mId2 + " id3: " + mId3 + " rssi: " + mRssi + " txPower: " + mTxPower;
	}

	public static class Builder {
		private final Beacon mBeacon = new Beacon();

		public Builder setId1(String id) {
			mBeacon.mId1 = Identifier.parse(id);
			return this;
		}

		public Builder setId2(String id) {
			mBeacon.mId2 = Identifier.parse(id);
			return this;
		}

		public Builder setId3(String id) {
			mBeacon.mId3 = Identifier.parse(id);
			return this;
		}

		public Builder setRssi(int rssi) {
			mBeacon.mRssi = rssi;
			return this;
		}

		public Builder setTxPower(int txPower) {
			mBeacon.mTxPower = txPower;
			return this;
		}

		public Beacon build() {
			return mBeacon;
		}
	}
}
