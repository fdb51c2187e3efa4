/*
 * Anything that can describe itself as a String through describe().
 */
package version;

public interface VersionDescriber {
    String describe();
}
