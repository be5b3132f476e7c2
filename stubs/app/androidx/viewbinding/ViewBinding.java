// Stand-in for androidx.viewbinding, which no registry here serves: the interface that generated
// view bindings such as ActivityMainBinding implement.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
