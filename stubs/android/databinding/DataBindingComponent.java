// Stand-in for the data-binding runtime's DataBindingComponent (not the real one, which the
// data-binding compiler generates per app).
package android.databinding;

/**
 * What a binding is built with. The bindings of this app call only static binding adapters, so a
 * component carries nothing: callers pass it along (usually the null that
 * {@link DataBindingUtil#getDefaultComponent()} returns).
 */
public interface DataBindingComponent {
}
