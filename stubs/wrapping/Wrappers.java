// Stand-in for the ads SDK's unwrapping helper.
package wrapping;

public class Wrappers {
    public static Object unwrap(WrappedObject object) {
        return object.wrapped;
    }
}
