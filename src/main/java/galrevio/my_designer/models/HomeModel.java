/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package galrevio.my_designer.models;

public class HomeModel {
}
