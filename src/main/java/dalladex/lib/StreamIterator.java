/*
 * Declares an empty public class with no fields or methods.
 */
package dalladex.lib;

public class StreamIterator {}
