/*
 * Runtime exception that carries a string code and a message for RPC failures. Each constructor
 * sets code and a non-null msg, and two of them build the exception message with format.
 */
package com.alipay.iap.android.webapp.sdk.exception;

public class RpcException extends RuntimeException {
    public final String code;

    public final String msg;

    public RpcException(String code, String msg) {
        super(format(code, msg));

        this.code = code;

        this.msg = msg == null ? "" : msg;
    }

    public RpcException(String code, Throwable tr) {
        super(tr);

        this.code = code;
        this.msg = tr != null && tr.getMessage() != null ? tr.getMessage() : "";
    }

    public RpcException(String code) {
        super(format(code, ""));
        this.code = code;
        this.msg = "";
    }

    /**
     * Wraps another exception under the fixed code "000" and keeps its message unformatted.
     */
    public RpcException(Exception che) {
        super(che == null ? null : che.getMessage());

        this.code = "000";
        this.msg = che != null && che.getMessage() != null ? che.getMessage() : "";
    }

    /**
     * Produces text such as "RPCException: [1001] : timeout"; a null code drops the bracketed
     * part, and a null argument leaves nothing after " : ".
     */
    protected static String format(String pCode, String pArguments) {
        StringBuilder sb = new StringBuilder();

        sb.append("RPCException: ");
        if (pCode != null) {
            sb.append("[");
            sb.append(pCode);
            sb.append("]");
        }

        sb.append(" : ");
        if (pArguments != null) {
            sb.append(pArguments);
        }

        return sb.toString();
    }
}
