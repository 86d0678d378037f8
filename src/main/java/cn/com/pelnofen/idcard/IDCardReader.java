package cn.com.pelnofen.idcard;

import android.content.Context;

import cn.com.pelnofen.util.Result;

/**
 * 该类包含了所有操作身份证数据的方法。
 * <p>
 * 该类的对象可以通过 {@link #getInstance()} 方法获取。
 */
public class IDCardReader {

	public static final int RESULT_OK = 0;

	public static final int NO_CARD = -3000;
	public static final int INVALID_CARD = -3001;
	public static final int INVALID_DECODE_LIB = -3002;

	public static final int RESULT_FAIL = -1000;
	public static final int WRONG_CONNECTION = -1001;
	public static final int DEVICE_BUSY = -1002;
	public static final int DEVICE_NOT_OPEN = -1003;
	public static final int TIMEOUT = -1004;
	public static final int NO_PERMISSION = -1005;
	public static final int WRONG_PARAMETER = -1006;
	public static final int DECODE_ERROR = -1007;
	public static final int INIT_FAIL = -1008;
	public static final int UNKNOWN_ERROR = -1009;
	public static final int NOT_SUPPORT = -1010;
	public static final int NOT_ENOUGH_MEMORY = -1011;
	public static final int DEVICE_NOT_FOUND = -1012;
	public static final int DEVICE_REOPEN = -1013;

	static {
		// If any library fails to load, class initialisation fails with UnsatisfiedLinkError and
		// the class cannot be used.
		System.loadLibrary("wlt2bmp");
		System.loadLibrary("xml2");
		System.loadLibrary("usb-1.0");
		System.loadLibrary("AraBMApiDev");
		System.loadLibrary("AraBMApiIdcard");
	}

	protected static IDCardReader reader = null;

	/**
	 * 该构造函数是不可见的，请使用 {@link #getInstance()} 方法来获取该类的实例。
	 */
	protected IDCardReader(Context context) {
		loadSettings(context);
	}

	private native void loadSettings(Context context);

	/**
	 * 获取该类的实例。
	 * 
	 * @return 返回该类的实例。
	 */
	public static IDCardReader getInstance(Context context) {
		// Only the first call's context reaches loadSettings; getInstance() with no argument
		// passes null if it comes first.
		if (reader != null) {
			return reader;
		} else {
			reader = new IDCardReader(context);
			return reader;
		}
	}

	/**
	 * 获取该类的实例。
	 * 
	 * @return 返回该类的实例。
	 */
	public static IDCardReader getInstance() {
		return getInstance(null);
	}

	/**
	 * 打开设备。
	 * 
	 * @return <strong>result = {@link #RESULT_OK}</strong> 操作成功，否则操作失败。
	 */
	public native int open();

	/**
	 * 关闭设备。
	 * 
	 * @return <strong>result = {@link #RESULT_OK}</strong> 操作成功，否则操作失败。
	 */
	public native int close();

	/**
	 * 获取驱动的版本信息
	 * 
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>包含驱动版本信息。
	 * @see Result#error
	 * @see Result#data
	 */
	public native Result getDriverVersion();

	/**
	 * 获取机器SN的操作
	 * 
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>为获取到的SN
	 * @see Result#error
	 * @see Result#data
	 */
	public native Result getSN();

	/**
	 * 终端模块的上电操作
	 * 
	 * @return <strong>result = {@link #RESULT_OK}</strong> 操作成功，否则操作失败。
	 */
	public native int powerOn();

	/**
	 * 终端模块的断电操作
	 * 
	 * @return <strong>result = {@link #RESULT_OK}</strong> 操作成功，否则操作失败。
	 */
	public native int powerOff();

	/**
	 * 查找身份证。
	 * 
	 * @return <strong>result = {@link #RESULT_OK}</strong> 操作成功，否则操作失败。
	 */
	public native int find();

	/**
	 * 选择身份证。
	 * 
	 * @return <strong>result = {@link #RESULT_OK}</strong> 操作成功，否则操作失败。
	 */
	public native int select();

	/**
	 * 读取身份证原始数据，这些数据最终需要经过解码处理。
	 * 
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>
	 *         包含原始数据对应的byte数组
	 * @see #decode(byte[])
	 * @see Result#error
	 * @see Result#data
	 */
	public native Result readRaw();

	/**
	 * 解码身份证原始数据。
	 * 
	 * @param raw {@link #readRaw()} 读取到的原始数据
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>包含解码后的数据
	 * @see #readRaw()
	 * @see Result#error
	 * @see Result#data
	 */
	public native Result decode(byte[] raw);

	/**
	 * 读取ID内容。
	 * 
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>包含ID对应的byte数组。
	 * @see Result#error
	 * @see Result#data
	 */
	public native Result getId();

	/**
	 * 读取解码后的相关数据。
	 * 
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>包含解码后的数据
	 *         。
	 * @see Result#error
	 * @see Result#data
	 */
	public Result read() {
		Result raw = readRaw();
		// A failed raw read is returned unchanged, so decode only receives data from a successful
		// read.
		if (raw.error != RESULT_OK) {
			return raw;
		} else {
			return decode((byte[]) raw.data);
		}
	}

	/**
	 * 读取解码后的ID数据。
	 * 
	 * @return <strong>result</strong> 包含错误代码并且<strong>data</strong>包含解码后的对应的长整型数据
	 *         。
	 * @see Result#error
	 * @see Result#data
	 */
	public Result readID() {
		Long id = null;
		Result result = getId();
		if (result.error == RESULT_OK) {
			byte[] buffer = (byte[]) result.data;
			// Anything other than exactly 8 bytes, including null, is reported as UNKNOWN_ERROR
			// with null data.
			if (buffer != null && buffer.length == 8) {
				// 按大端序将8个字节拼成长整型
				long tmp = 0;
				for (int i = 0; i < 8; i++) {
					// The 0xFFL mask stops a negative byte from sign-extending over the higher
					// bits. Byte i shifts left by (7-i)*8, so bytes 00 00 00 00 00 00 01 02 give
					// 0x0102 = 258.
					tmp |= (0xFFL & buffer[i]) << (7 - i) * 8;
				}
				id = tmp;
			} else {
				return new Result(UNKNOWN_ERROR, id);
			}
		}
		// When getId fails, its error code is passed on with null data.
		return new Result(result.error, id);
	}

}
