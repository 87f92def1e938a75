// Stand-in for the Luban library (top.zibin.luban), not served from Maven Central:
// decides whether a path is compressed (false = returned unchanged).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
