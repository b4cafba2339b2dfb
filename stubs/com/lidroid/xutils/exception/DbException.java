/* Stand-in for the xUtils 2 DbException (the library is not served by any registry): wraps SQLite failures of DbUtils. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
