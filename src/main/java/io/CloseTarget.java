/*
 * Empty marker interface with no methods, so implementing it only adds the type.
 */
package io;

public interface CloseTarget {
}
