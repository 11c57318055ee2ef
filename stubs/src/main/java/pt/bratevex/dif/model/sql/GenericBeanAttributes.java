// Stand-in for the host framework: one row of an SQL data set, its columns by name in any case.
package pt.bratevex.dif.model.sql;

import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

public class GenericBeanAttributes extends CaseInsensitiveHashMap implements IBeanAttributes {

    private static final long serialVersionUID = 1L;
}
