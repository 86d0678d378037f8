package cn.com.pelnofen.util;

/**
 * The outcome of a reader call: an error code (0 for success, negative otherwise) and the data
 * the call produced, whose type depends on the call (a String, a byte[], a FingerprintImage...).
 */
public class Result {

    public int error;
    public Object data;

    public Result(int error, Object data) {
        this.error = error;
        this.data = data;
    }
}
