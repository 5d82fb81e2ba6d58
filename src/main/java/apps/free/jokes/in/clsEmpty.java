/*
 * Declares a public class with no fields or methods.
 */
package apps.free.jokes.in;

public class clsEmpty {
}
