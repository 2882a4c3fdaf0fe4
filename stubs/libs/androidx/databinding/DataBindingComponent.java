// Stand-in for the androidx data-binding runtime, written for this project: the component handed to
// bindings. The app declares no instance adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
