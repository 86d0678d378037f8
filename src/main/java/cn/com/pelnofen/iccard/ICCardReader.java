/*
 * Exposes one shared reader whose card operations (open, power, activate, sector authentication,
 * block and sector reads and writes) are native calls returning an int code or a Result. The Java
 * side adds only key-type selection for authentication and the arithmetic between sector and block
 * numbers, where sectors 0 to 31 hold 4 blocks and sectors 32 to 39 hold 16. Sector and block
 * arguments to these helpers are range-checked, so the public readSector and writeSector throw on
 * a bad sector before any native call.
 */
package cn.com.pelnofen.iccard;

import android.content.Context;

import cn.com.pelnofen.util.Result;

/**
 * 该类包含了所有操作IC卡数据的方法。
 * <p>
 * 该类的对象可以通过 {@link #getInstance()} 方法获取。
 */
public class ICCardReader {

	public static final int TIMEOUT = -1004;

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAIL = -1000;
	public static final int WRONG_CONNECTION = -1001;
	public static final int DEVICE_BUSY = -1002;
	public static final int DEVICE_NOT_OPEN = -1003;
	public static final int NO_PERMISSION = -1005;
	public static final int WRONG_PARAMETER = -1006;
	public static final int DECODE_ERROR = -1007;
	public static final int INIT_FAIL = -1008;
	public static final int UNKNOWN_ERROR = -1009;
	public static final int NOT_SUPPORT = -1010;
	public static final int NOT_ENOUGH_MEMORY = -1011;
	public static final int DEVICE_NOT_FOUND = -1012;
	public static final int DEVICE_REOPEN = -1013;

	public static final int BLOCK_SIZE = 16;

	public static final int NO_CARD = -3000;
	public static final int INVALID_CARD = -3001;
	public static final int CARD_VALIDATE_FAIL = -3003;
	public static final int CARD_NOT_ACTIVATE = -3004;

	private static final int KEY_A = 0x60;
	private static final int KEY_B = 0x61;

	/**
	 * Together the limits match that layout: 32 × 4 + 8 × 16 = 256 blocks across 40 sectors.
	 */
	private static final int MAX_BLOCK_COUNT = 256;
	private static final int MAX_SECTOR_COUNT = 40;

	public static final byte[] KEY_DEFAULT = { (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	public static final byte[] KEY_MIFARE_APPLICATION_DIRECTORY = { (byte) 0xA0,
			(byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5 };
	public static final byte[] KEY_NFC_FORUM = { (byte) 0xD3, (byte) 0xF7,
			(byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7 };

	static {
		// Runs once when the class is initialized, so these libraries are loaded before any native
		// method here is called.
		System.loadLibrary("xml2");
		System.loadLibrary("usb-1.0");
		System.loadLibrary("AraBMApiDev");
		System.loadLibrary("AraBMApiIccard");
	}

	protected static ICCardReader reader = null;

	/**
	 * 该构造函数是不可见的，请使用 {@link #getInstance()} 方法来获取该类的实例。
	 */
	protected ICCardReader(Context context) {
		loadSettings(context);
	}

	private native void loadSettings(Context context);

	/**
	 * 获取该类的实例。
	 * 
	 * @return 返回该类的实例。
	 */
	public static ICCardReader getInstance(Context context) {
		// Only the first call constructs the instance; later calls return it and ignore their
		// Context argument.
		if (reader != null) {
			return reader;
		} else {
			reader = new ICCardReader(context);
			return reader;
		}
	}

	/**
	 * 获取该类的实例。
	 * 
	 * @return 返回该类的实例。
	 */
	public static ICCardReader getInstance() {
		// If this is the first call, the instance is built with a null Context.
		return getInstance(null);
	}

	public native int open();

	public native int close();

	public native int powerOff();

	public native int powerOn();

	public native Result activate();

	private native int authenticateSectorWithKey(int keyType, int sector,
			byte[] key);

	public int authenticateSectorWithKeyA(int sector, byte[] keyA) {
		// Passes the private key-type code 0x60; the B variant below passes 0x61.
		return authenticateSectorWithKey(KEY_A, sector, keyA);
	}

	public int authenticateSectorWithKeyB(int sector, byte[] keyB) {
		return authenticateSectorWithKey(KEY_B, sector, keyB);
	}

	public native Result readBlock(int block);

	public native int writeBlock(int block, byte[] data);

	private native Result readSector(int sector, int blockCount);

	public Result readSector(int sector) {
		// The block count comes from the sector, e.g. sector 35 gives 16; an out-of-range sector
		// throws before the native call.
		return readSector(sector, getBlockCountInSector(sector));
	}

	private native int writeSector(int sector, int blockCount, byte[] data);

	public int writeSector(int sector, byte[] data) {
		return writeSector(sector, getBlockCountInSector(sector), data);
	}

	// 前32个扇区每个含4块，其余扇区每个含16块
	public int getBlockCountInSector(int sector) {
		validateSector(sector);
		return sector < 32 ? 4 : 16;
	}

	public int blockToSector(int block) {
		validateBlock(block);
		// Blocks below 128 fall in four-block sectors; for example block 130 gives (130 - 128) /
		// 16 + 32 = 32, and block 255 gives 39.
		return block < 128 ? block / 4 : (block - 128) / 16 + 32;
	}

	public int sectorToBlock(int sector) {
		validateSector(sector);
		// Returns the first block of the sector, e.g. sector 33 gives (33 - 32) * 16 + 128 = 144.
		return sector < 32 ? sector * 4 : (sector - 32) * 16 + 128;
	}

	private static void validateSector(int sector) {
		// Valid sectors are 0 to 39 inclusive.
		if (sector < 0 || sector >= MAX_SECTOR_COUNT) {
			throw new IndexOutOfBoundsException("sector out of bounds: "
					+ sector);
		}
	}

	private static void validateBlock(int block) {
		if (block < 0 || block >= MAX_BLOCK_COUNT) {
			throw new IndexOutOfBoundsException("block out of bounds: " + block);
		}
	}

	private static void validateValueOperand(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value operand negative");
		}
	}
}
