/*
 * Reads and writes a described property's value on a target object.
 */
package accessors;

import properties.PropertyDescriptor;

public interface PropertyAccessor {

    Object getValue(Object target, PropertyDescriptor property);

    void setValue(Object target, PropertyDescriptor property, Object value);

}
