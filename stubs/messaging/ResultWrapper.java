// Stand-in for the reply side of a Flutter method call, as handlers receive it.
package messaging;

public interface ResultWrapper {
}
