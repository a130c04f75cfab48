// Stand-in for androidx.viewbinding (AndroidX's view-binding runtime), which the Maven registry
// here does not serve; PermissionX's generated dialog bindings need these two types.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
