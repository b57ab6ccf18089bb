// Stand-in for the androidx.databinding runtime (not served here): a module's binding mapper and the
// mappers of the modules it depends on.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Has none of androidx's abstract layout lookups.
 */
public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
