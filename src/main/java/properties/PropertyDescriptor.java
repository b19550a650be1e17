package properties;

// Names one property that a PropertyAccessor reads or writes.
public interface PropertyDescriptor {
}
