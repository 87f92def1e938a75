// Stand-in for SQLCipher (net.sqlcipher), whose native library can't load on a JVM. It hands on to
// android.database.sqlite; passwords are accepted but NO encryption is done.
package net.sqlcipher;

/** Thrown when an SQL statement fails. Also an android.database.SQLException, like the error it wraps. */
public class SQLException extends android.database.SQLException {

    public SQLException() {
        super();
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
