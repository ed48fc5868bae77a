// Stand-in for the Bmob SDK's BmobException: an error code and message from the local cloud folder.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    public static final int NOT_FOUND = 101;
    public static final int IO_ERROR = 9015;

    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ",errorMsg:" + getMessage();
    }
}
