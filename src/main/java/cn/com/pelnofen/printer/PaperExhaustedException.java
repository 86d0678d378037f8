/*
 * Unchecked exception for a printer that is out of paper; as a RuntimeException it needs no throws
 * clause, and each constructor forwards its message, cause or both to the superclass.
 */
package cn.com.pelnofen.printer;

/**
 * 该类描述了打印机缺纸时异常。
 */
public class PaperExhaustedException extends RuntimeException{

	private static final long serialVersionUID = 7202244469374777891L;

	public PaperExhaustedException() {
        super();
    }

	public PaperExhaustedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

	public PaperExhaustedException(Throwable throwable) {
    	super(throwable);
    }

	public PaperExhaustedException(String detailMessage) {
        super(detailMessage);
    }
}
