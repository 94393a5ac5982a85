// Stand-in for the ads SDK's wrapper that carries an object across its remote boundary.
package wrapping;

public class WrappedObject {
    final Object wrapped;

    public WrappedObject(Object wrapped) {
        this.wrapped = wrapped;
    }
}
